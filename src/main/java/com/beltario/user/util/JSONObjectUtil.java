package com.beltario.user.util;

import org.json.JSONObject;

/**
 * 请求参数
 */
public class JSONObjectUtil extends JSONObject {
}
