/*
 * Binds a list of comment maps to rows built from the comment row layout, reading each map's
 * "name", "time" and "context" entries. Each row's text views are looked up once and cached in a
 * CommentListModule tag, so recycled rows skip the lookups. A row whose text equals the fixed
 * placeholder message is centered, with blank name and time, while any other row gets labelled
 * name and time.
 */
package com.lorbevex.comment;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorbevex.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CommentListAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater layoutInflater;
    /**
     * Held by reference, so changes the caller makes to this list show after notifyDataSetChanged;
     * its size is the row count and the position is the item id.
     */
    private ArrayList<HashMap<String, Object>> data;

    public CommentListAdapter(Context context, ArrayList<HashMap<String, Object>> arraylist) {
        this.context = context;
        data = arraylist;
        this.layoutInflater = LayoutInflater.from(context);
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
    public View getView(int position, View convertView, ViewGroup parent) {
        CommentListModule CommentModule;
        // A null convertView means there is no row to recycle, so one is inflated and its text
        // views are cached in the tag; otherwise the cached holder is reused.
        if (convertView == null) {
            CommentModule = new CommentListModule();
            convertView = layoutInflater.inflate(R.layout.adapter_comment, null);
            CommentModule.name = (TextView) convertView.findViewById(R.id.comment_ad_name);
            CommentModule.time = (TextView) convertView.findViewById(R.id.comment_ad_time);
            CommentModule.context = (TextView) convertView.findViewById(R.id.comment_ad_context);

            convertView.setTag(CommentModule);
        } else {
            CommentModule = (CommentListModule) convertView.getTag();
        }

        // The "context" value must be a non-null String, since it is cast and then compared with
        // the placeholder text.
        if (((String) data.get(position).get("context")).equals("本团购暂无评论！")) {
            CommentModule.context.setGravity(Gravity.CENTER_HORIZONTAL);
            CommentModule.context.setText((String) data.get(position).get("context"));
            CommentModule.name.setText("");
            CommentModule.time.setText("");
        } else {
            // Gravity, name and time are set in both branches because a recycled row may still
            // carry the placeholder's centered, blank state.
            CommentModule.context.setGravity(Gravity.LEFT);
            CommentModule.name.setText("用户：" + data.get(position).get("name"));
            CommentModule.time.setText("时间：" + data.get(position).get("time"));
            CommentModule.context.setText((String) data.get(position).get("context"));
        }

        return convertView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
