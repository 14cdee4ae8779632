// Stand-in for the Weibo share SDK's answer from the Weibo app.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
}
