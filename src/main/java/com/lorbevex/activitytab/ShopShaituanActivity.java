/*
 * Lets the user write a review for one shop, with a product/environment/service score, an overall
 * star rating, a per-person spend, text, an optional voice clip, optional photos and optional
 * location, and uploads it in one POST. onCreate reads the shop and category extras and wires the
 * views. Score pickers, the photo picker, the rotate screen and the gallery report back through
 * onActivityResult, which fills the score fields and bitmapList. On commit, shuaituanData builds
 * the query string, commitShaituan packs the voice and the pictures into one binary body, and
 * postPic sends it. A success sets result code 1 for the caller before the screen closes.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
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

public class ShopShaituanActivity extends Activity implements OnClickListener {

	/**
	 * Returns whatever shaituanActivity holds; onCreate stores the running screen there, and only
	 * if it is still null is a fresh object constructed.
	 */
	public static ShopShaituanActivity getInstance() {
		if (shaituanActivity == null) {
			shaituanActivity = new ShopShaituanActivity();
		}
		return shaituanActivity;
	}

	/**
	 * Set in onCreate and used as the Toast context when an upload fails.
	 */
	public static ShopShaituanActivity shaituanActivity = null;
	public static String id;
	public ImageView addpicBtn;

	public ImageView addpicView;

	Button backBtn;
	Button commitBtn;
	Button scoreProductBtn; // 产品按钮
	/**
	 * Each sub-score holds the picker index 0..4 (default 4); onActivityResult shows it through
	 * the score labels and shuaituanData sends it plus one, so the default goes out as 5.
	 */
	int scoreProduct = 4;
	Button scoreEnvironmentBtn; // 环境打分按钮
	int scoreEnvironment = 4;
	Button scoreServiceBtn; // 服务打分按钮
	int scoreService = 4;
	/**
	 * Overall score as text from the rating bar, sent unchanged as "zonghe"; "5" until the user
	 * touches the bar.
	 */
	String scoreComplex = "5"; // 综合打分
	String shopId = "5";
	String cateId = "5";

	String scoreLabel = "";
	Button positionBtn; // 定位按钮
	Button playBtn; // 播放评论按钮
	Button recordBtn; // 语音评论按钮
	EditText tvperTake; // 人均
	RatingBar ratingBar;
	TextView tvScore;
	AutoCompleteTextView textEdit;
	public VKAudioManager vm; // 语音对象管理类
	/**
	 * JPEG bytes of each bitmap, rebuilt in commitShaituan so index i lines up with bitmapList
	 * index i.
	 */
	ArrayList<byte[]> picByteArray = new ArrayList<byte[]>();
	public InitLocation location; // 获取当前定位对象
	/**
	 * Every attached photo, in the order added; the preview shows the last one, the gallery gets
	 * this same list object, and onDestroy recycles all of them.
	 */
	public ArrayList<Bitmap> bitmapList = new ArrayList<Bitmap>();
	private boolean isShowPosition; // 是否要显示定位信息

	AlertDialog al;
	VKWaitView waitView;
	LinearLayout linearVoice;
	ImageView iv_voice1, iv_voice2, iv_voice3, iv_voice4;
	/**
	 * Once true, the record animation stops re-posting itself, and nothing shown here sets it back
	 * to false.
	 */
	boolean isShowVoice = false;
	/**
	 * Set only after the server answers with a non-empty result, so that onBack reports success to
	 * the caller.
	 */
	private boolean hasCommitSuccessed = false;
	/**
	 * Drives the four-bar recording animation: messages 0 to 3 show bars 1 to 4, messages 4 to 7
	 * hide them in reverse, and each step queues the next one 200 ms later, so a full cycle takes
	 * 1.6 s.
	 */
	Handler mRecordHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// When the flag is already set, the arriving message is dropped without posting
			// another one, and this ends the loop.
			if (!isShowVoice) {
				switch (msg.what) {
				case 0:
					iv_voice1.setVisibility(View.VISIBLE);
					mRecordHandler.sendEmptyMessageDelayed(1, 200);
					break;
				case 1:
					iv_voice2.setVisibility(View.VISIBLE);
					mRecordHandler.sendEmptyMessageDelayed(2, 200);
					break;
				case 2:
					iv_voice3.setVisibility(View.VISIBLE);
					mRecordHandler.sendEmptyMessageDelayed(3, 200);
					break;
				case 3:
					iv_voice4.setVisibility(View.VISIBLE);
					mRecordHandler.sendEmptyMessageDelayed(4, 200);
					break;
				case 4:
					iv_voice4.setVisibility(View.INVISIBLE);
					mRecordHandler.sendEmptyMessageDelayed(5, 200);
					break;
				case 5:
					iv_voice3.setVisibility(View.INVISIBLE);
					mRecordHandler.sendEmptyMessageDelayed(6, 200);
					break;
				case 6:
					iv_voice2.setVisibility(View.INVISIBLE);
					mRecordHandler.sendEmptyMessageDelayed(7, 200);
					break;
				case 7:
					iv_voice1.setVisibility(View.INVISIBLE);
					mRecordHandler.sendEmptyMessageDelayed(0, 200);
					break;
				default:
					break;
				}
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_shaituan);

		// The extras are read before initView because initView picks the product-score label from
		// cateId.
		shopId = getIntent().getStringExtra("shopid");
		cateId = getIntent().getStringExtra("cateid");
		initView();

		shaituanActivity = this;
		vm = VKAudioManager.getInstance();
		location = InitLocation.getInstance(shaituanActivity);
		waitView = new VKWaitView(this);
		waitView.initView();

		// The flag is saved before the guide is started, so the guide appears only on the first
		// visit to this screen.
		if (!C_SYSTEM_SETTING.getShowGuide(this, "shopshaituan")) {
			C_SYSTEM_SETTING.saveShowGuide(this, "shopshaituan", true);
			startActivity(new Intent(this, AppGuideActivity.class).putExtra(
					"pic", 10));
			overridePendingTransition(0, 0);
		}
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_id)).setText("点评");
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
		scoreProductBtn = (Button) findViewById(R.id.shop_shaituan_product_btn);
		scoreEnvironmentBtn = (Button) findViewById(R.id.shop_shaituan_environment_btn);
		scoreServiceBtn = (Button) findViewById(R.id.shop_shaituan_sevice_btn);
		tvperTake = (EditText) findViewById(R.id.shopshaituan_pertake);
		scoreProductBtn.setOnClickListener(this);
		scoreEnvironmentBtn.setOnClickListener(this);
		scoreServiceBtn.setOnClickListener(this);

		tvScore = (TextView) findViewById(R.id.tv_shopScoreComposite);
		ratingBar = (RatingBar) findViewById(R.id.ratingbar);

		linearVoice = (LinearLayout) findViewById(R.id.shaituan_voice_group);
		iv_voice1 = (ImageView) findViewById(R.id.shaituan_voice_v1);
		iv_voice2 = (ImageView) findViewById(R.id.shaituan_voice_v2);
		iv_voice3 = (ImageView) findViewById(R.id.shaituan_voice_v3);
		iv_voice4 = (ImageView) findViewById(R.id.shaituan_voice_v4);

		// 设置评论类别文字
		if (cateId != null && !cateId.equals("")) {
			// Category 1 to 5 picks a specific label for the product score; any other number falls
			// back to the default label.
			int mCateid = Integer.parseInt(cateId);
			switch (mCateid) {
			case 1:
				scoreLabel = "口味";
				break;
			case 2:
				scoreLabel = "体验";
				break;
			case 3:
				scoreLabel = "效果";
				break;
			case 4:
				scoreLabel = "产品";
				break;
			case 5:
				scoreLabel = "房间";
				break;
			default:
				scoreLabel = "质量";
				break;
			}
			scoreProductBtn.setText(scoreLabel);
		}

		// Every change of the star rating rewrites both the stored overall score and the text
		// beside the bar, for example 3.5 stars gives "3.5".
		ratingBar
				.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

					@Override
					public void onRatingChanged(RatingBar ratingBar,
							float rating, boolean fromUser) {
						scoreComplex = String.valueOf(rating);
						tvScore.setText("综合评分:(" + scoreComplex + "星)");
					}
				});

		// Press-and-hold recording: pressing down starts recording and the animation; releasing
		// stops recording and hides the record button for good, so each visit allows one clip.
		// Returning false leaves the touch to the button's own handling.
		recordBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					vm.autoRecord();
					recordBtn.setBackgroundResource(R.drawable.shaituan_end_recond);
					startVoiceAnimation();
					break;
				case MotionEvent.ACTION_UP:
					vm.stopRecording();
					// The play button becomes visible only when a voice path exists, and
					// commitShaituan reads the clip only while that button is visible.
					if (VKAudioManager.voicePath != "") {
						playBtn.setVisibility(View.VISIBLE);
					}
					recordBtn
							.setBackgroundResource(R.drawable.shaituan_start_recond);
					recordBtn.setVisibility(View.GONE);
					isShowVoice = true;
					linearVoice.setVisibility(View.GONE);
					break;

				default:
					break;
				}

				return false;
			}
		});

		positionBtn.setOnClickListener(this);
		addpicView = (ImageView) findViewById(R.id.shaituan_addpic_imageview);

		addpicBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(ShopShaituanActivity.this,
						SelectPicPopupWindow.class), 1);
				overridePendingTransition(0, 0);
			}
		});

		addpicView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The gallery opens only when at least one photo is attached.
				if (bitmapList != null && bitmapList.size() > 0) {
					// The gallery receives the same list object, so any change it makes to the
					// list also shows here when the preview is refreshed for result code 6.
					GalleryActivity.imgList = bitmapList; // 图片集合

					startActivityForResult(new Intent(ShopShaituanActivity.this,
							GalleryActivity.class), 6);
					overridePendingTransition(0, 0);
				}
			}
		});
	}

	/**
	 * Resets all four bars to hidden before the first step, so every recording starts from the
	 * empty state.
	 */
	protected void startVoiceAnimation() {
		linearVoice.setVisibility(View.VISIBLE);
		iv_voice1.setVisibility(View.INVISIBLE);
		iv_voice2.setVisibility(View.INVISIBLE);
		iv_voice3.setVisibility(View.INVISIBLE);
		iv_voice4.setVisibility(View.INVISIBLE);
		mRecordHandler.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Indexed by the picker's 0..4 flag value, so index 4 shows the highest score.
		String[] score = { "1分", "2分", "3分", "4分", "5分" };
		// The branch is chosen by resultCode rather than requestCode: the picker, rotate and
		// gallery screens each answer with their own code.
		switch (resultCode) {
		case 1:
			Bitmap image = null;
			if (data != null) {
				Uri mImageCaptureUri = data.getData();
				if (mImageCaptureUri != null) {
					// A picked content URI is decoded scaled to the screen size; without a URI,
					// the "data" bitmap from the extras is used instead.
					image = VKImageCompress.compressImage(this,
							mImageCaptureUri, getWindowManager()
									.getDefaultDisplay().getWidth(),
							getWindowManager().getDefaultDisplay().getHeight());
					if (image == null) {
						break;
					}
				} else {
					Bundle extras = data.getExtras();
					if (extras != null) {
						image = extras.getParcelable("data");
					}
					if (image == null) {
						break;
					}
				}
				// With external storage mounted, the image is saved as a full-quality JPEG named
				// by timestamp (e.g. 20240101_093005.jpg, from yyyyMMdd_kkmmss) and handed to the
				// rotate screen, which returns with code 5. Without storage, the bitmap is added
				// directly.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					DateFormat df = new DateFormat();
					String name = df.format("yyyyMMdd_kkmmss",
							Calendar.getInstance(Locale.CHINA)) + ".jpg";
					File file = new File("/sdcard/lorbevex");
					if (!file.exists())
						file.mkdirs();
					String filename = file.getPath() + "/" + name;
					try (FileOutputStream fops = new FileOutputStream(filename)) {
						image.compress(Bitmap.CompressFormat.JPEG, 100, fops);
						fops.flush();
					} catch (Exception e) {
						e.printStackTrace();
					}
					startActivityForResult(new Intent(ShopShaituanActivity.this,
							RotateActivity.class)
							.putExtra("imagepath", filename), 5);
					overridePendingTransition(0, 0);
					// The rotate screen works from the saved file, so the in-memory copy is no
					// longer needed here and is recycled.
					if (image != null && !image.isRecycled()) {
						image.recycle();
					}
				} else {
					if (image != null && !bitmapList.contains(image)) {
						try {
							bitmapList.add(image);
							addpicView.setImageBitmap(image);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			break;
		case 5:
			// The rotated file is decoded again and attached; a path that fails to decode adds
			// nothing.
			Bundle extras = data.getExtras();
			if (extras != null) {
				String path = (String) extras.get("rotateimage");
				image = BitmapFactory.decodeFile(path);

				if (image != null && !bitmapList.contains(image)) {
					try {
						bitmapList.add(image);
						addpicView.setImageBitmap(image);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		case 6: // 图片画廊
			// After the gallery, the preview shows the newest remaining photo, or is cleared if
			// none are left.
			if (bitmapList.size() < 1 || bitmapList == null) {
				addpicView.setImageBitmap(null);
			} else {
				addpicView.setImageBitmap(bitmapList.get(bitmapList.size() - 1));
			}
			break;
		case 2: // 产品打分
			// The picker sends its chosen index through the Intent flags.
			scoreProduct = data.getFlags();
			scoreProductBtn.setText(scoreLabel + "(" + score[scoreProduct]
					+ ")");
			break;
		case 3: // 环境打分
			scoreEnvironment = data.getFlags();
			scoreEnvironmentBtn.setText("环境" + "(" + score[scoreEnvironment]
					+ ")");
			break;
		case 4: // 服务打分
			scoreService = data.getFlags();
			scoreServiceBtn.setText("服务" + "(" + score[scoreService] + ")");
			break;
		default:
			break;
		}
	}

	/**
	 * Builds the request URL from shuaituanData, then a body of records, each with a 9-byte
	 * header: type (1 = voice, 2 = image), a 4-byte big-endian payload length, then 2-byte width
	 * and 2-byte height. The voice record comes first, followed by one record per photo.
	 */
	private void commitShaituan() {
		String url = HttpConnect.baseUrl;
		HashMap<String, String> data = shuaituanData();
		for (String key : data.keySet()) {
			String value = data.get(key).toString();
			// Values are appended as-is: shuaituanData URL-encodes those that can hold any text.
			url += key + "=" + value + "&";
		}
		// Filled afresh on each commit, so a resend after a failed one holds no stale entries.
		picByteArray.clear();
		// Photos are re-encoded at JPEG quality 70; a failure skips that photo, and the write loop
		// below keeps indexes aligned by stopping at the shorter list.
		for (int i = 0; i < bitmapList.size(); i++) {

			try {
				Bitmap bitmap = bitmapList.get(i);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
				picByteArray.add(baos.toByteArray());
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		// Drops the trailing "&" left by the loop above; HashMap gives no fixed order, so
		// parameter order can vary between commits.
		url = url.subSequence(0, url.length() - 1).toString();

		int length = 0;
		for (int i = 0; i < picByteArray.size(); i++) {
			// Nine bytes per record for the header. Example: one 20000-byte photo and a 1000-byte
			// clip give 20009 + 1009 = 21018 bytes.
			length += picByteArray.get(i).length + 9;
		}

		byte[] voiceByte = null;
		// The clip is read only when the play button is visible, which the record handler allows
		// only after a clip exists; a missing or unreadable file leaves voiceByte null and adds no
		// record.
		if (playBtn.getVisibility() == View.VISIBLE) {
			File file = new File(VKAudioManager.getInstance().voicePath); // 录好的语音文件路径
			FileInputStream fileIs;
			try {
				if (file.exists() && file.canRead()) {
					fileIs = new FileInputStream(file);
					voiceByte = new byte[fileIs.available()];
					fileIs.read(voiceByte);
					fileIs.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

		int voiceLength = voiceByte == null ? 0 : voiceByte.length + 9;

		length += voiceLength;

		byte[] result = new byte[length];

		// 填充buffer
		int posOffset = 0;
		// The voice record always starts at offset 0, with its payload at byte 9 and both width
		// and height written as 0. In the example, the photo header then starts at 1009.
		if (voiceByte != null) {
			System.arraycopy(voiceByte, 0, result, 9, voiceByte.length);

			byte[] type = new byte[1]; // 0x01:声音 0x02：图片
			type[0] = 1;
			System.arraycopy(type, 0, result, posOffset, type.length);
			byte[] lengthBytes = int2bytes(voiceByte.length);

			System.arraycopy(lengthBytes, 0, result, 1, lengthBytes.length);
			int width = 0;
			int height = 0;

			byte[] widthBytes = int2shortbytes(width);
			System.arraycopy(widthBytes, 0, result, 5, widthBytes.length);

			byte[] heightBytes = int2shortbytes(height);
			System.arraycopy(heightBytes, 0, result, 7, heightBytes.length);
			posOffset += voiceByte.length + 9;

		}
		for (int i = 0; i < picByteArray.size() && i < bitmapList.size(); i++) {
			byte[] bytes = picByteArray.get(i);
			// The payload goes after the 9-byte header, at posOffset + 9; the header fields are
			// written around it.
			System.arraycopy(picByteArray.get(i), 0, result, posOffset + 1 + 4
					+ 2 + 2, picByteArray.get(i).length);

			byte[] type = new byte[1]; // 0x01:声音 0x02：图片
			type[0] = 2;
			System.arraycopy(type, 0, result, posOffset, type.length);
			byte[] lengthBytes = int2bytes(bytes.length);
			System.arraycopy(lengthBytes, 0, result, posOffset + 1,
					lengthBytes.length);

			Bitmap bmp = bitmapList.get(i);
			int width = bmp.getWidth();
			int height = bmp.getHeight();

			// Only the low 16 bits are kept, so for example a width of 70000 is written as 4464.
			byte[] widthBytes = int2shortbytes(width);
			System.arraycopy(widthBytes, 0, result, posOffset + 1 + 4,
					widthBytes.length);
			byte[] heightBytes = int2shortbytes(height);
			System.arraycopy(heightBytes, 0, result, posOffset + 1 + 4 + 2,
					heightBytes.length);
			posOffset += picByteArray.get(i).length + 9;

		}

		postPic(url, result);
		return;
	}

	@Override
	public void onClick(View v) {
		// A single picker intent serves all three score buttons; the "name" extra and the request
		// code both say which score is being picked.
		Intent startIntent = new Intent(this, PickScorePopupWindow.class);
		switch (v.getId()) {
		case R.id.back_btn:
			if (waitView.isShowing())
				waitView.hide();
			// The wait view is hidden before leaving, so it does not stay on screen after the
			// activity finishes.
			onBack();
			break;
		case R.id.commit_btn:
			commitShaituan();
			break;
		case R.id.shop_shaituan_product_btn: // 产品打分
			startActivityForResult(startIntent.putExtra("name", "2"), 2);
			overridePendingTransition(0, 0);
			break;
		case R.id.shop_shaituan_environment_btn: // 环境
			startActivityForResult(startIntent.putExtra("name", "3"), 3);
			overridePendingTransition(0, 0);
			break;
		case R.id.shop_shaituan_sevice_btn: // 服务
			startActivityForResult(startIntent.putExtra("name", "4"), 4);
			overridePendingTransition(0, 0);
			break;
		case R.id.shaituan_position_btn: // 定位
			// Toggles whether lat/lng go into the upload; turning it on also logs the current
			// coordinates.
			if (isShowPosition) {
				positionBtn.setBackgroundResource(R.drawable.shaituan_position);
				isShowPosition = false;
			} else {
				positionBtn
						.setBackgroundResource(R.drawable.shaituan_position_click);
				isShowPosition = true;
				Log.e("shaituan position", String
						.valueOf(InitLocation.nowLocation.getLatitude())
						+ "///"
						+ UserInfo.getUserName()
						+ "----"
						+ String.valueOf(InitLocation.nowLocation
								.getLongitude()));
			}
			break;
		case R.id.shaituan_play_btn: // 播放语音
			vm.playTempAudio();
			break;
		default:
			break;
		}

	}

	/**
	 * Shows the wait view, then posts the body. Only the two-argument main-thread callback acts on
	 * the answer; the other three are empty.
	 */
	private void postPic(String address, byte[] body) {
		waitView.setTitle("正在提交，请稍等...");
		waitView.show();
		HttpConnect.doPost(address, body, new HttpConnect.HttpListener() {

			@Override
			public void requestResponse(String address, String result,
					int tag) {

			}

			@Override
			public void requestResponse(String address, String result) {

			}

			@Override
			public void requestCompleteOnMainThread(String address,
					String result) {
				if (waitView.isShowing())
					waitView.hide();
				ArrayList<HashMap<String, Object>> list = VKItemUtils
						.parsalJsonToResult(result);
				// A non-empty parsed result counts as success: its first "msg" is shown, and the
				// screen closes with result code 1. An empty or unparseable result only shows a
				// failure Toast.
				if (list != null && list.size() > 0) {
					Toast.makeText(ShopShaituanActivity.this,
							list.get(0).get("msg") + "", 2000).show();
					hasCommitSuccessed = true;
					onBack();
				} else {
					Toast.makeText(shaituanActivity, "发送失败", 2000).show();
				}

			}

			@Override
			public void requestCompleteOnMainThread(String address,
					String result, int tag) {

			}
		});
	}

	/**
	 * Big-endian 32-bit encoding, for example 300 gives 0, 0, 1, 44.
	 */
	public static byte[] int2bytes(int n) {
		byte[] ab = new byte[4];

		ab[0] = (byte) ((n & 0xff000000) >> 24);
		ab[1] = (byte) ((n & 0x00ff0000) >> 16);
		ab[2] = (byte) ((n & 0x0000ff00) >> 8);
		ab[3] = (byte) (n & 0x000000ff);
		return ab;
	}

	/**
	 * Big-endian, low 16 bits only, for example 300 gives 1, 44.
	 */
	public static byte[] int2shortbytes(int n) {
		byte[] ab = new byte[2];

		ab[0] = (byte) ((n & 0x0000ff00) >> 8);
		ab[1] = (byte) (n & 0x000000ff);
		return ab;
	}

	/**
	 * 返回评论数据集合
	 */
	public HashMap<String, String> shuaituanData() {
		HashMap<String, String> model = new HashMap<String, String>();
		if (shopId == "") {
			model = null;
		} else {

			model.put("m", "Android");
			model.put("a", "shopcomment");
			model.put("shopid", shopId);

			// cateId must be a numeric string here, since parseInt throws otherwise. Categories 1
			// to 5 pick the key for the product score; 6 and any other number use "zhiliang".
			int mCateid = Integer.parseInt(cateId);
			String cate = "zhiliang";
			switch (mCateid) {
			case 1:
				cate = "kouwei";
				break;
			case 2:
				cate = "tiyan";
				break;
			case 3:
				cate = "xiaoguo";
				break;
			case 4:
				cate = "chanpin";
				break;
			case 5:
				cate = "fangjian";
				break;
			case 6:
				cate = "zhiliang";
				break;

			default:
				break;
			}

			// Picker indexes 0..4 become scores 1..5 on the wire.
			model.put(cate, String.valueOf(scoreProduct + 1));
			model.put("fuwu", String.valueOf(scoreService + 1));
			model.put("huanjing", String.valueOf(scoreEnvironment + 1));
			model.put("zonghe", scoreComplex);
			model.put("tuijiancai", "0");
			// Free-text fields are encoded here because commitShaituan appends the values as they
			// are.
			model.put("renjun", Uri.encode(tvperTake.getText() + ""));
			model.put("voice", "0");
			UserInfo.getInstance();
			model.put("username", Uri.encode(UserInfo.getUserName()));
			model.put("image", "0");
			model.put("feeling", "4");
			// If UTF-8 encoding failed, "pingjia" would be sent as an empty string.
			String transferKey = "";
			try {
				transferKey = URLEncoder.encode(textEdit.getText().toString(),
						"utf-8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			model.put("pingjia", transferKey);
			// The chosen lat/lng go out only when location is toggled on, while u_lat/u_lng always
			// carry the current position.
			if (isShowPosition) {
				model.put("lat",
						String.valueOf(InitLocation.nowLocation.getLatitude()));
				model.put("lng",
						String.valueOf(InitLocation.nowLocation.getLongitude()));
			}

			String longtitude_U = InitLocation.nowLocation.getLongitude() + "";
			String latitude_U = InitLocation.nowLocation.getLatitude() + "";
			model.put("u_lng", longtitude_U);
			model.put("u_lat", latitude_U);
			model.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
			model.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
			model.put("only_id", C_SYSTEM_SETTING.IMEI);
			model.put("device", Uri.encode(C_SYSTEM_SETTING.MODEL));
		}

		return model;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;

		// Back is routed through onBack so that a successful submit still reports result code 1;
		// returning true marks the key as handled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			onBack();

			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}

		return flag;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Recycles every attached bitmap, including any the gallery received through the shared
		// list, then drops both lists.
		if (bitmapList != null && bitmapList.size() > 0) {
			for (Bitmap bitmap : bitmapList) {
				bitmap.recycle();
			}
			bitmapList.clear();
			bitmapList = null;
		}

		if (picByteArray != null && picByteArray.size() > 0) {
			picByteArray.clear();
			picByteArray = null;
		}
		System.gc();
	}

	private void onBack() {
		// The caller gets result code 1 only after a successful upload; otherwise no result is
		// set.
		if (hasCommitSuccessed)
			setResult(1);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics agent is paused and resumed together with the activity so that session
		// time is tracked.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
