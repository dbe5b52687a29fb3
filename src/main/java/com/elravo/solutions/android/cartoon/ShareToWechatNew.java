/*
 * Sends a text message to WeChat through an IWXAPI handle and shows the result that WeChat reports
 * back. onCreate registers the app, handles the launching intent and adds a button whose click
 * calls WxSendRequest to post to the timeline. onNewIntent passes later intents to the same
 * handler. Requests from WeChat arrive in onReq and the outcome of a send arrives in onResp, and
 * both of them finish the activity.
 */
package com.elravo.solutions.android.cartoon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;

public class ShareToWechatNew extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;
    /**
     * Used by both createWXAPI and registerApp.
     */
    private String AppID = "YOUR_WECHAT_APP_ID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_wechat_new);
        
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, AppID, false);
        api.registerApp(AppID);
        // handleIntent方法处理结果
        api.handleIntent(getIntent(), this);
        
        LinearLayout ll_title = (LinearLayout) findViewById(R.id.ll_title);
        // Added to ll_title at runtime, with no text set.
        Button btn = new Button(this);
        ll_title.addView(btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 微信分享
                WxSendRequest(1, "OK");
            }
        });
    }
    
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return the intent that brought the running
        // instance forward.
        setIntent(intent);
        // 接收微信的处理结果
        api.handleIntent(intent, this);
    }

    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq req) {
        // A request from WeChat of any type is only logged before the activity closes.
        Log.e("微信", "BaseReq:" + req.getType());
        switch (req.getType()) {
        case 3: // COMMAND_GETMESSAGE_FROM_WX
            Log.e("", "ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX");
            break;
        case 4: // COMMAND_SHOWMESSAGE_FROM_WX
            Log.e("", "ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX");
            break;
        default:
            break;
        }
        finish();
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        Log.e("微信", "BaseResp》》》》》》:" + resp.errCode);

        String result = "";

        // Maps the send outcome to the toast text; any code other than success, user cancel or
        // auth denied gets the fallback text.
        switch (resp.errCode) {
        case BaseResp.ErrCode.ERR_OK:
            result = "亲，分享成功了";
            break;
        case BaseResp.ErrCode.ERR_USER_CANCEL:
            result = "取消分享";
            break;
        case BaseResp.ErrCode.ERR_AUTH_DENIED:
            result = "认证失败";
            break;
        default:
            result = "errcode_unknown";
            break;
        }

        Toast.makeText(this, result, 5).show();
        finish();
    }

    /**
     * towhere 0 sends to a chat and any other value sends to the timeline; the button passes 1.
     */
    public void WxSendRequest(int towhere, String sharestr) {
        Log.e("", "博饼微信分享");
        WXTextObject txtObject = new WXTextObject();
        txtObject.text = sharestr;
        WXMediaMessage msg = new WXMediaMessage(txtObject);
        msg.title = "test";
        msg.description = "saysomething";
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds tags the request so its response can be matched to it.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;

        // 0: 会话, 其他: 朋友圈
        if (towhere == 0) {
            req.scene = 0;
        } else {
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        api.sendReq(req);
    }
}
