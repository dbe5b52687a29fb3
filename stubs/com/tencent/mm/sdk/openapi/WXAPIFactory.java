// Stands in for the old WeChat SDK's WXAPIFactory: its IWXAPI talks by intents to WeChat, the installed package com.tencent.mm.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class WXAPIFactory {
	private static final String WECHAT = "com.tencent.mm";

	/**
	 * checkSignature is ignored here, whereas the SDK checks WeChat's signing certificate when it
	 * is true.
	 */
	public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			String registeredId = appId;

			@Override
			public void registerApp(String appId) {
				// Only stores the id for later intents, whereas the SDK's registerApp also tells
				// WeChat of the app.
				registeredId = appId;
			}

			@Override
			public boolean isWXAppInstalled() {
				try {
					context.getPackageManager().getPackageInfo(WECHAT, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			}

			// No version to compare: an installed WeChat takes the requests.
			@Override
			public boolean isWXAppSupportAPI() {
				return isWXAppInstalled();
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				WXMediaMessage msg = req.message;
				Intent intent = new Intent().setPackage(WECHAT).putExtra("appId", registeredId)
						.putExtra("transaction", req.transaction).putExtra("scene", req.scene)
						.putExtra("title", msg.title).putExtra("description", msg.description)
						.putExtra("thumbData", msg.thumbData);
				if (msg.mediaObject instanceof WXTextObject) {
					intent.putExtra("text", ((WXTextObject) msg.mediaObject).text);
				} else {
					intent.putExtra("webpageUrl", ((WXWebpageObject) msg.mediaObject).webpageUrl);
				}
				try {
					context.startActivity(intent);
					return true;
				} catch (ActivityNotFoundException e) {
					return false;
				}
			}

			// WeChat's answer carries "errCode"; a request from WeChat carries its "type".
			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent.hasExtra("errCode")) {
					BaseResp resp = new BaseResp();
					resp.errCode = intent.getIntExtra("errCode", 0);
					handler.onResp(resp);
					return true;
				}
				if (intent.hasExtra("type")) {
					BaseReq req = new BaseReq();
					req.type = intent.getIntExtra("type", 0);
					handler.onReq(req);
					return true;
				}
				return false;
			}
		};
	}
}
