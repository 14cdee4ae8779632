/*
 * Start runs the app once against a version server reporting 1.1. It prints whether the check
 * finished, the loaded page, the latest dialog's title and message, and the latest toast. Its
 * awaitVersionCheck also lets IxdaroActivityTest wait until a version check's result has been
 * handled.
 */
package com.ixdaro;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.webkit.WebView;

import com.ixdaro.service.VersionServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** The start: opens the app as the launcher does, against the stand-in version server. */
@RunWith(IxdaroTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		VersionServer server = new VersionServer("1.1");
		System.setProperty("ixdaro.version.url", server.url());
		IxdaroActivity activity = Robolectric.buildActivity(IxdaroActivity.class).setup().get();
		System.out.println("version checked: " + awaitVersionCheck(10000));
		// Stopped only after the wait, so the check can still reach it.
		server.stop();
		WebView webview = activity.findViewById(R.id.webview);
		System.out.println("page: " + shadowOf(webview).getLastLoadedUrl());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null) {
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / "
					+ shadowOf(dialog).getMessage());
		}
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
	}

	/** Runs the main looper until the version check's answer is handled, or the time is out. */
	static boolean awaitVersionCheck(long millis) throws InterruptedException {
		// Each pass runs the main looper's queued work, checks the log, then sleeps 20 ms, so a
		// 10000 ms limit allows at most about 500 passes.
		for (long end = System.currentTimeMillis() + millis; System
				.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			// Any log under the tag mylog counts as the handled answer. Callers therefore clear
			// ShadowLog beforehand, or an older entry returns true at once.
			if (!ShadowLog.getLogsForTag("mylog").isEmpty()) {
				return true;
			}
		}
		return false;
	}
}
