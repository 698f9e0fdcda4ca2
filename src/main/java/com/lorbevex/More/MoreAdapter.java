/*
 * Backs the "more" tab's list with a caller-owned list of maps, which is held by reference rather
 * than copied. Each row shows only the String under "item", and recycled rows reuse the TextView
 * kept in a MoreModule tag.
 */
package com.lorbevex.More;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorbevex.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Rows of the "more" tab. Each map supplies the String "item" shown as the row text.
 */
public class MoreAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, Object>> data;
	private Context context;

	public MoreAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		this.context = context;
		this.data = data;
		layoutInflater = LayoutInflater.from(this.context);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Inflates adapter_more only when there is no view to recycle. A non-String "item" value would
	 * fail the cast.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MoreModule moreModule;
		if (convertView == null) {
			moreModule = new MoreModule();
			convertView = layoutInflater.inflate(R.layout.adapter_more, null);
			moreModule.item = (TextView) convertView.findViewById(R.id.morelist_item);
			convertView.setTag(moreModule);
		} else
			moreModule = (MoreModule) convertView.getTag();
		moreModule.item.setText((String) data.get(position).get("item"));
		return convertView;
	}
}
