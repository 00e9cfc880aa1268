package com.beltario.user.base;

import com.beltario.volleybase.base.VolleyBaseActivity;

/**
 * 用户端 Activity 基类
 */
public class UserVolleyBaseActivity extends VolleyBaseActivity {
}
