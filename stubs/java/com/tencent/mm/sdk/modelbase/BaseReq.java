/*
 * Stand-in for the WeChat SDK (see com.tencent.mm.sdk.openapi.IWXAPI): a request to WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
