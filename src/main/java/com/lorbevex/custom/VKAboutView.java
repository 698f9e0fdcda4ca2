/*
 * Builds a fixed five-row about list inside a LinearLayout that must already contain a ListView
 * with the platform list id. initAction fills the rows from parallel title, content and obj arrays
 * and then wires the inner adapter and the click handling, so it must run after the children
 * exist. The first and last rows stack title over content, while the middle three place them side
 * by side. Clicks on the middle rows open a web page or an email chooser.
 */
package com.lorbevex.custom;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lorbevex.ItemDatail.DetailWebView;
import com.lorbevex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 关于view
 * 
 */
public class VKAboutView extends LinearLayout implements AdapterView.OnItemClickListener {

    /**
     * Row maps are cleared and refilled on each initAction call, so repeated calls do not
     * duplicate rows.
     */
    ArrayList<HashMap<String, String>> mDataSource;
    ListView mList;
    VKAboutAdapter mAdapter;

    public VKAboutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDataSource = new ArrayList<HashMap<String, String>>();
    }

    public void initAction(AdapterView.OnItemClickListener listener) {

        mList = (ListView) this.findViewById(android.R.id.list);
        // The cast needs the list's parent to be a LinearLayout; width and height are then forced
        // to fill it.
        LinearLayout.LayoutParams layout = (LinearLayout.LayoutParams) mList.getLayoutParams();
        layout.width = LinearLayout.LayoutParams.FILL_PARENT;
        layout.height = LinearLayout.LayoutParams.FILL_PARENT;
        mList.setLayoutParams(layout);

        this.mDataSource.clear();
        String[] title = { "关于领团", "领团首页", "手机领团", "意见反馈", "当前版本" };
        String[] content = { "引领团购时尚，领军团购导航。领团提供最专业的团购导航与团购搜索，帮助您快速找到心仪的团购产品。领团严格审核收录中国1500多家优质团购网，提供全国最全最新的团购信息。同时提供比价，点评维权等功能与服务。领团创新思维，率先提出“团需”（我想团）与“团购3.0”理念，为您领航时尚团购生活。",
                "www.groupbuy.example", "http://m.groupbuy.example", "app@groupbuy.example", "2.4" };
        // Indexes line up with title and content; obj is stored with each row, but only title and
        // content are bound to views.
        String[] obj = { "0", "www.groupbuy.example", "http://m.groupbuy.example", "app@groupbuy.example", "0" };

        for (int i = 0; i < title.length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("title", title[i]);
            map.put("content", content[i]);
            map.put("obj", obj[i]);
            this.mDataSource.add(map);
        }

        // The from and to arrays pair "title" with text1 and "content" with text2, so the row
        // layout must contain both platform ids.
        mAdapter = new VKAboutAdapter(this.getContext(), mDataSource, R.layout.vk_about_item, new String[] { "title",
                "content" }, new int[] { android.R.id.text1, android.R.id.text2 });

        mList.setAdapter(mAdapter);
        mList.setClickable(false);
        mList.setSelected(false);
        mList.setOnItemClickListener(this);
    }

    private class VKAboutAdapter extends SimpleAdapter {

        public VKAboutAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from,
                int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The base class fills in the text and this override then restyles it; each branch
            // sets every attribute it touches, so a recycled row does not keep the other branch's
            // style.
            View child = super.getView(position, convertView, parent);
            TextView title = (TextView) child.findViewById(android.R.id.text1);
            TextView content = (TextView) child.findViewById(android.R.id.text2);
            // These casts require both text views to sit directly in a LinearLayout.
            LinearLayout.LayoutParams paramsTitle = (LinearLayout.LayoutParams) title.getLayoutParams();
            LinearLayout.LayoutParams paramsContent = (LinearLayout.LayoutParams) content.getLayoutParams();

            LinearLayout layout = (LinearLayout) child.findViewById(R.id.vk_about_layout);
            if (position == 0 || position == 4) {
                layout.setOrientation(LinearLayout.VERTICAL);
                title.setTextColor(Color.BLACK);
                title.setGravity(Gravity.LEFT);
                title.setTextSize(20);
                paramsTitle.setMargins(10, 5, 0, 0);
                title.setLayoutParams(paramsTitle);

                content.setTextColor(0xff6d7580);
                content.setTextSize(15);
                content.setGravity(Gravity.LEFT);
                paramsContent.setMargins(10, 5, 0, 5);
                content.setLayoutParams(paramsContent);
            } else if (position == 1 || position == 2 || position == 3) {
                layout.setOrientation(LinearLayout.HORIZONTAL);
                title.setTextColor(0xff536c95);
                title.setTextSize(15);
                title.setGravity(Gravity.CENTER);
                paramsTitle.setMargins(60, 5, 0, 5);
                title.setLayoutParams(paramsTitle);

                content.setTextColor(Color.BLACK);
                content.setTextSize(15);
                content.setGravity(Gravity.LEFT);
                paramsContent.setMargins(10, 5, 0, 5);
                content.setLayoutParams(paramsContent);
            }

            return child;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String flag = "groupbuy.example";
        // Positions match the rows built in initAction: 1 and 2 open web pages, 3 sends mail, and
        // 0 and 4 do nothing. For position 1, a www web prefix is put before the shared domain
        // string and the result goes to gotoWebView.
        switch (position) {
        case 1: {
            flag = "http://www." + flag;
            gotoWebView(flag);
        }
            break;
        case 2: {
            flag = "http://m." + flag;
            gotoWebView(flag);
        }
            break;
        case 3: {
            // The message/rfc822 type limits the chooser to email apps; the recipient is built
            // from the shared domain string, and the mail has an empty body and a fixed subject.
            Intent intent = new Intent(Intent.ACTION_SEND);
            String[] tos = { "app@" + flag };
            intent.putExtra(Intent.EXTRA_EMAIL, tos);
            intent.putExtra(Intent.EXTRA_TEXT, "");
            intent.putExtra(Intent.EXTRA_SUBJECT, "领团意见反馈");
            intent.setType("message/rfc822");
            this.getContext().startActivity(Intent.createChooser(intent, "选择邮箱"));
            ((Activity) this.getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        }
            break;

        default:
            break;
        }

    }

    /**
     * Passes the URL to DetailWebView under the "webSite" extra. The transition call casts the
     * context to Activity, so this view must be hosted by an activity, or a ClassCastException is
     * thrown.
     */
    void gotoWebView(String url) {
        Intent intent = new Intent(this.getContext(), DetailWebView.class);
        intent.putExtra("webSite", url);
        this.getContext().startActivity(intent);
        ((Activity) this.getContext()).overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

}
