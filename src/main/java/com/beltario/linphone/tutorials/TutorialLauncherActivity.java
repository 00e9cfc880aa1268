package com.beltario.linphone.tutorials;

import android.app.Activity;

/**
 * 教程入口: 只在 res 的 show_tutorials_instead_of_app 为 true 的版本中作为对讲通知打开的页面;
 * 本版本不带教程
 */
public class TutorialLauncherActivity extends Activity {
}
