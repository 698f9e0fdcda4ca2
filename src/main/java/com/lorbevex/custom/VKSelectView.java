/*
 * A filter bar of three equal-width buttons over one shared expandable list that drops down under
 * the pressed button. initAction must run once after inflation: it finds the buttons and list,
 * labels them by mode (type 0: category, area, sort; otherwise: distance, category, sort) and
 * wires the clicks. A button press either hides the list, when it is already open for that same
 * filter, or rebuilds mGroupList and mChildList from cache, an HTTP reply or fixed arrays, records
 * mSelectType and calls setSelectAdapter to place and show the list. Row clicks pass the chosen
 * group and child to the listener, copy the label onto the matching button and hide the list.
 */
package com.lorbevex.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.R;
import com.lorbevex.cache.VKShareCache;
import com.lorbevex.data.CityList;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.VKItemUtils;
import com.lorbevex.map.InitLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 筛选控件
 * 三个筛选按钮,点击后在下方显示扩展列表
 * 
 */
public class VKSelectView extends LinearLayout {

	/**
	 * 分类
	 */
	
	private final int VK_SELECT_VIEW_SELECT = 0;

	/**
	 * 商圈
	 */
	private final int VK_SELECT_VIEW_AREA = 1;

	/**
	 * 排序
	 */
	private final int VK_SELECT_VIEW_SORT = 2;

	/**
	 * 距离
	 */
	private final int VK_SELECT_VIEW_DISTANCE = 3;
	
	/**
	 * 分组列表
	 */
	ArrayList<HashMap<String, String>> mGroupList = new ArrayList<HashMap<String, String>>();
	
	/**
	 * 子列表
	 */
	ArrayList<ArrayList<HashMap<String, String>>> mChildList = new ArrayList<ArrayList<HashMap<String, String>>>();
	
	/**
	 * 数据源
	 */
	ArrayList<HashMap<String, Object>> mDataSource = new ArrayList<HashMap<String, Object>>();

	/**
	 * Layout mode set once by initAction. 0 (VK_SELECT_VIEW_SELECT) gives category/area/sort
	 * buttons, and any other value gives distance/category/sort. The mode decides which refresh
	 * each button runs, which button a pick relabels and where the list is placed.
	 */
	int type = 0;

	/**
	 *  标志是否初始化到场景中
	 */
	public boolean VKSelectViewHasInit = false;
	
	/**
	 * 分类
	 */
	public Button mTab0;

	/**
	 * 商圈
	 */
	Button mTab1;

	/**
	 * 排序
	 */
	Button mTab2;

	/**
	 * 列表
	 */
	public ExpandableListView mListView;

	/**
	 * Replaced on every setSelectAdapter call and bound to the current mGroupList and mChildList.
	 */
	VKSimpleExpandableListAdapter mAdapter;

	/**
	 * 点击回调
	 */
	vkOnSelectClickListener mListener;

	/**
	 * LAYOUT控件
	 */
	LayoutInflater mFlater;

	/**
	 * 当前执行的是哪个筛选项 VK_SELECT_VIEW_SELECT 0, VK_SELECT_VIEW_AREA ,1
	 * VK_SELECT_VIEW_SORT ,2 VK_SELECT_VIEW_DISTANCE ,3
	 */
	public int mSelectType = 0;

