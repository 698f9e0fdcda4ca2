/*
 * Shows meetup entries as rows that alternate between left and right layouts, filling each from a
 * map with keys such as "pic", "distance", "flag", "sort" and "closed". Row views are cached in a
 * CrosseListModule tag so recycled rows skip the lookups. The "flag" and "sort" codes choose the
 * label text, the background and the icon. Taps on a row or on its image go to the CrosseActivity
 * singleton, which finds the tapped position in its own crossListArray rather than in this
 * adapter's data.
 */
package com.lorbevex.crosse;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorbevex.ItemList.VKBaseAdapter;
import com.lorbevex.R;
import com.lorbevex.activitytab.CrosseActivity;
import com.lorbevex.custom.VKImageButton;

import java.util.ArrayList;
import java.util.HashMap;

public class CrosseListAdapter extends VKBaseAdapter {

    private LayoutInflater layoutInflater;

    public CrosseListAdapter() {
        super();
    }

    /**
     * context and data are fields inherited from VKBaseAdapter; the caller's list is held by
     * reference.
     */
    public CrosseListAdapter(Context _context, ArrayList<HashMap<String, Object>> arraylist) {
        context = _context;
        data = arraylist;
        this.layoutInflater = LayoutInflater.from(_context);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int postion) {
        return data.get(postion);
    }

    @Override
    public long getItemId(int postion) {
        return postion;
    }

    @Override
    public int getItemViewType(int position) {
        // Even positions give type 0 and odd positions give type 1; for example, position 3 gives
        // 3 % 2 = 1, the right-hand layout.
        return position % 2 == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, so that the list only
        // hands back a convertView of the same type.
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        final CrosseListModule CrosseModule;
        if (convertView == null) {
            CrosseModule = new CrosseListModule();
            // The type decides which layout is inflated; both layouts must contain every id looked
            // up below, or the cached field stays null.
            if (type == 0) {
                convertView = layoutInflater.inflate(R.layout.adapter_crosse_left, null);
            } else {
                convertView = layoutInflater.inflate(R.layout.adapter_crosse_right, null);
            }
            CrosseModule.layout = (RelativeLayout) convertView.findViewById(R.id.crosse_ad);
            CrosseModule.imageView = (ImageView) convertView.findViewById(R.id.crosse_ad_image);
            CrosseModule.sortImage = (ImageView) convertView.findViewById(R.id.crosse_sort_image);
            CrosseModule.distancebg = (LinearLayout) convertView.findViewById(R.id.crosse_distance_bg);
            CrosseModule.distance = (TextView) convertView.findViewById(R.id.crosse_distance);
            CrosseModule.flag = (TextView) convertView.findViewById(R.id.crosse_flag);
            CrosseModule.title = (TextView) convertView.findViewById(R.id.crosse_title);
            CrosseModule.name = (TextView) convertView.findViewById(R.id.crosse_name);
            CrosseModule.sex = (TextView) convertView.findViewById(R.id.crosse_sex);
            CrosseModule.age = (TextView) convertView.findViewById(R.id.crosse_age);
            CrosseModule.sign = (TextView) convertView.findViewById(R.id.crosse_sign);
            CrosseModule.closedImage = (TextView) convertView.findViewById(R.id.crosse_closed);

            convertView.setTag(CrosseModule);
        } else {
            CrosseModule = (CrosseListModule) convertView.getTag();
        }
        // The cast means both layouts must declare VKImageButton for crosse_ad_image; the "pic"
        // URL loads into it, with the default header image as the fallback.
        VKImageButton imageView = (VKImageButton) CrosseModule.imageView;
        imageView.setUrlPath((String) data.get(position).get("pic"), R.drawable.defaultheader);

        CrosseModule.distance.setText((String) data.get(position).get("distance") + "公里");
        // The "closed" entry must be a non-null Boolean for the unboxing; INVISIBLE keeps the
        // marker's space in the layout.
        boolean closed = (Boolean) data.get(position).get("closed");
        if (closed) {
            CrosseModule.closedImage.setVisibility(View.VISIBLE);
        } else {
            CrosseModule.closedImage.setVisibility(View.INVISIBLE);
        }
        String flag = (String) data.get(position).get("flag");
        // Codes "0", "2" and "1" each set a label and a matching round background; any other value
        // leaves the text and background the recycled row last showed.
        if (flag.equals("0")) {
            CrosseModule.flag.setText("我请客");
            CrosseModule.distancebg.setBackgroundResource(R.drawable.round_red);
        } else if (flag.equals("2")) {
            CrosseModule.flag.setText("请我吧");
            CrosseModule.distancebg.setBackgroundResource(R.drawable.round_blue);
        } else if (flag.equals("1")) {
            CrosseModule.flag.setText("AA制");
            CrosseModule.distancebg.setBackgroundResource(R.drawable.round_green);
        }

        String sort = (String) data.get(position).get("sort");
        // Codes "1" through "6" each pick a category prefix and icon; every other value, such as
        // "7", falls to the final branch. The prefix is joined to "description".
        if (sort.equals("1")) {
            CrosseModule.title.setText("品美食—" + (String) data.get(position).get("description"));
            CrosseModule.sortImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_food));
        } else if (sort.equals("2")) {
            CrosseModule.title.setText("K歌—" + (String) data.get(position).get("description"));
            CrosseModule.sortImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_ktv));
        } else if (sort.equals("3")) {
            CrosseModule.title.setText("喝咖啡—" + (String) data.get(position).get("description"));
            CrosseModule.sortImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_coffee));
        } else if (sort.equals("4")) {
            CrosseModule.title.setText("去旅游—" + (String) data.get(position).get("description"));
            CrosseModule.sortImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_travel));
        } else if (sort.equals("5")) {
            CrosseModule.title.setText("泡酒吧—" + (String) data.get(position).get("description"));
            CrosseModule.sortImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_bar));
        } else if (sort.equals("6")) {
            CrosseModule.title.setText("看电影—" + (String) data.get(position).get("description"));
            CrosseModule.sortImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_film));
        }else{
            CrosseModule.title.setText("看演出—" + (String) data.get(position).get("description"));
            CrosseModule.sortImage.setImageDrawable(context.getResources().getDrawable(R.drawable.icon_sport));
        }

        CrosseModule.name.setText((String) data.get(position).get("name"));
        CrosseModule.age.setText((String) data.get(position).get("age"));
        CrosseModule.sex.setText((String) data.get(position).get("sex"));
        CrosseModule.sign.setText((String) data.get(position).get("sign"));

        // A new listener is attached on every bind, so the captured final position always matches
        // the row now shown. The size check skips taps whose position lies past the end of the
        // activity's list.
        CrosseModule.layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CrosseActivity.getInstance().crossListArray.size() > position) {
                    CrosseActivity
                            .getInstance()
                            .clickItemList(CrosseActivity.getInstance().crossListArray.get(position).getcrossID());
                }
            }
        });

        // Uses the same guard as the row click, but passes the entry's user id instead of its
        // entry id.
        CrosseModule.imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (CrosseActivity.getInstance().crossListArray.size() > position) {
                    CrosseActivity.getInstance().clickImageItemList(
                            CrosseActivity.getInstance().crossListArray.get(position).getcrossUID());
                }
            }
        });

        // Clears any background the row has each time it is bound.
        convertView.setBackgroundDrawable(null);
        return convertView;
    }

}
