/*
 * Message ids for progress reports, grouped by stage in numeric ranges: download 1 to 10, MD5
 * check 101 to 103, update 201 to 206, parse 301 to 308 and network 401 to 402. No two values in
 * the class are equal, so an id on its own names both the stage and the event.
 */
package com.jaldeza.ota.api.constant;

/**
 * The network ids are declared out of order: disconnected is 401 and connected is 402. The update
 * and parse ids skip 202 to 204 and 302 to 304.
 */
public class MsgID {
	/**开始下载*/
	public static final int MSG_DOWNLOAD_START = 1;
	/**进度更新*/
	public static final int MSG_DOWNLOAD_PROGRESS_UPDATE = 2;
	/**暂停下载*/
	public static final int MSG_DOWNLOAD_PAUSE = 3;
	/**恢复下载*/
	public static final int MSG_DOWNLOAD_RESUME = 4;
	/**停止下载*/
	public static final int MSG_DOWNLOAD_STOP = 5;
	/**下载失败*/
	public static final int MSG_DOWNLOAD_FAILED = 6;
	/**下载成功*/
	public static final int MSG_DOWNLOAD_COMPLETE = 7;
	/**下载文件已存在*/
	public static final int MSG_DOWNLOAD_FILE_EXIST = 8;
	/**空间足够*/
	public static final int MSG_DOWNLOAD_HAS_SPACE = 9;
	/**空间不足*/
	public static final int MSG_DOWNLOAD_NO_SPACE = 10;

	/**开始更新*/
	public static final int MSG_UPDATE_START = 201;
	/**更新失败*/
	public static final int MSG_UPDATE_FAILED = 205;
	/**更新成功*/
	public static final int MSG_UPDATE_SUCCESS = 206;

	/**开始MD5校验*/
	public static final int MSG_MD5_CHECK_START = 101;
	/**MD5校验失败*/
	public static final int MSG_MD5_CHECK_FAILED = 102;
	/**MD5校验成功*/
	public static final int MSG_MD5_CHECK_SUCCESS = 103;



	/**开始解析升级包*/
	public static final int MSG_PARSE_START = 301;
	/**解析升级包失败*/
	public static final int MSG_PARSE_FAILED = 305;
	/**解析升级包成功*/
	public static final int MSG_PARSE_SUCCESS = 306;
	/**服务器有新版本*/
	public static final int MSG_PARSE_HAS_NEWVERSION = 307;
	/**服务器有新版本但忽略*/
	public static final int MSG_PARSE_HAS_NEWVERSION_BUT_IGNORE = 308;


	/**网络连接*/
	public static final int MSG_NETWORK_ON_CONNECTED = 402;
	/**网络断开*/
	public static final int MSG_NETWORK_ON_DISCONNECTED = 401;
}
