// Stands in for the old WeChat SDK's WXMediaMessage: a message's title, description and thumbnail around its text or web page.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public final Object mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(Object mediaObject) {
		this.mediaObject = mediaObject;
	}
}
