/*
 * One-row adapter that inflates a placeholder layout; subclasses choose the layout through the
 * protected constructor.
 */
package com.lorbevex.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lorbevex.R;

/**
 * List adapter with a single row, the "no data" placeholder from vk_empty_list.
 */
public class VKEmptyView extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private int layout;
	/**
	 * Static, so every list that asks gets the same adapter.
	 */
	private static VKEmptyView instance;

	/**
	 * Protected so VKErrorView can reuse it with its own layout.
	 */
	protected VKEmptyView(Context mContext, int layout) {
		layoutInflater = LayoutInflater.from(mContext);
		this.layout = layout;
	}

	/**
	 * Shared lazy instance. Only the first caller's context is kept, and later arguments are
	 * ignored.
	 */
	public static VKEmptyView getInstance(Context mContext) {
		if(instance==null)
			instance = new VKEmptyView(mContext, R.layout.vk_empty_list);
		return instance;
	}

	@Override
	public int getCount() {
		// Always one row, so a list using this adapter shows only the placeholder.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// The row is inflated once and reused when convertView comes back; no data is bound.
			convertView = layoutInflater.inflate(layout, null);
		}
		return convertView;
	}
}
