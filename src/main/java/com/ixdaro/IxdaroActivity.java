/*
 * Hosts a full-screen WebView that loads a fixed home page and exposes a JavaScript bridge,
 * AndroidUtil, through which the page asks for native features: a date picker, a cropped
 * screenshot, sharing to Weibo, WeChat and QQ, location, camera, photo album, sound recorder and
 * video capture. Most bridge calls start another activity, dialog or SDK request, and the result
 * comes back later, either in onActivityResult keyed by request code or in an SDK callback. That
 * result is handed to the page by loading a javascript: URL that calls a page function such as
 * setPhotoPath or panToArea. photoPath and dir are shared between camera() and the request-code-2
 * branch of onActivityResult. On start, when a network is connected, a worker thread asks a
 * Hessian service for the version, and a Handler on the main thread compares it with
 * currentVersion to decide whether to prompt an update.
 */
package com.ixdaro;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.DatePicker;
import android.widget.Toast;

import com.caucho.hessian.client.HessianProxyFactory;
import com.ixdaro.plus.GPSPlus;
import com.ixdaro.plus.VideoPlus;
import com.ixdaro.service.CheckVersionWebService;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONObject;

public class IxdaroActivity extends Activity implements GPSPlus.GPSInterface,
		IWXAPIEventHandler, IWeiboHandler.Response {
	/**
	 * The only view the page runs in; every native result is pushed back into it through loadUrl
	 * with a javascript: URL.
	 */
	private WebView webview;
	/**
	 * Created in onCreate before the version thread starts, so versionHandler can rely on it being
	 * set.
	 */
	private UpdateApp updateApp;
	/**
	 * Set by camera() just before the capture activity starts, and read back in onActivityResult
	 * for request code 2; null until the first camera call.
	 */
	private String photoPath = null;
	/**
	 * The CX_IMAGE folder under external storage, created in onCreate; camera() writes its capture
	 * files here.
	 */
	private File dir;
	private Uri mImageCaptureUri;
	/**
	 * The same instance is registered as AndroidUtil and is called again from onActivityResult
	 * (request code 1) to retry GPS.
	 */
	private AndroidPlus plus = new AndroidPlus();
	/**
	 * Last network-provider fix as latitude/longitude JSON, or null when the system has no last
	 * known location.
	 */
	private JSONObject locationJson = null;
	/**
	 * Created in onCreate; used by qqfx to share and by onActivityResult to route QQ results to a
	 * BaseUiListener.
	 */
	private Tencent mTencent;
	private IWXAPI api;
	private IWeiboShareAPI mWeiboShareAPI = null;
	/**
	 * Compared by plain string equality with the server's reply in versionHandler.
	 */
	private static String currentVersion = "1.0";
	/**
	 * Both the first page loaded and the reference origin that isHomeOrigin compares navigations
	 * against.
	 */
	private static final String HOME_URL = "https://203.0.113.10:8100/mobile/index.html";
	/**
	 * Receives location results from GPSPlus and wifiLocation: what 1 carries lat and lng doubles
	 * in the Bundle and pans the page map, and any other what value shows a no-location toast.
	 */
	public Handler updateLocation = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			Bundle data = msg.getData();
			if (msg.what == 1) {
				// The doubles are concatenated straight into the script, e.g. lat 1.5 and lng 2.25
				// give javascript:panToArea(1.5, 2.25, true).
				webview.loadUrl("javascript:panToArea(" + data.getDouble("lat")
						+ ", " + data.getDouble("lng") + ", true)");
			} else {
				Toast toast = Toast.makeText(IxdaroActivity.this, "无法获取定位信息！",
						Toast.LENGTH_LONG);
				toast.show();
			}
		}
	};
	// 版本号与服务器不一致时提示更新
	private Handler versionHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String val = msg.getData().getString("value");
			// checkVersion never returns null, so equals is safe to call here; any difference from
			// currentVersion, not only a higher number, leads to checkUpdateInfo.
			if (!val.equals(currentVersion)) {
				updateApp.checkUpdateInfo();
			}
			Log.i("mylog", "请求结果为-->" + val);
		}
	};
	// 查询服务器版本号并交给handler处理
	private Runnable versionCheck = new Runnable() {
		@Override
		public void run() {
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("value", checkVersion());
			msg.setData(data);
			versionHandler.sendMessage(msg);
		}
	};

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, which is why this comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_ixdaro);
		webview = findViewById(R.id.webview);
		WebSettings webSettings = webview.getSettings();
		// JavaScript is needed both for the page itself and for the AndroidUtil bridge and the
		// javascript: callbacks.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSaveFormData(true);
		webSettings.setGeolocationEnabled(true);
		// Geolocation permissions are stored at the path given by a string resource.
		webSettings
				.setGeolocationDatabasePath(getString(R.string._sdcard_jjwyappdata));
		webSettings.setDomStorageEnabled(true);
		webview.requestFocus();
		webview.requestFocusFromTouch();
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webview.loadUrl(HOME_URL);
		// Navigations to the home origin stay in the WebView; anything else goes to the system
		// with ACTION_VIEW, and if no app can open it the error is only logged. Returning true in
		// both branches means the WebView never handles the navigation by itself.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isHomeOrigin(url)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri
								.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler,
					SslError error) {
				// Cancelling aborts any load whose certificate fails validation, so the WebView
				// never proceeds past an SSL error.
				handler.cancel();
			}
		});
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Shows the app-name toast on every progress callback below 100, so one page load
				// can produce several toasts.
				if (newProgress != 100) {
					Toast.makeText(getApplicationContext(), "无忧家居",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		// Page scripts reach plus as window.AndroidUtil; only its @JavascriptInterface methods are
		// callable, and those calls arrive on a WebView background thread rather than the UI
		// thread.
		webview.addJavascriptInterface(plus, "AndroidUtil");
		// 指定存储目录
		File defaultDir = Environment.getExternalStorageDirectory();
		// mkdir creates only the last folder, which works because the external storage root
		// already exists.
		String path = defaultDir.getAbsolutePath() + File.separator + "CX_IMAGE"
				+ File.separator;
		dir = new File(path);
		if (!dir.exists()) {
			dir.mkdir();
		}
		// 创建分享互动
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				getApplicationContext());
		// The WeChat API must be registered before use; handleIntent on the launch intent delivers
		// a response to onReq/onResp when WeChat started this activity.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",
				true);
		api.registerApp("YOUR_WX_APP_ID");
		api.handleIntent(this.getIntent(), this);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this,
				"YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
		// The launch intent is checked for a Weibo response only when the activity is being
		// recreated; responses to a running instance arrive through onNewIntent.
		if (savedInstanceState != null) {
			mWeiboShareAPI.handleWeiboResponse(this.getIntent(), this);
		}
		updateApp = new UpdateApp(this);
		// When no network is connected, checkNetWorkStatus shows its own dialog and the version
		// check is skipped.
		if (checkNetWorkStatus()) {
			new Thread(versionCheck).start();
		}
	}

	/**
	 * True only when scheme, host and port all match HOME_URL; scheme and host are compared
	 * case-insensitively, and String.valueOf turns a missing part into the text null so nothing
	 * throws. For example, a URL on the home host with no explicit port has getPort() -1, which
	 * differs from the home port, so it is opened outside the app.
	 */
	private static boolean isHomeOrigin(String url) {
		if (url == null) {
			return false;
		}
		Uri target = Uri.parse(url);
		Uri home = Uri.parse(HOME_URL);
		return home.getScheme().equalsIgnoreCase(String.valueOf(target.getScheme()))
				&& home.getHost().equalsIgnoreCase(String.valueOf(target.getHost()))
				&& home.getPort() == target.getPort();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls return the newest intent, not the one that first
		// launched the activity.
		setIntent(intent);
		api.handleIntent(intent, this);
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	@Override
	public void onResponse(BaseResponse baseResp) {
		// Reports the result of a Weibo share; result codes other than these three produce no
		// message.
		switch (baseResp.errCode) {
		case WBConstants.ErrorCode.ERR_OK:
			Toast.makeText(this, "新浪微博分享成功", Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_CANCEL:
			Toast.makeText(this, "新浪微博分享取消", Toast.LENGTH_LONG).show();
			break;
		case WBConstants.ErrorCode.ERR_FAIL:
			Toast.makeText(this, "新浪微博分享出错", Toast.LENGTH_LONG).show();
			break;
		}
	}

	@Override
	public void onReq(BaseReq req) {
		switch (req.getType()) {
		default:
			break;
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Reports the result of a WeChat share; other error codes pass silently.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			Toast.makeText(this, "微信分享成功", Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast.makeText(this, "微信分享取消", Toast.LENGTH_LONG).show();
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast.makeText(this, "微信分享被拒绝", Toast.LENGTH_LONG).show();
			break;
		}
	}

	/**
	 * Bridge object exposed to the page; each method is invoked from page JavaScript and answers
	 * asynchronously through a page callback, an SDK callback or a toast.
	 */
	class AndroidPlus {
		/**
		 * Replaced by a new GPSPlus on every GPS() call.
		 */
		public GPSPlus gps = null;

		@Override
		@JavascriptInterface
		public String toString() {
			return "AndroidPlus";
		}

		/**
		 * 平台类型
		 */
		@JavascriptInterface
		public boolean isPhone() {
			return true;
		}

		/**
		 * 日期控件
		 */
		@JavascriptInterface
		public void getDate(String date) {
			int year;
			int month;
			int day;
			// Null or blank input opens the picker on today. Otherwise the text must be
			// year-month-day split on dashes; fewer than three parts or a non-numeric part throws
			// before any dialog appears.
			if (date == null || "".equals(date.trim())) {
				Calendar c = Calendar.getInstance();
				year = c.get(Calendar.YEAR);
				month = c.get(Calendar.MONTH);
				day = c.get(Calendar.DAY_OF_MONTH);
			} else {
				year = Integer.parseInt(date.split("-")[0]);
				// DatePickerDialog takes a zero-based month, so a month field of 3 becomes 2.
				month = Integer.parseInt(date.split("-")[1]) - 1;
				day = Integer.parseInt(date.split("-")[2]);
			}
			// The dialog must be built on the UI thread, while bridge calls arrive on a background
			// thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					new DatePickerDialog(IxdaroActivity.this,
							new DatePickerDialog.OnDateSetListener() {
								@Override
								public void onDateSet(DatePicker view, int year,
										int monthOfYear, int dayOfMonth) {
									// The month is made one-based again and no zero padding is
									// added: month index 2 and day 5 become -3-5 in the text
									// passed to setDate.
									webview.loadUrl("javascript:setDate('" + year + "-"
											+ (monthOfYear + 1) + "-" + dayOfMonth
											+ "')");
								}
							}, year, month, day).show();
				}
			});
		}

		// 截屏控件
		@JavascriptInterface
		public void screenShot(final String xy) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						int minX = 0;
						int minY = 0;
						int maxX = 0;
						int maxY = 0;
						// xy is a list of x,y points separated by semicolons, and the loop reduces
						// it to a bounding box. For 10,20;50,60: min starts at 10,20; the first
						// point raises maxX to 10 and maxY to 20; the second raises them to 50 and
						// 60, giving a 40 by 40 crop at 10,20.
						String[] xyArray = xy.split(";");
						minX = Integer.parseInt(xyArray[0].split(",")[0]);
						minY = Integer.parseInt(xyArray[0].split(",")[1]);
						for (int i = 0; i < xyArray.length; i++) {
							String[] tXy = xyArray[i].split(",");
							if (minX > Integer.parseInt(tXy[0]))
								minX = Integer.parseInt(tXy[0]);
							else if (maxX < Integer.parseInt(tXy[0]))
								maxX = Integer.parseInt(tXy[0]);
							if (minY > Integer.parseInt(tXy[1]))
								minY = Integer.parseInt(tXy[1]);
							else if (maxY < Integer.parseInt(tXy[1]))
								maxY = Integer.parseInt(tXy[1]);
						}
						// 获取屏幕
						View v = IxdaroActivity.this.getWindow().getDecorView();
						// Drawing the decor view's cache captures the whole window, including the
						// WebView content.
						v.setDrawingCacheEnabled(true);
						Bitmap bm = v.getDrawingCache();
						String storagePath = String
								.valueOf(Environment.getExternalStorageDirectory());
						// The file goes to the root of external storage, named by the current time
						// with the NJJ_ prefix and a .jpg extension.
						String shotPath = storagePath
								+ "/NJJ_"
								+ DateFormat.format("yyyyMMdd_hhmmss",
										Calendar.getInstance(Locale.CHINA)) + ".jpg";
						File file = new File(shotPath);
						try {
							// Crops the window bitmap to the bounding box; createBitmap throws if
							// the box extends past the bitmap, which the inner catch turns into a
							// toast.
							Bitmap newImg = Bitmap.createBitmap(bm, minX, minY, maxX
									- minX, maxY - minY);
							FileOutputStream fos = new FileOutputStream(file);
							BufferedOutputStream bos = new BufferedOutputStream(fos);
							ByteArrayOutputStream bao = new ByteArrayOutputStream();
							// The same crop is compressed twice at quality 80: into memory for the
							// Base64 string sent to the page, and into the file on disk.
							newImg.compress(Bitmap.CompressFormat.JPEG, 80, bao);
							newImg.compress(Bitmap.CompressFormat.JPEG, 80, bos);
							bos.flush();
							bos.close();
							// Base64.DEFAULT inserts line breaks; they are removed so the string
							// fits inside a single-quoted JavaScript literal.
							String imageBase64 = Base64.encodeToString(
									bao.toByteArray(), Base64.DEFAULT).replaceAll("\n",
									"");
							webview.loadUrl("javascript:setPhotoBase64('" + imageBase64
									+ "')");
						} catch (Exception e) {
							e.printStackTrace();
							Toast toast = Toast.makeText(IxdaroActivity.this,
									"加载GPS控件出错：" + e.getMessage(), Toast.LENGTH_LONG);
							toast.show();
						}
					} catch (Exception e) {
						Toast toast = Toast.makeText(IxdaroActivity.this, "加载GPS控件出错："
								+ e.getMessage(), Toast.LENGTH_LONG);
						toast.show();
					}
				}
			});
		}

		/**
		 * Shares a web page to Weibo; the thumbnail is downloaded from img synchronously on the
		 * calling bridge thread, and any failure, including a bad image URL, ends in a toast. The
		 * result comes back through onResponse.
		 */
		@JavascriptInterface
		public void wbfx(String url, String img, String title, String content, int type) {
			try {
				WeiboMessage weiboMessage = new WeiboMessage();
				WebpageObject mediaObject = new WebpageObject();
				mediaObject.identify = Utility.generateGUID();
				mediaObject.title = title;
				mediaObject.description = content;
				InputStream in = new URL(img).openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in);
				in.close();
				mediaObject.setThumbImage(bitmap);
				mediaObject.actionUrl = url;
				mediaObject.defaultText = "无忧家居";
				weiboMessage.mediaObject = mediaObject;
				SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
				// The current time in milliseconds serves as the transaction id for the request.
				request.transaction = String.valueOf(System.currentTimeMillis());
				request.message = weiboMessage;
				mWeiboShareAPI.sendRequest(IxdaroActivity.this, request);
			} catch (Exception e) {
				Toast toast = Toast.makeText(IxdaroActivity.this, "新浪微博分享出错："
						+ e.getMessage(), Toast.LENGTH_LONG);
				toast.show();
			}
		}

		// 微信分享
		@JavascriptInterface
		public void wxfx(String url, String img, String title, String content, int type) {
			// Shares a web page to WeChat only when the client is installed. Empty or null title
			// and content fall back to the app name, the downloaded image is scaled to a 150 by
			// 150 thumbnail, and type is passed straight through as the SDK scene; the result
			// arrives in onResp.
			try {
				if (!api.isWXAppInstalled()) {
					Toast toast = Toast.makeText(IxdaroActivity.this,
							"您还未安装微信客户端", Toast.LENGTH_SHORT);
					toast.show();
				} else {
					title = (title == null || "".equals(title) ? "无忧家居" : title);
					content = (content == null || "".equals(content) ? "无忧家居" : content);
					WXWebpageObject webpage = new WXWebpageObject();
					webpage.webpageUrl = url;
					WXMediaMessage msg = new WXMediaMessage(webpage);
					InputStream in = new URL(img).openStream();
					Bitmap bmp = BitmapFactory.decodeStream(in);
					in.close();
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 150, 150,
							true);
					msg.setThumbImage(thumbBmp);
					msg.title = title;
					msg.description = content;
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.scene = type;
					req.message = msg;
					api.sendReq(req);
				}
			} catch (Exception e) {
				Toast toast = Toast.makeText(IxdaroActivity.this, "微信分享出错："
						+ e.getMessage(), Toast.LENGTH_LONG);
				toast.show();
			}
		}

		// QQ分享
		@JavascriptInterface
		public void qqfx(String url, String img, String title, String content, int type) {
			// type 0 shares to QQ with a single imageUrl string, and type 1 shares to Qzone with
			// imageUrl as a one-element list; any other type sends nothing. Both use req_type 1
			// and report through BaseUiListener.
			try {
				Bundle params = new Bundle();
				if (type == 0) {
					params.putInt("req_type", 1);
					params.putString("title", title);
					params.putString("summary", content);
					params.putString("targetUrl", url);
					params.putString("imageUrl", img);
					params.putString("appName", "无忧家居");
					mTencent.shareToQQ(IxdaroActivity.this, params,
							new BaseUiListener());
				} else if (type == 1) {
					params.putInt("req_type", 1);
					params.putString("title", title);
					params.putString("summary", content);
					params.putString("targetUrl", url);
					params.putString("appName", "无忧家居");
					ArrayList<String> imgs = new ArrayList<String>();
					imgs.add(img);
					params.putStringArrayList("imageUrl", imgs);
					mTencent.shareToQzone(IxdaroActivity.this, params,
							new BaseUiListener());
				}
			} catch (Exception e) {
				Toast toast = Toast.makeText(IxdaroActivity.this, "QQ分享出错："
						+ e.getMessage(), Toast.LENGTH_LONG);
				toast.show();
			}
		}

		/**
		 * GPS控件
		 */
		@JavascriptInterface
		public void GPS() {
			// Builds a fresh GPSPlus with this activity as its GPSInterface and updateLocation as
			// its result handler, then asks for a fix only when checkGPSIsOpen returns true.
			try {
				gps = new GPSPlus(IxdaroActivity.this, IxdaroActivity.this,
						updateLocation);
				if (gps.checkGPSIsOpen()) {
					gps.requestGpsLocation();
				}
			} catch (Exception e) {
				Toast toast = Toast.makeText(IxdaroActivity.this, "加载GPS控件出错："
						+ e.getMessage(), Toast.LENGTH_LONG);
				toast.show();
			}
		}

		/**
		 * Uses the last known network-provider location without requesting a new one. When the
		 * system has none, locationJson becomes null and nothing is sent, not even a toast;
		 * otherwise a what-1 message carries lat and lng to updateLocation.
		 */
		@JavascriptInterface
		public void wifiLocation() {
			try {
				Location location = ((LocationManager) getSystemService(Context.LOCATION_SERVICE))
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				locationJson = location == null ? null : new JSONObject().put(
						"latitude", location.getLatitude()).put("longitude",
						location.getLongitude());
				if (locationJson != null) {
					Message msg = new Message();
					Bundle data = new Bundle();
					msg.what = 1;
					data.putDouble("lat", locationJson.getDouble("latitude"));
					data.putDouble("lng", locationJson.getDouble("longitude"));
					msg.setData(data);
					updateLocation.sendMessage(msg);
				}
			} catch (Exception e) {
				Toast toast = Toast.makeText(IxdaroActivity.this, "加载GPS控件出错："
						+ e.getMessage(), Toast.LENGTH_LONG);
				toast.show();
			}
		}

		/**
		 * 拍照控件
		 */
		@JavascriptInterface
		public void camera() {
			// The capture file is named from the telephony device id plus the current milliseconds
			// inside dir, and its path is saved so that request code 2 in onActivityResult can
			// read the photo back.
			try {
				Intent cameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
				File file = new File(dir, tm.getDeviceId() + "_"
						+ System.currentTimeMillis() + ".jpg");
				photoPath = file.getAbsolutePath();
				mImageCaptureUri = Uri.fromFile(file);
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
						mImageCaptureUri);
				try {
					cameraIntent.putExtra("return-data", true);
					startActivityForResult(cameraIntent, 2);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				Toast toast = Toast.makeText(IxdaroActivity.this, "加载相机控件出错："
						+ e.getMessage(), Toast.LENGTH_LONG);
				toast.show();
			}
		}

		/**
		 * Opens any image picker; the chosen URI returns under request code 200.
		 */
		@JavascriptInterface
		public void album() {
			try {
				Intent i = new Intent();
				i.setAction(Intent.ACTION_GET_CONTENT);
				i.setType("image/*");
				try {
					startActivityForResult(i, 200);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				Toast toast = Toast.makeText(IxdaroActivity.this, "加载相册出错："
						+ e.getMessage(), Toast.LENGTH_LONG);
				toast.show();
			}
		}

		/**
		 * 录音控件
		 */
		@JavascriptInterface
		public void recoder() {
			// Starts the system sound recorder; the recording URI returns under request code 4.
			try {
				startActivityForResult(new Intent(
						MediaStore.Audio.Media.RECORD_SOUND_ACTION), 4);
			} catch (Exception e) {
				Toast toast = Toast.makeText(IxdaroActivity.this, "加载录音控件出错："
						+ e.getMessage(), Toast.LENGTH_LONG);
				toast.show();
			}
		}

		/**
		 * 摄像控件
		 */
		@JavascriptInterface
		public void video() {
			// Starts VideoPlus; its video_path extra returns under request code 3.
			try {
				Intent i = new Intent(IxdaroActivity.this, VideoPlus.class);
				startActivityForResult(i, 3);
			} catch (Exception e) {
				Toast toast = Toast.makeText(IxdaroActivity.this, "加载摄像控件出错："
						+ e.getMessage(), Toast.LENGTH_LONG);
				toast.show();
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 横竖屏切换时的调用方法
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else {
			int o = getResources().getConfiguration().orientation;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Receives QQ and Qzone share results; only errors are shown, as a toast with code, message
	 * and detail.
	 */
	private class BaseUiListener implements IUiListener {

		@Override
		public void onComplete(Object response) {

		}

		@Override
		public void onError(UiError e) {
			Toast toast = Toast.makeText(getApplicationContext(), "code:"
					+ e.errorCode + ", msg:" + e.errorMessage + ", detail:"
					+ e.errorDetail, Toast.LENGTH_SHORT);
			toast.show();
		}

		@Override
		public void onCancel() {

		}

	}

	// 设置回调函数
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is passed to the Tencent SDK first, so QQ share results reach a
		// BaseUiListener whatever the request code.
		super.onActivityResult(requestCode, resultCode, data);
		Tencent.onActivityResultData(requestCode, resultCode, data,
				new BaseUiListener());
		// Only successful results are handled; for cancelled or failed ones the page receives no
		// callback.
		if (resultCode == RESULT_OK) {
			// Code 1 is the return from the location settings opened by GPSSettingCallback, so GPS
			// is tried again.
			if (requestCode == 1) {
				plus.GPS();
			} else if (requestCode == 2) {
				if (photoPath != null) {
					File file = new File(photoPath);
					if (file.exists()) {
						Bitmap bmp = BitmapFactory.decodeFile(photoPath);
						int width = 400;
						// Scales to a width of 400 and keeps the aspect ratio with integer
						// division, e.g. a 3000 by 4000 photo becomes 400 by 533.
						int height = bmp.getHeight() * width / bmp.getWidth();
						Bitmap newImg = Bitmap.createScaledBitmap(bmp, width,
								height, true);
						ByteArrayOutputStream bao = new ByteArrayOutputStream();
						newImg.compress(Bitmap.CompressFormat.JPEG, 100, bao);
						// 转为base64字符
						String imageBase64 = Base64.encodeToString(
								bao.toByteArray(), Base64.DEFAULT).replaceAll(
								"\n", "");
						webview.loadUrl("javascript:setPhotoPath('" + imageBase64
								+ "')");
					}
				}
			} else if (requestCode == 200) {
				// Same resize and Base64 steps as the camera branch, but the bitmap is read from
				// the picked content URI through the ContentResolver.
				ContentResolver resolver = getContentResolver();
				// 照片的原始资源地址
				Uri originalUri = data.getData();
				try {
					// 使用ContentProvider通过URI获取原始图片
					Bitmap bmp = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
					int width = 400;
					int height = bmp.getHeight() * width / bmp.getWidth();
					Bitmap newImg = Bitmap.createScaledBitmap(bmp, width,
							height, true);
					ByteArrayOutputStream bao = new ByteArrayOutputStream();
					newImg.compress(Bitmap.CompressFormat.JPEG, 100, bao);
					// 转为base64字符
					String imageBase64 = Base64.encodeToString(
							bao.toByteArray(), Base64.DEFAULT).replaceAll("\n",
							"");
					webview.loadUrl("javascript:setPhotoPath('" + imageBase64
							+ "')");
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					Toast.makeText(IxdaroActivity.this, "加载相册出错："
							+ e.getMessage(), Toast.LENGTH_LONG).show();
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(IxdaroActivity.this, "加载相册出错："
							+ e.getMessage(), Toast.LENGTH_LONG).show();
				}
			} else if (requestCode == 3) {
				// The path from VideoPlus is inserted between single quotes in the script.
				String videoPath = data.getExtras().getString("video_path");
				webview.loadUrl("javascript:setVideoPath('" + videoPath + "')");
			} else if (requestCode == 4) {
				// The recording URI is passed as its string form.
				webview.loadUrl("javascript:setRecoderPath('" + data.getData() + "')");
			}
		}
	}

	/**
	 * 捕获返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; with no history left the activity finishes right
		// after the toast. Either way the key is consumed.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				Toast hint = Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT);
				hint.show();
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Calls the Hessian version service on the worker thread. The URL can be overridden with the
	 * system property ixdaro.version.url, any failure leaves the empty string as the result, and
	 * the error dialog is posted to the UI thread because this method does not run there.
	 */
	private String checkVersion() {
		String version = "";
		String weburl = System.getProperty("ixdaro.version.url",
				"http://m.homeapp.example/remoting/hessian/checkVersionWebService.htm");
		HessianProxyFactory factory = new HessianProxyFactory();
		try {
			CheckVersionWebService checkVerService = (CheckVersionWebService) factory
					.create(CheckVersionWebService.class, weburl);
			factory.setDebug(true);
			// 20 * 1000 ms sets a 20 second read timeout.
			factory.setReadTimeout(20 * 1000);
			version = checkVerService.checkVersion();
		} catch (Exception e) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showDialog("网络连接失败", "请先打开手机网络或链接wifi");
				}
			});
		}
		return version;
	}

	/**
	 * Informational dialog with one confirm button; the null listener only dismisses it.
	 */
	private void showDialog(String title, String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(IxdaroActivity.this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setPositiveButton("确认", null);
		builder.create().show();
	}

	/**
	 * True when an active network is connected. Otherwise it shows a dialog and returns false at
	 * once without waiting for the user.
	 */
	public boolean checkNetWorkStatus() {
		ConnectivityManager cm = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netinfo = cm.getActiveNetworkInfo();
		if (netinfo != null && netinfo.isConnected()) {
			return true;
		} else {
			new AlertDialog.Builder(this)
					.setMessage("搜检到没有可用的网络,请先打开手机网络连接或链接wifi")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ComponentName cn = new ComponentName(
									"com.android.settings",
									"com.android.settings.Settings");
							Intent setNetWork = new Intent();
							setNetWork.setComponent(cn);
							setNetWork.setAction(Intent.ACTION_VIEW);
							startActivity(setNetWork);
							// After opening the system settings the activity finishes, so the app
							// must be started again once a network is available.
							finish();
						}
					}).show();
		}
		return false;
	}

	/**
	 * GPSInterface callback: opens the location source settings under request code 1, so returning
	 * with RESULT_OK reruns plus.GPS() in onActivityResult.
	 */
	@Override
	public void GPSSettingCallback() {
		Intent setGPSIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivityForResult(setGPSIntent, 1);
	}
}
