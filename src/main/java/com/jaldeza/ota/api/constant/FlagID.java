/*
 * Stage flags 0 to 4, one each for parsing, downloading, checking and updating an update package,
 * plus a catch-all for other messages.
 */
package com.jaldeza.ota.api.constant;

public class FlagID {
	/**解析更新包*/
	public static final int FLAG_PARSE_COMMON = 0;
	/**下载更新包*/
	public static final int FLAG_DOWNLOAD_COMMON = 1;
	/**检测更新包*/
	public static final int FLAG_CHECK_COMMON = 2;
	/**更新更新包*/
	public static final int FLAG_UPDATE_COMMON = 3;
	/**其他消息*/
	public static final int FLAG_COMMON = 4;
}
