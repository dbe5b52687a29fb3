// Stands in for the old WeChat SDK's BaseReq: a request WeChat sends to the app, told apart by its type.
package com.tencent.mm.sdk.openapi;

public class BaseReq {
	int type;

	public int getType() {
		return type;
	}
}
