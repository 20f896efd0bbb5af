/*
 * Binds the thread lists from MainActivity's parsing task to list rows, one row per title, each
 * showing a title and a description preview. The three lists are parallel by index. getLink and
 * getTitle let the click handlers read a row's entries back by position.
 */
package com.soldano.lolservicestatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.soldano.lolservicestatuseuwonly.R;

import java.util.ArrayList;

@SuppressLint("DefaultLocale")
public class ParsingArrayAdapter extends ArrayAdapter<String> {


	
	/**
	 * Holds a row's two TextViews and is stored as the row's tag, so reused rows skip
	 * findViewById.
	 */
	private class RowCache {
		
		public TextView description;

        public TextView title;
		
	}

    Context c;

	ArrayList<String> titles, descriptions, links;

    LayoutInflater inflater;

	private static final int LAYOUT = R.layout.listview_row, TITLE = R.id.listview_row_title,
			DESCRIPTION = R.id.listview_row_description;

    String currentServer;

	TextView serverTxt;
	RowCache cache;

    /**
     * The lists are kept by reference, not copied. A title with no description at its position
     * shows an empty preview.
     */
    public ParsingArrayAdapter(Context context, ArrayList<String> titles,
                               ArrayList<String> descriptions, ArrayList<String> links, String server) {
		super(context, R.id.listview_row_title);
		c = context;
		this.titles = titles;
		this.descriptions = descriptions;
		this.links = links;
		inflater = LayoutInflater.from(c);

        currentServer = server;
    }

    @Override
	public int getCount() {
		// The row count follows titles alone; descriptions and links are read at the same
		// position.
		return titles.size();
	}

    @Override
	public View getView(int pos, View view, ViewGroup parent) {
		
		// A null view means there is no row to reuse, so one is inflated and its views cached;
		// otherwise the cache is taken from the tag.
		if (view == null) {
			view = inflater.inflate(LAYOUT, parent, false);
			cache = new RowCache();
			cache.title = view.findViewById(TITLE);
			cache.description = view.findViewById(DESCRIPTION);
			view.setTag(cache);
		} else cache = (RowCache) view.getTag();
		cache.title.setText(titles.get(pos));
		cache.description.setText(pos < descriptions.size() ? descriptions.get(pos) : "");
		return view;
	}

	public String getDescription(int pos) {
		return descriptions.get(pos);
	}

	public String getLink(int pos) {
		return links.get(pos);
	}

	public String getTitle(int pos) {
		return titles.get(pos);
	}
}
