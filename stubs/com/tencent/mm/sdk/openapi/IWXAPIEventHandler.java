// Stands in for the old WeChat SDK's IWXAPIEventHandler: hears the requests and responses WeChat sends back.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
