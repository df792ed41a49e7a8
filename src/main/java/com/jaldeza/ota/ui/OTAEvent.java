/*
 * Integer codes passed to OTAUpdateUIListener callbacks, plus DOWNLOAD_MODE, a static mutable
 * setting defaulting to 2, which the mode constants 1 and 2 match.
 */
package com.jaldeza.ota.ui;

public class OTAEvent {

    public static int DOWNLOAD_MODE = 2;  //下载模式：1.前台下载模式  2.后台下载模式

    public static final int EVENT_DIALOG_DISMISS = 1;
    public static final int EVENT_START_DOWNLOAD = 2;
    public static final int EVENT_PAUSE_DOWNLOAD = 3;
    public static final int EVENT_RESUME_DOWNLOAD = 4;
    public static final int EVENT_STOP_DOWNLOAD = 5;
    public static final int EVENT_BACKGROUND_DOWNLOAD = 6;       //切换到后台下载
    public static final int EVENT_DOWNLOAD_COMPLETE = 7;         //程序下载完毕


    public static final int EVENT_FRONT_DOWNLOAD_MODE = 1;
    public static final int EVENT_BACK_DOWNLOAD_MODE = 2;
}
