/*
 * Shows the recent threads of a League of Legends forum board for one chosen server, and lets the
 * user open or share them. A server is picked from a dialog, either on the first creation in the
 * process or from the menu. The pick sets the static selectedServer and selectedLink, is saved to
 * default preferences, and starts a ParsingPaginaWeb task. That task downloads the board with
 * Jsoup off the main thread, then hands titles, descriptions and links to a ParsingArrayAdapter on
 * the list. Tapping a row starts PostCatcher with link, title and server as extras, and onResume
 * restores the saved server and its board link.
 */
package com.soldano.lolservicestatus;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.soldano.lolservicestatuseuwonly.R;

import java.util.ArrayList;
import java.util.Arrays;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@SuppressLint("NewApi")
public class MainActivity extends Activity {

	TextView serverTxt;
	View v;

	/**
	 * Static, so the choice outlives this instance and is seen by every later creation in the same
	 * process; it is shown upper-cased in the header.
	 */
	private static String selectedServer = "-"; // - empty value
	/**
	 * Board URL fetched by ParsingPaginaWeb; it stays empty until a server is picked or restored.
	 */
	private static String selectedLink = "";
	AdView adView;

	Context c;
	private ListView list;
	/**
	 * Counts creations in the process; only the first one shows the server dialog, so a recreation
	 * such as a rotation does not ask again.
	 */
	private static int openingCount;

	String webLink;
	//links ella lista di server
    private String[] siteList = {"http://forums.na.leagueoflegends.com/board/forumdisplay.php?f=20",
								 "http://forums.euw.leagueoflegends.com/board/forumdisplay.php?f=10",
								 "http://forums.eune.leagueoflegends.com/board/forumdisplay.php?f=10",
								 "http://forums.las.leagueoflegends.com/board/forumdisplay.php?f=113"};

    //nome server corrispondenti ai link
    private String[] serverList = {"na", "euw", "eune", "las"};

	/**
	 * Extra keys for the Intent that starts PostCatcher, which reads them back under the same
	 * names.
	 */
	public static final String
	TITLE = "com.soldano.lolservicestatuseuwonly.TITLE",
			LINK = "com.soldano.lolservicestatuseuwonly.LINK",
			SERVER = "com.soldano.lolservicestatuseuwonly.SERVER";

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		++openingCount;
		/*
		 * Ho bisogno della View attuale quindi faccio il riferimento alla
		 * view con Id=android:Id\content -> findViewById(android.R.id.content).getRootView();
		 */
		v = findViewById(android.R.id.content).getRootView();

		// v holds the window root, which stays the same after this call, so the dialog callbacks
		// can still reach currentServerTxt through it.
		setContentView(R.layout.activity_main);

		Drawable d = getResources().getDrawable(R.drawable.actionbar_background);
		getActionBar().setBackgroundDrawable(d);

		serverTxt = findViewById(R.id.currentServerTxt);
		// Shows "Server: -" while selectedServer still holds its initial value.
		serverTxt.setText("Server: " + selectedServer.toUpperCase());

		super.onCreate(savedInstanceState);

		if (openingCount == 1) {
            AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
            builderSingle.setIcon(R.drawable.icon);
            builderSingle.setTitle("Select A Server:");

            ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
                    android.R.layout.select_dialog_singlechoice);

            //adapter aggiunge alla lista i seguenti server
            arrayAdapter.add("North America");
            arrayAdapter.add("EU West");
            arrayAdapter.add("EU North-East");

