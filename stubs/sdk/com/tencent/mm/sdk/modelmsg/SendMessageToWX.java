// Stand-in for the WeChat SDK's share request.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public int scene;
		public WXMediaMessage message;

		@Override
		public int getType() {
			return 1;
		}
	}
}
