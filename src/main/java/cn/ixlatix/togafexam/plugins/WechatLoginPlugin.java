/*
 * Bridges WeChat OAuth login to JavaScript. registerApp creates the SDK handle that login and
 * isWXAppInstalled need. login saves its call and a random state in static fields, sends the auth
 * request and leaves the call pending. WXEntryActivity later calls the static handlers, which
 * resolve or reject that saved call and clear both fields.
 */
package cn.ixlatix.togafexam.plugins;

import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.security.SecureRandom;

@CapacitorPlugin(name = "WechatLogin")
public class WechatLoginPlugin extends Plugin {
    private static final String TAG = "WechatLoginPlugin";
    /**
     * Set by registerApp even when registration fails, and null until then; the other plugin
     * methods reject while it is null.
     */
    private IWXAPI api;
    private String appId;
    
    // 静态变量用于保存当前的登录请求，供WXEntryActivity使用
    private static PluginCall loginCall = null;
    // 当前登录请求的state，用于校验微信回调
    private static String loginState = null;
    /**
     * Source for newState; 16 random bytes make a stale callback unlikely to match the current
     * state.
     */
    private static final SecureRandom STATE_RANDOM = new SecureRandom();

    private static String newState() {
        byte[] bytes = new byte[16];
        STATE_RANDOM.nextBytes(bytes);
        StringBuilder sb = new StringBuilder("wechat_sdk_togaf_");
        for (byte b : bytes) {
            // Each byte becomes two lowercase hex digits, e.g. 10 gives 0a and -1 gives ff, so the
            // state is the prefix plus 32 digits.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    @PluginMethod
    public void registerApp(PluginCall call) {
        appId = call.getString("appId");
        if (appId == null || appId.isEmpty()) {
            call.reject("AppID不能为空");
            return;
        }

        Log.d(TAG, "注册微信应用: " + appId);
        api = WXAPIFactory.createWXAPI(getContext(), appId, true);
        boolean registered = api.registerApp(appId);

        JSObject result = new JSObject();
        result.put("success", registered);

        if (registered) {
            Log.d(TAG, "微信SDK注册成功");
            call.resolve(result);
        } else {
            Log.e(TAG, "微信SDK注册失败");
            call.reject("微信SDK注册失败");
        }
    }

    @PluginMethod
    public void login(PluginCall call) {
        if (api == null) {
            call.reject("请先调用registerApp");
            return;
        }

        Log.d(TAG, "发起微信登录");
        // Saved and not resolved here; the static handlers settle it when WeChat replies.
        loginCall = call; // 保存call对象

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = newState();
        // Kept for handleWechatResponse, which accepts only a reply carrying this exact state.
        loginState = req.state;

        boolean sent = api.sendReq(req);
        if (!sent) {
            Log.e(TAG, "发起微信登录失败");
            call.reject("发起微信登录失败，请确保已安装微信");
            // Cleared so no later callback settles a call that was already rejected.
            loginCall = null;
            loginState = null;
        } else {
            Log.d(TAG, "微信登录请求已发送");
        }
    }

    @PluginMethod
    public void isWXAppInstalled(PluginCall call) {
        if (api == null) {
            call.reject("请先调用registerApp");
            return;
        }

        boolean installed = api.isWXAppInstalled();
        Log.d(TAG, "微信是否已安装: " + installed);

        JSObject result = new JSObject();
        result.put("installed", installed);
        call.resolve(result);
    }

    // 供WXEntryActivity调用的静态方法，用于返回微信登录结果
    public static void handleWechatResponse(String code, String state) {
        Log.d(TAG, "微信登录成功，state: " + state);
        if (loginCall != null) {
            // A mismatched or missing state returns early, leaving the call and state pending for
            // a matching reply.
            if (loginState == null || !loginState.equals(state)) {
                Log.w(TAG, "state不匹配，忽略该回调");
                return;
            }
            JSObject result = new JSObject();
            result.put("code", code);
            result.put("state", state);
            loginCall.resolve(result);
            // Clearing both fields makes any further callback take the null branch and only log.
            loginCall = null;
            loginState = null;
        } else {
            Log.w(TAG, "loginCall为空，无法返回结果");
        }
    }

    // 供WXEntryActivity调用的静态方法，用于返回微信登录错误
    public static void handleWechatError(String error) {
        Log.e(TAG, "微信登录失败: " + error);
        if (loginCall != null) {
            loginCall.reject(error);
            loginCall = null;
            loginState = null;
        } else {
            Log.w(TAG, "loginCall为空，无法返回错误");
        }
    }
}
