/*
 * Integer codes that BaseWebFragment's handler matches against Message.arg1 to pick unlock toasts,
 * SMS code delivery or SMS observation start.
 */
package com.beltario.user.application.statics;

public class HandleCode {

    public static final int UNLOCKFAILED = 3;
    public static final int UNLOCKSUCCESS = 4;
    
    /**
     * 短信验证码
     */
    public static final int SMSVERIFICATIONCODE = 100;
    /**
     * 验证码监听
     */
    public static final int STARTSMSOBSER= 101;

}
