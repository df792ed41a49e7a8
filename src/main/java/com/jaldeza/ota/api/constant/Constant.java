package com.jaldeza.ota.api.constant;

/**
 * Plain int and String constants grouped by prefix. Groups reuse the same small numbers:
 * DOWNLOAD_STATE_* and FORCE_UPDATE_STATE_* both run 0 to 6, and PARSE_RESULT_* and PUSH_ACTION_*
 * both start at 0. A value therefore means something only within its own group. UPDATE_TYPE_* and
 * MODEL_NAME_* start at 1. The ACTION_* strings are broadcast actions, so a sender and its
 * receivers must use the exact same text.
 */
public class Constant {
	/**当前下载状态为：初始化*/
	public static final int DOWNLOAD_STATE_INITIAL = 0;
	/**当前下载状态为：下载中*/
	public static final int DOWNLOAD_STATE_DOWNLOADING = 1;
	/**当前下载状态为：暂停*/
	public static final int DOWNLOAD_STATE_PAUSE = 2;
	/**当前下载状态为：停止*/
	public static final int DOWNLOAD_STATE_STOP = 3;
	/**当前下载状态为：错误*/
	public static final int DOWNLOAD_STATE_ERROR = 4;
	/**当前下载状态为：完成*/
	public static final int DOWNLOAD_STATE_COMPLETE = 5;
	/**当前下载状态为：文件已存在*/
	public static final int DOWNLOAD_STATE_EXIST = 6;

	/**强制更新开始*/
	public static final int FORCE_UPDATE_STATE_START = 0;
	/**正在下载*/
	public static final int FORCE_UPDATE_STATE_DOWNLOADING = 1;
	/**下载失败*/
	public static final int FORCE_UPDATE_STATE_DOWNLOAD_FAILED = 2;
	/**正在检测*/
	public static final int FORCE_UPDATE_STATE_CHECKING = 3;
	/**检测失败*/
	public static final int FORCE_UPDATE_STATE_CHECK_FAILED = 4;
	/**正在更新*/
	public static final int FORCE_UPDATE_STATE_UPDATEING = 5;
	/**更新失败*/
	public static final int FORCE_UPDATE_STATE_UPDATE_FAILED = 6;


	/**参数的KEY*/
	public static final String KEY_MODEL_NAME = "modelname";
	/**参数：机器型号名称*/
	public static final int MODEL_NAME_BOARD = 1;
	/**参数：APP名称*/
	public static final int MODEL_NAME_APP = 2;

	/**无网络*/
	public static final int PARSE_RESULT_NO_CONNECT = 0;
	/**无数据更新*/
	public static final int PARSE_RESULT_NO_DATA = 1;
	/**Bad Request*/
	public static final int PARSE_RESULT_BAD_REQUEST = 2;


	/**DOWNLOAD异常：URL地址为空*/
	public static final String EXCEPTION_URL_EMPTY = "UrlEmptyException";
	/**DOWNLOAD异常：BEAN不存在*/
	public static final String EXCEPTION_DOWNLOAD_BEAN_EMPTY = "DownloadBeanEmptyException";
	/**DOWNLOAD异常：下载文件不存在*/
	public static final String EXCEPTION_DOWNLOAD_FILE_EMPTY = "DownloadFileEmptyException";
	/**DOWNLOAD异常：Http 404 Not Found*/
	public static final String EXCEPTION_HTTP_404_NOTFOUND = "Http404NotFoundException";
	/**DOWNLOAD异常：Http 416 Not Range*/
	public static final String EXCEPTION_HTTP_416_NOTRANGE = "Http416NotRangeException";
	/**DOWNLOAD异常：网络超时*/
	public static final String EXCEPTION_HTTP_TIMEOUT = "HttpTimeException";
	/**DOWNLOAD异常：网络连接超时*/
	public static final String EXCEPTION_SOCKET_TIMEOUT = "SocketTimeoutException";
	/**DOWNLOAD异常：网络连接异常*/
	public static final String EXCEPTION_SOCKET_CONNECT = "SocketConnectException";
	/**DOWNLOAD异常：写入文件异常*/
	public static final String EXCEPTION_WRITE_ERROR = "WriteErrorException";
	/**DOWNLOAD异常：重复下载异常*/
	public static final String EXCEPTION_DOWNLOAD_REPEAT = "DownloadRepeatException";
	/**DOWNLOAD异常：下载忙异常*/
	public static final String EXCEPTION_DOWNLOAD_BUSY = "DownloadBusyException";


	/**广播ACTION：升级消息*/
	public static final String ACTION_PUSH_UPDATE = "android.ota.push.update";

	/**广播ACTION：下载完成*/
	public static final String ACTION_DOWNLOAD_COMPLETE = "android.ota.download.complete";

	/**广播ACTION：强制更新开始*/
	public static final String ACTION_FORCEUPDATE_START = "android.ota.forceupdate.start";



	/**更新类型：手动升级*/
	public static final int UPDATE_TYPE_MANUAL = 1;
	/**更新类型：推送升级*/
	public static final int UPDATE_TYPE_PUSH = 2;
	/**更新类型：前台强制升级*/
	public static final int UPDATE_TYPE_FRONT_FORCE = 3;
	/**更新类型：后台强制升级*/
	public static final int UPDATE_TYPE_BACK_FORCE = 4;


	/**推送更新为延时更新*/
	public static final int PUSH_ACTION_DELAY = 0;
	/**推送更新为忽略本次版本*/
	public static final int PUSH_ACTION_IGNORE = 1;
	/**推送更新为立即更新*/
	public static final int PUSH_ACTION_UPDATE = 2;
	/**推送更新为无效*/
	public static final int PUSH_ACTION_INVALID = 3;

}
