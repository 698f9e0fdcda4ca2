/*
 * Binds name and count maps to adapter_mainlist rows, reusing recycled rows through a
 * MainListModule kept in the view's tag. Unlike the ItemList adapters, it extends BaseAdapter
 * directly and keeps its own context and data.
 */
package com.lorbevex.MainList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbevex.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MainListAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	/**
	 * A shared field rather than a local: each getView call overwrites it, so it refers only to
	 * the row being bound at that moment.
	 */
	private MainListModule itemListModule;
	private Context context;
	private ArrayList<HashMap<String, Object>> data, itemListShow;
	private HashMap<String, EditText> editHash = new HashMap<String, EditText>();
	private String tempString = "", newString = "";
	
	public MainListAdapter(){
		
	}
	
	public MainListAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
		this.context = context;
		this.data = data;
		layoutInflater = LayoutInflater.from(context);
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		itemListModule = null;
		if (convertView == null) {
			itemListModule = new MainListModule();
			convertView = layoutInflater.inflate(R.layout.adapter_mainlist, null);
			itemListModule.imageView = (ImageView) convertView.findViewById(R.id.mainlist_ad_image);
			itemListModule.name = (TextView) convertView.findViewById(R.id.mainlist_ad_name);
			itemListModule.num = (TextView) convertView.findViewById(R.id.mainlist_ad_num);
			convertView.setTag(itemListModule);
		} else {
			itemListModule = (MainListModule) convertView.getTag();
		}
		// Visibility and background are reset on every bind so a recycled row starts from the same
		// state.
		itemListModule.imageView.setVisibility(View.VISIBLE);
		itemListModule.name.setVisibility(View.VISIBLE);
		itemListModule.num.setVisibility(View.VISIBLE);
		
		convertView.setBackgroundResource(R.drawable.item_bg);
		itemListModule.name.setText((String)data.get(position).get("name"));
		// The count is wrapped in parentheses, so a num of "12" shows as (12).
		itemListModule.num.setText("("+(String)data.get(position).get("num")+")");
		switch (position+1) {
		default:
			break;
		}
		
		return convertView;
	}
	
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