	/**
	 * Only the inflater is fetched here, because the child buttons and list do not exist until
	 * inflation finishes.
	 */
	public VKSelectView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 初始化各个组件
		initView();
	}

	/**
	 * 回调监听
	 */
	public void setVKOnSelectClickListener(
			vkOnSelectClickListener listenr) {
		mListener = listenr;
	}
	
	/**
	 * Caches a LayoutInflater only; the buttons and list are looked up later in initAction.
	 */
	private void initView() {
		mFlater = LayoutInflater.from(getContext());
	}
	
	/**
	 * Restores the default button labels for the current mode. It reads mTab0 to mTab2, so it
	 * needs initAction to have run first.
	 */
	public void resume(){
		if (type == VK_SELECT_VIEW_SELECT) {
			mTab0.setText("所有分类");
			mTab1.setText("所有商圈");
			mTab2.setText("默认排序");
		} else {
			mTab0.setText("2千米");
			mTab1.setText("所有分类");
			mTab2.setText("默认排序");
		}
	}

	/**
	 * VKSelectViewHasInit makes later calls no-ops, so the type passed to the first call stays in
	 * force.
	 */
	public void initAction(int type) {
		if (!VKSelectViewHasInit) {
			this.type = type;
			mTab0 = (Button) findViewById(R.id.vk_select_btn0);
			mTab1 = (Button) findViewById(R.id.vk_select_btn1);
			mTab2 = (Button) findViewById(R.id.vk_select_btn2);
			
			WindowManager mWm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			
			// Each button gets a third of the display width with the remainder dropped, e.g. 1080
			// px gives 360 each and 1000 px gives 333.
			int width = mWm.getDefaultDisplay().getWidth();
			ViewGroup.LayoutParams params0 = mTab0.getLayoutParams();
			ViewGroup.LayoutParams params1 = mTab1.getLayoutParams();
			ViewGroup.LayoutParams params2 = mTab2.getLayoutParams();
			params0.width = width / 3;
			params1.width = width / 3;
			params2.width = width / 3;
			mTab0.setLayoutParams(params0);
			mTab1.setLayoutParams(params1);
			mTab2.setLayoutParams(params2);
			
			if (type == VK_SELECT_VIEW_SELECT) {
				mTab0.setText("所有分类");
				mTab1.setText("所有商圈");
				mTab2.setText("默认排序");
			} else {
				mTab0.setText("2千米");
				mTab1.setText("所有分类");
				mTab2.setText("默认排序");
			}

			VKSelectViewHasInit = true;

			mListView = (ExpandableListView) findViewById(R.id.vk_select_list);
			// The list stays hidden until a button press fills it.
			mListView.setVisibility(View.GONE);
			mListView
					.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

						public boolean onChildClick(ExpandableListView parent,
								View v, int groupPosition, int childPosition,
								long id) {
							// The positions index mGroupList and mChildList as the last parse left
							// them, and the listener receives the mSelectType of that parse.
							HashMap<String, String> group = mGroupList
									.get(groupPosition);
							HashMap<String, String>  child = mChildList
									.get(groupPosition).get(childPosition);
							if (mListener != null) {
								mListener.vkOnChildClicked(mSelectType, group,
										child);
							}
							// 如果是区域
							if (child.get("quan") != null
									&& !child.get("quan").equals("")) {
								// Child 0 is the synthetic "all" row the parse methods insert, so
								// the button shows the group's label instead of the generic "all"
								// text.
								if (childPosition == 0) {
									mTab1.setText(group.get("area"));
								} else {
									mTab1.setText(child.get("quan"));
								}
							} else if (child.get("name") != null
									&& !child.get("name").equals("")) {
								// Category picks relabel mTab0 in mode 0 but mTab1 in the other
								// mode, matching the button that opened the categories.
								if (type == VK_SELECT_VIEW_SELECT) {
									if (childPosition == 0) {
										mTab0.setText(group.get("name"));
									} else {
										mTab0.setText(child.get("name"));
									}
								} else {
									if (childPosition == 0) {
										mTab1.setText(group.get("name"));
									} else {
										mTab1.setText(child.get("name"));
									}
								}

							}
							mListView.setVisibility(View.GONE);
							return true;
						}

					});

			mListView
					.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

						// Sort and distance lists have groups but no children, so a group click is
						// the selection itself: the listener gets a null child, the button is
						// relabeled, and returning true stops expansion. For category and area
						// data it returns false, so the group expands to show its children.
						public boolean onGroupClick(ExpandableListView parent,
								View v, int groupPosition, long id) {
							boolean checked = false;
							// 如果是距离
							if (mSelectType == VK_SELECT_VIEW_DISTANCE) {
								checked = true;
								HashMap<String, String> group = mGroupList
										.get(groupPosition);
								if (mListener != null) {
									mListener.vkOnChildClicked(mSelectType,
											group, null);
								}

								// Distance is only offered in the non-zero mode, where mTab0 is
								// the distance button.
								mTab0.setText(group.get("name"));
								mListView.setVisibility(View.GONE);
							} else if (mSelectType == VK_SELECT_VIEW_SORT) {
								checked = true;
								HashMap<String, String> group = mGroupList
										.get(groupPosition);
								if (mListener != null) {
									mListener.vkOnChildClicked(mSelectType,
											group, null);
								}

								mTab2.setText(group.get("name"));
								mListView.setVisibility(View.GONE);
							}
							return checked;
						}

					});

			// mTab0 opens categories in mode 0 and distances otherwise; mTab1 opens areas or
			// categories the same way, and mTab2 always opens sorting.
			mTab0.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (type == VK_SELECT_VIEW_SELECT) {
						refreshCate();
					} else {
						refreshDistance();
					}

				}

			});
			mTab1.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (type == VK_SELECT_VIEW_SELECT) {
						refreshArea();
					} else {
						refreshCate();
					}

				}

			});
			mTab2.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					refreshSort();

				}

			});

		}
	}

	/**
	 * Returns true only when the list is visible and was last filled for currentType, and hides
	 * it; callers treat true as a toggle-off and skip rebuilding. If the list is open for another
	 * filter, or mListView is null, it returns false and the caller refills it.
	 */
	public boolean checkListHide(int currentType) {
		boolean status = false;

		if (mSelectType == currentType && mListView != null) {
			if (mListView.getVisibility() == View.GONE) {
			} else {
				mListView.setVisibility(View.GONE);
				status = true;
			}
		}

		return status;
	}

	/**
	 * 刷新排序
	 */
	private void refreshSort() {
		if (!checkListHide(VK_SELECT_VIEW_SORT)) {
			parsalSort();
			setSelectAdapter();
		}
	}

	/**
	 * 刷新距离
	 */
	private void refreshDistance() {
		if (!checkListHide(VK_SELECT_VIEW_DISTANCE)) {
			parsalDistance();
			setSelectAdapter();
		}
	}

	/**
	 * 分类
	 */
	public void refreshCate() {
		if (!checkListHide(VK_SELECT_VIEW_SELECT)) {
			// A reply cached under "getcate" is parsed directly with no request; otherwise a GET
			// goes out and its reply is cached after a successful parse.
			String cache = VKShareCache.getInstance().getCacheByKey("getcate");
			if (cache != null) {
				parsalSelect(cache);
				setSelectAdapter();
			} else {
				HashMap<String,String> dic = new HashMap<String,String>();
				dic.put("m", "Android");
				dic.put("a", "getcate");
				
				// InitLocation.nowLocation is dereferenced directly, so a current location must be
				// set before categories are requested.
				String longtitude_U = InitLocation.nowLocation.getLongitude() + "";
				String latitude_U = InitLocation.nowLocation.getLatitude() + "";

				dic.put("u_lng", longtitude_U);
				dic.put("u_lat", latitude_U);
				dic.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
				dic.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
				dic.put("only_id", C_SYSTEM_SETTING.IMEI);
				dic.put("device", C_SYSTEM_SETTING.MODEL);

				HttpConnect.doGet(dic, false, new HttpConnect.HttpListener() {

					public void requestResponse(String request, String response) {
					}

					public void requestResponse(String request,
							String response, int tag) {

					}

					// Parsed on the main thread, as the shown list and its click handlers read
					// mGroupList, mChildList and mSelectType. A reply that fails to parse is not
					// cached.
					public void requestCompleteOnMainThread(String request,
							String response) {
						try {
							parsalSelect(response);
							VKShareCache.getInstance().setCacheByKey("getcate",
									response, true);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs even when parsing threw, so the list shows whatever mGroupList
						// holds at that point.
						setSelectAdapter();
					}

					public void requestCompleteOnMainThread(String request,
							String response, int tag) {

					}
				});

			}
		}
	}

	/**
	 * 商圈
	 */
	public void refreshArea() {
		if (!checkListHide(VK_SELECT_VIEW_AREA)) {
			// The cache is reused only when the first entry's "name" equals the current city name.
			// An empty array, another city or unparsable JSON falls through to a fresh request for
			// CityList.cityId.
			String cache = VKShareCache.getInstance().getCacheByKey("getarea");
			if (cache != null) {
				try {
					JSONObject json = new JSONObject(cache);
					JSONArray arr = json.getJSONArray("data");
					if (arr.length() != 0) {
						String aname = arr.getJSONObject(0).getString("name");
						if (aname.equals(CityList.getInstance().cityName)) {
							parsalArea(cache);
							setSelectAdapter();
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
			HashMap<String,String> dic = new HashMap<String,String>();
			dic.put("m", "Android");
			dic.put("a", "getarea");
			dic.put("cityid", CityList.cityId + "");
			
			String longtitude_U = InitLocation.nowLocation.getLongitude() + "";
			String latitude_U = InitLocation.nowLocation.getLatitude() + "";

			dic.put("u_lng", longtitude_U);
			dic.put("u_lat", latitude_U);
			dic.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
			dic.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
			dic.put("only_id", C_SYSTEM_SETTING.IMEI);
			dic.put("device", C_SYSTEM_SETTING.MODEL);

			HttpConnect.doGet(dic, false, new HttpConnect.HttpListener() {

				public void requestResponse(String request, String response) {
				}

				public void requestResponse(String request, String response,
						int tag) {

				}

				// Parsed on the main thread, as in refreshCate.
				public void requestCompleteOnMainThread(String request,
						String response) {
					try {
						parsalArea(response);
						VKShareCache.getInstance().setCacheByKey("getarea",
								response, true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					setSelectAdapter();
				}

				public void requestCompleteOnMainThread(String request,
						String response, int tag) {

				}
			});
		}

	}

	/**
	 * 解析成分类/筛选数据
	 * 
	 * @param response
	 */
	private void parsalSelect(String response) {
		// Starts with a synthetic "all categories" group whose only child is an "all" row. Each
		// data item then becomes a group: its String-valued keys fill the group map, and a
		// non-String value is taken as the child list with an "all" row inserted at index 0. This
		// index 0 is what the child click handler treats as the whole group.
		mDataSource = VKItemUtils.parsalJsonToSelect(response);
		mSelectType = VK_SELECT_VIEW_SELECT;
		mGroupList.clear();
		mChildList.clear();
		HashMap<String, String> groupMap = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> subList = new ArrayList<HashMap<String, String>>();

		groupMap.put("id", "0");
		groupMap.put("pid", "0");
		groupMap.put("name", "全部分类");
		ArrayList<HashMap<String, String>> childList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> allChild = new HashMap<String, String>();
		allChild.put("id", "0");
		allChild.put("name", "所有分类");
		childList.add(0, allChild);
		subList.addAll(childList);
		mGroupList.add(groupMap);
		mChildList.add(subList);

		for (HashMap<String, Object> item : mDataSource) {
			groupMap = new HashMap<String, String>();
			subList = new ArrayList<HashMap<String, String>>();

			for (String key : item.keySet()) {
				Object value = item.get(key);
				if (value.getClass().equals(String.class)) {
					groupMap.put(key, (String) item.get(key));
				} else {
					childList = (ArrayList<HashMap<String, String>>) value;
					allChild = new HashMap<String, String>();
					allChild.put("id", "0");
					allChild.put("name", "所有分类");
					childList.add(0, allChild);
					subList.addAll(childList);
				}
			}

			mGroupList.add(groupMap);
			mChildList.add(subList);
		}
	}

	/**
	 * 解析成商圈数据
	 * 
	 * @param response
	 */
	private void parsalArea(String response) {
		// Same shape as parsalSelect, but labels sit under "area" for groups and "quan" for
		// children, and the leading group is keyed "parea" = "all".
		mDataSource = VKItemUtils.parsalJsonToArea(response);
		mSelectType = VK_SELECT_VIEW_AREA;
		mGroupList.clear();
		mChildList.clear();
		HashMap<String, String> groupMap = new HashMap<String, String>();
		ArrayList<HashMap<String, String>> subList = new ArrayList<HashMap<String, String>>();
		groupMap.put("parea", "all");
		groupMap.put("area", "全部商圈");
		ArrayList<HashMap<String, String>> childList = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> allChild = new HashMap<String, String>();
		allChild.put("id", "0");
		allChild.put("quan", "所有商圈");
		childList.add(0, allChild);
		subList.addAll(childList);
		mGroupList.add(groupMap);
		mChildList.add(subList);

		for (HashMap<String, Object> item : mDataSource) {
			groupMap = new HashMap<String, String>();
			subList = new ArrayList<HashMap<String, String>>();

			for (String key : item.keySet()) {
				Object value = item.get(key);
				if (value.getClass().equals(String.class)) {
					groupMap.put(key, (String) item.get(key));
				} else {
					childList = (ArrayList<HashMap<String, String>>) value;
					allChild = new HashMap<String, String>();
					allChild.put("id", "0");
					allChild.put("quan", "所有商圈");
					childList.add(0, allChild);
					subList.addAll(childList);
				}
			}

			mGroupList.add(groupMap);
			mChildList.add(subList);
		}
	}

	/**
	 * 排序
	 */
	private void parsalSort() {
		// Sort options are groups only; clearing mChildList leaves no children, which the group
		// click handler relies on.
		mGroupList.clear();
		mChildList.clear();
		mSelectType = VK_SELECT_VIEW_SORT;

		String[] sort;
		String[] sortid;
		// Modes 0 and 1 get six options and any other mode gets three. sort[i] pairs with
		// sortid[i] by index, so both arrays must keep the same length and order.
		if (type == VK_SELECT_VIEW_SELECT || type == 1) {
			sort = new String[] { "默认排序", "销量 ↓", "价格 ↑", "折扣 ↑", "每日新单", "免预约" };
			sortid = new String[] { "default", "sales", "price", "discount",
					"single", "free" };

		} else {
			sort = new String[] { "默认排序", "每日新单", "免预约" };
			sortid = new String[] { "default", "single", "free" };

		}

		HashMap<String, String> groupMap;
		for (int i = 0; i < sort.length; i++) {
			groupMap = new HashMap<String, String>();
			groupMap.put("name", sort[i]);
			groupMap.put("id", sortid[i]);
			mGroupList.add(groupMap);
		}
	}

	/**
	 * 附近
	 */
	private void parsalDistance() {
		mGroupList.clear();
		mChildList.clear();
		mSelectType = VK_SELECT_VIEW_DISTANCE;

		String[] distance;
		String[] distanceid;

		distance = new String[] { "500米", "1千米", "2千米", "3千米", "5千米" };
		// Each id is the label's distance in metres, e.g. "1千米" pairs with "1000"; the listener
		// receives it in the group's "id".
		distanceid = new String[] { "500", "1000", "2000", "3000", "5000" };

		HashMap<String, String> groupMap;
		for (int i = 0; i < distance.length; i++) {
			groupMap = new HashMap<String, String>();
			groupMap.put("name", distance[i]);
			groupMap.put("id", distanceid[i]);
			mGroupList.add(groupMap);
		}
	}

	/**
	 * 给expand列表设适配器
	 */
	@SuppressWarnings("deprecation")
	private void setSelectAdapter() {
		// Covers a call made before initAction has looked the list up.
		if(mListView == null){
			mListView = (ExpandableListView) findViewById(R.id.vk_select_list);
		}
		// The indicator is set again on each call because the sort and distance branches clear it,
		// and category or area lists need the arrows back.
		mListView.setGroupIndicator(getResources().getDrawable(
				R.drawable.expand_list_indicator));
		
		WindowManager mWm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		int width = mWm.getDefaultDisplay().getWidth();
		
		// The list is one third of the screen wide, and its left margin slides it under the button
		// that opened it. At 1080 px in mode 0, areas get margin 360 and sorting gets 720; at 1000
		// px sorting gets 1000/3*2 = 666.
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(
				width / 3, getResources().getInteger(R.integer.select_adapter_height));

		
		if (type == VK_SELECT_VIEW_SELECT) {
			if (mSelectType == VK_SELECT_VIEW_SELECT) {
				layout.setMargins(0, 0, 0, 0);
			} else if (mSelectType == VK_SELECT_VIEW_AREA) {
				layout.setMargins(width / 3, 0, 0, 0);
			} else if (mSelectType == VK_SELECT_VIEW_SORT) {
				layout.setMargins(width / 3 * 2, 0, 0, 0);
				mListView.setGroupIndicator(null);
			}
		} else {
			if (mSelectType == VK_SELECT_VIEW_DISTANCE) {
				layout.setMargins(0, 0, 0, 0);
				mListView.setGroupIndicator(null);
			} else if (mSelectType == VK_SELECT_VIEW_SELECT) {
				layout.setMargins(width / 3, 0, 0, 0);
			} else if (mSelectType == VK_SELECT_VIEW_SORT) {
				layout.setMargins(width / 3 * 2, 0, 0, 0);
				mListView.setGroupIndicator(null);
			}
		}
		mListView.setLayoutParams(layout);

		// Group and child rows each bind one key to text1: "area" and "quan" for area data, "name"
		// for everything else.
		mAdapter = new VKSimpleExpandableListAdapter(getContext(), mGroupList,
				R.layout.vk_searchlist_item,
				new String[] { mSelectType == VK_SELECT_VIEW_AREA ? "area"
						: "name" }, new int[] { android.R.id.text1 },
				mChildList, R.layout.vk_searchlist_item,
				new String[] { mSelectType == VK_SELECT_VIEW_AREA ? "quan"
						: "name" }, new int[] { android.R.id.text1 });
		
		mListView.setAdapter(mAdapter);
		mListView.setVisibility(View.VISIBLE);
	}

	/**
	 * 选项点击回调
	 * 
	 * 四种类型 VK_SELECT_VIEW_SELECT 0, VK_SELECT_VIEW_AREA ,1 VK_SELECT_VIEW_SORT
	 *      ,2 VK_SELECT_VIEW_DISTANCE ,3 当是分类点击 0,group为分类项详情,child为子分类项
	 *      当是商圈点击 1,group为商圈项详情,child为子商圈项
	 *      当是排序中点击 2,group为排序项详情,child为null
	 *      当是距离点击 3,group为距离项详情,child为null
	 */
	public interface vkOnSelectClickListener {
		public void vkOnChildClicked(int type,
				HashMap<String, String> group,
				HashMap<String, String> child);
	}

	/**
	 * 自定义expandlist 适配器
	 * 
	 */
	private class VKSimpleExpandableListAdapter extends
			SimpleExpandableListAdapter {

		public VKSimpleExpandableListAdapter(Context context,
				List<? extends Map<String, ?>> groupData, int groupLayout,
				String[] groupFrom, int[] groupTo,
				List<? extends List<? extends Map<String, ?>>> childData,
				int childLayout, String[] childFrom, int[] childTo) {
			super(context, groupData, groupLayout, groupFrom, groupTo,
					childData, childLayout, childFrom, childTo);
		}

		/**
		 * Colours and size are applied on every call, after the base binding, because recycled
		 * convertViews would otherwise keep whatever was set on them before.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			View v = super.getGroupView(groupPosition, isExpanded, convertView,
					parent);
			v.setBackgroundColor(getResources().getColor(R.color.vk_white));
			TextView tx = (TextView) v.findViewById(android.R.id.text1);
			tx.setTextColor(0xffc16b52);
			tx.setTextSize(16);
			return v;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			View v = super.getChildView(groupPosition, childPosition,
					isLastChild, convertView, parent);
			// A 20 px left padding indents children under their group.
			v.setPadding(20, 0, 0, 0);
			v.setBackgroundColor(getResources().getColor(R.color.vk_white));
			TextView tx = (TextView) v.findViewById(android.R.id.text1);

			tx.setTextColor(0xffc16b52);
			tx.setTextSize(14);

			return v;
		}

	}

}
