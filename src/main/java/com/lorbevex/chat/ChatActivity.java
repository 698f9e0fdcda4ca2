/*
 * Shows a chat screen whose list starts with the messages passed in the intent's "Msg" extra. Each
 * text the user sends is appended with state 1 and fires an HTTP request tagged with that
 * message's index in the list. When the request completes on the main thread, the message at that
 * index is set to state 0 and the list is redrawn. The adapter is given mDataArrays itself, so
 * rows appear by adding to that list and calling notifyDataSetChanged. onCreate stores the running
 * activity in the static mSelf.
 */
package com.lorbevex.chat;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.R;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.UserInfo;
import com.lorbevex.map.InitLocation;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ChatActivity extends Activity implements View.OnClickListener {

    private ChatMsgAdapter mAdapter;
	private List<ChatMsgEntity> mDataArrays = new ArrayList<ChatMsgEntity>();
	private ListView mListView;
	private Button mBtnSend;// 发送btn
	private EditText mEditTextContent;
	
	public static ChatActivity mSelf = null;
    public static ChatActivity getInstance() {
	if (mSelf == null) {
	    mSelf = new ChatActivity();
		}
	return mSelf;
    }
	
	
	public void layout(){
		// Scrolls the list to its last row; mListView is only set in initView, so this needs
		// onCreate to have run.
		mListView.setSelection(mListView.getCount()-1);
	}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chat);
		mSelf = this;
		// Keeps the soft keyboard hidden when the screen opens.
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// initView must come first, because initData attaches the adapter to the ListView found
		// there.
		initView();
		initData();
	}

	public void initView() {
	    LinearLayout ll = (LinearLayout) findViewById(R.id.chat_title);
	    Button backBtn = (Button) ll.findViewById(R.id.back_btn);
	    Button rightBtn = (Button) ll.findViewById(R.id.commit_btn);
	    TextView title = (TextView) ll.findViewById(R.id.tv_id);
	    
	    backBtn.setText("\u6769\u65bf\u6d16");
	    
	    backBtn.setOnClickListener(new View.OnClickListener(){
		@Override
		public void onClick(View v) {
		    goback();
		}
    		    
		});
		
		title.setText("\u5a11\u581f\u4f05");
		rightBtn.setVisibility(View.INVISIBLE);

		mListView = (ListView) findViewById(R.id.listview);
		mBtnSend = (Button) findViewById(R.id.btn_send);
		mBtnSend.setOnClickListener(this);
		mEditTextContent = (EditText) findViewById(R.id.et_sendmessage);
	}

	public void initData() {
	    // Unchecked cast of the serialized extra; without a "Msg" extra the list starts empty.
	    // Entities are copied into mDataArrays, so later sends append to the activity's own list.
	    List<ChatMsgEntity> array =  (List<ChatMsgEntity>) this.getIntent().getSerializableExtra("Msg");
	    if(array != null)
	    {
	    	for(int i = 0; i < array.size(); ++ i)
	    	{
	    		ChatMsgEntity entity = array.get(i);
	    		mDataArrays.add(entity);
	    	}
	    }

		mAdapter = new ChatMsgAdapter(this, mDataArrays);
		mListView.setAdapter(mAdapter);
	}

	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btn_send:
			send();
			break;
		default:
			break;
		}
	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {
			boolean result = false;

			if( keyCode == KeyEvent.KEYCODE_BACK){		
				// 这里可以改写成双击退出提示，感觉会很好
				FaceRelativeLayout ll = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
				// The back key goes to hideFaceView first: when it returns true the key is
				// consumed and the screen stays, otherwise goback finishes the activity.
				if(ll.hideFaceView()){				
					result = true;
				} else if( keyCode == KeyEvent.KEYCODE_BACK){
					goback();
					result = false;
				}		
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			return result;
		}

	
	private void send() {
		String contString = mEditTextContent.getText().toString();
		// Empty input is ignored, so nothing is added or sent.
		if (contString.length() > 0) {
			ChatMsgEntity entity = new ChatMsgEntity();
			entity.setDate(getDate());
			if(mDataArrays.size() > 0){
				ChatMsgEntity preentity = mDataArrays.get(mDataArrays.size()-1);
				// Each message records the date of the one before it; the first message in the
				// list gets no previous date.
				entity.setPreDate(preentity.getDate());
			}
			entity.setMsgType(false);

			entity.setText(contString);
			entity.setImageUrl(UserInfo.getMyInfo().getImageUrl());
			
			// State 1 marks the message as waiting for its request; detailRequestComplete sets it
			// to 0.
			entity.setState(1);
			mDataArrays.add(entity);
			mAdapter.notifyDataSetChanged();

			mEditTextContent.setText("");

			mListView.setSelection(mListView.getCount() - 1);
			// The tag is the new message's index: with three messages already shown, it lands at
			// index 3 and the request carries 3, which detailRequestComplete uses to find it
			// again.
			requestData(mDataArrays.size()-1);
		}
	}
	
	private void requestData(int tag) {
		HashMap<String, String> model = new HashMap<String, String>();
		model.put("m", "Android");
		model.put("a", "productInfobaidu");
		// Reads InitLocation.nowLocation directly, so a location must exist before the user sends;
		// a null one throws here.
		String longtitude_U = "" + InitLocation.nowLocation.getLongitude(); 
		String latitude_U = "" + InitLocation.nowLocation.getLatitude();
		model.put("u_lng", longtitude_U);
		model.put("u_lat", latitude_U);
		model.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		model.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		model.put("only_id", C_SYSTEM_SETTING.IMEI);
		model.put("device", C_SYSTEM_SETTING.MODEL);
		
		HttpConnect.doGetMsg(model, true, mSendMsgListener, tag);

	}
	
	protected HttpConnect.HttpListener mSendMsgListener = new HttpConnect.HttpListener() {
		public void requestResponse(String url, String response) {
		}

		public void requestCompleteOnMainThread(String url, String response) {
		}

		public void requestResponse(String url, String response, int tag) {
		}

		// Only this tagged main-thread callback acts; the other three are left empty.
		public void requestCompleteOnMainThread(String url, String response, int tag) {
			detailRequestComplete(url,response,tag);
		}
	};

	private void detailRequestComplete(String url, String response, int tag) {		
		// 请求完成，更新对应消息的发送状态
		  if(tag < mDataArrays.size())
		  {
			  mDataArrays.get(tag).setState(0);
			  mAdapter.notifyDataSetChanged(); 
		  }
	}

	// 发送时间，应该要组织好
	private String getDate() {
		Calendar c = Calendar.getInstance();

		StringBuffer sbBuffer = new StringBuffer();
		// Seconds since the epoch as text: 5,250 ms gives "5", since integer division drops the
		// remainder.
		sbBuffer.append(c.getTimeInMillis()/1000);
		return sbBuffer.toString();
	}

    public void goback() {
		this.finish();		
		// Called straight after finish so the slide animations replace the default exit
		// transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

}
