/*
 * Feeds a ListView with one row per category map: a row is inflated from list_categories_row only
 * when the list offers no recycled view, and the row's three TextViews are then filled from the
 * map's ca_name, ca_description and posts_num entries.
 */
package com.bravoza.chilat_fah_mat.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bravoza.chilat_fah_mat.R;

import java.util.ArrayList;
import java.util.HashMap;

public class AdapterListCategories extends BaseAdapter {
	private ArrayList<HashMap<String, String>> data;
	Context context;

	public AdapterListCategories(Activity a, ArrayList<HashMap<String, String>> d) {
		data = d;
		context = a;
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, not the map, so a caller that needs the category data must
	 * index the list it passed in.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.list_categories_row, parent, false);
		}

		HashMap<String, String> category = data.get(position);
		((TextView) vi.findViewById(R.id.tv_name)).setText(category.get("ca_name"));
		((TextView) vi.findViewById(R.id.tv_description)).setText(category.get("ca_description"));
		((TextView) vi.findViewById(R.id.tv_count)).setText(category.get("posts_num"));
		return vi;
	}
}
