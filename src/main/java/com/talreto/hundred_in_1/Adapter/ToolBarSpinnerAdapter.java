package com.talreto.hundred_in_1.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.talreto.hundred_in_1.R;
import com.talreto.hundred_in_1.Utils.Utility;

import java.util.ArrayList;

public class ToolBarSpinnerAdapter extends ArrayAdapter<String> {

	public Resources res;
	LayoutInflater inflater;
	private Context context;
	private ArrayList<String> data;

	public ToolBarSpinnerAdapter(Context context, ArrayList<String> categories) {
		super(context, R.layout.spinner_row, categories);
		this.context = context;
		this.data = categories;
		// Rows are inflated through this system inflater, not through the ArrayAdapter's own row
		// handling.
		inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		// The dropdown and the closed spinner share one row builder so both look the same.
		return getCustomView(position, convertView, parent);
	}

	// This funtion called for each row ( Called data.size() times )
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		return getCustomView(position, convertView, parent);
	}

	// This funtion called for each row ( Called data.size() times )
	public View getCustomView(int position, View convertView, ViewGroup parent) {

		// Inflating the layout for the custom Spinner
		View layout = inflater.inflate(R.layout.spinner_row, parent, false);

		// Declare Views to bind data to
		TextView tempCategory = (TextView) layout
				.findViewById(R.id.tvCategory);

		// A missing preference counts as theme 2, which gives dark text.
		int preferenceTheme = Utility
				.getPreference(getContext()).getInt(
						"PREFERENCE_THEME",
						2);
		// Theme 2 uses dark text, the other themes use white text
		switch (preferenceTheme) {
			// A value outside 1 to 4 keeps the text colour set in spinner_row.
			case 1 :
				tempCategory.setTextColor(Color.argb(255, 255, 255, 255));
				break;
			case 2 :
				tempCategory.setTextColor(Color.argb(255, 0, 0, 0));
				break;
			case 3 :
				tempCategory.setTextColor(Color.argb(255, 255, 255, 255));
				break;
			case 4 :
				tempCategory.setTextColor(Color.argb(255, 255, 255, 255));
				break;
		}

		// data is the same list given to super, so position indexes the spinner's own items.
		tempCategory.setText(data.get(position)
				.toString());

		return layout;
	}

}
