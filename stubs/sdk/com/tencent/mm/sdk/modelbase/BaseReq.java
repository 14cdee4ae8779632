// Stand-in for the WeChat SDK's request: the WeChat app itself can't be had here.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;

	public abstract int getType();
}
