// Stands in for the old WeChat SDK's WXWebpageObject: the web page a message links to.
package com.tencent.mm.sdk.openapi;

public class WXWebpageObject {
	public String webpageUrl;
}
