// Stand-in for the QQ SDK: starts the QQ app's share for a result and reads
// the result ("errorCode", "errorMessage", "errorDetail") back into the listener.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class Tencent {
	private static final int REQUEST_QQ_SHARE = 10103;
	private static final int REQUEST_QZONE_SHARE = 10104;
	private final String appId;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, android.content.Context context) {
		return new Tencent(appId);
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		share(activity, "com.tencent.mobileqq.SHARE_TO_QQ", params, REQUEST_QQ_SHARE);
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		share(activity, "com.tencent.mobileqq.SHARE_TO_QZONE", params,
				REQUEST_QZONE_SHARE);
	}

	private void share(Activity activity, String action, Bundle params, int requestCode) {
		activity.startActivityForResult(new Intent(action).setPackage("com.tencent.mobileqq")
				.putExtra("appId", appId).putExtras(params), requestCode);
	}

	public static boolean onActivityResultData(int requestCode, int resultCode,
			Intent data, IUiListener listener) {
		if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
			return false;
		}
		if (data != null && data.hasExtra("errorCode")) {
			listener.onError(new UiError(data.getIntExtra("errorCode", 0),
					data.getStringExtra("errorMessage"),
					data.getStringExtra("errorDetail")));
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		} else {
			listener.onComplete(data == null ? null : data.getExtras());
		}
		return true;
	}
}