            builderSingle.setNegativeButton("Cancel",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

            builderSingle.setAdapter(arrayAdapter,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // The entry index indexes both arrays: which 1 picks "euw" and the
                            // second board link. Only three entries are offered, so which runs
                            // from 0 to 2.
                            selectedLink = siteList[which];
                            selectedServer = serverList[which];

            				TextView serverTxt = v
            						.findViewById(R.id.currentServerTxt);
            				serverTxt.setText("Server: " + selectedServer.toUpperCase());

            				/*
            				 * Salvo le preferenze nel file di default
            				 */
            				savePreferences("Current_server", selectedServer);

            				// A fresh task is needed for each fetch, because an AsyncTask can be
            				// executed only once.
            				ParsingPaginaWeb parsing = new ParsingPaginaWeb();
            				parsing.execute("");
                        }
                    });
            builderSingle.show();
        }
		
		adView = new AdView(this, AdSize.BANNER, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

		// Trigger an ad request
		adView.loadAd(new AdRequest());
		// Application context, used later for toasts and for the PostCatcher intent.
		c = getApplicationContext();
		list = findViewById(R.id.main_list);
		// This runs on every creation. Before any choice or restored server selectedLink is empty, the
		// fetch fails inside the catch in doInBackground, and the list comes out empty.
		ParsingPaginaWeb parsing = new ParsingPaginaWeb();
		parsing.execute("");
	}

	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onResume() {
		// Reloads the saved server on every resume. With no saved value, selectedServer becomes an
		// empty string and selectedLink keeps its old value.
		loadSavedPreferences();
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = true;
		// action_refresh returns true. action_choose has no break and falls into default, so its
		// return value comes from the superclass.
		switch (item.getItemId()) {
		case R.id.action_refresh:
			// Refetches the board at whatever selectedLink currently holds.
			ParsingPaginaWeb parsing = new ParsingPaginaWeb();
			Toast.makeText(c, "Refreshing threads...", Toast.LENGTH_SHORT)
					.show();
			parsing.execute("");
			break;
		case R.id.action_choose:
			Toast.makeText(c, "Choose your server...", Toast.LENGTH_SHORT)
					.show();
			AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
			builderSingle.setIcon(R.drawable.icon);
			builderSingle.setTitle("Select A Server:");

			ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,
					android.R.layout.select_dialog_singlechoice);
            arrayAdapter.add("North America");
			arrayAdapter.add("EU West");
			arrayAdapter.add("EU North-East");

			builderSingle.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});

			builderSingle.setAdapter(arrayAdapter,
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Same mapping as the first-run dialog, except that here the fetch
							// starts before the choice is saved.
							selectedLink = siteList[which];
							selectedServer = serverList[which];

							TextView serverTxt = v
									.findViewById(R.id.currentServerTxt);
							serverTxt.setText("Server: " + selectedServer.toUpperCase());

							/*
							 * Devo far partire il parsing dalla risorsa
							 * scelta
							 */
							ParsingPaginaWeb parsing = new ParsingPaginaWeb();
							parsing.execute("");

							/*
							 * Salvo le preferenze nel file di default
							 */
							savePreferences("Current_server", selectedServer);
						}
					});
			builderSingle.show();
			// prosegue nel caso default
		default:
			ret = super.onOptionsItemSelected(item);
			break;
		}
		return ret;
	}

	@SuppressWarnings("unused")
	private class ParsingPaginaWeb extends AsyncTask<String, String, String> {

		/**
		 * Filled on the background thread and read in onPostExecute; each run gets new lists, so
		 * each adapter owns its own.
		 */
		ArrayList<String> titles, descriptions, linksArray;

		@Override
		protected void onPreExecute() {
			// Created on the main thread before doInBackground, so a failed fetch still leaves
			// empty lists, not null, for the adapter.
			titles = new ArrayList<String>();
			descriptions = new ArrayList<String>();
			linksArray = new ArrayList<String>();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				// Blocking download with a 30 second timeout and a desktop browser user agent; any
				// exception, including one from an empty URL, lands in the catch.
				Document doc = Jsoup
						.connect(selectedLink)
						.userAgent("Mozilla/5.0 (Windows NT 6.2; WOW64) AppleWebKit/537.22 (KHTML, like Gecko) Chrome/25.0.1364.172 Safari/537.22")
						.timeout(30000).get();

                //salva su links tutti i "thread"
				Elements links = doc.select("a[href*=thread]");

                //restituisce gli elementi delle righe dispari e pari, in ordine di pagina
				Elements descr_rows = doc.select(".odd, .even");

				// descriptions follows page order, as titles does: the adapter pairs them by index.
				for (Element d1 : descr_rows) {

                    //salva ogni title in descriptions
					descriptions.add(d1.select("tr > td").attr("title"));
				}

				// Keeps anchors whose href contains "thread" but neither "page" nor "board", and
				// whose whole text is not exactly "1". Links and titles grow together, so their
				// indexes match.
				for (Element l : links) {

                    if (!l.attr("href").contains("page") && !l.attr("href").contains("board")){
                        if(!l.text().matches("1")) {
                            linksArray.add(l.attr("href"));
                            titles.add(l.text());
                        }
                    }
				}
			} catch (Exception e) {
				// The lists keep whatever was added before the failure.
				Log.e("ESEMPIO", "ERRORE NEL PARSING");
			}
			// The result is unused; onPostExecute reads the fields instead.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread, and the adapter receives these lists by reference.
			final ParsingArrayAdapter adapter = new ParsingArrayAdapter(
					MainActivity.this, titles, descriptions, linksArray,
					selectedServer);
			list.setAdapter(adapter);
			list.setClickable(true);

			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Log.i(getClass().toString(), "onItemClick: +++ log +++");
					Toast.makeText(c, "Opening selected thread...",
							Toast.LENGTH_SHORT).show();
					Intent openingIntent = new Intent(c, PostCatcher.class);
					// The position indexes this adapter's links and titles, which were added in
					// step.
					openingIntent.putExtra(LINK, adapter.getLink(position));
					openingIntent.putExtra(TITLE, adapter.getTitle(position));
					openingIntent.putExtra(SERVER, selectedServer);
					startActivity(openingIntent);
				}
			});
			
			list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

				@Override
				public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
					
					// A long press shares the thread URL as plain text through the system chooser;
					// returning true consumes the press, so no click follows.
					Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
					//da mettere 'text/plain' per inviare semplice testo
					sharingIntent.setType("text/plain");
					// The shared text names the board of the selected server, as PostCatcher does.
					String shareBody = "http://forums." + selectedServer + ".leagueoflegends.com/board/" + adapter.getLink(position);
					
					sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
					startActivity(Intent.createChooser(sharingIntent,"Share via"));
					
					return true;
				}
			});
		}
	}

	private void savePreferences(String key, String value) {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Dichiaro l'oggetto EDITOR che permette di modificare il file
		SharedPreferences.Editor editor = sharedPreferences.edit();

		/*
		 * la chiave per ricavare il valore successivamente sarà sempre key
		 * e avrà sempre la memorizzazione del dato value
		 */
		editor.putString(key, value);
		// commit writes synchronously on the main thread, and its boolean result is ignored.
		editor.commit();
	}

	private void loadSavedPreferences() {
		// The server name is restored, and the link of its board with it.
		selectedServer = PreferenceManager.getDefaultSharedPreferences(this)
				.getString("Current_server", "");
		// Maps the saved name back to its board link: "eune" gives index 2 and the third siteList
		// entry, while an unknown or empty name gives -1 and leaves selectedLink unchanged.
		int saved = Arrays.asList(serverList).indexOf(selectedServer);
		if (saved >= 0) {
			selectedLink = siteList[saved];
		}
	}
}
