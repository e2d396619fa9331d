/*
 * Starts the app from its launcher intent under Robolectric and drives the WechatLogin plugin the
 * way the web layer does: register the AppID, check that WeChat is installed, then log in. The
 * login future stays pending until WechatApp takes the auth request and approves it. Approval
 * starts the entry activity at once, which settles the future synchronously, so getNow can read
 * every result without waiting.
 */
package cn.ixlatix.togafexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.getcapacitor.JSObject;
import com.tencent.mm.WechatApp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.concurrent.CompletableFuture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Android launches MainActivity, and the web layer logs in with WeChat over the bridge,
 * answered by the WeChat stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void webLayerLogsInWithWechat() throws Exception {
        // This has to run before registerApp, because registration needs a com.tencent.mm package
        // carrying the signature that the SDK checks.
        WechatApp.install();
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        // The AppID comes from the manifest's application meta-data, so the test registers with
        // whatever ID the app ships with.
        String appId = pm.getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData.getString("WECHAT_APPID");
        assertTrue(main.callPlugin("WechatLogin", "registerApp", new JSObject().put("appId", appId)).getNow(null).getBoolean("success"));
        assertTrue(main.callPlugin("WechatLogin", "isWXAppInstalled", new JSObject()).getNow(null).getBoolean("installed"));

        CompletableFuture<JSObject> login = main.callPlugin("WechatLogin", "login", new JSObject());
        SendAuth.Req req = WechatApp.takeAuthRequest();
        assertEquals("snsapi_userinfo", req.scope);
        SendAuth.Resp resp = WechatApp.approve(req);
        assertEquals(resp.code, login.getNow(null).getString("code"));
        assertEquals(req.state, login.getNow(null).getString("state"));
    }
}
