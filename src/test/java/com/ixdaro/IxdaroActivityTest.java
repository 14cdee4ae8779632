/*
 * Robolectric tests that drive IxdaroActivity the way a user and its page would. Before each test,
 * open builds the activity against a VersionServer made with 1.0, gets the bridge object the
 * activity registered as AndroidUtil, and waits for the version check to finish. Tests then call
 * bridge methods or WebView clients and answer started activities with receiveResult. They read
 * the outcome from the last loaded javascript: URL, the latest dialog or toast, or the next
 * started Intent. Helper methods run the main looper where results arrive as posted work, and
 * build JPEG data for the photo and share paths.
 */
package com.ixdaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.ixdaro.plus.VideoPlus;
import com.ixdaro.service.VersionServer;
import com.sina.weibo.sdk.constant.WBConstants;
import com.tencent.mm.sdk.modelbase.BaseResp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(IxdaroTestRunner.class)
public class IxdaroActivityTest {
	/**
	 * loaded() keeps returning this URL while nothing newer has been loaded, so tests compare
	 * against it to show that a call loaded no javascript: URL.
	 */
	static final String HOME_URL = "https://203.0.113.10:8100/mobile/index.html";
	/**
	 * Shared by every test in the class: it is started once with 1.0, so the activity finds no
	 * newer version, and open sets its url as the ixdaro.version.url property.
	 */
	static VersionServer currentServer;
	ActivityController<IxdaroActivity> controller;
	IxdaroActivity activity;
	WebView webview;
	/**
	 * The bridge object. Tests call it on the test thread, or through fromBridge to call it from
	 * another thread.
	 */
	IxdaroActivity.AndroidPlus page;

	@BeforeClass
	public static void startVersionServer() throws Exception {
		currentServer = new VersionServer("1.0");
	}

	@AfterClass
	public static void stopVersionServer() {
		currentServer.stop();
	}

	/** The phone's media scanner, which Intent asks for the uri of a file: output. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Answers any call with a file: Uri for the path argument under EXTRA_STREAM. The method
		 * name and extras are ignored.
		 */
		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		/**
		 * Creation succeeds and the other methods return nothing, so the provider serves only
		 * call.
		 */
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void open() throws Exception {
		// Registered before the activity is built, so calls to MediaStore.AUTHORITY made during
		// setup reach MediaScanner.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		// Points the activity's version check at currentServer. It is set before building, as the
		// tests that switch servers also do.
		System.setProperty("ixdaro.version.url", currentServer.url());
		// setup takes the activity through create, start and resume and makes it visible.
		controller = Robolectric.buildActivity(IxdaroActivity.class).setup();
		activity = controller.get();
		webview = activity.findViewById(R.id.webview);
		// The cast fails if the object registered under AndroidUtil has another type.
		page = (IxdaroActivity.AndroidPlus) shadowOf(webview).getJavascriptInterface(
				"AndroidUtil");
		// Waits up to 10 seconds for the check to be handled, then clears the log so that a later
		// awaitVersionCheck in a test sees only a new check.
		assertTrue(Start.awaitVersionCheck(10000));
		ShadowLog.reset();
	}

	/**
	 * Runs queued main-looper work first, because results such as the GPS handler's messages reach
	 * the WebView as posted work. It then returns the last loaded URL.
	 */
	String loaded() {
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(webview).getLastLoadedUrl();
	}

	/**
	 * Each call takes the next Intent off the queue of started activities, so two calls see two
	 * starts in order.
	 */
	Intent started() {
		return shadowOf(activity).getNextStartedActivity();
	}

	IntentForResult startedForResult() {
		return shadowOf(activity).getNextStartedActivityForResult();
	}

	/** Calls the bridge as the page does, from a thread of the WebView's own. */
	static void fromBridge(Runnable call) throws InterruptedException {
		// join makes the call finish before the test goes on. Anything the call posted to the main
		// looper still needs idling.
		Thread bridge = new Thread(call);
		bridge.start();
		bridge.join();
	}

