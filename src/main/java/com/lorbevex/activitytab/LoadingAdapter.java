/*
 * Supplies a list with a single row reading "Loading...", used as a placeholder adapter while real
 * data is fetched. The row set is fixed in the constructor. getView inflates adapter_progress once
 * per recycled view and caches its text view in the view's tag.
 */
package com.lorbevex.activitytab;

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
 * @Description (列表封装) 加载数据
 */
public class LoadingAdapter extends BaseAdapter {
	private ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
	private LayoutInflater layoutInflater;
	private Context context;
	/**
	 * The instance is created lazily and shared by every caller of getInstance.
	 */
	private static LoadingAdapter instance;

	public LoadingAdapter(Context mContext) {
		context = mContext;
		HashMap<String, Object> loadingRow = new HashMap<String, Object>();
		loadingRow.put("text", "Loading...");
		data.add(loadingRow);
		layoutInflater = LayoutInflater.from(context);
	}

	/**
	 * After the first call, the existing instance is returned and the passed context is ignored.
	 */
	public static LoadingAdapter getInstance(Context mContext) {
		if(instance==null)
			instance = new LoadingAdapter(mContext);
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
		try {
			ProgressModule progressModule = null;
			// A new view is inflated and its holder stored in the tag, while a recycled view
			// reuses the holder from its tag.
			if (convertView == null) {
				progressModule = new ProgressModule();
				convertView = layoutInflater.inflate(R.layout.adapter_progress, null);
				progressModule.textView = (TextView) convertView.findViewById(R.id.progress_textview);
				convertView.setTag(progressModule);
			} else {
				progressModule = (ProgressModule) convertView.getTag();
			}
			progressModule.textView.setText((String) data.get(position).get("text"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
}
