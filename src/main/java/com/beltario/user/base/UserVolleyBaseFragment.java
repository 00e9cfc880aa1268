package com.beltario.user.base;

import com.beltario.volleybase.base.VolleyBaseFragment;

/**
 * 用户端 Fragment 基类
 */
public class UserVolleyBaseFragment extends VolleyBaseFragment {
}
