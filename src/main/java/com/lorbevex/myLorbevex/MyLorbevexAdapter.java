/*
 * Feeds list rows from maps that each give "ItemText", a "hasImage" flag and, when the flag is
 * true, an "ItemImage" drawable resource id. getView inflates a row only when no recycled view is
 * offered, stores the row's child views in a holder kept as the view's tag, picks a top, bottom or
 * middle rounded background by position, then fills in the text and image. The data list is held
 * by reference, not copied.
 */
package com.lorbevex.myLorbevex;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbevex.R;

import java.util.ArrayList;
import java.util.HashMap;

public class MyLorbevexAdapter extends BaseAdapter {
	private LayoutInflater layoutInflater;
	private ArrayList<HashMap<String, Object>> data;
	private Context context;

	/**
	 * Leaves data and the inflater unset, so the two-argument constructor is needed before any
	 * views are requested.
	 */
	public MyLorbevexAdapter() {
	}

	public MyLorbevexAdapter(Context context,
			ArrayList<HashMap<String, Object>> data) {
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
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyLorbevexModule myItemModule;
		// Only a new row is inflated and searched for its child views; a recycled row reuses the
		// holder stored in its tag.
		if (convertView == null) {
			myItemModule = new MyLorbevexModule();
			convertView = layoutInflater.inflate(R.layout.vk_mylingtuan_item,
					null);
			myItemModule.image = (ImageView) convertView
					.findViewById(R.id.vk_mylingtuan_image);
			myItemModule.item = (TextView) convertView.findViewById(R.id.text1);
			myItemModule.bg = (LinearLayout)convertView.findViewById(R.id.vk_mylingtuan_bg);
			convertView.setTag(myItemModule);
		} else
			myItemModule = (MyLorbevexModule) convertView.getTag();
		// Position 0 is checked first, so in a one-row list (where 0 is also size-1) the row gets
		// the top background.
		if(position == 0 ){
			myItemModule.bg.setBackgroundResource(R.drawable.app_round_gray_top);
		}else if(position == data.size()-1 ){
			myItemModule.bg.setBackgroundResource(R.drawable.app_round_gray_bottom);
		}else {
			myItemModule.bg.setBackgroundResource(R.drawable.app_round_gray);
		}
		myItemModule.item.setText((String) data.get(position).get("ItemText"));
		// The value is unboxed, so every map needs a non-null Boolean here; when it is true,
		// "ItemImage" must hold an Integer resource id.
		Boolean hasImage = (Boolean) data.get(position).get("hasImage");
		if (hasImage) {
			myItemModule.image.setVisibility(View.VISIBLE);
			myItemModule.image.setImageResource((Integer) data.get(position)
					.get("ItemImage"));
		} else
			myItemModule.image.setVisibility(View.GONE);

		return convertView;
	}

	/**
	 * Holder for one row's looked-up views, stored as that row's tag.
	 */
	public class MyLorbevexModule {
		public LinearLayout bg;
		public ImageView image;
		public TextView item;
	}

}
