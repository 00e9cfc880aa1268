package com.beltario.user.common;

/**
 * 异常公共类,用于存放异常定义
 */
public class ErrorCommon {

    /** 无法接听 */
    public static String LINPHONE_CALL_ERROR_REQUEST_TIMEOUT = "Request Timeout";
    /** 忙音 */
    public static String LINPHONE_CALL_ERROR_BUSY_HERE = "Busy here";
    /** 无法接听 */
    public static String LINPHONE_CALL_ERROR_BAD_EXTENSION = "Bad Extension";
}
