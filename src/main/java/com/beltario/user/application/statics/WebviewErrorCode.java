package com.beltario.user.application.statics;

/**
 * Sent as Message.arg1 to progressDialogHandler to pick which local error page is shown.
 */
public class WebviewErrorCode {
   
    /**
     * web 请求超时
     */
    public static final int timeoutError = 504;
    /**
     * web 请求404 页面不存在
     */
    public static final int networkError = 404;

}
