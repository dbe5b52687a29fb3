// Stands in for the old WeChat SDK's WXTextObject: the text a message carries.
package com.tencent.mm.sdk.openapi;

public class WXTextObject {
	public String text;
}
