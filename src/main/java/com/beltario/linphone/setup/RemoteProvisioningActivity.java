package com.beltario.linphone.setup;

import android.app.Activity;

/**
 * 远程配置页: 只在 res 的 display_sms_remote_provisioning_activity 为 true 的版本中作为对讲通知打开的页面;
 * 本版本不做远程配置
 */
public class RemoteProvisioningActivity extends Activity {
}
