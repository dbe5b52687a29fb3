// Stands in for the old WeChat SDK's SendMessageToWX: the request that shares a message to a WeChat chat (scene 0) or the timeline.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
