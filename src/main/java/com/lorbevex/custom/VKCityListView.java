/*
 * Fills the list from CityList, either at once or after HttpConnect loads the cities. showCitys
 * sorts the names, fills the parallel letter lists and rebuilds the letter column. CityAdapter
 * reads those lists to show each name, with the letter header on the first row of a group.
 * Touching the column maps the touch height to a letter and jumps to that group, showing a popup
 * hint. Choosing a row writes the city into CityList's static fields and tells MoreActivity. The
 * layout must contain vk_citylist and linearLayout_letter, since they are looked up in
 * onFinishInflate.
 */
package com.lorbevex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorbevex.R;
import com.lorbevex.activitytab.MoreActivity;
import com.lorbevex.data.CityList;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.VKItemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * City chooser: the cities sorted by pinyin and grouped by first letter, with a letter index on
 * the side that jumps to a group. Choosing a city makes it the current one.
 */
public class VKCityListView extends LinearLayout {

	private ListView mListView;
	private LinearLayout mLetterLayout;
	private CityAdapter mAdapter;
	// Parallel lists: city name and its group letter, in display order.
	private ArrayList<String> mCitys = new ArrayList<String>();
	private ArrayList<String> mCityLetters = new ArrayList<String>();
	// Each group letter once, with the position of its first city.
	private ArrayList<String> mLetters = new ArrayList<String>();
	private ArrayList<Integer> mLetterPositions = new ArrayList<Integer>();
	private PopupWindow mCharHint;
	private TextView mCharHintText;

	public VKCityListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mListView = (ListView) findViewById(R.id.vk_citylist);
		mLetterLayout = (LinearLayout) findViewById(R.id.linearLayout_letter);
		mAdapter = new CityAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes mCitys directly, which holds because this list has no header
				// rows.
				String name = mCitys.get(position);
				CityList.cityName = name;
				// Name, id and the changed flag are all written before MoreActivity is told.
				CityList.cityId = CityList.getInstance().findCityId(name);
				CityList.isChangedCity = true;
				MoreActivity.getInstance().changeCityComplete();
			}
		});
		mLetterLayout.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// With no letters loaded the touch is consumed and ignored, so the empty lists are
				// never indexed.
				if (mLetters.size() == 0) {
					return true;
				}
				// Worked: y=150 on a 600 px column with 20 letters gives 150/600*20 = 5, the sixth
				// letter. Touches outside the column clamp to the first or last letter.
				int index = (int) (event.getY() / v.getHeight() * mLetters.size());
				index = Math.max(0, Math.min(index, mLetters.size() - 1));
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					mListView.setSelection(mLetterPositions.get(index));
					showCharHint(mLetters.get(index));
					break;
				// UP, CANCEL and any other action hide the hint.
				default:
					if (mCharHint != null) {
						mCharHint.dismiss();
					}
					break;
				}
				// Returning true keeps the rest of the gesture coming to this listener.
				return true;
			}
		});
	}

	/**
	 * Shows the cities already loaded, or asks the server for them first when there are none.
	 */
	public void refreshCitys() {
		// Only an empty list triggers a request. Its response is parsed and shown in the
		// main-thread callback; the other callbacks do nothing.
		if (CityList.getInstance().getCityList().isEmpty()) {
			HttpConnect.getCityList(new HttpConnect.HttpListener() {
				@Override
				public void requestResponse(String request, String response) {
				}

				@Override
				public void requestCompleteOnMainThread(String request, String response) {
					VKItemUtils.parsalJsonToCity(response);
					showCitys();
				}

				@Override
				public void requestResponse(String request, String response, int tag) {
				}

				@Override
				public void requestCompleteOnMainThread(String request, String response, int tag) {
				}
			});
		} else {
			showCitys();
		}
	}

	private void showCitys() {
		final CityList cityList = CityList.getInstance();
		mCitys.clear();
		// The names are the keys of the city map, so each city appears once.
		mCitys.addAll(cityList.getCityList().keySet());
		Collections.sort(mCitys, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				// Sorted by lowercased pinyin, with the name breaking ties so equal pinyin still
				// gives a fixed order.
				int result = cityList.findCitypy(a).toLowerCase().compareTo(cityList.findCitypy(b).toLowerCase());
				return result != 0 ? result : a.compareTo(b);
			}
		});

		mCityLetters.clear();
		mLetters.clear();
		mLetterPositions.clear();
		// The first time a letter is seen, i is recorded as the start of that group.
		for (int i = 0; i < mCitys.size(); i++) {
			String letter = firstLetter(cityList.findCitypy(mCitys.get(i)));
			mCityLetters.add(letter);
			if (!mLetters.contains(letter)) {
				mLetters.add(letter);
				mLetterPositions.add(i);
			}
		}

		mLetterLayout.removeAllViews();
		for (String letter : mLetters) {
			TextView txt = new TextView(getContext());
			txt.setText(letter);
			txt.setGravity(Gravity.CENTER);
			txt.setTextColor(0xff536c95);
			// Height 0 with weight 1 shares the column equally, which the touch mapping relies on.
			mLetterLayout.addView(txt, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f));
		}
		mAdapter.notifyDataSetChanged();
		// Returns to the top after every rebuild.
		mListView.setSelection(0);
	}

	// "#" for a pinyin that does not start with a letter.
	private String firstLetter(String py) {
		char c = py.length() > 0 ? Character.toUpperCase(py.charAt(0)) : '#';
		return c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#";
	}

	private void showCharHint(String letter) {
		// The popup is created on first use and reused after that; while it is showing, only its
		// text changes.
		if (mCharHint == null) {
			mCharHintText = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.popup_char_hint, null);
			mCharHint = new PopupWindow(mCharHintText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		}
		mCharHintText.setText(letter);
		if (!mCharHint.isShowing()) {
			mCharHint.showAtLocation(this, Gravity.CENTER, 0, 0);
		}
	}

	private class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mCitys.size();
		}

		@Override
		public Object getItem(int position) {
			return mCitys.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so the hint is set on every call, not only when a row is
			// inflated.
			if (convertView == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.adapter_changecity, null);
			}
			TextView hint = (TextView) convertView.findViewById(R.id.text_first_char_hint);
			TextView name = (TextView) convertView.findViewById(R.id.text_website_name);
			String letter = mCityLetters.get(position);
			// Only the first city of a group carries the letter header.
			hint.setText(letter);
			// Worked: letters A, A, B give headers on rows 0 and 2 only.
			boolean first = position == 0 || !letter.equals(mCityLetters.get(position - 1));
			hint.setVisibility(first ? View.VISIBLE : View.GONE);
			name.setText(mCitys.get(position));
			return convertView;
		}
	}
}
