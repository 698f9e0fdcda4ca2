/*
 * Shows a list whose first row is the device's current location and whose next rows are saved
 * addresses kept in the "map_address" preferences, one slot per index from 0 to ADRESS_COUNT-1.
 * refreshAddress seeds those preferences on first use, rebuilds dataSource and attaches a new
 * adapter, so it must run before refresh. refresh redraws the list and writes rows 1 onward back
 * to the same slots. Row taps report the chosen row's map to OnVKChangeAddressListener with type
 * 0, and the change button reports it with type 1.
 */
package com.lorbevex.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorbevex.R;
import com.lorbevex.VKLog;
import com.lorbevex.map.InitLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VKAdressListView extends LinearLayout implements AdapterView.OnItemClickListener{

	/**
	 * Row 0 is the current location and rows 1 to ADRESS_COUNT are saved slots 0 to
	 * ADRESS_COUNT-1. The adapter reads this same list, so it is cleared and refilled rather than
	 * replaced.
	 */
	private ArrayList<HashMap<String,String>> dataSource = new ArrayList<HashMap<String, String>>();
	private OnVKChangeAddressListener mListener;
	private VKAddressAdapter mAdapter;
	private ListView mListView;
	/**
	 * Also fixes the key suffixes used in preferences, 0 to 3.
	 */
	public final static int ADRESS_COUNT = 4;//地址数目
	
	public VKAdressListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void initAction()
	{
		mListView = (ListView) findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);
	}
	
	/**
	 * Binds one row by hand, as getView replaces SimpleAdapter's own binding. The change button
	 * shows only when a row's type is set and is not "0", which hides it on the current-location
	 * row.
	 */
	private void bindView(View convertView,final HashMap<String, String> item)
	{
		TextView name = (TextView) convertView.findViewById(R.id.vk_address_name);
		TextView address = (TextView) convertView.findViewById(R.id.vk_address_detail);
		Button changeButton = (Button) convertView.findViewById(R.id.vk_address_change);

  		String nameStr = item.get("name");
		String addressStr = item.get("address");
		String type = item.get("type");
		name.setText(nameStr);
		address.setText(addressStr);
		if(type!=null&&!type.equals("0"))
			changeButton.setVisibility(View.VISIBLE);
		else
			changeButton.setVisibility(View.GONE);
		
		// A focusable button inside a row keeps the ListView from getting item clicks, so
		// onItemClick would stop firing without this.
		changeButton.setFocusable(false);
		changeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(mListener!=null)
					mListener.onChangeAddress(item,1);
			}
		});
	}
	
	/**
	 * Binds the ListView first, so this can be the first call after the layout is inflated.
	 */
	public void refreshAddress()
	{
		initAction();
		checkEmptyAddress();
		SharedPreferences share = getContext().getSharedPreferences("map_address", Context.MODE_PRIVATE);
		dataSource.clear();
		HashMap<String,String> self = new HashMap<String,String>();
		self.put("id", "0");
		self.put("name", "我的位置");
		self.put("address", InitLocation.showLocation);
		self.put("lat", InitLocation.Location_Lat+"");
		self.put("lon", InitLocation.Location_Lon+"");
		self.put("type","0");
		dataSource.add(self);
		for (int i = 0; i < ADRESS_COUNT; i++) {
			HashMap<String,String> map = new HashMap<String,String>();
			map.put("id", share.getString("id"+i, "0"));
			map.put("name", share.getString("name"+i, "0"));
			map.put("address", share.getString("address"+i, "0"));
			map.put("lat", share.getString("lat"+i, "0"));
			map.put("lon", share.getString("lon"+i, "0"));
			map.put("type", share.getString("type", "1"));
			dataSource.add(map);
		}
		
		sortAdapter();
	}
	
	/**
	 * Builds a new adapter on each refresh. The from/to arrays are handed to SimpleAdapter, but
	 * rows are filled by bindView.
	 */
	private void sortAdapter()
	{
		mAdapter = new VKAddressAdapter(getContext(), dataSource, R.layout.vk_address_item, new String[]{"name","address"}, new int[]{R.id.vk_address_name,R.id.vk_address_detail});
		mListView.setAdapter(mAdapter);
	}
	
	/**
	 * On the first run the "init" flag is absent, so four placeholder slots are written with ids 0
	 * to 3, address "无" and coordinates "0". Later runs leave the stored slots untouched.
	 */
	private void checkEmptyAddress()
	{
		SharedPreferences share = getContext().getSharedPreferences("map_address", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		if(!share.getBoolean("init", false))
		{
			for (int i = 0; i < ADRESS_COUNT; i++) {
				editor.putString("id"+i, i+"");
				editor.putString("name"+i, "常用地址"+i);
				editor.putString("address"+i, "无");
				editor.putString("lat"+i, "0");
				editor.putString("lon"+i, "0");
				editor.putString("type", "1");
			}
			editor.putBoolean("init", true);
			editor.commit();
		}
	}

	private class VKAddressAdapter extends SimpleAdapter
	{
		
		public VKAddressAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final HashMap<String,String> item = (HashMap<String, String>) getItem(position);
			// Reuses a recycled row when the list offers one and inflates a new row only when none
			// is given.
			if(convertView==null)
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.vk_address_item, null);

			bindView(convertView, item);
			return convertView;
		}
	}

	public void setOnVKChangeAddressListener(OnVKChangeAddressListener listener) {
		mListener = listener;
	}
	
	public interface OnVKChangeAddressListener
	{
		//type，0-点击，1-修改
		void onChangeAddress(HashMap<String,String> item, int type);
		void onRefrush(HashMap<String,String> item);
	}
	
	/**
	 * Needs refreshAddress to have run, since mAdapter is created there. The listener receives the
	 * row maps themselves, so edits made to those maps are what this redraws and stores.
	 */
	public void refresh()
	{
		mAdapter.notifyDataSetChanged();
		storePreference();
	}
	
	private void storePreference()
	{
		SharedPreferences share = getContext().getSharedPreferences("map_address", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = share.edit();
		for (int i = 0; i < ADRESS_COUNT; i++) {
			// Adapter position i+1 maps to slot i, skipping the current-location row at position
			// 0. For example, position 3 is written to keys id2, name2 and so on.
			HashMap<String, String> item = (HashMap<String, String>) mAdapter.getItem(i+1);
			editor.putString("id"+i, item.get("id"));
			editor.putString("name"+i, item.get("name"));
			editor.putString("address"+i, item.get("address"));
			editor.putString("lat"+i, item.get("lat"));
			editor.putString("lon"+i, item.get("lon"));
			editor.putString("type", item.get("type"));
			editor.commit();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VKLog.all("TAG", "onItemClick:"+mListener);
		if(mListener!=null)
		{
			// Position 0 is the current-location row and is ignored. Other rows report type 0,
			// then onRefrush with the same map.
			if(position>0)
			{
				HashMap<String, String> info = (HashMap<String, String>) mAdapter.getItem(position);
				mListener.onChangeAddress(info,0);
				mListener.onRefrush(info);
			}
		}
	}
}
