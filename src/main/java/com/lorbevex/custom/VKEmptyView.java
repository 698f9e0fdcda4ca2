package com.lorbevex.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorbevex.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * List adapter with a single row, the "no data" placeholder from vk_empty_list.
 */
public class VKEmptyView extends BaseAdapter {
	/**
	 * Always holds exactly one row, added in the constructor.
	 */
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private LayoutInflater layoutInflater;
	private Context context;
	private static VKEmptyView instance;

	public VKEmptyView(Context mContext) {
		context = mContext;
		data.add(new HashMap<String, Object>());
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Shared lazy instance. Only the first caller's context is kept, and later arguments are
	 * ignored.
	 */
	public static VKEmptyView getInstance(Context mContext) {
		if(instance==null)
			instance = new VKEmptyView(mContext);
		return instance;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutInflater.inflate(R.layout.vk_empty_list, null);
		}
		return convertView;
	}
}
