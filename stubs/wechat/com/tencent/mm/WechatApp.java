package com.tencent.mm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.channel.a.b;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.lang.reflect.Field;
import java.util.UUID;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stand-in for the WeChat app (not WeChat itself), for the start and the tests on Robolectric:
 * installs com.tencent.mm with the signature that the SDK checks, takes the app's auth request and
 * answers it by starting the app's WXEntryActivity inside WeChat's message envelope.
 */
public class WechatApp {
    private static final String PACKAGE = "com.tencent.mm";

    // 以SDK自带的微信签名安装微信
    public static void install() throws ReflectiveOperationException {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = PACKAGE;
        info.signatures = new Signature[] {new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    // 取出应用发给微信的授权请求
    public static SendAuth.Req takeAuthRequest() {
        // Removes the next intent the app started and assumes it is the SDK's auth request. If
        // none was started, this throws instead of waiting for one as WeChat would.
        SendAuth.Req req = new SendAuth.Req(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getExtras());
        Log.d("WechatApp", "微信收到授权请求, state: " + req.state);
        return req;
    }

    // 用户同意授权：签发code，带回请求的state
    public static SendAuth.Resp approve(SendAuth.Req req) throws ReflectiveOperationException {
        SendAuth.Resp resp = new SendAuth.Resp();
        // The code is a random UUID, and the answer is delivered within this call rather than
        // after a user acts in WeChat.
        resp.code = UUID.randomUUID().toString();
        resp.state = req.state;
        answer(resp);
        return resp;
    }

    public static Activity answer(BaseResp resp) throws ReflectiveOperationException {
        Bundle message = new Bundle();
        resp.toBundle(message);
        return deliver(message);
    }

    // 按微信的消息格式启动应用的WXEntryActivity
    @SuppressWarnings("unchecked")
    public static Activity deliver(Bundle message) throws ReflectiveOperationException {
        Application app = RuntimeEnvironment.getApplication();
        String content = "weixin://sendresp";
        Intent intent = new Intent()
                .setClassName(app, app.getPackageName() + ".wxapi.WXEntryActivity")
                .putExtras(message)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", Build.SDK_INT)
                .putExtra("_mmessage_appPackage", PACKAGE)
                .putExtra("_mmessage_checksum", b.a(content, Build.SDK_INT, PACKAGE));
        Class<?> entry = Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity((Class<Activity>) entry, intent).setup().get();
    }
}
