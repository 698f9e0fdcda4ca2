/*
 * Binds shop maps from the inherited data list to adapter_shop_item rows, showing the name, the
 * labelled address and the labelled phone. Recycled rows are reused through an ItemShopListModule
 * kept in the view's tag.
 */
package com.lorbevex.ItemList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorbevex.R;

import java.util.ArrayList;
import java.util.HashMap;

public class ItemShopListAdapter extends VKBaseAdapter {
	private LayoutInflater layoutInflater;
	
	public ItemShopListAdapter(){
		
	}
	
	public ItemShopListAdapter(Context context, ArrayList<HashMap<String, Object>> data) {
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
		ItemShopListModule itemListModule = null;
		// The layout is inflated and its three text views are looked up only for a new row;
		// recycled rows reuse the cached holder.
		if (convertView == null) {
			itemListModule = new ItemShopListModule();
			convertView = layoutInflater.inflate(R.layout.adapter_shop_item, null);
			itemListModule.text_Name = (TextView) convertView.findViewById(R.id.shop_item_name);
			itemListModule.text_Addr = (TextView) convertView.findViewById(R.id.shop_item_addr);
			itemListModule.text_Tel = (TextView) convertView.findViewById(R.id.shop_item_tel);
			convertView.setTag(itemListModule);
		} else {
			itemListModule = (ItemShopListModule) convertView.getTag();
		}
		try {
			convertView.setId(position);
			
			// Values are cast to String, so a non-string value throws ClassCastException, which is
			// only logged; a missing key gives null, which the concatenations below show as the
			// text null.
			String name = (String)data.get(position).get("name");
			String addr = (String)data.get(position).get("addr");
			String tel = (String)data.get(position).get("tel");
			itemListModule.text_Name.setText(name);
			itemListModule.text_Addr.setText("地址："+addr);
			itemListModule.text_Tel.setText("联系电话："+tel);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return convertView;
	}
}
