/*
 * Failure reasons and exception names held as strings; REASON_CONNECT_EXCEPTION holds the fully
 * qualified name of java.net.ConnectException.
 */
package com.jaldeza.ota.ui;

public class Constant {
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


}
