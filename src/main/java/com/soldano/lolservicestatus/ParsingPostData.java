/*
 * Fills the post screen's title and text views, and the window title, with a downloaded post, all
 * inside the constructor, so creating the object does the whole job.
 */
package com.soldano.lolservicestatus;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.soldano.lolservicestatuseuwonly.R;

public class ParsingPostData {

    private TextView title, post;

    Context c;

    LayoutInflater inflater;

    private static final int TITLE = R.id.post_title,
            POST = R.id.post_text;

    String parsedPost;

    View view;

    Window w;

    public ParsingPostData(Context c, String title, String post, View view, Window w) {
        this.c = c;
        inflater = LayoutInflater.from(c);
        this.view = view;
        this.w = w;
        w.setTitle(title);
        /*
         * Piccolo workaround per togliere i tag di paragrafo
         * e trasformare gli a capo HTML in testo semplice
         */
        parsedPost = post.replace("<p>", "");
        // Only the exact "<br />" form becomes a line break, and any other tags stay as text:
        // "<p>a<br />b</p>" becomes "a", a newline, then "b".
        parsedPost = parsedPost.replace("<br />", "\n");
        parsedPost = parsedPost.replace("</p>", "");


        // The view must be a root that holds post_title and post_text, as it is in PostCatcher
        // once post_frame is set.
        this.title = view.findViewById(TITLE);
        this.title.setText(title);
        this.post = view.findViewById(POST);
        this.post.setText(parsedPost);
    }
}
