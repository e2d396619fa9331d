/*
 * Exercises the WechatLogin plugin's rejections and ordering rules through
 * MainActivity.callPlugin. Each promise's outcome is read at once, because the plugin settles it
 * synchronously. Tests that need WeChat call WechatApp.install first; the others run with no
 * com.tencent.mm package, so registration fails. A pending login can be reached through the static
 * handleWechatError, so it outlives a single test unless cleared.
 */
package cn.ixlatix.togafexam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import cn.ixlatix.togafexam.plugins.WechatLoginPlugin;

import com.getcapacitor.JSObject;
import com.tencent.mm.WechatApp;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.util.concurrent.CompletableFuture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules and error paths of WeChat login, through the bridge and WXEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class WechatLoginTest {
    /**
     * JUnit creates one test instance per test method, so every test gets a freshly set-up
     * MainActivity.
     */
    private final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();

    @After
    public void clearPendingLogin() {
        // Rejects any login a test left pending, so that it does not carry over into the next
        // test. The message is only what such a leftover promise ends with.
        WechatLoginPlugin.handleWechatError("测试结束");
    }

    private CompletableFuture<JSObject> call(String method, String appId) throws Exception {
        return main.callPlugin("WechatLogin", method, new JSObject().put("appId", appId));
    }

    /**
     * A rejected future maps to its exception's message; a resolved one maps to null. A
     * still-pending one also gives null, because handle stays incomplete and getNow(null) returns
     * its default.
     */
    private static String rejection(CompletableFuture<JSObject> promise) {
        return promise.handle((data, error) -> error == null ? null : error.getMessage()).getNow(null);
    }

    @Test
    public void callsBeforeRegisterAppAndEmptyAppIdReject() throws Exception {
        // Both calls reject before WeChat is checked at all, because registerApp has not run in
        // this test.
        assertEquals("请先调用registerApp", rejection(call("isWXAppInstalled", null)));
        assertEquals("请先调用registerApp", rejection(call("login", null)));
        assertEquals("AppID不能为空", rejection(call("registerApp", null)));
        assertEquals("AppID不能为空", rejection(call("registerApp", "")));
    }

    @Test
    public void withoutWechatRegisterAndLoginFail() throws Exception {
        assertEquals("微信SDK注册失败", rejection(call("registerApp", "wx0000000000000000")));
        // A failed registerApp still lets isWXAppInstalled run; it resolves with installed false
        // instead of rejecting with the not-registered message.
        assertFalse(call("isWXAppInstalled", null).getNow(null).getBoolean("installed"));
        assertEquals("发起微信登录失败，请确保已安装微信", rejection(call("login", null)));
    }

    @Test
    public void answerToAnEarlierLoginIsIgnored() throws Exception {
        WechatApp.install();
        call("registerApp", "wx0000000000000000");
        call("login", null);
        SendAuth.Req first = WechatApp.takeAuthRequest();
        CompletableFuture<JSObject> login = call("login", null);
        // Every login sends a new state, so the second request's state differs from the first.
        assertNotEquals(first.state, WechatApp.takeAuthRequest().state);
        // The approval echoes the first request's state, which no longer matches the pending
        // login, so that login's future stays unsettled.
        WechatApp.approve(first);
        assertFalse(login.isDone());
    }

    @Test
    public void wechatErrorsRejectAndEntryFinishes() throws Exception {
        WechatApp.install();
        call("registerApp", "wx0000000000000000");
        // Codes and messages are paired by index. Only the generic error's message includes
        // errStr; cancel and denial have fixed texts. These responses carry no state, yet the
        // pending login is still rejected.
        int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_COMM};
        String[] messages = {"用户取消授权", "用户拒绝授权", "微信登录失败: 一般错误"};
        for (int i = 0; i < codes.length; i++) {
            CompletableFuture<JSObject> login = call("login", null);
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = codes[i];
            resp.errStr = "一般错误";
            // The entry activity finishes itself once it has handed the response on.
            assertTrue(WechatApp.answer(resp).isFinishing());
            assertEquals(messages[i], rejection(login));
        }
    }

    @Test
    public void requestFromWechatClosesEntry() throws Exception {
        Bundle message = new Bundle();
        new GetMessageFromWX.Req().toBundle(message);
        // A request from WeChat, not a response, settles no login, yet the entry activity still
        // finishes.
        Activity entry = WechatApp.deliver(message);
        assertTrue(entry.isFinishing());
    }
}
