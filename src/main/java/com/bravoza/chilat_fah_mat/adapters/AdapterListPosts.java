/*
 * Binds each post row (a map keyed by database column names) to a recycled list row view that
 * shows a title, a "tag - category" line and an optional thumbnail. getView reads one map per
 * position, styles the title by the favorite flag and the show_number_list_posts setting, and
 * loads the thumbnail from the app's assets under thumbnail_images/, hiding the image view when
 * the row names no thumbnail.
 */
package com.bravoza.chilat_fah_mat.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravoza.chilat_fah_mat.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class AdapterListPosts extends BaseAdapter {
	private Activity activity;
	/**
	 * One map per list row, holding column values under keys such as po_name, po_tag and ca_name.
	 */
	private ArrayList<HashMap<String, String>> data;
	/**
	 * Scratch values that every getView call overwrites, so they only hold data for the row being
	 * bound.
	 */
	private String category;
	private String tag;
	private String favorite;
	private String name;
	Context context;

	public AdapterListPosts(Activity a, ArrayList<HashMap<String, String>> d) {
		activity = a;
		data = d;
		context = a;
	}

	public int getCount() {
		return data.size();
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * A row view is inflated only when convertView is null, so every view or text set here must be
	 * set on both branches, or a recycled row keeps the previous post's state.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi = inflater.inflate(R.layout.list_posts_row, parent, false);
		}

		TextView tvName = (TextView) vi.findViewById(R.id.tv_name);
		TextView tvDescription = (TextView) vi.findViewById(R.id.tv_description);
		ImageView image = (ImageView) vi.findViewById(R.id.iv_image);
		HashMap<String, String> posts = data.get(position);
		category = posts.get("ca_name");
		tag = posts.get("po_tag");
		favorite = posts.get("po_favorite");
		name = posts.get("po_name");
		if (vi.getResources().getBoolean(R.bool.show_number_list_posts)) {
			// Numbers are 1-based, so position 0 shows "1. name".
			tvName.setText((position + 1) + ". " + name);
		} else {
			tvName.setText(name);
		}
		if (favorite.equals("1")) {
			tvName.setTextColor(vi.getResources().getColor(R.color.posts_favorite_text_color));
		} else {
			tvName.setTextColor(vi.getResources().getColor(R.color.posts_text_color));
		}
		// A null or empty tag leaves just the category, for example "Ballads"; otherwise the line
		// reads "intro - Ballads".
		tvDescription.setText((tag == null || tag.equals("") ? "" : tag + " - ") + category);
		// Thumbnail imageviews
		if (posts.get("po_thumbnail") != null) {
			AssetManager assetManager = null;
			InputStream istr = null;
			try {
				assetManager = context.getAssets();
				// input stream read the asset folder
				istr = assetManager.open("thumbnail_images/" + posts.get("po_thumbnail"));
			} catch (IOException e) {
				// When the asset can't be opened, this placeholder is set as the background, while
				// istr stays null and the image bitmap is still set from the decode below.
				image.setBackgroundResource(R.drawable.no_image_available);
				e.printStackTrace();
			}
			Bitmap bmp = BitmapFactory.decodeStream(istr);
			try {
				if (istr != null)
					istr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			image.setVisibility(View.VISIBLE);
			image.setImageBitmap(bmp);
		} else {
			image.setVisibility(View.GONE);
		}
		return vi;
	}
}
