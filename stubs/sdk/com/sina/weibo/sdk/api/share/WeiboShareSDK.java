// Stand-in for the Weibo share SDK: hands the share to the Weibo app by an Intent
// and reads its answer ("_weibo_errCode") back from the Intent that the app returns.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sina.weibo.sdk.api.WebpageObject;

public class WeiboShareSDK {
	public static IWeiboShareAPI createWeiboAPI(Context context, final String appKey) {
		return new IWeiboShareAPI() {
			private boolean registered;

			@Override
			public boolean registerApp() {
				registered = true;
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
				if (!registered) {
					return false;
				}
				WebpageObject page = request.message.mediaObject;
				activity.startActivity(new Intent("com.sina.weibo.SHARE")
						.setPackage("com.sina.weibo").putExtra("appKey", appKey)
						.putExtra("transaction", request.transaction)
						.putExtra("identify", page.identify).putExtra("title", page.title)
						.putExtra("description", page.description)
						.putExtra("actionUrl", page.actionUrl)
						.putExtra("defaultText", page.defaultText)
						.putExtra("thumbData", page.thumbData));
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response response) {
				if (intent == null || !intent.hasExtra("_weibo_errCode")) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra("_weibo_errCode", 0);
				response.onResponse(resp);
				return true;
			}
		};
	}
}
