/*
 * Capacitor bridge activity that exposes the WeChat login plugin to the web layer.
 */
package cn.ixlatix.togafexam;

import android.os.Bundle;

import cn.ixlatix.togafexam.plugins.WechatLoginPlugin;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registered before super.onCreate, which builds the bridge from the registered plugins.
		registerPlugin(WechatLoginPlugin.class);
		super.onCreate(savedInstanceState);
	}

	// 微信登录回调在 WXEntryActivity 中处理
}