	/**
	 * Presses the positive button, then runs whatever the press posted, such as a started activity
	 * or a loaded URL.
	 */
	static void click(AlertDialog dialog) {
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * A blank bitmap of the given size, compressed to JPEG at quality 90.
	 */
	static byte[] jpeg(int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(
				Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** The image in a javascript:set...('base64') call. */
	static Bitmap imageIn(String url) {
		// Takes the text between the first and last single quote:
		// javascript:setPhotoBase64('abc=') gives abc=. It decodes that text from Base64 into a
		// bitmap.
		byte[] bytes = Base64.decode(url.substring(url.indexOf('\'') + 1,
				url.lastIndexOf('\'')), Base64.DEFAULT);
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	@Test
	public void opensHomePageWithBridge() {
		assertEquals(HOME_URL, loaded());
		assertTrue(page.isPhone());
		// The activity creates the CX_IMAGE folder at start, and the camera test expects photos
		// there.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "CX_IMAGE").isDirectory());
	}

	@Test
	public void updatePromptWhenServerHasAnotherVersion() throws Exception {
		VersionServer server = new VersionServer("1.1");
		System.setProperty("ixdaro.version.url", server.url());
		// A new activity picks up the 1.1 server URL. The activity built in open was built against
		// 1.0.
		activity = Robolectric.buildActivity(IxdaroActivity.class).setup().get();
		assertTrue(Start.awaitVersionCheck(10000));
		// The server is stopped right after the check, so the activity built later in this test
		// finds no server.
		server.stop();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("有最新的软件包，请下载更新", shadowOf(prompt).getMessage());
		click(prompt);
		assertEquals(Uri.parse("market://details?id=com.ixdaro"), started().getData());
		ShadowLog.reset(); // the server is gone now: the check tells of it
		Robolectric.buildActivity(IxdaroActivity.class).setup();
		assertTrue(Start.awaitVersionCheck(10000));
		// Index 1: the update prompt from this test was the first dialog shown, and the failed
		// check's dialog follows it.
		assertEquals("网络连接失败", shadowOf(ShadowDialog.getShownDialogs().get(1)).getTitle());
	}

	@Test
	public void noPromptAtCurrentVersion() {
		// The activity built in open checked against 1.0, so it showed no alert dialog.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void noNetworkAsksForSettingsAndSkipsVersionCheck() throws Exception {
		// With no active network info, the activity behaves as if offline.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		activity = Robolectric.buildActivity(IxdaroActivity.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("搜检到没有可用的网络,请先打开手机网络连接或链接wifi", shadowOf(dialog).getMessage());
		click(dialog);
		// The positive button opens the system Settings activity, and the activity finishes.
		assertEquals("com.android.settings.Settings", started().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		// The check is skipped, so nothing is logged under mylog, and awaitVersionCheck runs out
		// its one second and returns false.
		assertFalse(Start.awaitVersionCheck(1000));
	}

	@Test
	public void linksOnHomeOriginStayOthersOpenOutside() {
		// Called as the WebView would call it for a link. The https page on port 8100 loads in the
		// WebView itself, while the http link on port 9000 goes to an ACTION_VIEW Intent.
		shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview,
				"https://203.0.113.10:8100/mobile/list.html");
		assertEquals("https://203.0.113.10:8100/mobile/list.html", loaded());
		shadowOf(webview).getWebViewClient().shouldOverrideUrlLoading(webview,
				"http://203.0.113.10:9000/mobile/list.html");
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://203.0.113.10:9000/mobile/list.html", view.getDataString());
	}

	@Test
	public void loadingHintWhilePageBelowFull() {
		// At 100 percent no toast appears. Below 100, a toast with the text 无忧家居 appears.
		shadowOf(webview).getWebChromeClient().onProgressChanged(webview, 100);
		assertNull(ShadowToast.getTextOfLatestToast());
		shadowOf(webview).getWebChromeClient().onProgressChanged(webview, 50);
		assertEquals("无忧家居", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void datePickerAtGivenDateSetsPageDate() throws Exception {
		// Months in the text count from 1 and in DatePicker from 0. So 2026-3-5 opens at month 2,
		// and picking month 11 sets 2026-12-24 on the page.
		fromBridge(() -> page.getDate("2026-3-5"));
		// When getDate runs off the main thread, the picker appears only after the main looper is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(2026, picker.getDatePicker().getYear());
		assertEquals(2, picker.getDatePicker().getMonth());
		assertEquals(5, picker.getDatePicker().getDayOfMonth());
		picker.updateDate(2026, 11, 24);
		click(picker);
		assertEquals("javascript:setDate('2026-12-24')", loaded());
	}

	@Test
	public void emptyDatePicksToday() {
		// An empty date opens today's date. Called on the test thread, the dialog is there without
		// idling.
		page.getDate("");
		DatePickerDialog picker = (DatePickerDialog) ShadowAlertDialog.getLatestDialog();
		Calendar today = Calendar.getInstance();
		assertEquals(today.get(Calendar.YEAR), picker.getDatePicker().getYear());
		assertEquals(today.get(Calendar.MONTH), picker.getDatePicker().getMonth());
		assertEquals(today.get(Calendar.DAY_OF_MONTH), picker.getDatePicker().getDayOfMonth());
	}

	@Test
	public void backGoesBackThenLeaves() {
		// With history, the back key goes back one page and the activity stays. Without history,
		// the key shows a toast and the activity finishes.
		shadowOf(webview).setCanGoBack(true);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		assertEquals(1, shadowOf(webview).getGoBackInvocations());
		assertFalse(activity.isFinishing());
		shadowOf(webview).setCanGoBack(false);
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void gpsOffPromptsSettingsThenLocates() {
		LocationManager locations = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off, GPS() shows the GPSPlus prompt. Confirming starts a settings activity for
		// a result with request code 1.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		page.GPS();
		click(ShadowAlertDialog.getLatestAlertDialog());
		IntentForResult settings = startedForResult();
		assertEquals(1, settings.requestCode);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Coming back from settings with GPS now on leads to a location request, which the
		// simulated fix answers.
		shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, null);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.5);
		// The fix travels as GPSPlus message 1 and is loaded as panToArea(lat, lng, true), here
		// 31.25 and 121.5.
		shadowOf(locations).simulateLocation(fix);
		assertEquals("javascript:panToArea(31.25, 121.5, true)", loaded());
	}

	@Test
	public void gpsTurnedOffWhileWaitingToasts() {
		LocationManager locations = (LocationManager) activity
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		page.GPS();
		// Turning GPS off while a request is waiting reaches onProviderDisabled. Its message 0
		// becomes the toast 无法获取定位信息！ once the looper runs.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		loaded();
		assertEquals("无法获取定位信息！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wifiLocationFromNetworkProvider() {
		// With no last known network location, nothing is loaded and the page stays at HOME_URL.
		// Once a location is set, the next call pans to it.
		page.wifiLocation();
		assertEquals(HOME_URL, loaded());
		Location network = new Location(LocationManager.NETWORK_PROVIDER);
		network.setLatitude(39.5);
		network.setLongitude(116.25);
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
		page.wifiLocation();
		assertEquals("javascript:panToArea(39.5, 116.25, true)", loaded());
	}

	@Test
	public void cameraPhotoReachesPage400Wide() throws Exception {
		page.camera();
		assertNull(ShadowToast.getTextOfLatestToast());
		IntentForResult capture = startedForResult();
		// The capture uses request code 2 and an output file inside CX_IMAGE. The test fills that
		// file with an 800x600 JPEG, as a camera would.
		assertEquals(2, capture.requestCode);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		File photo = new File(output.getPath());
		assertEquals("CX_IMAGE", photo.getParentFile().getName());
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(jpeg(800, 600));
		}
		shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
		Bitmap sent = imageIn(loaded());
		// The page gets the photo scaled to 400 wide with its ratio kept, so 800x600 becomes
		// 400x300.
		assertEquals(400, sent.getWidth());
		assertEquals(300, sent.getHeight());
	}

	@Test
	public void albumPhotoReachesPage() throws Exception {
		page.album();
		IntentForResult pick = startedForResult();
		// The album picker uses request code 200.
		assertEquals(200, pick.requestCode);
		Uri picked = Uri.parse("content://media/external/images/media/1");
		shadowOf(activity.getContentResolver()).registerInputStream(picked,
				new ByteArrayInputStream(jpeg(200, 100)));
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(picked));
		// A 200x100 picture also arrives 400 wide, so smaller pictures are scaled up to that
		// width.
		assertEquals(400, imageIn(loaded()).getWidth());
	}

	@Test
	public void videoPathReachesPage() {
		page.video();
		Intent video = started();
		assertEquals(VideoPlus.class.getName(), video.getComponent().getClassName());
		// Robolectric does not launch started activities, so VideoPlus is built here from the
		// started Intent, and its result is then passed back to the activity by hand.
		VideoPlus recorder = Robolectric.buildActivity(VideoPlus.class, video).setup().get();
		Intent capture = shadowOf(recorder).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
		shadowOf(recorder).receiveResult(capture, Activity.RESULT_OK, null);
		String path = shadowOf(recorder).getResultIntent().getStringExtra("video_path");
		// video_path equals the path of the output Uri given to the camera.
		assertEquals(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath(), path);
		shadowOf(activity).receiveResult(video, shadowOf(recorder).getResultCode(),
				shadowOf(recorder).getResultIntent());
		assertEquals("javascript:setVideoPath('" + path + "')", loaded());
	}

	@Test
	public void soundRecordingReachesPage() {
		page.recoder();
		Intent record = started();
		assertEquals(MediaStore.Audio.Media.RECORD_SOUND_ACTION, record.getAction());
		// The recorder's content Uri reaches setRecoderPath as unchanged text.
		shadowOf(activity).receiveResult(record, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/audio/7")));
		assertEquals("javascript:setRecoderPath('content://media/audio/7')", loaded());
	}

	@Test
	public void screenShotCropsAndSaves() throws Exception {
		// The argument holds three x,y points separated by semicolons. The expected 50x30 crop
		// equals the span from 10,10 to 60,40.
		fromBridge(() -> page.screenShot("10,10;60,40;30,20"));
		// Nothing is loaded yet right after the call. The result is posted to the main looper and
		// appears once loaded() idles it.
		assertEquals(HOME_URL, shadowOf(webview).getLastLoadedUrl());
		String url = loaded();
		assertTrue(url.startsWith("javascript:setPhotoBase64('"));
		Bitmap shot = imageIn(url);
		assertEquals(50, shot.getWidth());
		assertEquals(30, shot.getHeight());
		// The screenshot is also saved to external storage as an NJJ_*.jpg file.
		assertNotNull(Environment.getExternalStorageDirectory().list(
				(dir, name) -> name.startsWith("NJJ_") && name.endsWith(".jpg"))[0]);
		// Text that cannot be parsed ends in a toast that starts with 加载GPS控件出错：.
		page.screenShot("10;x");
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("加载GPS控件出错："));
	}

	static final String LINK = "http://203.0.113.10:8100/mobile/goods.html";

	/**
	 * Writes a 200x200 JPEG into the cache folder and returns its file: URI, the form the share
	 * methods take for a thumbnail.
	 */
	String thumb() throws Exception {
		File file = new File(activity.getCacheDir(), "thumb.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jpeg(200, 200));
		}
		return file.toURI().toString();
	}

	@Test
	public void weiboShareSentAndAnswered() throws Exception {
		// Sharing to Weibo starts an Intent for com.sina.weibo that carries the title, the link
		// and the thumbnail bytes.
		page.wbfx(LINK, thumb(), "沙发", "新品", 0);
		Intent share = started();
		assertEquals("com.sina.weibo", share.getPackage());
		assertEquals("沙发", share.getStringExtra("title"));
		assertEquals(LINK, share.getStringExtra("actionUrl"));
		assertNotNull(share.getByteArrayExtra("thumbData"));
		// newIntent delivers an answer like the Weibo app's. WeiboShareSDK reads the
		// _weibo_errCode extra, and a cancel code shows 新浪微博分享取消.
		controller.newIntent(new Intent().putExtra("_weibo_errCode",
				WBConstants.ErrorCode.ERR_CANCEL));
		assertEquals("新浪微博分享取消", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wechatShareNeedsWechat() throws Exception {
		// Until com.tencent.mm is installed in the package manager, the share only shows the toast
		// 您还未安装微信客户端.
		page.wxfx(LINK, thumb(), "沙发", "", 1);
		assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		shadowOf(activity.getPackageManager()).installPackage(wechat);
		page.wxfx(LINK, thumb(), "沙发", "", 1);
		Intent share = started();
		assertEquals("com.tencent.mm", share.getPackage());
		// Scene 1 is the last wxfx argument, and the empty description is sent as 无忧家居.
		assertEquals(1, share.getIntExtra("scene", -1));
		assertEquals("无忧家居", share.getStringExtra("description"));
		// The _wxapi_errCode extra is read back as the answer, and an auth-denied code shows
		// 微信分享被拒绝.
		controller.newIntent(new Intent().putExtra("_wxapi_errCode",
				BaseResp.ErrCode.ERR_AUTH_DENIED));
		assertEquals("微信分享被拒绝", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void qqAndQzoneShareWithErrorAnswer() throws Exception {
		// A last argument of 0 shares to QQ and 1 to Qzone. Each is started for a result, with the
		// SHARE_TO_QQ or SHARE_TO_QZONE action.
		page.qqfx(LINK, thumb(), "沙发", "新品", 0);
		IntentForResult qq = startedForResult();
		assertEquals("com.tencent.mobileqq.SHARE_TO_QQ", qq.intent.getAction());
		assertEquals(LINK, qq.intent.getStringExtra("targetUrl"));
		page.qqfx(LINK, thumb(), "沙发", "新品", 1);
		assertEquals("com.tencent.mobileqq.SHARE_TO_QZONE", startedForResult().intent.getAction());
		// Answering the QQ request with an errorCode reaches the listener's error path. The toast
		// shows code, msg and detail, and detail is null because errorDetail was never set.
		shadowOf(activity).receiveResult(qq.intent, Activity.RESULT_OK, new Intent()
				.putExtra("errorCode", -6).putExtra("errorMessage", "未登录"));
		assertEquals("code:-6, msg:未登录, detail:null", ShadowToast.getTextOfLatestToast());
	}
}
