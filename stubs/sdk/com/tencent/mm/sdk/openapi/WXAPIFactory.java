// Stand-in for the WeChat SDK: hands the share to the WeChat app by an Intent
// and reads its answer ("_wxapi_errCode") back from the Intent that the app returns.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
	private static final String WECHAT = "com.tencent.mm";

	/**
	 * checkSignature is ignored in this stub, unlike the WeChat SDK, which checks the installed
	 * WeChat app's signature when it is true.
	 */
	public static IWXAPI createWXAPI(final Context context, String appId,
			boolean checkSignature) {
		return new IWXAPI() {
			private String registeredId;

			@Override
			public boolean registerApp(String appId) {
				registeredId = appId;
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (registeredId == null || !isWXAppInstalled()) {
					return false;
				}
				SendMessageToWX.Req share = (SendMessageToWX.Req) req;
				context.startActivity(new Intent("com.tencent.mm.SHARE").setPackage(WECHAT)
						.putExtra("appId", registeredId)
						.putExtra("transaction", share.transaction)
						.putExtra("scene", share.scene)
						.putExtra("webpageUrl", share.message.mediaObject.webpageUrl)
						.putExtra("title", share.message.title)
						.putExtra("description", share.message.description)
						.putExtra("thumbData", share.message.thumbData));
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra("_wxapi_errCode")) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra("_wxapi_errCode", 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
