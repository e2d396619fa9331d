package cn.ixlatix.togafexam;

import com.getcapacitor.BridgeActivity;

/**
 * Capacitor bridge host. WeChat login replies arrive in WXEntryActivity instead.
 */
public class MainActivity extends BridgeActivity {
	// 微信登录回调在 WXEntryActivity 中处理
}
