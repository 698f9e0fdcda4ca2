/*
 * Screen for posting a review of a deal with text, photos and one voice clip, all sent in a single
 * HTTP POST. Photos come back through onActivityResult from a picker, an optional rotate step and
 * a gallery editor, and collect in bitmapList. Holding the record button drives VKAudioManager and
 * a looping bar animation run by mRecordHandler. On commit, onClick turns the parameters from
 * shuaituanData into a query string, packs the voice clip and recompressed photos into one binary
 * body, and postPic sends it while isShaiTuaning refuses resends. A success reply closes the
 * screen with result code 1 through onBack.
 */
package com.lorbevex.activitytab;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.R;
import com.lorbevex.custom.VKAudioManager;
import com.lorbevex.custom.VKImageCompress;
import com.lorbevex.custom.VKWaitView;
import com.lorbevex.data.HttpConnect;
import com.lorbevex.data.UserInfo;
import com.lorbevex.data.VKItemUtils;
import com.lorbevex.map.InitLocation;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class ShaituanActivity extends Activity implements View.OnClickListener {
	AlertDialog al;
	Button backBtn, commitBtn, positionBtn, playBtn;
	AutoCompleteTextView textEdit;
	public ImageView addpicBtn;
	Button recordBtn;
	public ImageView addpicView;
	/**
	 * JPEG bytes built at commit from bitmapList, one per bitmap in the same order; the body
	 * packer reads both lists by the same index.
	 */
	ArrayList<byte[]> picByteArray = new ArrayList<byte[]>();

	// 音频录制
	public VKAudioManager vm;
	VKWaitView vkwaitview;
	LinearLayout linearVoice;
	ImageView iv_voice1, iv_voice2, iv_voice3, iv_voice4;
	/**
	 * True from postPic until the server reply is handled; while set, the commit button only shows
	 * a warning toast.
	 */
	boolean isShaiTuaning;
	/**
	 * Assigned in onCreate and used as the Toast context inside the upload callback.
	 */
	public static ShaituanActivity shaituanActivity = null;
	public InitLocation location;

	public static ShaituanActivity getInstance() {
		if (shaituanActivity == null) {
			shaituanActivity = new ShaituanActivity();
		}
		return shaituanActivity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_shaituan);
		initView();
		shaituanActivity = this;
		vm = VKAudioManager.getInstance();
		location = InitLocation.getInstance(shaituanActivity);
		isShaiTuaning = false;
		vkwaitview = new VKWaitView(this);
		vkwaitview.initView();
	}

	public static String id; // 提交时作为 dealid

	private void initView() {
		TextView tv_id = (TextView) findViewById(R.id.tv_id);
		tv_id.setText("点评");
		
		textEdit = (AutoCompleteTextView) findViewById(R.id.text_view);
		addpicBtn = (ImageView) findViewById(R.id.shaituan_addpic_btn);
		backBtn = (Button) findViewById(R.id.back_btn);
		commitBtn = (Button) findViewById(R.id.commit_btn);
		backBtn.setOnClickListener(this);
		commitBtn.setOnClickListener(this);
		positionBtn = (Button) findViewById(R.id.shaituan_position_btn);
		playBtn = (Button) findViewById(R.id.shaituan_play_btn);
		recordBtn = (Button) findViewById(R.id.shaituan_recond_btn);
		playBtn.setOnClickListener(this);
		linearVoice = (LinearLayout) findViewById(R.id.shaituan_voice_group);
		iv_voice1 = (ImageView) findViewById(R.id.shaituan_voice_v1);
		iv_voice2 = (ImageView) findViewById(R.id.shaituan_voice_v2);
		iv_voice3 = (ImageView) findViewById(R.id.shaituan_voice_v3);
		iv_voice4 = (ImageView) findViewById(R.id.shaituan_voice_v4);

		// The flag is saved before the guide starts, so the guide screen opens only the first time
		// this screen is created.
		if (!C_SYSTEM_SETTING.getShowGuide(this, "shaituan")) {
			C_SYSTEM_SETTING.saveShowGuide(this, "shaituan", true);
			startActivity(new Intent(this, AppGuideActivity.class).putExtra(
					"pic", 4));
			overridePendingTransition(0, 0);
		}
		// Press starts recording and the bar animation. Release stops recording, shows play if a
		// voice path was set, and hides the record button, so only one clip is recorded per visit.
		// Returning false leaves the button's own touch handling in place.
		recordBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// Cleared before animating; the handler ends its loop once this turns true
					// again on release.
					isShowVoice = false;
					vm.autoRecord();
					recordBtn.setBackgroundResource(R.drawable.shaituan_end_recond);
					startVoiceAnimation();
					break;
				case MotionEvent.ACTION_UP:
					vm.stopRecording();
					if (VKAudioManager.voicePath != "") {
						playBtn.setVisibility(View.VISIBLE);
					}
					recordBtn.setBackgroundResource(R.drawable.shaituan_start_recond);
					recordBtn.setVisibility(View.GONE);
					isShowVoice = true;
					linearVoice.setVisibility(View.GONE);
					break;
				}
				return false;
			}
		});
		positionBtn.setOnClickListener(this);
		addpicView = (ImageView) findViewById(R.id.shaituan_addpic_imageview);
		// Opens the picture picker; its answer is handled in onActivityResult by result code 1,
		// not by request code.
		addpicBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ShaituanActivity.this,
						SelectPicPopupWindow.class);
				startActivityForResult(intent, 1);
				overridePendingTransition(0, 0);
			}
		});
		addpicView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// GalleryActivity gets this very list object, not a copy; on its return, result
				// code 6 redraws the preview from whatever the list then holds.
				if (bitmapList != null && bitmapList.size() > 0) {
					GalleryActivity.imgList = bitmapList;

					ShaituanActivity.this.startActivityForResult(new Intent(
							ShaituanActivity.this, GalleryActivity.class),
							6);
					overridePendingTransition(0, 0);
				}
			}
		});
	}

	// 录音动画
	boolean isShowVoice = false;
	/**
	 * Eight-step loop every 200 ms: steps 0-3 show bars 1 to 4, steps 4-7 hide them from 4 back to
	 * 1, so a full cycle takes 1.6 s. Each step posts the next one, so once isShowVoice is true
	 * the pending message returns without reposting and the chain ends.
	 */
	Handler mRecordHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (isShowVoice)
				return;

			switch (msg.what) {
			case 0:
				iv_voice1.setVisibility(View.VISIBLE);
				mRecordHandler.sendEmptyMessageDelayed(1, 200L);
				break;
			case 1:
				iv_voice2.setVisibility(View.VISIBLE);
				mRecordHandler.sendEmptyMessageDelayed(2, 200L);
				break;
			case 2:
				iv_voice3.setVisibility(View.VISIBLE);
				mRecordHandler.sendEmptyMessageDelayed(3, 200L);
				break;
			case 3:
				iv_voice4.setVisibility(View.VISIBLE);
				mRecordHandler.sendEmptyMessageDelayed(4, 200L);
				break;
			case 4:
				iv_voice4.setVisibility(View.INVISIBLE);
				mRecordHandler.sendEmptyMessageDelayed(5, 200L);
				break;
			case 5:
				iv_voice3.setVisibility(View.INVISIBLE);
				mRecordHandler.sendEmptyMessageDelayed(6, 200L);
				break;
			case 6:
				iv_voice2.setVisibility(View.INVISIBLE);
				mRecordHandler.sendEmptyMessageDelayed(7, 200L);
				break;
			case 7:
				iv_voice1.setVisibility(View.INVISIBLE);
				mRecordHandler.sendEmptyMessageDelayed(0, 200L);
				break;
			}
		}

	};

	// 开始录音动画
	protected void startVoiceAnimation() {
		// All bars start hidden, so the first message, step 0, shows bar 1 alone.
		linearVoice.setVisibility(View.VISIBLE);
		iv_voice1.setVisibility(View.INVISIBLE);
		iv_voice2.setVisibility(View.INVISIBLE);
		iv_voice3.setVisibility(View.INVISIBLE);
		iv_voice4.setVisibility(View.INVISIBLE);
		mRecordHandler.sendEmptyMessageDelayed(0, 200L);
	}

	/**
	 * Photos picked for this post in insertion order; the preview shows the newest, and onDestroy
	 * recycles them all.
	 */
	public ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Bitmap bitmapMap = null;
		// Switches on resultCode, not requestCode: 1 is a picked or captured image, 5 a rotated
		// image path, 6 a return from the gallery.
		switch (resultCode) {
		case 1:
			if (data != null) {
				// A content URI is decoded scaled to the screen size; without one, the picker's
				// inline "data" bitmap is used instead.
				Uri mImageCaptureUri = data.getData();
				if (mImageCaptureUri != null) {
					bitmapMap = VKImageCompress.compressImage(this,
							mImageCaptureUri, getWindowManager()
									.getDefaultDisplay().getWidth(),
							getWindowManager().getDefaultDisplay().getHeight());
					if (bitmapMap == null)
						return;
				} else {
					Bundle extras = data.getExtras();
					if (extras != null) {
						bitmapMap = extras.getParcelable("data");
					}
					if (bitmapMap == null)
						return;
				}

				// With external storage, the image is written as a quality-100 JPEG named from the
				// current time and passed to RotateActivity. The bitmap is then recycled, and the
				// rotated file comes back as result 5. Without storage, the bitmap is added as it
				// is.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					DateFormat df = new DateFormat();
					String date_format = df.format("yyyyMMdd_kkmmss",
							Calendar.getInstance(Locale.CHINA)).toString();
					String name = date_format + ".jpg";
					File file = new File("/sdcard/lorbevex");
					if (!file.exists()) {
						file.mkdirs();
					}
					String filename = file.getPath() + "/" + name;
					// 保存相机原图
					try (FileOutputStream fops = new FileOutputStream(filename)) {
						bitmapMap.compress(Bitmap.CompressFormat.JPEG, 100,
								fops);
						fops.flush();
					} catch (Exception e) {
						e.printStackTrace();
					}
					startActivityForResult(
							new Intent(this, RotateActivity.class).putExtra(
									"imagepath", filename),
							5);
					overridePendingTransition(0, 0);
					if (bitmapMap != null && !bitmapMap.isRecycled()) {
						bitmapMap.recycle();
					}
				} else {
					// A bitmap already in the list is not added a second time.
					if (bitmapMap != null && !bitmapList.contains(bitmapMap)) {
						try {
							bitmapList.add(bitmapMap);
							addpicView.setImageBitmap(bitmapMap);// 把图片显示在ImageView控件上
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		case 5:
			Bundle extras = data.getExtras();
			if (extras != null) {
				String path = (String) extras.get("rotateimage");
				// Decoding the rotated file gives a new Bitmap, which becomes the preview and is
				// appended to the list.
				bitmapMap = BitmapFactory.decodeFile(path);
				if (bitmapMap != null && !bitmapList.contains(bitmapMap)) {
					try {
						bitmapList.add(bitmapMap);
						addpicView.setImageBitmap(bitmapMap);// 把图片显示在ImageView控件上
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case 6:
			// Shows the last remaining photo, or clears the preview when the gallery left the list
			// empty.
			if (bitmapList.size() >= 1 && bitmapList != null) {
				addpicView.setImageBitmap(bitmapList.get(bitmapList.size() - 1));

			} else {
				addpicView.setImageBitmap(null);
			}
			break;

		case 7:
			Bundle extra = data.getExtras();
			extra.getStringArrayList("flaglist");
			addpicView.setImageBitmap(bitmapList.get(0));
			break;
		}
	}

	/**
	 * Full-quality JPEG encoding of one bitmap; the commit path encodes inline at quality 70
	 * instead.
	 */
	private byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		return baos.toByteArray();
	}

	@Override
	public void onClick(View v) {

		Bitmap bitmap;
		switch (v.getId()) {
		case R.id.back_btn:
			if (vkwaitview.isShowing())
				vkwaitview.hide();
			onBack();
			break;
		case R.id.commit_btn:
			if (isShaiTuaning) {
				Toast.makeText(this, "正在提交晒团信息，请勿重复提交", Toast.LENGTH_SHORT)
						.show();
				return;
			}
			// Filled afresh on each submit, so a resend after a failed one holds no stale entries.
			picByteArray.clear();
			for (int i = 0; i < bitmapList.size(); i++) {
				try {
					bitmap = bitmapList.get(i);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
					picByteArray.add(baos.toByteArray());
					baos.close();
					baos = null;
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Builds baseUrl + "k=v&" for every entry, then drops the final '&'. HashMap order is
			// unspecified, so parameter order varies. shuaituanData URL-encodes the values that can
			// hold any text; the others go in as they are.
			String url = HttpConnect.baseUrl;
			HashMap<String, String> shuaituanModel = shuaituanData();
			for (String key : shuaituanModel.keySet()) {
				url += key + "=" + shuaituanModel.get(key).toString() + "&";
			}
			url = url.subSequence(0, url.length() - 1).toString();

			byte[] voiceBytes = null;
			int bodySize = 0;
			// Each segment costs its data plus a 9-byte header. Example: one 1000-byte clip and
			// two 5000-byte photos give 1009 + 5009 + 5009 = 15027 bytes.
			for (int i = 0; i < picByteArray.size(); i++) {
				bodySize += picByteArray.get(i).length + 9;
			}
			// A voice clip is sent only when the play button is showing, that is after a recording
			// that set a voice path; the whole file is read into memory.
			if (playBtn.getVisibility() == View.VISIBLE) {
				File file = new File(VKAudioManager.getInstance().voicePath);
				try {
					if (file != null && file.exists() && file.canRead()) {
						FileInputStream fileIs = new FileInputStream(file);
						voiceBytes = new byte[fileIs.available()];

						fileIs.read(voiceBytes);
						fileIs.close();
						fileIs = null;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			bodySize += (voiceBytes == null ? 0 : voiceBytes.length + 9);

			// Text alone is enough to post; in that case the body is empty.
			if (bodySize == 0 && textEdit.getText().length() <= 0) {
				Toast.makeText(this, "图片/语音/文字都没有的时候，不能发表晒团",
						Toast.LENGTH_SHORT).show();
				return;
			}

			// 每段：1字节类型 + 4字节长度 + 2字节宽 + 2字节高 + 数据
			byte[] body = new byte[bodySize];
			int offset = 0;
			// The voice segment, if any, always sits first at offset 0, with width and height
			// written as zero; photos follow it back to back.
			if (voiceBytes != null) {
				System.arraycopy(voiceBytes, 0, body, 9, voiceBytes.length);

				byte[] type = new byte[1];
				type[0] = 1; // VOICE
				System.arraycopy(type, 0, body, offset, type.length);
				byte[] lengthBytes = int2bytes(voiceBytes.length);
				System.arraycopy(lengthBytes, 0, body, 1, lengthBytes.length);

				int width = 0, height = 0;

				byte[] widthBytes = int2shortbytes(width);
				System.arraycopy(widthBytes, 0, body, 5, widthBytes.length);

				byte[] heightBytes = int2shortbytes(height);
				System.arraycopy(heightBytes, 0, body, 7, heightBytes.length);

				offset += (voiceBytes.length + 9);
			}

			// Photo i is paired with bitmapList entry i for its pixel size. Continuing the example
			// above, the first photo header starts at 1009 and its data at 1018, and the second
			// header starts at 6018.
			for (int i = 0; i < picByteArray.size() && i < bitmapList.size(); i++) {
				byte[] picBytes = picByteArray.get(i);
				System.arraycopy(picByteArray.get(i), 0, body, offset + 1 + 4 + 2
						+ 2, picByteArray.get(i).length);
				byte[] type = new byte[1];
				type[0] = 2; // PIC
				System.arraycopy(type, 0, body, offset, type.length);
				byte[] lengthBytes = int2bytes(picBytes.length);
				System.arraycopy(lengthBytes, 0, body, offset + 1, lengthBytes.length);

				Bitmap pic = bitmapList.get(i);
				int width = pic.getWidth(), height = pic.getHeight();

				byte[] widthBytes = int2shortbytes(width);
				System.arraycopy(widthBytes, 0, body, offset + 1 + 4,
						widthBytes.length);

				byte[] heightBytes = int2shortbytes(height);
				System.arraycopy(heightBytes, 0, body, offset + 1 + 4 + 2,
						heightBytes.length);
				offset += (picByteArray.get(i).length + 9);
			}
			postPic(url, body);
			break;
		case R.id.shaituan_position_btn:
			// Toggles whether lat and lng go into the request; u_lat and u_lng are sent either
			// way.
			if (isShowPosition) {
				positionBtn.setBackgroundResource(R.drawable.shaituan_position);
				isShowPosition = false;
			} else {
				positionBtn
						.setBackgroundResource(R.drawable.shaituan_position_click);
				isShowPosition = true;

				Log.e("shaituan position",
						String.valueOf(InitLocation.nowLocation.getLatitude())
								+ "///" + UserInfo.getUserName() + "----"
								+ String.valueOf(InitLocation.nowLocation.getLongitude()));
			}

			break;
		case R.id.shaituan_play_btn:
			// Plays back the clip just recorded.
			vm.playTempAudio();
			break;
		}
	}

	private boolean isShowPosition;

	/**
	 * Marks the upload as running and shows the wait view before the request starts, so a second
	 * tap on commit is refused. Only the untagged main-thread callback does any work.
	 */
	private void postPic(String url, byte[] body) {
		isShaiTuaning = true;
		vkwaitview.setTitle("正在提交，请稍等...");
		vkwaitview.show();

		HttpConnect.doPost(url, body, new HttpConnect.HttpListener() {

			@Override
			public void requestResponse(String request, String response) {

			}

			@Override
			public void requestCompleteOnMainThread(String request, String response) {
				if (vkwaitview.isShowing())
					vkwaitview.hide();
				// Cleared on every reply, so a failed post can be sent again.
				isShaiTuaning = false;
				ArrayList<HashMap<String, Object>> dataArray = VKItemUtils
						.parsalJsonToResult(response);
				// Any non-empty parsed result counts as success: its first item's msg is shown,
				// result code 1 is set and the screen closes.
				if (dataArray != null && dataArray.size() > 0) {
					Toast.makeText(
							shaituanActivity,
							""
									+ dataArray.get(0).get("msg"), 3000).show();

					hasCommitSuccessed = true;// 点评成功
					onBack();
				} else {
					Toast.makeText(shaituanActivity, "发送失败", 3000).show();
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
	 * Four bytes, big-endian, high byte first. Example: 300 gives 00 00 01 2C.
	 */
	public static byte[] int2bytes(int num) {
		byte[] byteNum = new byte[4];
		for (int ix = 0; ix < 4; ++ix) {
			int offset = 24 - ix * 8;
			byteNum[ix] = (byte) ((num >> offset) & 0xff);
		}
		return byteNum;
	}

	/**
	 * Two bytes, big-endian, holding only the low 16 bits. Example: 300 gives 01 2C, and 70000
	 * gives 11 70.
	 */
	public static byte[] int2shortbytes(int num) {
		byte[] byteNum = new byte[2];
		for (int ix = 0; ix < 2; ++ix) {
			int offset = 8 - ix * 8;
			byteNum[ix] = (byte) ((num >> offset) & 0xff);
		}
		return byteNum;
	}

	/**
	 * Request parameters for the post. username and device are Uri-encoded, and content is
	 * URL-encoded as UTF-8 and left empty if encoding fails; the other values go in as they are.
	 * voice, image and feeling are fixed strings, while the binary body carries the actual media.
	 */
	public HashMap<String, String> shuaituanData() {
		HashMap<String, String> model = new HashMap<String, String>();
		model.put("m", "Android");
		model.put("a", "shaituan");
		model.put("dealid", id);
		model.put("voice", "0");
		model.put("username", Uri.encode(UserInfo.getInstance().getUserName()));
		model.put("image", "0");
		model.put("feeling", "4");
		String transferKey = "";
		try {
			transferKey = URLEncoder.encode(textEdit.getText()
					.toString(), "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		model.put("content", transferKey);

		if (isShowPosition) {
			model.put("lat",
					String.valueOf(InitLocation.nowLocation.getLatitude()));
			model.put("lng",
					String.valueOf(InitLocation.nowLocation.getLongitude()));
		}
		// The user's current coordinates are always sent as u_lng and u_lat, whatever the position
		// toggle says.
		String longtitude_U = new StringBuilder().append(
				InitLocation.nowLocation.getLongitude()).toString();
		String latitude_U = new StringBuilder().append(
				InitLocation.nowLocation.getLatitude()).toString();
		model.put("u_lng", longtitude_U);
		model.put("u_lat", latitude_U);

		model.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		model.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		model.put("only_id", C_SYSTEM_SETTING.IMEI);
		model.put("device", Uri.encode(C_SYSTEM_SETTING.MODEL));

		return model;
	}

	@Override
	protected void onDestroy() {
		// Recycles every photo bitmap and drops both lists when the screen is destroyed, before
		// asking for System.gc.
		if (bitmapList != null && bitmapList.size() > 0) {
			for (Bitmap bmp : bitmapList) {
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
			bitmapList.clear();
			bitmapList = null;
		}
		if (picByteArray != null && picByteArray.size() > 0) {
			picByteArray.clear();
			picByteArray = null;
		}
		System.gc();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean status = true;
		// Back is consumed here and routed through onBack, so the result code and exit animation
		// match the on-screen back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
		} else {
			status = super.onKeyDown(keyCode, event);
		}
		return status;
	}

	private boolean hasCommitSuccessed = false;

	private void onBack() {
		// Result code 1 is set only after a successful post; otherwise the caller gets the default
		// result.
		if (hasCommitSuccessed) {
			setResult(1);
		}
		this.finish();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with onResume to report the session to the analytics agent.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
