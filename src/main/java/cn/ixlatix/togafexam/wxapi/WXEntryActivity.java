/*
 * Receives WeChat's replies after an auth request and forwards the outcome to the pending login
 * call. onCreate builds an SDK handle from the WECHAT_APPID manifest meta-data and passes the
 * launching intent to handleIntent, which calls onReq or onResp on this activity. onResp maps the
 * error code to WechatLoginPlugin's static handlers, then the activity closes.
 */
package cn.ixlatix.togafexam.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import cn.ixlatix.togafexam.plugins.WechatLoginPlugin;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    private static final String TAG = "WXEntryActivity";
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "WXEntryActivity onCreate");
        
        try {
            // Any failure here, such as absent meta-data leaving metaData null, is caught below
            // and leaves api null.
            String appId = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData.getString("WECHAT_APPID");
            Log.d(TAG, "AppID: " + appId);
            api = WXAPIFactory.createWXAPI(this, appId, false);
            
            // 处理微信回调
            try {
                boolean result = api.handleIntent(getIntent(), this);
                Log.d(TAG, "handleIntent result: " + result);
            } catch (Exception e) {
                Log.e(TAG, "handleIntent error", e);
            }
        } catch (Exception e) {
            Log.e(TAG, "onCreate error", e);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        // Updates the stored intent so getIntent returns the newest one.
        setIntent(intent);
        // api is null when onCreate failed, and then the new intent is ignored.
        if (api != null) {
            api.handleIntent(intent, this);
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Incoming requests from WeChat are not handled; the activity just closes.
        Log.d(TAG, "onReq: " + req.getType());
        // 微信向应用发起请求
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d(TAG, "onResp: errCode=" + resp.errCode + ", errStr=" + resp.errStr);
        // 微信向应用发送响应
        switch (resp.errCode) {
            // A successful response is forwarded only when it is an auth response; other kinds
            // just close the activity.
            case BaseResp.ErrCode.ERR_OK:
                // 登录成功
                if (resp instanceof SendAuth.Resp) {
                    SendAuth.Resp authResp = (SendAuth.Resp) resp;
                    Log.d(TAG, "微信登录成功");
                    
                    // 通过WechatLoginPlugin返回结果给JS层
                    WechatLoginPlugin.handleWechatResponse(authResp.code, authResp.state);
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // 用户取消
                Log.d(TAG, "用户取消授权");
                // Cancel and denial each reject the pending call with a fixed message.
                WechatLoginPlugin.handleWechatError("用户取消授权");
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                // 用户拒绝授权
                Log.d(TAG, "用户拒绝授权");
                WechatLoginPlugin.handleWechatError("用户拒绝授权");
                break;
            default:
                Log.d(TAG, "微信登录失败: " + resp.errStr);
                // Other codes reject with WeChat's error text appended.
                WechatLoginPlugin.handleWechatError("微信登录失败: " + resp.errStr);
                break;
        }
        // 关闭当前Activity
        finish();
    }
}
