/*
 * Adapter for the chat list over a caller-owned list of ChatMsgEntity. Each row uses a left layout
 * for received messages and a right layout for sent ones. The adapter reports two view types so
 * recycled views always match the side. A row shows its time header only when its minute differs
 * from preDate's. A progress view shows only while the message is pending.
 */
package com.lorbevex.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorbevex.R;
import com.lorbevex.custom.VKImageButton;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Chat rows: received messages (msgType true) on the left, sent ones on the right. The time is
 * shown only when its minute differs from the previous message's.
 */
public class ChatMsgAdapter extends BaseAdapter {

	/**
	 * Returned by getItemViewType; with getViewTypeCount returning 2, the list recycles left rows
	 * only as left rows.
	 */
	private static final int TYPE_COME = 0;
	private static final int TYPE_TO = 1;

	private List<ChatMsgEntity> data;
	private LayoutInflater mInflater;
	/**
	 * Minute precision is what decides whether two messages share a time header.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public ChatMsgAdapter(Context context, List<ChatMsgEntity> coll) {
		data = coll;
		mInflater = LayoutInflater.from(context);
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
	public int getItemViewType(int position) {
		return data.get(position).getMsgType() ? TYPE_COME : TYPE_TO;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ChatMsgEntity entity = data.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			if (entity.getMsgType()) {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
			} else {
				convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
			}
			holder = new ViewHolder();
			holder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtimes);
			holder.ivUserHead = (VKImageButton) convertView.findViewById(R.id.iv_userheads);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontents);
			holder.progress = convertView.findViewById(R.id.iv_progress);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String time = formatDate(entity.getDate());
		// Epoch seconds example: date "150" with preDate "130" is the same minute, so the header
		// is hidden, while preDate "110" falls in the previous minute and the header shows.
		if (entity.getPreDate() == null || !time.equals(formatDate(entity.getPreDate()))) {
			holder.tvSendTime.setVisibility(View.VISIBLE);
			holder.tvSendTime.setText(time);
		} else {
			holder.tvSendTime.setVisibility(View.GONE);
		}
		holder.ivUserHead.setUrlPath(entity.getImageUrl(), R.drawable.defaultheader);
		holder.tvContent.setText(entity.getText());
		// State 1 (pending) shows the progress view; any other state hides it.
		holder.progress.setVisibility(entity.getState() == 1 ? View.VISIBLE : View.GONE);
		return convertView;
	}

	// Dates are epoch seconds as text.
	private String formatDate(String date) {
		return format.format(new Date(Long.parseLong(date) * 1000));
	}

	static class ViewHolder {
		public TextView tvSendTime;
		public VKImageButton ivUserHead;
		public TextView tvContent;
		public View progress;
	}
}
