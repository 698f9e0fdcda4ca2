/*
 * Wraps the app's network calls in static helpers: synchronous GET and POST against the app's PHP
 * endpoint and a forum endpoint, a reverse-geocoding lookup, image and audio downloads, an APK
 * update download, and JSON parsers that copy server fields into ProductList, CrossList, ShopList
 * and the UserInfo singleton. The asynchronous variants run the synchronous call on a new thread
 * and call the listener's requestResponse there. They then hand an HttpModel to responseHandler,
 * whose message code (0 string, 1 object, 2 tagged) picks which requestCompleteOnMainThread runs.
 * startResponseService must run first, from the thread whose Looper should receive callbacks,
 * because it creates both handlers and sets the Context that the GalHttpRequest helpers use. A
 * failed fetch comes back as the string NO, and most failures also clear the online flag in
 * CityList and the load flags of three activities.
 */
package com.lorbevex.data;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.galhttprequest.GalHttpRequest;
import com.lorbevex.C_SYSTEM_SETTING;
import com.lorbevex.LoadingActivity;
import com.lorbevex.VKLog;
import com.lorbevex.activitytab.CrosseActivity;
import com.lorbevex.activitytab.NearbyActivity;
import com.lorbevex.activitytab.TodayActivity;
import com.lorbevex.cache.VKShareCache;
import com.lorbevex.map.InitLocation;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpConnect {


	/**
	 * Timeout in milliseconds (30 s). The POST helpers use it as both connect and socket timeout,
	 * and doGetGoogle uses it only as connect timeout; the GalHttpRequest paths never read it.
	 */
	public static int REQUEST_TIME_OUT = 30 * 1000;

	public static String host = "http://www.app.example";

	/**
	 * Ends in '?', so the URL builders append key=value pairs directly. doGet(String) recognizes
	 * these URLs by their index.php? part and adds a timestamp to them.
	 */
	public static String baseUrl = "http://www.app.example/index.php?";
	
	/**
	 * Forum endpoint; it contains no index.php?, so URLs built on it never get the timestamp
	 * parameter in doGet(String).
	 */
	public static String baseBBSUrl = "http://bbs.app.example/yue_api.php?";
	
	/**
	 * Created in startResponseService. Worker threads use it to post Runnables (the
	 * failed-download toast, LoaderThread's image display) onto the thread that created it; its
	 * message switch has no case 2.
	 */
	public static Handler objectHandler = null;
	
	/**
	 * Receives the HttpModel of every asynchronous request and dispatches on msg.what. It stays
	 * null until startResponseService runs, so helpers that call sendMessage without a check throw
	 * if they finish before that.
	 */
	public static Handler responseHandler = null;
	
	/**
	 * Context handed to every GalHttpRequest; it is set, and replaced on each call, by
	 * startResponseService.
	 */
	public static Context mHttpContext = null;
	
	// 缓存图片
	private static HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	// 加载线程
	private static LoaderThread mImageDownloadThread = null;

	/**
	 * 获取新版本
	 */
	public static void getNewVersion() {
		// Runs synchronously on the calling thread. On NO, LoadingActivity's version fields keep
		// their previous values; otherwise versionCode must be a numeric string, because it goes
		// through Integer.parseInt.
		String data = baseUrl + "m=Android&a=version";
		String returnString = getString(doGet(data));
		if (returnString == "NO") {
			return;
		}
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(returnString);
			LoadingActivity.newVerCode = Integer.parseInt(jsonObject
					.getString("versionCode"));
			LoadingActivity.newVerName = jsonObject.getString("versionName");

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 下载APK客户端
	 */
	public static void downApkFile(final String url, final ProgressDialog pBar,
			final Context context) {
		// The dialog is shown on the calling thread before the worker starts; the worker then
		// updates its progress and cancels it.
		pBar.show();
		new Thread() {
			public void run() {
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					long length = entity.getContentLength();
					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {

						// Always writes Client.apk at the root of external storage and overwrites
						// any earlier download. installApk opens the same path, so the two file
						// names must stay equal.
						File file = new File(
								Environment.getExternalStorageDirectory(),
								"Client.apk");

						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						int count = 0;
						while ((ch = is.read(buf)) != -1) {
							fileOutputStream.write(buf, 0, ch);
							count += ch;
							// Progress is a percentage of the Content-Length. Example: 500,000 of
							// 2,000,000 bytes gives 500000*100L/2000000 = 25. The 100L makes the
							// product a long, so counts above about 21 million bytes do not
							// overflow int.
							int progress = (int) (count * 100L / length);
							pBar.setProgress(progress);
						}

					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					// After the file is closed, the dialog is cancelled and the installer is
					// launched. installApk ends the process with System.exit(0) right after
					// starting the installer activity.
					pBar.cancel();
					installApk(context);

					LoadingActivity.isStop=false;

				} catch (ClientProtocolException e) {
					e.printStackTrace();
					// Both failure types go to downApkFailed, which moves the UI work onto
					// objectHandler's thread.
					downApkFailed(pBar, context);
				} catch (IOException e) {
					e.printStackTrace();
					downApkFailed(pBar, context);
				}
			}
		}.start();
	}

	// 下载失败：关闭进度框并提示用户
	private static void downApkFailed(final ProgressDialog pBar, final Context context) {
		// Posting runs the cancel and the toast on objectHandler's thread instead of the download
		// worker, so objectHandler must already exist.
		objectHandler.post(new Runnable() {
			public void run() {
				pBar.cancel();
				Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private static void installApk(Context context) {
		// ACTION_VIEW with the package-archive MIME type asks the system installer to open the
		// downloaded file. System.exit(0) then kills this process as soon as the activity has been
		// requested.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
						"Client.apk")),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
		System.exit(0);
	}

	/**
	 * 获取google地图的定位的城市名
	 * 
	 * @param latitude
	 * @param longitude
	 * @return 城市名，失败时为空串
	 */
	public static String getLocation(double latitude, double longitude) {
		// Blocking call: doGetGoogle may try up to 11 connections before it gives up, each with
		// the 30 s connect timeout.
		byte[] response = doGetGoogle(latitude, longitude);
		String returnString = getString(response);
		// NO comes back when doGetGoogle returned null; the city is then the empty string.
		if (returnString == "NO") {
			return "";
		}
		JSONObject jsonObject;
		JSONArray jsonArray;
		String str = "";
		try {
			jsonObject = new JSONObject(returnString);
			jsonArray = jsonObject.getJSONArray("results");
			JSONObject newJsonObject = jsonArray.getJSONObject(0);
			if (newJsonObject.getString("formatted_address").indexOf(" ") == -1) {
				newJsonObject.getString("formatted_address").length();
			}
			JSONArray newJsonArray = newJsonObject
					.getJSONArray("address_components");
			// Scans every address component and keeps the last one whose types array serializes
			// exactly to ["locality","political"]. The comparison is on JSON text, so the order of
			// the two types matters. With no match, or with an empty results array
			// (getJSONObject(0) throws and is caught), the result is "".
			for (int i = 0; i < newJsonArray.length(); i++) {
				if (((JSONObject) newJsonArray.opt(i)).get("types").toString()
						.equals("[\"locality\",\"political\"]")) {
					str = ((JSONObject) newJsonArray.opt(i))
							.getString("long_name");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	public static void setShowLocation(double l_lat, double l_lng) {
		// Synchronous like getLocation. On NO the parse block is skipped and locMessage stays
		// empty, which selects the failure branch below.
		byte[] response = doGetGoogle(l_lat, l_lng);
		String returnString = getString(response);
		JSONObject jsonObject;
		JSONArray jsonArray;
		String locMessage = "";
		try {
			if (returnString != "NO") {
				jsonObject = new JSONObject(returnString);
				jsonArray = jsonObject.getJSONArray("results");
				JSONObject newJsonObject = jsonArray.getJSONObject(0);
				// Takes formatted_address up to its first space and drops its first two
				// characters: "ABCDEFG HIJ" gives end 7 and "CDEFG". With no space the whole
				// string is used. Math.min keeps the start at or below end, so a string of 0 or 1
				// characters yields "" instead of throwing.
				int end = newJsonObject.getString("formatted_address").indexOf(
						" ");
				if (end == -1)
					end = newJsonObject.getString("formatted_address")
							.length();
				locMessage = newJsonObject.getString("formatted_address")
						.substring(Math.min(2, end), end);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Success updates three shared statics together: the display text, NearbyActivity's flag
		// and the last street. Failure clears the flag but leaves lastLocationStreet at its
		// previous value.
		if (!locMessage.equals("")) {
			InitLocation.showLocation = "当前位置：" + locMessage;
			NearbyActivity.isLoadLocText = true;
			InitLocation.lastLocationStreet = InitLocation.showLocation;
		} else {
			InitLocation.showLocation = "定位失败";
			NearbyActivity.isLoadLocText = false;
		}
	}

	/**
	 * 解析商品内容
	 * 
	 * @param pl
	 * @param jsonObject
	 */
	public static void setProductInfo(ProductList pl, JSONObject jsonObject) {
		// Each key is copied only when present, so fields missing from the JSON keep whatever the
		// ProductList already held. All values are read as strings, whatever their JSON type. The
		// nested ProductShopInfo parse is the step that can throw on bad content; if it does,
		// fields already copied stay set.
		try {
			if (jsonObject.has("ProductID")) {
				pl.setProductID(jsonObject.getString("ProductID"));
			}
			if (jsonObject.has("Shopname")) {
				pl.setProductShopName(jsonObject.getString("Shopname"));
			}
			if (jsonObject.has("ProductArea")) {
				pl.setProductArea(jsonObject.getString("ProductArea"));
			}
			if (jsonObject.has("ProductCurrentPrice")) {
				pl.setProductCurrentPrice(jsonObject
						.getString("ProductCurrentPrice"));
			}
			if (jsonObject.has("ProductOriginalPrice")) {
				pl.setProductOriginalPrice(jsonObject
						.getString("ProductOriginalPrice"));
			}
			if (jsonObject.has("ProductSavedMoney")) {
				pl.setProductSavedMoney(jsonObject
						.getString("ProductSavedMoney"));
			}
			if (jsonObject.has("ProductCompanyName")) {
				pl.setProductCompanyName(jsonObject
						.getString("ProductCompanyName"));
			}
			if (jsonObject.has("ProductCompany")) {
				pl.setProductCompany(jsonObject.getString("ProductCompany"));
			}
			if (jsonObject.has("ProductSiteID")) {
				pl.setProductSiteID(jsonObject.getString("ProductSiteID"));
			}

			if (jsonObject.has("ProductSiteScore")) {
				pl.setSiteScore(jsonObject.getString("ProductSiteScore"));
			}
			if (jsonObject.has("ProductPrice")) {
				pl.setProductPrice(jsonObject.getString("ProductPrice"));
			}
			if (jsonObject.has("ProductDiscount")) {// 折扣
				pl.setProductDiscount(jsonObject.getString("ProductDiscount"));
			}
			// ProductCompanyName feeds both setProductCompanyName above and setProductFrom here,
			// so when the key is present both hold the same text.
			if (jsonObject.has("ProductCompanyName")) {
				pl.setProductFrom(jsonObject.getString("ProductCompanyName"));
			}
			if (jsonObject.has("ProductImage")) {
				pl.setProductImage(jsonObject.getString("ProductImage"));
			}
			if (jsonObject.has("ProductEffectivePeriod")) {
				pl.setProductEffectivePeriod(jsonObject
						.getString("ProductEffectivePeriod"));
			}
			if (jsonObject.has("ProductSoldCount")) {
				pl.setProductSoldCount(jsonObject.getString("ProductSoldCount"));
			}
			if (jsonObject.has("ProductCompanyIcon")) {
				pl.setProductCompanyIcon(jsonObject
						.getString("ProductCompanyIcon"));
			}
			if (jsonObject.has("ProductDescription")) {
				pl.setProductDescription(jsonObject
						.getString("ProductDescription"));
			}
			if (jsonObject.has("ProductUrl")) {
				pl.setProductUrl(jsonObject.getString("ProductUrl"));
			}
			if (jsonObject.has("ProductSmallImage")) {
				pl.setProductSmallImage(jsonObject
						.getString("ProductSmallImage"));
			}
			if (jsonObject.has("ProductDetail")) {
				pl.setProductDetail(jsonObject.getString("ProductDetail"));
			}
			if (jsonObject.has("ProductNotes")) {
				pl.setProductNotes(jsonObject.getString("ProductNotes"));
			}
			if (jsonObject.has("cate_pid")) {
				pl.setProductCategoryid(jsonObject.getString("cate_pid"));
			}
			if (jsonObject.has("distance")) {
				pl.setProductDistance(jsonObject.getString("distance"));
			}
			if (jsonObject.has("hot_flag")) {
				pl.setProductHotflag(jsonObject.getString("hot_flag"));
			}
			if (jsonObject.has("shopids")) {
				pl.setProductShopInfo_id(jsonObject.getString("shopids"));
			}
			if (jsonObject.has("MultiDistrict")) {
				pl.setProductMultiDistrict(jsonObject
						.getString("MultiDistrict"));
			}
			if (jsonObject.has("CommentNum")) {
				pl.setProductCommentNum(jsonObject.getString("CommentNum"));
			}
			if (jsonObject.has("DailySingle")) {
				pl.setProductDaliySinale(jsonObject.getString("DailySingle"));
			}
			if (jsonObject.has("FreeAppointment")) {
				pl.setProductFreeAppointment(jsonObject
						.getString("FreeAppointment"));
			}
			// Server line breaks written as <br/> become CRLF so the notice can be shown as plain
			// text; other tags pass through unchanged.
			if (jsonObject.has("UserNotice")) {
				pl.setProductUserNotice(jsonObject.getString("UserNotice")
						.replace("<br/>", "\r\n"));
			}
			if (jsonObject.has("OtherShopList")) {
				pl.setProductOtherShopList(jsonObject
						.getString("OtherShopList"));
			}
			// ProductShopInfo is parsed again from its string form. getString returns the JSON
			// text of a nested object, so this works whether the server sends an object or a
			// string holding one. Text that is not a JSON object throws and ends the copy here.
			if (jsonObject.has("ProductShopInfo")) {
				JSONObject mJsonObject = new JSONObject(jsonObject.getString("ProductShopInfo"));
				if (mJsonObject.has("addr")) {
					pl.setProductShopInfo_addr(mJsonObject.getString("addr"));
				}
				if (mJsonObject.has("lat")) {
					pl.setProductShopInfo_lat(mJsonObject.getString("lat"));
				}
				if (mJsonObject.has("lng")) {
					pl.setProductShopInfo_lng(mJsonObject.getString("lng"));
				}
				if (mJsonObject.has("name")) {
					pl.setProductShopInfo_name(mJsonObject.getString("name"));
				}
				if (mJsonObject.has("tel")) {
					pl.setProductShopInfo_tel(mJsonObject.getString("tel"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same present-only copy as setProductInfo. gender "1" becomes 男 and any other value,
	 * including "0" or "", becomes 女. closed_status "1" marks the entry closed and any other value
	 * marks it open.
	 */
	public static void setCrossInfo(CrossList crossList, JSONObject jsonObject) {
		try {
			if (jsonObject.has("uid")) {
				crossList.setcrossUID(jsonObject.getString("uid"));
			}

			if (jsonObject.has("tid")) {
				crossList.setcrossID(jsonObject.getString("tid"));
			}

			if (jsonObject.has("username")) {
				crossList.setcrossName(jsonObject.getString("username"));
			}
			if (jsonObject.has("icon")) {
				crossList.setcrossImage(jsonObject.getString("icon"));
			}
			if (jsonObject.has("shopname")) {
				crossList.setcrossDescription(jsonObject.getString("shopname"));
			}
			if (jsonObject.has("message")) {
				crossList.setcrossSign(jsonObject.getString("message"));
			}
			if (jsonObject.has("distance")) {
				crossList.setcrossDistance(jsonObject.getString("distance"));
			}
			if (jsonObject.has("age")) {
				crossList.setcrossAge(jsonObject.getString("age"));
			}
			if (jsonObject.has("gender")) {
				if (jsonObject.getString("gender").equals("1")) {
					crossList.setcrossSex("男");
				} else {
					crossList.setcrossSex("女");
				}
			}
			if (jsonObject.has("scenes_type")) {
				crossList.setcrossSort(jsonObject.getString("scenes_type"));
			}
			if (jsonObject.has("guest")) {
				crossList.setcrossFlag(jsonObject.getString("guest"));
			}
			if (jsonObject.has("closed_status")) {
				if (jsonObject.getString("closed_status").equals("1")) {
					crossList.setcrossClosed(true);
				} else {
					crossList.setcrossClosed(false);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The addr, name and tel keys match the nested ProductShopInfo object that setProductInfo
	 * reads, while the id comes from shopids. Missing keys leave the ShopList fields untouched.
	 */
	public static void setShopInfo(ShopList shopList, JSONObject jsonObject) {
		try {
			if (jsonObject.has("shopids")) {
				shopList.setShopID(jsonObject.getString("shopids"));
			}

			if (jsonObject.has("addr")) {
				shopList.setShopAddr(jsonObject.getString("addr"));
			}
			if (jsonObject.has("name")) {
				shopList.setShopName(jsonObject.getString("name"));
			}
			if (jsonObject.has("tel")) {
				shopList.setShopTel(jsonObject.getString("tel"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 收藏商品

	public static void CollectProduct(String username, String pid) {
		// username and pid are appended as-is, so they must already be URL-safe. The JSON reply
		// goes through setUserInfo, so afterwards UserInfo's errcode and message reflect the
		// collect result; on NO, UserInfo is left untouched.
		StringBuilder s = new StringBuilder();
		s.append(baseUrl);
		s.append("m=Android&");
		s.append("a=collect&");
		s.append("username=");
		s.append(username);
		s.append("&");
		s.append("pid=");
		s.append(pid);
		byte[] response = doGet(s.toString());
		String returnString = getString(response);
		if (returnString == "NO") {
			return;
		}
		setUserInfo(returnString);

	}

	/**
	 * Shared by registration and collecting. errcode 0 together with the message 注册成功 clears the
	 * logged-out flag. Every errcode stores the code and message, and sessionid replaces the
	 * stored one only on errcode 0. An empty object {} sets only the connection-failure message; a
	 * missing errcode or msg throws JSONException, which is printed and leaves UserInfo unchanged.
	 */
	public static void setUserInfo(String returnString) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(returnString);
			if (jsonObject.length() != 0) {
				int errcode = jsonObject.getInt("errcode");
				String msg = jsonObject.getString("msg");
				if (errcode == 0 && msg.equals("注册成功")) {
					UserInfo.getInstance().setLogOut(false);

				}
				if (errcode == 0) {
					if (jsonObject.has("sessionid")) {
						String sessionid = jsonObject.getString("sessionid");
						UserInfo.getInstance().setSessionId(sessionid);
					}
					UserInfo.getInstance().setErrCode(errcode);
					UserInfo.getInstance().setMessage(msg);
				} else {
					UserInfo.getInstance().setErrCode(errcode);
					UserInfo.getInstance().setMessage(msg);
				}
			} else {
				UserInfo.getInstance().setMessage("连接服务器失败!");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirror of setUserInfo for logout. errcode 0 sets the logged-out flag and a non-zero code
	 * clears it, so a failed logout reports the user as still logged in.
	 */
	public static void setLogOutUserInfo(String returnString) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(returnString);

			if (jsonObject.length() != 0) {
				int errcode = jsonObject.getInt("errcode");
				String msg = jsonObject.getString("msg");
				if (errcode == 0) {
					if (jsonObject.has("sessionid")) {
						String sessionid = jsonObject.getString("sessionid");
						UserInfo.getInstance().setSessionId(sessionid);
					}
					UserInfo.getInstance().setErrCode(errcode);
					UserInfo.getInstance().setMessage(msg);
					UserInfo.getInstance().setLogOut(true);
					Log.e("logout1", "errcode:" + errcode);
				} else {
					UserInfo.getInstance().setLogOut(false);
					UserInfo.getInstance().setErrCode(errcode);
					UserInfo.getInstance().setMessage(msg);
					Log.e("logout2", "errcode:" + errcode);
				}
			} else {
				UserInfo.getInstance().setMessage("连接服务器失败!");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Treats the input as seconds since the epoch and multiplies by 1000 for Date; for example
	 * 86400 becomes 86,400,000 ms, one day after the epoch. The result is formatted as yyyy-MM-dd
	 * in the device's default time zone. An empty string gives "", and a non-numeric one makes
	 * Long.valueOf throw NumberFormatException to the caller.
	 */
	private static String getStrTimeDate(String str_date) {
		String re_StrTime = "";
		String STRFORMAT = "yyyy-MM-dd";
		if (str_date.equals("")) {
			return re_StrTime;
		}
		SimpleDateFormat sdf = new SimpleDateFormat(STRFORMAT);
		long loc_time = Long.valueOf(str_date);
		re_StrTime = sdf.format(new Date(loc_time * 1000l));
		return re_StrTime;
	}

	/**
	 * Parses the login reply into UserInfo's statics. On errcode 0 the code, message and logged-in
	 * state are written first. user_info, goods_info and apply_user are then read with
	 * getJSONObject/getJSONArray, which throw if a key is missing. A partial reply therefore
	 * leaves the early fields updated and the rest as the previous login left them.
	 */
	public static void setLogUserInfo(String returnString) {
		JSONObject jsonObject;
		try {
			// Defaults to "0" so UserInfo.setPoint always receives a value, even when credits is
			// absent.
			String credits = "0";
			jsonObject = new JSONObject(returnString);

			if (jsonObject.length() != 0) {
				int errcode = jsonObject.getInt("errcode");
				String msg = jsonObject.getString("msg");
				if (errcode == 0) {
					UserInfo.getInstance().setErrCode(errcode);
					UserInfo.getInstance().setMessage(msg);
					UserInfo.getInstance().setLogOut(false);
					InviteList myInfo = new InviteList();
					if (jsonObject.has("sessionid")) {
						String sessionid = jsonObject.getString("sessionid");
						UserInfo.getInstance().setSessionId(sessionid);
					}
					if (jsonObject.has("username")) {
						String username = jsonObject.getString("username");
						UserInfo.setUserName(username);
						myInfo.setName(username);
					}
					if (jsonObject.has("credits")) {
						credits = jsonObject.getString("credits");
					}
					if (jsonObject.has("uid")) {
						myInfo.setID(jsonObject.getString("uid"));
					}
					UserInfo.setPoint(credits);

					// jsonRoot parses the same text again, so reading the sections from it gives
					// the same values as from jsonObject.
					JSONObject jsonRoot = new JSONObject(returnString);
					JSONObject jsonuserinfo = jsonRoot
							.getJSONObject("user_info");
					// Same gender mapping as setCrossInfo: only "1" yields 男.
					if (jsonuserinfo.has("gender")) {
						String gender = jsonuserinfo.getString("gender");
						if (gender.equals("1")) {
							myInfo.setSex("男");
						} else {
							myInfo.setSex("女");
						}
					}
					if (jsonuserinfo.has("sightml")) {
						myInfo.setSign(jsonuserinfo.getString("sightml"));
					}
					if (jsonuserinfo.has("distance")) {
						myInfo
								.setDistance(jsonuserinfo
										.getString("distance"));
					}
					if (jsonuserinfo.has("icon")) {
						myInfo.setImageUrl(jsonuserinfo.getString("icon"));
					}
					if (jsonuserinfo.has("age")) {
						myInfo.setAge(jsonuserinfo.getString("age"));
					}
					if (jsonuserinfo.has("time")) {
						myInfo.setTime(jsonuserinfo.getString("time"));
					}
					// setMyInfo runs after all user_info fields are read, so the stored InviteList
					// is complete. num is read with getInt, which throws if the value is not
					// numeric.
					UserInfo.setMyInfo(myInfo);
					if (jsonuserinfo.has("num")) {
						UserInfo.setNumAppoint(jsonuserinfo.getInt("num"));
					}

					JSONObject jsongoodsinfo = jsonRoot
							.getJSONObject("goods_info");
					// When either timestamp is missing its side stays empty, so the stored range
					// can be " 至 " with nothing around it.
					String start = "";
					String end = "";
					if (jsongoodsinfo.has("starttimefrom")) {
						start = getStrTimeDate(jsongoodsinfo
								.getString("starttimefrom"));
					}
					if (jsongoodsinfo.has("expiration")) {
						end = getStrTimeDate(jsongoodsinfo
								.getString("expiration"));
					}
					UserInfo.setDate(start + " 至 " + end);
					if (jsongoodsinfo.has("tid")) {
						UserInfo.setTid(jsongoodsinfo.getString("tid"));
					}
					if (jsongoodsinfo.has("guest")) {
						UserInfo.setFlag(jsongoodsinfo.getString("guest"));
					}
					if (jsongoodsinfo.has("message")) {
						UserInfo.setContent(jsongoodsinfo.getString("message"));
					}
					// closed_status "1" stores state false and any other value stores true, the
					// opposite sense of setcrossClosed in setCrossInfo.
					if (jsongoodsinfo.has("closed_status")) {
						String status = jsongoodsinfo
								.getString("closed_status");
						if (status.equals("1")) {
							UserInfo.setState(false);
						} else {
							UserInfo.setState(true);
						}
					}
					if (jsongoodsinfo.has("scenes_type")) {
						UserInfo
								.setSort(jsongoodsinfo.getString("scenes_type"));
					}
					if (jsongoodsinfo.has("place")) {
						UserInfo.setAddress(jsongoodsinfo.getString("place"));
					}
					// The map keys (picbig, context, price, yuanjia, title, pid, addr, shopname)
					// are the names that consumers of setSenceItem read, and they differ from the
					// server's keys. place is stored both here as addr and above through
					// setAddress.
					HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
					if (jsongoodsinfo.has("img_url")) {
						tempHashMap.put("picbig", jsongoodsinfo
								.getString("img_url"));
					}
					if (jsongoodsinfo.has("name")) {
						tempHashMap.put("context", jsongoodsinfo
								.getString("name"));
					}
					if (jsongoodsinfo.has("price")) {
						tempHashMap
								.put("price", jsongoodsinfo.getString("price"));
					}
					if (jsongoodsinfo.has("market_price")) {
						tempHashMap.put("yuanjia", jsongoodsinfo
								.getString("market_price"));
					}
					if (jsongoodsinfo.has("title")) {
						tempHashMap.put("title", jsongoodsinfo
								.getString("title"));
					}
					if (jsongoodsinfo.has("goods_id")) {
						tempHashMap.put("pid", jsongoodsinfo
								.getString("goods_id"));
					}
					if (jsongoodsinfo.has("place")) {
						tempHashMap
								.put("addr", jsongoodsinfo.getString("place"));
					}
					if (jsongoodsinfo.has("shop_name")) {
						tempHashMap.put("shopname", jsongoodsinfo
								.getString("shop_name"));
					}

					UserInfo.setSenceItem(tempHashMap);

					// apply_user must be an array. An empty array yields an empty list rather than
					// null, and each entry keeps only uid and icon.
					JSONArray jsonapplyinfo = jsonRoot
							.getJSONArray("apply_user");
					ArrayList<InviteList> peoples = new ArrayList<InviteList>();
					if (jsonapplyinfo.length() != 0) {
						for (int i = 0; i < jsonapplyinfo.length(); i++) {
							InviteList child = new InviteList();
							JSONObject jsonObjectT = (JSONObject) jsonapplyinfo
									.opt(i);
							if (jsonObjectT.has("uid")) {
								child.setID(jsonObjectT.getString("uid"));
							}
							if (jsonObjectT.has("icon")) {
								child.setImageUrl(jsonObjectT.getString("icon"));
							}
							peoples.add(child);
						}

					}
					UserInfo.setPeoples(peoples);

				} else {
					// A non-zero errcode marks the user logged out and keeps the server's code and
					// message for display.
					UserInfo.getInstance().setLogOut(true);
					UserInfo.getInstance().setErrCode(errcode);
					UserInfo.getInstance().setMessage(msg);
				}

			} else {
				UserInfo.getInstance().setMessage("连接服务器失败!");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// 获取登陆用户信息
	public static void getValidation(Map<String, String> request, String name,
			String password) {
		// Credentials go in the POST body, while the request map becomes the query string. Each
		// entry is appended as key=value& and deleteCharAt drops the last &; with a null or empty
		// map the URL is baseUrl alone. Runs synchronously and, unless the reply is NO, hands it
		// to setLogUserInfo.
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("password", password);
		StringBuffer url = new StringBuffer(baseUrl);
		if (request != null && !request.isEmpty()) {
			Set<String> set = request.keySet();
			Iterator<String> i = set.iterator();
			while (i.hasNext()) {
				String key = i.next();
				url.append(key + "=" + request.get(key) + "&");
			}
			url.deleteCharAt(url.length() - 1);
		}
		String returnString = dopost(params, url.toString());
		if (returnString == "NO") {
			return;
		}
		setLogUserInfo(returnString);
	}

	// 第三方账号登录
	public static void getOtherValidation(String access_token, String openid,
			String expires_in, final String from) {
		// Only access_token is passed through Uri.encode, because compressMapToUrl appends values
		// as-is; the other values must already be URL-safe. InitLocation.nowLocation must be
		// non-null when this runs.
		HashMap<String, String> value = new HashMap<String, String>();
		value.put("m", "Android");
		value.put("a", "snslogin");
		value.put("access_token", Uri.encode(access_token));
		value.put("openid", openid);
		value.put("expires_in", expires_in);
		value.put("from", from);
		value.put("u_lng", "" + InitLocation.nowLocation.getLongitude());
		value.put("u_lat", "" + InitLocation.nowLocation.getLatitude());
		value.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		value.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		value.put("only_id", C_SYSTEM_SETTING.IMEI);// 机器唯一值；
		value.put("device", C_SYSTEM_SETTING.MODEL);// 手机型号。
		// Asynchronous: the worker-thread callbacks are empty, and the reply is parsed by
		// setLogUserInfo on responseHandler's thread, so UserInfo changes after this method has
		// returned. Caching is off, so an offline device gets NO and nothing is parsed.
		doGet(value, false, new HttpListener() {

			@Override
			public void requestResponse(String request, String response, int tag) {

			}

			@Override
			public void requestResponse(String request, String response) {

			}

			@Override
			public void requestCompleteOnMainThread(String request,
					String response) {
				if (response != "NO") {
					setLogUserInfo(response);
				}

			}

			@Override
			public void requestCompleteOnMainThread(String request,
					String response, int tag) {

			}
		});
	}

	/**
	 * host plus this path gives the same prefix as baseUrl. The reply is parsed by setUserInfo,
	 * whose 注册成功 check clears the logged-out flag.
	 */
	public static void getRegister(String name, String password, String email) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("name", name);
		params.put("password", password);
		params.put("email", email);
		String returnString = dopost(params,
				host + "/index.php?m=Android&a=register");
		if (returnString == "NO") {
			return;
		}
		setUserInfo(returnString);
	}

	/**
	 * Sends params as a UTF-8 form body and returns the reply as one string, with line breaks
	 * removed by converStreamToString. The HTTP status is not checked, so an error page body is
	 * returned like any other. SocketTimeoutException must be caught before IOException, its
	 * superclass. It returns NO without touching the online flag, while any other IOException also
	 * marks the device offline and clears the three activity load flags. HttpClient raises a
	 * connect timeout as ConnectTimeoutException, not SocketTimeoutException, so that case takes
	 * the offline branch.
	 */
	public static String dopost(Map<String, String> params, String URL) {
		String returnConnection = "";
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL);
		ArrayList<BasicNameValuePair> p_pairs = new ArrayList<BasicNameValuePair>();
		UrlEncodedFormEntity p_eEntity;
		if (params != null) {
			Set<String> keys = params.keySet();
			Iterator<String> i = keys.iterator();
			while (i.hasNext()) {
				String key = i.next();
				p_pairs.add(new BasicNameValuePair(key, params
						.get(key)));
			}
		}

		HttpConnectionParams.setConnectionTimeout(httpPost.getParams(),
				REQUEST_TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpPost.getParams(),
				REQUEST_TIME_OUT);

		HttpResponse response;
		try {
			p_eEntity = new UrlEncodedFormEntity(p_pairs, "utf-8");
			VKLog.all("TAG", "postbody:" + p_eEntity);
			httpPost.setEntity(p_eEntity);

			response = client.execute(httpPost);
			
			
			HttpEntity entity = response.getEntity();
			InputStream content = entity.getContent();
			returnConnection = converStreamToString(content);
			CityList.getInstance().setIsOnLine(true);

		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			returnConnection = "NO";
		} catch (IOException e) {
			e.printStackTrace();
			CityList.getInstance().setIsOnLine(false);
			TodayActivity.isLoadCityCataList = false;
			NearbyActivity.isLoadItemListNearbyData = false;
			CrosseActivity.isLoadItemListNearbyData = false;
			returnConnection = "NO";
		}
		return returnConnection;
	}
	/**
	 * 带bitmap的post提交
	 * @param params
	 * @param bmp
	 * @param URL
	 * @return
	 */
	public static String dopost(Map<String, String> params,Bitmap bmp, String URL) {
		// Builds a multipart body in which each params entry becomes a UTF-8 text part. A non-null
		// bitmap is compressed in memory to JPEG at quality 70 and added as the part named image,
		// with file name temp.jpg; a null bitmap sends the text parts only. Error handling and
		// return values match the form-encoded dopost.
		String returnConnection = "";
		DefaultHttpClient client = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL);
		MultipartEntity p_eEntity;
		HttpConnectionParams.setConnectionTimeout(httpPost.getParams(),
				REQUEST_TIME_OUT);
		HttpConnectionParams.setSoTimeout(httpPost.getParams(),
				REQUEST_TIME_OUT);
		HttpResponse response;
		try {
			p_eEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
			if (params != null) {
				Set<String> keys = params.keySet();
				Iterator<String> i = keys.iterator();
				while (i.hasNext()) {
					String key = i.next();
					p_eEntity.addPart(key, new StringBody(
							params.get(key), Charset.forName("UTF-8")));
				}
			}
			if (bmp != null) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				bmp.compress(Bitmap.CompressFormat.JPEG, 70, bos);  //压缩bmp图片，并将图片信息保存在bos中
				ByteArrayBody iba = new ByteArrayBody(bos.toByteArray(),"image/*", "temp.jpg");
				p_eEntity.addPart("image",iba);
			}
			httpPost.setEntity(p_eEntity);

			response = client.execute(httpPost);

			HttpEntity entity = response.getEntity();
			InputStream content = entity.getContent();
			returnConnection = converStreamToString(content);
			CityList.getInstance().setIsOnLine(true);


		} catch (SocketTimeoutException e) {
			e.printStackTrace();
			returnConnection = "NO";
		} catch (IOException e) {
			e.printStackTrace();
			CityList.getInstance().setIsOnLine(false);
			TodayActivity.isLoadCityCataList = false;
			NearbyActivity.isLoadItemListNearbyData = false;
			CrosseActivity.isLoadItemListNearbyData = false;
			returnConnection = "NO";
		}
		return returnConnection;
	}

	/**
	 * Posts raw bytes on a new thread. Only a 200 reply is read, and its lines are joined with a
	 * newline after each, so "a\r\nb" arrives as "a\nb\n", unlike the joined strings from dopost.
	 * Any other status or an exception leaves msg.obj null; the finally block then reports "error"
	 * to requestResponse and queues an error model. This variant calls responseHandler without a
	 * null check, so startResponseService must have run.
	 */
	public static void doPost (final String url, final byte[] body,final HttpListener listener){
		new Thread (new Runnable() {
			@Override
			public void run() {
				
				Message msg = Message.obtain();
				String resultString = "";
				
				
				try {
					ByteArrayEntity entity = new ByteArrayEntity(body);
					HttpPost post = new HttpPost(url);
					post.setEntity(entity);
					HttpConnectionParams.setConnectionTimeout(post.getParams(), REQUEST_TIME_OUT);
					HttpConnectionParams.setSoTimeout(post.getParams(), REQUEST_TIME_OUT);
					HttpClient client = new DefaultHttpClient();
					HttpResponse re = client.execute(post);
					if (re.getStatusLine().getStatusCode()==200) {
						String temString;
						VKLog.e("httpConnect 717 shaituan url", url);
						BufferedReader read = new BufferedReader(new InputStreamReader(re.getEntity().getContent(), "UTF-8"));
						
						while ((temString = read.readLine()) != null) {
							resultString +=temString+ "\n";
						}
						if (listener!=null) {
							listener.requestResponse(url.toString(), resultString);
						}
						HttpModel model = new HttpModel(url.toString(), resultString,listener);
						msg.obj = model;
					}
					
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				}catch (IOException e) {
					e.printStackTrace();
				}finally {
					msg.what = 0;
					HttpModel model = (HttpModel) msg.obj;
					if (model == null) {
						if (listener!=null) {
							listener.requestResponse(url.toString(), "error");
						}
						model = new HttpModel(url.toString(), "error",listener);
						msg.obj = model;
					}
					responseHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * 统一调用http的post请求
	 * 
	 * @param request
	 * @param body
	 * @param listener
	 */
	public static void doPost(Map<String, String> request,
			final Map<String, String> body, final HttpListener listener) {
		// The query string is built on the caller's thread from request, as in getValidation,
		// while body goes through the form dopost on a new thread. A network failure is not an
		// exception here: dopost returns NO, which is delivered as the response. The "error" path
		// runs only if something in the try throws. The null check on responseHandler means the
		// main-thread callback is skipped if startResponseService has not run.
		final StringBuffer url = new StringBuffer(baseUrl);
		if (request != null && !request.isEmpty()) {
			Set<String> set = request.keySet();
			Iterator<String> i = set.iterator();
			while (i.hasNext()) {
				String key = i.next();
				url.append(key + "=" + request.get(key) + "&");
			}

			url.deleteCharAt(url.length() - 1);
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				String returnString;
				Message msg = Message.obtain();
				try {
					returnString = dopost(body, url.toString());
					VKLog.all("dopost", "url:" + url + "\nresponse:"
							+ returnString);
					if (listener != null) {
						listener.requestResponse(url.toString(), returnString);
					}
					HttpModel model = new HttpModel(url.toString(),
							returnString, listener);
					msg.obj = model;
				} catch (Exception e) {

				} finally {
					msg.what = 0;
					HttpModel model = (HttpModel) msg.obj;
					if (model == null) {
						if (listener != null) {
							listener.requestResponse(url.toString(), "error");
						}
						model = new HttpModel(url.toString(), "error", listener);
						msg.obj = model;
					}
					if (responseHandler != null)
						responseHandler.sendMessage(msg);
				}
			}
		}).start();

	}
	
	/**
	 * 统一调用bbs-http的post请求
	 * 
	 * @param request
	 * @param body
	 * @param listener
	 */
	public static void doPostBBS(Map<String, String> request,
			final Map<String, String> body, final HttpListener listener) {
		// Same flow as doPost(Map, Map, HttpListener), but the URL is rooted at baseBBSUrl.
		final StringBuffer url = new StringBuffer(baseBBSUrl);
		if (request != null && !request.isEmpty()) {
			Set<String> set = request.keySet();
			Iterator<String> i = set.iterator();
			while (i.hasNext()) {
				String key = i.next();
				url.append(key + "=" + request.get(key) + "&");
			}

			url.deleteCharAt(url.length() - 1);
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				String returnString;
				Message msg = Message.obtain();
				try {
					returnString = dopost(body, url.toString());
					VKLog.all("dopost", "url:" + url + "\nresponse:"
							+ returnString);
					if (listener != null) {
						listener.requestResponse(url.toString(), returnString);
					}
					HttpModel model = new HttpModel(url.toString(),
							returnString, listener);
					msg.obj = model;
				} catch (Exception e) {

				} finally {
					msg.what = 0;
					HttpModel model = (HttpModel) msg.obj;
					if (model == null) {
						if (listener != null) {
							listener.requestResponse(url.toString(), "error");
						}
						model = new HttpModel(url.toString(), "error", listener);
						msg.obj = model;
					}
					if (responseHandler != null)
						responseHandler.sendMessage(msg);
				}
			}
		}).start();

	}
	/**
	 * 统一调用bbs-http的带图片post请求
	 * 
	 * @param request
	 * @param body
	 * @param bmp
	 * @param listener
	 */
	public static void doPostBBS(Map<String, String> request,
			final Map<String, String> body,final Bitmap bmp, final HttpListener listener) {
		// Same flow, with the bitmap sent through the multipart dopost. The bitmap is compressed
		// on the worker thread, so it must not be recycled before the request runs.
		final StringBuffer url = new StringBuffer(baseBBSUrl);
		if (request != null && !request.isEmpty()) {
			Set<String> set = request.keySet();
			Iterator<String> i = set.iterator();
			while (i.hasNext()) {
				String key = i.next();
				url.append(key + "=" + request.get(key) + "&");
			}

			url.deleteCharAt(url.length() - 1);
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				String returnString;
				Message msg = Message.obtain();
				try {
					returnString = dopost(body, bmp,url.toString());
					VKLog.all("dopost", "url:" + url + "\nresponse:"
							+ returnString);
					if (listener != null) {
						listener.requestResponse(url.toString(), returnString);
					}
					HttpModel model = new HttpModel(url.toString(),
							returnString, listener);
					msg.obj = model;
				} catch (Exception e) {

				} finally {
					msg.what = 0;
					HttpModel model = (HttpModel) msg.obj;
					if (model == null) {
						if (listener != null) {
							listener.requestResponse(url.toString(), "error");
						}
						model = new HttpModel(url.toString(), "error", listener);
						msg.obj = model;
					}
					if (responseHandler != null)
						responseHandler.sendMessage(msg);
				}
			}
		}).start();

	}

	// 发表个人留言
	public static String doPost(String URL, String seid, String pid,
			String comment) throws JSONException,
			UnsupportedEncodingException {
		// Synchronous form POST of sessionid, pid and comment to the given URL. It sets none of
		// the timeouts the other POST helpers set and does not touch the online flag. Failures
		// return "" rather than NO, so callers must test for the empty string.
		// UnsupportedEncodingException from building the entity propagates.
		String returnConnection = "";
		NameValuePair pair1 = new BasicNameValuePair("sessionid", seid);
		NameValuePair pair2 = new BasicNameValuePair("pid", pid);
		NameValuePair pair3 = new BasicNameValuePair("comment",
				comment);

		List<NameValuePair> pairlist = new ArrayList<NameValuePair>();
		pairlist.add(pair1);
		pairlist.add(pair2);
		pairlist.add(pair3);

		HttpEntity requestHttpEntity = new UrlEncodedFormEntity(pairlist,
				"utf-8");
		HttpPost httpPost = new HttpPost(URL);
		httpPost.setEntity(requestHttpEntity);

		HttpClient client = new DefaultHttpClient();
		HttpResponse response;
		try {
			response = client.execute(httpPost);
			HttpEntity entity = response.getEntity();
			returnConnection = converStreamToString(entity.getContent());
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return returnConnection;
	}

	/**
	 * Reads line by line and appends without separators, so "a\nb" becomes "ab". The reader uses
	 * the platform default charset, which on Android is UTF-8. The stream is closed in finally
	 * even when reading fails, and a read error returns whatever was read so far.
	 */
	private static String converStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;

		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}

	/**
	 * doget 访问网络,以byte[]形式返回
	 * 
	 * @param URL
	 * @return
	 */
	private static byte[] doGet(String URL) {
		// Returns the body bytes, or null on any exception or a null URL; getString turns null
		// into NO. Success marks the device online. Failure marks it offline and clears the
		// TodayActivity, NearbyActivity and CrosseActivity load flags.
		byte[] returnConnection = null;
		if (URL == null) {
			return null;
		}
		try {
			String requestUrl = "";

			// Only URLs on the main endpoint (those containing index.php?) get &timestamp=<current
			// millis> appended, which makes every request URL distinct; forum and other URLs go
			// out unchanged. doGet(String, boolean) uses the caller's URL, not this one, as the
			// cache key, so the timestamp does not split its cache.
			if (!URL.contains("index.php?")) {
				requestUrl = URL;
			} else {
				requestUrl = URL + "&timestamp="
						+ System.currentTimeMillis();
			}

			GalHttpRequest request = GalHttpRequest.requestWithURL(
					mHttpContext, requestUrl);
			// The body arrives as a String and is turned into bytes with getBytes, which uses the
			// platform default charset; getString later decodes those bytes as UTF-8.
			returnConnection = request.startSyncRequestString().getBytes();

			CityList.getInstance().setIsOnLine(true);
		} catch (Exception e) {
			e.printStackTrace();
			CityList.getInstance().setIsOnLine(false);
			TodayActivity.isLoadCityCataList = false;
			NearbyActivity.isLoadItemListNearbyData = false;
			CrosseActivity.isLoadItemListNearbyData = false;
		}
		return returnConnection;

	}
	
	/**
	 * doget 访问网络
	 * 
	 * @param URL
	 * @param useCache
	 * @return
	 */
	public static String doGet(String URL, boolean useCache) {
		// 只记录不含参数的部分，参数中可能带有令牌
		Log.e("httpConnect URL 882",URL.split("\\?")[0]);

		byte[] result = null;

		String returnConnection = "";
		// With useCache on and the device marked offline, the reply comes only from VKShareCache,
		// keyed by the full URL. Otherwise the network is tried, and a successful reply is stored
		// under the same key. A cache miss returns null, which becomes NO on return. The offline
		// state comes from the flag the helpers set, not from a fresh connectivity check.
		if (useCache && !CityList.getInstance().getIsOnLine()) {
			returnConnection = VKShareCache.getInstance().getCacheByKey(URL);
		} else {
			result = doGet(URL);
			returnConnection = getString(result);
			if (!returnConnection.equals("NO") && useCache)
				VKShareCache.getInstance().setCacheByKey(URL, returnConnection,
						false);
		}
		return returnConnection == null ? "NO" : returnConnection;
	}

	/**
	 * 转换url get请求
	 * 
	 * @param member
	 * @return
	 */
	public static String compressMapToUrl(HashMap<String, String> member) {
		// Keys and values are appended as-is. Example: {m=Android, a=cityList} gives baseUrl
		// followed by m=Android&a=cityList or a=cityList&m=Android, since HashMap iteration order
		// is unspecified. The trailing & is dropped only when present, so an empty map returns
		// baseUrl itself, ending in '?'.
		StringBuffer buffer = new StringBuffer(baseUrl);
		Set keys = member.keySet();
		Iterator it = keys.iterator();
		while (it.hasNext()) {
			Object key = it.next();
			String value = member.get(key);

			buffer.append(key + "=" + value + "&");
		}
		String request = buffer.toString();
		if (buffer.charAt(buffer.length() - 1) == '&') {
			request = buffer.substring(0, buffer.length() - 1);
		}

		return request;
	}
	
	/**
	 * Same as compressMapToUrl but rooted at baseBBSUrl.
	 */
	public static String compressMapToBBSUrl(HashMap<String, String> member) {
		StringBuffer buffer = new StringBuffer(baseBBSUrl);
		Set keys = member.keySet();
		Iterator it = keys.iterator();
		while (it.hasNext()) {
			Object key = it.next();
			String value = member.get(key);

			buffer.append(key + "=" + value + "&");
		}
		String request = buffer.toString();
		if (buffer.charAt(buffer.length() - 1) == '&') {
			request = buffer.substring(0, buffer.length() - 1);
		}

		return request;
	}

	/**
	 * doget 访问网络
	 * 
	 * @param member
	 * @param useCache
	 * @return
	 */
	public static String doGet(HashMap<String, String> member, boolean useCache) {
		// Builds the URL first, so the cache key is the URL without the timestamp that
		// doGet(String) adds later.
		String request = compressMapToUrl(member);
		return doGet(request, useCache);
	}

	/**
	 * Every call replaces mHttpContext, but each handler is created only once. new Handler() binds
	 * to the Looper of the calling thread, so the OnMainThread callbacks run on the main thread
	 * only if this is called from there. On a thread without a Looper the constructor throws, and
	 * the catch leaves that handler null.
	 */
	public static void startResponseService(Context context) {
		try {
			mHttpContext = context;
			if (responseHandler == null) {
				responseHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						HttpModel model = (HttpModel) msg.obj;
						if (model == null)
							return;

						// Message codes: 0 sends string replies to the two-argument callback, 1
						// sends object replies (audio) to HttpObjectListener, and 2 sends tagged
						// replies from doGetMsg. A message whose obj is null is dropped.
						switch (msg.what) {
						case 0:
							if (model.mListener != null) {
								model.mListener.requestCompleteOnMainThread(
										model.mRequest, model.mResponse);
							}
							break;
						case 1:
							if (model.mObjListener != null) {
								model.mObjListener.requestCompleteOnMainThread(
										model.mRequest, model.mResponseObj);
							}
							break;
						case 2:
							if (model.mListener != null) {
								model.mListener.requestCompleteOnMainThread(
										model.mRequest, model.mResponse,
										model.tag);
							}
							break;
						}
					}
				};
			}
			// Same dispatch without code 2. In this file it is used mainly through post(Runnable),
			// for UI work coming from worker threads.
			if (objectHandler == null) {
				objectHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						HttpModel model = (HttpModel) msg.obj;
						if (model == null)
							return;

						switch (msg.what) {
						case 0:
							if (model.mListener != null) {
								model.mListener.requestCompleteOnMainThread(
										model.mRequest, model.mResponse);
							}
							break;
						case 1:
							if (model.mObjListener != null) {
								model.mObjListener.requestCompleteOnMainThread(
										model.mRequest, model.mResponseObj);
							}
							break;
						}
					}
				};
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 统一执行get
	 * 
	 * @param url
	 * @param isCache
	 * @param listener
	 * @return
	 */
	public static int doGet(final String url, final boolean isCache,
			final HttpListener listener) {
		// Returns -1 at once for a null URL, and 0 once the worker has started, not when the
		// request completes. The worker delivers the reply string (NO on failure) first to
		// requestResponse on the worker thread. It then goes through responseHandler with code 0
		// to requestCompleteOnMainThread, so responseHandler must exist before the worker
		// finishes.
		if (url == null) {
			return -1;
		} else {
			VKLog.e("httpconnect line 1201 shopurl", url);
			new Thread(new Runnable() {
				public void run() {
					String result = doGet(url, isCache);
					if (listener != null) {
						listener.requestResponse(url, result);
					}

					HttpModel model = new HttpModel(url, result, listener);
					Message msg = Message.obtain();
					msg.what = 0;
					msg.obj = model;
					responseHandler.sendMessage(msg);
				}
			}).start();
		}
		return 0;
	}

	/**
	 * 统一执行get
	 * 
	 * @param member
	 * @param isCache
	 * @param listener
	 * @return
	 */

	public static int doGet(final HashMap<String, String> member,
			final boolean isCache, final HttpListener listener) {
		// An empty map returns -1 without a request, and a null map throws on isEmpty. If anything
		// in the try throws, the finally still queues a model whose request and response are both
		// null, so the main-thread callback must accept nulls. sendMessage is guarded, so a
		// missing responseHandler is printed rather than thrown.
		if (member.isEmpty()) {
			return -1;
		} else {
			new Thread(new Runnable() {
				public void run() {
					String url = null;
					Message msg = Message.obtain();
					try {
						url = compressMapToUrl(member);
						String result = doGet(url, isCache);
						if (listener != null) {
							listener.requestResponse(url, result);
						}

						HttpModel model = new HttpModel(url, result, listener);
						msg.obj = model;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (msg.obj == null) {
							msg.obj = new HttpModel(null, null, listener);
						}
						msg.what = 0;
						try {
							responseHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
		return 0;
	}
	
	/**
	 * 统一执行bbs的get
	 * 
	 * @param member
	 * @param isCache
	 * @param listener
	 * @return
	 */

	public static int doGetBBS(final HashMap<String, String> member,
			final boolean isCache, final HttpListener listener) {
		// Same as doGet(HashMap, boolean, HttpListener) but on baseBBSUrl; forum URLs lack
		// index.php? and so get no timestamp.
		if (member.isEmpty()) {
			return -1;
		} else {
			new Thread(new Runnable() {
				public void run() {
					String url = null;
					Message msg = Message.obtain();
					try {
						url = compressMapToBBSUrl(member);
						String result = doGet(url, isCache);
						if (listener != null) {
							listener.requestResponse(url, result);
						}

						HttpModel model = new HttpModel(url, result, listener);
						msg.obj = model;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (msg.obj == null) {
							msg.obj = new HttpModel(null, null, listener);
						}
						msg.what = 0;
						try {
							responseHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
		return 0;
	}

	/**
	 * 统一执行带tag的get
	 * 
	 * @param member
	 * @param isCache
	 * @param listener
	 * @param tag
	 * @return
	 */

	public static int doGetMsg(final HashMap<String, String> member,
			final boolean isCache, final HttpListener listener, final int tag) {
		// Carries tag to both callbacks: requestResponse(request, response, tag) runs on the
		// worker, and code 2 makes responseHandler call the three-argument
		// requestCompleteOnMainThread. The tag lets one listener tell its concurrent requests
		// apart; the two-argument methods are not called.
		if (member.isEmpty()) {
			return -1;
		} else {
			new Thread(new Runnable() {
				public void run() {
					String url = null;
					Message msg = Message.obtain();
					try {
						url = compressMapToUrl(member);
						String result = doGet(url, isCache);
						if (listener != null) {
							listener.requestResponse(url, result, tag);
						}

						HttpModel model = new HttpModel(url, result, listener,
								tag);
						msg.obj = model;
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (msg.obj == null) {
							msg.obj = new HttpModel(null, null, listener, tag);
						}
						msg.what = 2;
						try {
							responseHandler.sendMessage(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}).start();
		}
		return 0;
	}

	/**
	 * 生成google地理编码请求地址
	 * 
	 * @param p_lat
	 * @param p_lng
	 * @return
	 */
	private static String makeURL(double p_lat, double p_lng) {

		// Example: lat 39.9 and lng 116.4 give
		// ...geocode/json?latlng=39.9,116.4&language=zh-CN&sensor=true. Double.toString uses
		// exponent form for magnitudes below 0.001, so 0.0001 is written as 1.0E-4. 130 is only
		// the initial buffer capacity.
		StringBuffer urlString = new StringBuffer(130);

		urlString.append("http://maps.google.com/maps/api/geocode/json?");

		urlString.append("latlng=");

		urlString.append(Double.toString(p_lat));

		urlString.append(",");

		urlString.append(Double.toString(p_lng));
		urlString
				.append("&language=zh-CN&sensor=true");

		return urlString.toString();
	}

	private static byte[] doGetGoogle(double l_lat, double l_lng) {

		// Makes one first attempt. On IOException it retries up to 10 times, each time raising
		// both coordinates by 0.000000001 degrees so every retry sends a different URL. n counts
		// the retries, and the loop exits on the first stream obtained. If all 11 attempts fail,
		// is stays null and the method returns null without marking the device offline.
		byte[] result = null;

		try {

			URL mUrl = new URL(makeURL(l_lat, l_lng));

			URLConnection conn = mUrl.openConnection();

			conn.setConnectTimeout(REQUEST_TIME_OUT);

			InputStream is = null;
			int n = 1;
			try {
				is = conn.getInputStream();
			} catch (IOException e) {
				// 失败时微调坐标重试，最多10次
				while (n <= 10) {
					l_lat += 0.000000001;
					l_lng += 0.000000001;
					URL mUrl1 = new URL(makeURL(l_lat, l_lng));
					URLConnection conn1 = mUrl1.openConnection();
					conn1.setConnectTimeout(REQUEST_TIME_OUT);
					try {
						is = conn1.getInputStream();
					} catch (Exception e1) {
					}
					if (is != null) {
						break;
					}
					n++;

				}
			}
			if (is != null) {
				// Copies byte by byte through a BufferedInputStream into a ByteArrayBuffer that
				// starts at 50 bytes and grows as needed.
				BufferedInputStream bis = new BufferedInputStream(is);

				ByteArrayBuffer baf = new ByteArrayBuffer(50);

				int current = 0;

				while ((current = bis.read()) != -1) {

					baf.append((byte) current);

				}

				result = baf.toByteArray();
				CityList.getInstance().setIsOnLine(true);
				// 返回的地点数据

			}
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
			CityList.getInstance().setIsOnLine(false);
			TodayActivity.isLoadCityCataList = false;
			NearbyActivity.isLoadItemListNearbyData = false;
			CrosseActivity.isLoadItemListNearbyData = false;
		}
		return result;
	}

	/**
	 * 专门获取图片的方法
	 * @param URL
	 * @return
	 */
	public static Bitmap getImage(String URL) {
		Bitmap mBitmap = null;
		try {
			if (URL != null && !URL.startsWith("http://")) {
				URL = host + URL;
			}
			VKLog.all("TAG", "getImage:" + URL);
			GalHttpRequest request = GalHttpRequest.requestWithURL(
					mHttpContext, URL);
			mBitmap = request.startSyncRequestBitmap();
			CityList.getInstance().setIsOnLine(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return mBitmap;
	}

	public static void loadBitmap(ImageView imageView) {

		// The view's tag must hold the URL string. That same String object becomes the task key,
		// and LoaderThread compares the tag against it by reference. A cache hit shows the bitmap
		// at once; a cleared soft reference removes the entry so the image is fetched again.
		String url = (String) imageView.getTag();
		if (imageCache.containsKey(url)) {

			SoftReference<Bitmap> softReference = imageCache.get(url);
			Bitmap bitmap = softReference.get();

			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				return;
			} else {
				imageCache.remove(url);
			}
		}

		// A single LoaderThread serves every view and is created on first use; later calls only
		// queue work and wake it if it is waiting. The thread never ends: when its queue empties
		// it waits instead of returning.
		if (mImageDownloadThread == null) {
			mImageDownloadThread = new LoaderThread(imageView, url);
			mImageDownloadThread.start();
		} else {
			mImageDownloadThread.load(imageView, url);
		}

	}
	
	public static void loadBitmapWithinScreen(ImageView imageView,Context context) {

		String url = (String) imageView.getTag();
		if (imageCache.containsKey(url)) {

			SoftReference<Bitmap> softReference = imageCache.get(url);
			Bitmap bitmap = softReference.get();

			if (bitmap != null) {
				// The target width is the screen width minus 30 dp, rounded. Example: density 2.0
				// and a 720 px screen give 30*2+0.5 = 60.5, truncated to 60, so width is 660. An
				// 800 px wide bitmap is then scaled by 660/800 = 0.825 on both axes; a bitmap
				// exactly 660 wide also takes this branch with a factor of 1.0.
				WindowManager mWm =(WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
				final float scale = context.getResources().getDisplayMetrics().density;
			int	width =mWm.getDefaultDisplay().getWidth()-(int)(30*scale+0.5f);
				if (bitmap.getWidth()>=width) {
					Matrix matrix=new Matrix();
					matrix.postScale((float)width / bitmap.getWidth(), (float)width / bitmap.getWidth());
				 // The scaled copy is shown but not cached; the cache keeps the original. Only a
				 // cache hit is scaled here, because the download path through LoaderThread shows
				 // the bitmap as fetched.
				 bitmap =Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
							bitmap.getHeight(), matrix, true);
					imageView.setImageBitmap(bitmap);
					return;
				}else {
					imageView.setImageBitmap(bitmap);
					return;
				}
				
			} else {
				imageCache.remove(url);
			}
		}

		if (mImageDownloadThread == null) {
			mImageDownloadThread = new LoaderThread(imageView, url);
			mImageDownloadThread.start();
		} else {
			mImageDownloadThread.load(imageView, url);
		}

	}

	/**
	 * 加载线程
	 */
	static class LoaderThread extends Thread {

		// 任务MAP
		LinkedHashMap<String, ImageView> mTaskMap = new LinkedHashMap<String, ImageView>();
		// 是否等着
		private boolean mIsWait;

		/**
		 * Seeds the queue with the first request before start, so run finds a task and does not
		 * wait at once.
		 */
		public LoaderThread(ImageView image, String url) {
			mTaskMap.put(url, image);
		}

		// 任务MAP只在本对象的锁内读写，判空与等待也在锁内，加任务时的唤醒不会丢失
		public synchronized void load(ImageView imageView, String url) {
			// remove followed by put moves an existing URL to the end of the insertion-ordered map
			// and replaces its view. Two views asking for the same URL therefore leave only the
			// latest one, and that request is served after everything already queued.
			mTaskMap.remove(url);
			mTaskMap.put(url, imageView);

			if (mIsWait) {
				notify();
			}
		}

		public void run() {
			// Takes the oldest entry and downloads it outside the lock, so load is never blocked
			// by the network. It then waits under the lock while the queue is empty, and the outer
			// condition is checked again only after that wait returns with work.
			while (mTaskMap.size() > 0) {
				mIsWait = false;
				try {
					String url;
					final ImageView imageView;
					synchronized (this) {
						url = mTaskMap.keySet().iterator().next();
						imageView = mTaskMap.remove(url);
					}
					// Reference comparison: the key is the very String that was the tag when the
					// task was queued. A different object means the view has since been given
					// another URL, and the download is skipped.
					if (imageView.getTag() != url) {
						// 最新要显示的数据已经改变
					} else {
						final Bitmap bitmap = getImage(url);
						// A failed download caches null inside the SoftReference. The next
						// loadBitmap finds get() null, removes the entry and queues the URL again.
						imageCache.put(url, new SoftReference<Bitmap>(bitmap));
						// 下载期间要显示的数据未改变时才显示
						if (url == imageView.getTag()) {
							// 在主线程执行显示图像命令
							objectHandler.post(new Runnable() {
								public void run() {
									imageView.setImageBitmap(bitmap);
								}
							});
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 任务MAP为空时等待
				synchronized (this) {
					while (mTaskMap.isEmpty()) {
						try {
							mIsWait = true;
							wait();
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
	}

	/**
	 * Callers implement all four methods. doGet, doPost and doPostBBS use the two-argument pair,
	 * and only doGetMsg uses the pair with tag. In each pair requestResponse runs on the worker
	 * thread and requestCompleteOnMainThread on responseHandler's thread.
	 */
	public interface HttpListener {
		void requestResponse(String request, String response);

		void requestCompleteOnMainThread(String request, String response);

		void requestResponse(String request, String response, int tag);

		void requestCompleteOnMainThread(String request, String response,
				int tag);
	}

	/**
	 * 请求完成， 在子线程中执行， 即返回Object的object
	 */
	public interface HttpObjectListener {
		/**
		 * Only getAudioFromUrl uses this listener; response is the downloaded byte array, or null
		 * when the download failed.
		 */
		void requestResponse(String request, Object response);

		void requestCompleteOnMainThread(String request, Object response);
	}

	public static void getAudioFromUrl(final String URL,
			final HttpObjectListener listener) {
		// Downloads on a new thread and reports the bytes to requestResponse there. It then queues
		// code 1 so responseHandler calls the object listener; responseHandler is used here
		// without a null check.
		new Thread(new Runnable() {
			@Override
			public void run() {
				byte[] audio = doGetAudio(URL);
				if (listener != null) {
					listener.requestResponse(URL, audio);
				}
				HttpModel model = new HttpModel(URL, audio, listener);
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = model;
				responseHandler.sendMessage(msg);
			}
		}).start();
	}

	public static byte[] InputStreamTOByte(InputStream in) throws IOException {

		// Copies the stream in 1024-byte chunks until end of stream. The stream is left open for
		// the caller, and an IOException propagates.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] data = new byte[1024];
		int count = -1;
		while ((count = in.read(data, 0, 1024)) != -1)
			outStream.write(data, 0, count);

		data = null;
		return outStream.toByteArray();
	}

	private static byte[] doGetAudio(String URL) {
		if (URL == null)
			return null;

		// Same online/offline bookkeeping as doGet(String). Any failure yields null, which
		// getAudioFromUrl passes on as the response.
		byte[] returnConnection = null;
		try {
			GalHttpRequest request = GalHttpRequest.requestWithURL(
					mHttpContext, URL);
			InputStream stream = request.startSynchronous();
			returnConnection = InputStreamTOByte(stream);
			CityList.getInstance().setIsOnLine(true);
		} catch (Exception e) {
			e.printStackTrace();
			CityList.getInstance().setIsOnLine(false);
			TodayActivity.isLoadCityCataList = false;
			NearbyActivity.isLoadItemListNearbyData = false;
			CrosseActivity.isLoadItemListNearbyData = false;
		}
		return returnConnection;
	}

	public static String getString(byte[] stream) {
		// Decodes the bytes as UTF-8, and maps null to the literal NO that callers compare
		// against. A reply whose body is exactly NO cannot be told apart from a failure.
		return stream != null ? EncodingUtils.getString(stream, "UTF-8")
				: "NO";
	}

	/**
	 * 读取InputStream流数据，以byte[]方式返回
	 * 
	 * @param inStream
	 * @return
	 */
	public static byte[] readStream(InputStream inStream) {

		// Closes both streams once the copy finishes. On an IOException it returns the bytes read
		// so far, and the close calls are not reached.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();

		byte[] buffer = new byte[1024];

		int len = -1;

		try {
			while ((len = inStream.read(buffer)) != -1) {
				outStream.write(buffer, 0, len);
			}
			outStream.close();
			inStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return outStream.toByteArray();
	}

	// 获得城市列表。
	public static void getCityList(HttpListener listener) {
		// Asynchronous and uncached; sends location, screen size, device id and model as
		// parameters. nowLocation must be non-null.
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("m", "Android");
		map.put("a", "cityList");
		map.put("u_lng", "" + InitLocation.nowLocation.getLongitude());
		map.put("u_lat", "" + InitLocation.nowLocation.getLatitude());
		map.put("width", C_SYSTEM_SETTING.SCREENWIDTH);
		map.put("height", C_SYSTEM_SETTING.SCREENHEIGHT);
		map.put("only_id", C_SYSTEM_SETTING.IMEI);// 机器唯一值；
		map.put("device", C_SYSTEM_SETTING.MODEL);// 手机型号。
		HttpConnect.doGet(map, false, listener);
	}

	public static void getCityList() {
		StringBuilder s = new StringBuilder();
		s.append(baseUrl);
		s.append("m=Android&");
		s.append("a=cityList");
		// Synchronous and cached, so when offline the cached list is parsed. The string, possibly
		// NO, is passed as-is to VKItemUtils.parsalJsonToCity.
		String returnString = doGet(s.toString(), true);
		VKItemUtils.parsalJsonToCity(returnString);

	}

	// 获取城市分类列表
	public static void getCityCataList(String cityId) {
		StringBuilder s = new StringBuilder();
		s.append(baseUrl);
		s.append("m=Android&");
		s.append("a=cateInfo2&");
		s.append("cityid=");
		s.append(cityId);
		// Entry i of the reply is written to position i of the CityCataList singleton, and a
		// missing key leaves that slot's name or count as it was. NO or a reply that is not an
		// array changes nothing.
		String returnString = doGet(s.toString(), true);
		JSONArray jsonArray;
		JSONObject mJsonObject;
		try {
			if (returnString != "NO") {
				jsonArray = new JSONArray(returnString);
				if (jsonArray.length() != 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						mJsonObject = (JSONObject) jsonArray.opt(i);
	
						if (mJsonObject.has("categoryname")) {
							CityCataList.getInstance().setCateName(i,
									mJsonObject.getString("categoryname"));
						}
						if (mJsonObject.has("num")) {
							CityCataList.getInstance().setCateNum(i,
									mJsonObject.getString("num"));
						}
	
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


	}

	// 获得商品列表
	public static ArrayList<ProductList> getProductList(String cityId,
			String categoryId, String pageId) {
		StringBuilder s = new StringBuilder();
		s.append(baseUrl);
		s.append("m=Android&");
		s.append("a=index&");
		s.append("cityid=");
		s.append(cityId);
		s.append("&");
		s.append("categoryid=");
		s.append(categoryId);
		s.append("&");
		s.append("pageid=");
		s.append(pageId);
		// Cached per full URL, so each city, category and page combination has its own offline
		// copy. Returns an empty list, never null, on NO, a bad reply or an empty array.
		String returnString = doGet(s.toString(), true);
		ArrayList<ProductList> mArrayList = new ArrayList<ProductList>();
		JSONArray jsonArray;
		JSONObject mJsonObject;
		try {
			if (returnString != "NO") {
				jsonArray = new JSONArray(returnString);
				if (jsonArray.length() != 0) {
					for (int i = 0; i < jsonArray.length(); i++) {
						ProductList productList = new ProductList();
						mJsonObject = (JSONObject) jsonArray.opt(i);
						setProductInfo(productList, mJsonObject);
						mArrayList.add(i, productList);
					}

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mArrayList;
	}

	// 获得商品
	public static ProductList getProduct(String productId) {
		StringBuilder s = new StringBuilder();
		s.append(baseUrl);
		s.append("m=Android&");
		s.append("a=productInfo&");
		s.append("pid=");
		s.append(productId);
		// The reply is an array, and only its first element is used. On any failure a blank
		// ProductList is returned rather than null.
		String returnString = doGet(s.toString(), true);
		ProductList productList = new ProductList();
		JSONObject jsonObject;
		if (returnString != "NO") {
			try {
				jsonObject = new JSONArray(returnString).getJSONObject(0);
				setProductInfo(productList, jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return productList;
	}

	// 获得附近商品
	public static ArrayList<ProductList> getNearByProduct(String cityId,
			String lng, String lat, String pageid) {
		StringBuilder s = new StringBuilder();
		s.append(baseUrl);
		s.append("m=Android&");
		s.append("a=nearproductdistance&");
		s.append("cityid=");// 城市ID
		s.append(cityId);
		s.append("&");
		s.append("lng=");// 经度
		s.append(lng);
		s.append("&");
		s.append("lat=");// 纬度
		s.append(lat);
		s.append("&");
		s.append("pageid=");
		s.append(pageid);

		// Coordinates and ids are appended as the caller formatted them. Cached like
		// getProductList, so offline it returns the list from the last successful fetch of the
		// same URL, distances included.
		String returnString = doGet(s.toString(), true);
		JSONArray jsonArray;
		JSONObject jsonObject;
		ArrayList<ProductList> mProductLists = new ArrayList<ProductList>();
		try {
			if (returnString != "NO") {
				jsonArray = new JSONArray(returnString);
				for (int i = 0; i < jsonArray.length(); i++) {
					jsonObject = (JSONObject) jsonArray.opt(i);
					ProductList productList = new ProductList();
					setProductInfo(productList, jsonObject);
					mProductLists.add(i, productList);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return mProductLists;
	}

	public static boolean checkNetworkInfo(Context context) {
		// Counts as connected only if mobile or Wi-Fi reports CONNECTED; other states, such as
		// CONNECTING, count as not connected. The result becomes the CityList online flag that
		// doGet(String, boolean) consults.
		boolean hasConnectedNetwork = false;
		try {
			ConnectivityManager conMan = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// 没有该网卡的设备（如只有Wi-Fi的平板）取不到其信息，按未连接算
			NetworkInfo mobileInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State mobile = mobileInfo == null ? NetworkInfo.State.DISCONNECTED : mobileInfo.getState();
			NetworkInfo.State wifi = wifiInfo == null ? NetworkInfo.State.DISCONNECTED : wifiInfo.getState();

			if (mobile == NetworkInfo.State.CONNECTED || wifi == NetworkInfo.State.CONNECTED) {
				hasConnectedNetwork = true;
				if (mobile == NetworkInfo.State.CONNECTED
						&& wifi == NetworkInfo.State.DISCONNECTED) {
					// Runs only on mobile with Wi-Fi down. An APN type ending in wap is switched
					// to the same name with every wap replaced by net (xwap becomes xnet), and the
					// calling thread then sleeps 5000 ms. The APN stored afterwards is the name
					// read before the switch.
					String apnName = ApnUtils.getApnType(context);
					if (apnName != null && apnName.endsWith("wap")) {
						ApnUtils.setSelectedApnKey(context, apnName.replace(
								"wap", "net"));
						try {
							Thread.sleep(5000l);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					CityList.getInstance().setApnStore(apnName);
				}
			}
			CityList.getInstance().setIsOnLine(hasConnectedNetwork);
			return hasConnectedNetwork;
		} catch (Exception e) {
			e.printStackTrace();
			// On an exception the online flag is not updated, and the value reached so far is
			// returned.
			return hasConnectedNetwork;
		}

	}

	public static boolean checkNet(Context mContext) {
		// Looks only at the active network and, unlike checkNetworkInfo, does not update the
		// online flag.
		ConnectivityManager connectivity = (ConnectivityManager) mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				if (info.getState() == NetworkInfo.State.CONNECTED) {
					// 当前网络是连接的
					return true;

				}
			}
		}
		return false;
	}

	/**
	 * Null or empty keys are ignored. The bitmap is recycled and its entry removed only when it is
	 * still alive and not yet recycled; a cleared reference stays in the map until loadBitmap
	 * removes it. Views still showing this bitmap must not draw it after the recycle.
	 */
	public static void cleanCacheUrl(String string) {
		if (string == null || string.length() == 0) {
			return;
		}

		// 清理缓存
		if (imageCache.containsKey(string)) {
			try {
				SoftReference<Bitmap> reference = imageCache.get(string);
				Bitmap bitmap = reference.get();
				if (reference != null && bitmap != null && !bitmap.isRecycled()) {
					reference.get().recycle();
					imageCache.remove(string);
					VKLog.all("clean cache", "url:" + string);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
