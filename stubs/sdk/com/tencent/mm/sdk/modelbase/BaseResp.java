// Stand-in for the WeChat SDK's answer from the WeChat app.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = 1;
		int ERR_AUTH_DENIED = 2;
	}

	public int errCode;
}
