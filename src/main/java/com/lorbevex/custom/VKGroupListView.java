/*
 * Shows a paged list of groups, fetched from the server, in the ListView inside this layout.
 * refreshGroup starts the first load, and getGroupListData sends a GET request with city, page,
 * location and device fields. Its main-thread callback appends the parsed rows to dataSource and
 * then either installs or refreshes GPSimpleAdapter, or falls back to an empty or error
 * placeholder. A footer VKMoreView asks for the next page when clicked. Per-group flags are stored
 * as keys in a private SharedPreferences file and control a marker icon in each row.
 */
package com.lorbevex.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.R;
import com.lorbevex.activitytab.LoadingAdapter;
import com.lorbevex.data.CityList;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.map.InitLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VKGroupListView extends LinearLayout {

  /**
   * Name of the SharedPreferences file; each key in it is a group id, and the key's presence alone
   * marks the group as flagged.
   */
  private static String GROUP_SETTING = "GROUP_SETTING";
  public SimpleAdapter mAdapter;
  private ListView mListView;
  private VKMoreView mMoreView;
  /**
   * Next page to request: reset to 1 by refreshGroup and advanced each time a request is built,
   * even when that request later fails.
   */
  private int pageId = 1;
  /**
   * Stays false for the first load so the adapter is set on the list; the footer click sets it
   * true so later pages only notify the existing adapter.
   */
  private boolean isMore = false;
  /**
   * mAdapter is built over this same list object, so new pages appear by appending here and
   * calling notifyDataSetChanged.
   */
  public ArrayList<HashMap<String, String>> dataSource =
      new ArrayList<HashMap<String, String>>();

  public VKGroupListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Every other method dereferences mListView, so refreshGroup and setOnItemClickListener call
   * this before using it.
   */
  public void initAction() {
    mListView = (ListView) findViewById(android.R.id.list);
  }

  private void getGroupListData() {
    HashMap<String, String> dic = new HashMap<String, String>();
    dic.put("m", "Android");
    dic.put("a", "grouplist");
    dic.put("cityid", CityList.cityId);
    dic.put("pageid", pageId + "");
    // Advanced here rather than on success, so the next footer click asks for the following page.
    pageId++;
    // InitLocation.nowLocation is read directly and must already be set when a load starts.
    String longtitude_U =
        String.valueOf(InitLocation.nowLocation.getLongitude());
    String latitude_U = String.valueOf(InitLocation.nowLocation.getLatitude());
    dic.put("u_lng", longtitude_U);
    dic.put("u_lat", latitude_U);

    dic.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
    dic.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
    dic.put("only_id", C_SYSTEM_SETTING.IMEI);
    dic.put("device", C_SYSTEM_SETTING.MODEL);

    HttpConnect.doGet(dic, false, new HttpConnect.HttpListener() {

      @Override
      public void requestResponse(String request, String response) {
      }

      @Override
      public void requestCompleteOnMainThread(String request, String response) {
        // True only if at least one row was appended; a response with an empty data array takes
        // the failure branch.
        if (parsalGroups(response)) {
          showMoreView(true);
          sortGroupAdapter();
        } else {
          // Placeholders replace the list only while nothing has loaded; a failed later page just
          // removes the footer and keeps the rows already shown.
          if (dataSource.size() <= 0) {
            if (response != "NO") {
              mListView.setAdapter(VKEmptyView.getInstance(getContext()));
            } else {
              mListView.setAdapter(VKErrorView.getInstance(getContext()));
            }
            mListView.setDividerHeight(0);
          }
          showMoreView(false);
        }
      }

      @Override
      public void requestCompleteOnMainThread(String request, String response,
          int tag) {
      }

      @Override
      public void requestResponse(String request, String response, int tag) {
      }
    });
  }

  /**
   * Inflates the footer once and reuses it; the footer count check keeps the same view from being
   * added twice. Each show registers the click listener again, and stop resets the progress and
   * text to the idle state.
   */
  private void showMoreView(boolean show) {
    if (mMoreView == null) {
      mMoreView =
          (VKMoreView) LayoutInflater.from(getContext()).inflate(
              R.layout.vk_more_item, null);
    }
    if (!show && mListView.getFooterViewsCount() > 0) {
      mListView.removeFooterView(mMoreView);
    } else if (show && mListView.getFooterViewsCount() == 0) {
      mListView.addFooterView(mMoreView);
    }
    if (show) {
      mMoreView.setVisibility(VISIBLE);
      mMoreView.initAction(new OnClickListener() {

        @Override
        public void onClick(View v) {
          // Set before the request so the callback notifies the adapter instead of calling
          // setAdapter again.
          isMore = true;
          getGroupListData();
          mMoreView.start(null);
        }
      });
    }
    mMoreView.stop(null);
    mListView.invalidate();
  }

  public void refreshGroup() {
    initAction();
    // A network load happens only when no rows are held; otherwise the existing rows are just
    // redrawn.
    if (dataSource.size() == 0) {
      // The loading placeholder stays until the request callback replaces it with the adapter or
      // an empty or error view.
      mListView.setAdapter(LoadingAdapter.getInstance(getContext()));
      pageId = 1;
      isMore = false;
      dataSource.clear();
      getGroupListData();
    } else {
      if (mAdapter != null) {
        mAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Expects an object whose "data" array holds group objects, and copies each field as a string.
   * If a JSONException occurs partway through, rows added before it stay in dataSource and the
   * result still reports them. For example, a data array of 3 objects appends 3 maps and returns
   * true.
   */
  private boolean parsalGroups(String response) {
    boolean result = false;
    try {
      JSONObject jsonObj = new JSONObject(response);
      JSONArray data = (JSONArray) jsonObj.get("data");
      for (int i = 0; i < data.length(); i++) {
        JSONObject group = data.optJSONObject(i);
        HashMap<String, String> map = new HashMap<String, String>();
        Iterator<String> keys = group.keys();
        while (keys.hasNext()) {
          String key = keys.next();
          map.put(key, group.getString(key));
        }
        dataSource.add(map);
        result = true;
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Walks from the end, putting flagged groups at the front and the others at the back. For
   * [A,B,C] with only B flagged: C gives [C], B gives [B,C], A gives [B,C,A]. Flagged groups keep
   * their order, and the rest end up reversed.
   */
  private void sortListByUsually() {
    ArrayList<HashMap<String, String>> sorted =
        new ArrayList<HashMap<String, String>>();
    for (int i = dataSource.size() - 1; i >= 0; i--) {
      HashMap<String, String> group = dataSource.get(i);
      String groupId = group.get("id");
      if (groupId != null && checkGroupIsUsually(getContext(), groupId)) {
        sorted.add(0, group);
      } else {
        sorted.add(group);
      }
    }
    dataSource.clear();
    dataSource.addAll(sorted);
  }

  /**
   * The adapter is created on the first successful page. After that, a first load sets it on the
   * list, and a footer load only notifies it.
   */
  private void sortGroupAdapter() {
    if (mAdapter == null) {
      mAdapter =
          new GPSimpleAdapter(getContext(), dataSource,
              R.layout.vk_searchlist_item, new String[] {
                  "key"
              }, new int[] {
                  android.R.id.text1
              });
    }
    if (mAdapter != null) {
      synchronized (mAdapter) {
        // Because the adapter wraps dataSource, isEmpty is true exactly when no groups have been
        // parsed.
        if (!mAdapter.isEmpty()) {
          if (!isMore) {
            mListView.setAdapter(mAdapter);
          } else {
            mAdapter.notifyDataSetChanged();
          }
        } else {
          mListView.setAdapter(VKEmptyView.getInstance(getContext()));
        }
      }
    }
  }

  /**
   * Fills one row from a group map, using the site_img, name, score, group_count, tag and id
   * fields.
   */
  private void bindView(View convertView, HashMap<String, String> object) {
    VKImageButton icon = (VKImageButton) convertView.findViewById(R.id.vk_group_icon);
    TextView name = (TextView) convertView.findViewById(R.id.vk_group_name);
    ImageView view1 = (ImageView) convertView.findViewById(R.id.vk_group_star1);
    ImageView view2 = (ImageView) convertView.findViewById(R.id.vk_group_star2);
    ImageView view3 = (ImageView) convertView.findViewById(R.id.vk_group_star3);
    ImageView view4 = (ImageView) convertView.findViewById(R.id.vk_group_star4);
    TextView grouping = (TextView) convertView.findViewById(R.id.vk_group_ing);
    ImageView always = (ImageView) convertView.findViewById(R.id.vk_group_always);
    String iconUrl = object.get("site_img");
    String nameStr = object.get("name");
    String starScore;
    // A group without a score is shown with 3 stars.
    if (object.get("score") == null) {
      starScore = "3";
    } else {
      starScore = object.get("score");
    }
    String groupCount = object.get("group_count");
    String alwaysTag = object.get("tag");
    String groupId = object.get("id");
    Log.d("TAG", iconUrl + nameStr + starScore + groupCount + alwaysTag);
    icon.setUrlPath(iconUrl, R.drawable.loading150x);
    name.setText(nameStr);
    grouping.setText(groupCount);
    int[] stars =
        {
            R.id.vk_group_star0, R.id.vk_group_star1, R.id.vk_group_star2,
            R.id.vk_group_star3, R.id.vk_group_star4
        };
    float score = Float.valueOf(starScore);
    // Worked values: score "3.5" gives fullStar 3, and 3.5 < 3.5 is false, so 3 full stars; "3.6"
    // gives 4 full stars.
    int fullStar = (int) score;
    // round the score up to a full star above the half mark
    if (fullStar + 0.5 < score) {
      fullStar += 1;
    }
    int i = 0;
    for (; i < fullStar; i++) {
      ImageView star = (ImageView) convertView.findViewById(stars[i]);
      star.setImageResource(R.drawable.star_full);
    }
    // The remaining slots are reset to empty, so a reused row does not keep full stars from
    // another group.
    for (i = fullStar; i < stars.length; i++) {
      ImageView star = (ImageView) convertView.findViewById(stars[i]);
      star.setImageResource(R.drawable.star_empty);
    }
    // INVISIBLE rather than GONE, so the marker keeps its space and rows stay aligned.
    always.setVisibility(checkGroupIsUsually(getContext(), groupId) ? VISIBLE
        : INVISIBLE);
  }

  /**
   * Clicks are passed on only while dataSource has rows, so taps on the loading, empty or error
   * placeholders are ignored.
   */
  public void setOnItemClickListener(final AdapterView.OnItemClickListener listener) {
    initAction();
    mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        if (dataSource.size() > 0) {
          listener.onItemClick(parent, view, position, id);
        }
      }
    });
  }

  /**
   * Only the key's presence is checked; the stored value is ignored.
   */
  public static boolean checkGroupIsUsually(Context context, String groupId) {
    SharedPreferences share =
        context.getSharedPreferences(GROUP_SETTING, Context.MODE_PRIVATE);
    return share.contains(groupId);
  }

  /**
   * Toggles the flag, so calling twice for the same id restores the original state; commit writes
   * synchronously.
   */
  public static void setGroupUsually(Context context, String groupId) {
    SharedPreferences share =
        context.getSharedPreferences(GROUP_SETTING, Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = share.edit();
    if (share.contains(groupId)) {
      editor.remove(groupId);
    } else {
      editor.putBoolean(groupId, true);
    }
    editor.commit();
  }

  public static ArrayList<HashMap<String, String>> getUsuallyGroups() {
    return null;
  }

  /**
   * Inflates vk_group_item and fills it through the outer bindView, instead of the from/to mapping
   * passed to the constructor.
   */
  public class GPSimpleAdapter extends SimpleAdapter {

    public GPSimpleAdapter(Context context,
        List<? extends Map<String, ?>> data, int resource, String[] from,
        int[] to) {
      super(context, data, resource, from, to);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      @SuppressWarnings("unchecked")
      HashMap<String, String> object =
          (HashMap<String, String>) getItem(position);
      // A recycled convertView is reused as is; bindView overwrites the icon, name, count, stars
      // and marker, so no stale values remain.
      if (convertView == null) {
        convertView =
            LayoutInflater.from(VKGroupListView.this.getContext()).inflate(R.layout.vk_group_item,
                null);
      }
      VKGroupListView.this.bindView(convertView, object);
      return convertView;
    }
  }
}
