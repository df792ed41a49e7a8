/*
 * Holds the same five reason and exception strings as Constant in this package, with identical
 * values, plus one push-dialog key.
 */
package com.jaldeza.ota.ui;

/**
 *
 * 常量池
 */

public class Constants {
    /**异常：JSON解析异常*/
    public static final String EXCEPTION_JSON_EXCEPTION = "MalformedJsonException";
    /**原因：Bad Request*/
    public static final String REASON_BAD_REQUEST = "bad request or invalid hostname";
    /**原因：网络连接异常*/
    public static final String REASON_CONNECT_EXCEPTION = "java.net.ConnectException";
    /**原因：服务器连接失败*/
    public static final String REASON_SERVER_CONNECT_FAILED = "server connect failed";
    /**原因：存储空间不足*/
    public static final String REASON_NO_SPACE = "no space";

    /**
     * The value is the constant's name in lower case.
     */
    public static final String PUSH_DIALOG_SHOW = "push_dialog_show";

}
