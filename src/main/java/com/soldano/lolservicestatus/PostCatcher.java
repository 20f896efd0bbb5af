/*
 * Shows the first paragraph of one forum thread chosen in MainActivity. onCreate sets the
 * post_frame layout, keeps the window root and starts PostParsing. Its onPreExecute builds the
 * thread URL from the server and link extras, doInBackground downloads the page with Jsoup, and
 * onPostExecute passes title and paragraph to ParsingPostData, which fills the views. The post and
 * title fields carry data between these steps.
 */
package com.soldano.lolservicestatus;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.soldano.lolservicestatuseuwonly.R;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@TargetApi(11)
public class PostCatcher extends Activity {

    /**
     * The root view of this instance, set on each creation.
     */
    View view;
    AdView adView;
    private String post, title;
    //url con i vari forum di league of legends
    private static String link;
    Context c;
    TextView t, p;
    private String currentServer = "";
    Window w;

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // activity_main is set first and replaced below by post_frame, the layout the post is
        // shown in.
        setContentView(R.layout.activity_main);

        Drawable d = getResources().getDrawable(R.drawable.actionbar_background);
        getActionBar().setBackgroundDrawable(d);

        adView = new AdView(this, AdSize.BANNER, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        // Trigger an ad request
        adView.loadAd(new AdRequest());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.post_frame);
        c = getApplicationContext();
        w = getWindow();
        // Window root, whose descendants include the post_frame views after the second
        // setContentView.
        view = findViewById(android.R.id.content).getRootView();
        PostParsing postParsing = new PostParsing();
        postParsing.execute("");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        ActionBar actionBar = getActionBar();
        // Only the up arrow is enabled; no menu is inflated, so returning true leaves the menu
        // empty.
        actionBar.setDisplayHomeAsUpEnabled(true);

        return true;
    }

    private class PostParsing extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            view = view.findViewById(android.R.id.content).getRootView();
            // Reset so that a failed download, or a page without paragraphs, shows an empty post.
            post = "";
            Intent intent = getIntent();

            currentServer = intent.getStringExtra(MainActivity.SERVER);
            // Prefixes the relative link extra with the board address of the chosen server, the
            // same form MainActivity uses for sharing.
            link = "http://forums." + currentServer + ".leagueoflegends.com/board/" + intent.getStringExtra(MainActivity.LINK);
            title = intent.getStringExtra(MainActivity.TITLE);
        }

        @Override
        protected String doInBackground(String... arg0) {
            Log.i(getClass().toString(), link);
            try {

                Document postPage = Jsoup
                        .connect(link)
                        .userAgent("Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.22 (KHTML, like Gecko) Chrome/25.0.1364.172 Safari/537.22")
                        .timeout(30000).get();


                Elements postMessages = postPage.getElementsByClass("post-message");
                // Takes the first p inside any post-message element; toString gives its HTML
                // including the p tags, which ParsingPostData strips.
                Element firstParagraph = postMessages.select("p").first();
                // senza paragrafi il post resta vuoto
                if (firstParagraph != null) {
                    post = firstParagraph.toString();
                }
            } catch (IOException e) {
                // Only IOException is caught, and post keeps its empty value.
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the main thread, so ParsingPostData can set the views; the instance is not
            // kept.
            new ParsingPostData(PostCatcher.this, title, post, view, w);
        }

    }
}
