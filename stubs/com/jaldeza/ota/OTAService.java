/*
 * Stand-in for the device's OTA service (package com.jaldeza.ota), a host program of the device
 * that is not rebuilt here. It serves the app's binder contracts for real on a small scale: it
 * reads the update description from its server (the system property ota.server, a folder or a
 * URL; stubs/server by default), copies the package into its own storage in steps, checks its
 * MD5, and stops where the device would install it. Messages are numbered as in MsgID.
 */
package com.jaldeza.ota;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.StatFs;

import com.jaldeza.ota.api.ICheck;
import com.jaldeza.ota.api.ICommon;
import com.jaldeza.ota.api.IDownload;
import com.jaldeza.ota.api.IOTAManager;
import com.jaldeza.ota.api.IParse;
import com.jaldeza.ota.api.IUpdate;
import com.jaldeza.ota.api.LParams;
import com.jaldeza.ota.api.OTAListener;
import com.jaldeza.ota.api.constant.Constant;
import com.jaldeza.ota.api.constant.MsgID;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class OTAService extends Service {
    /** System property naming the update server: a folder, or a URL. */
    public static final String SERVER = "ota.server";
    public static final String DEFAULT_SERVER = "stubs/server";
    /** The server's update description: type, describe, file and md5. */
    public static final String DESCRIPTION = "update.properties";
    /** A download takes this many steps, each posted after the last; a check takes one. */
    public static final int STEPS = 5;
    public static final long STEP_DELAY = 200;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<OTAListener> listeners = new ArrayList<OTAListener>();

    private boolean parsed = false;
    private int updateType = 0;
    private String describe = null;
    private String packageName = null;
    private String md5 = null;
    private String ignoredMd5 = null;
    private int pushAction = Constant.PUSH_ACTION_INVALID;

    private int downloadState = Constant.DOWNLOAD_STATE_INITIAL;
    private boolean forced = false;
    private InputStream input = null;
    private OutputStream output = null;
    private long total = 0;
    private long done = 0;
    private File verified = null;

    private boolean bootFirstFlag = false;
    private boolean limitAllEventFlag = false;
    private String forceModelName = null;
    private int forceState = Constant.FORCE_UPDATE_STATE_START;
    private boolean connected = false;

    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean now = isConnected();
            if (now != connected) {
                connected = now;
                send(now ? MsgID.MSG_NETWORK_ON_CONNECTED : MsgID.MSG_NETWORK_ON_DISCONNECTED, 0, null);
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        connected = isConnected();
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        // The automatic parse that the device runs at boot.
        startParse(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return manager;
    }

    private void send(int messageID, int messageType, String command) {
        for (OTAListener listener : new ArrayList<OTAListener>(listeners)) {
            try {
                listener.notifyMessage(messageID, messageType, command, new LParams());
            } catch (RemoteException e) {
                listeners.remove(listener);
            }
        }
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private URL server() throws IOException {
        String server = System.getProperty(SERVER, DEFAULT_SERVER);
        if (server.contains("://")) {
            return new URL(server.endsWith("/") ? server : server + "/");
        }
        File folder = new File(server);
        if (!folder.isDirectory()) {
            throw new ConnectException("no update server at " + folder);
        }
        return folder.getAbsoluteFile().toURI().toURL();
    }

    /** Reads the server's description; returns -1, or the PARSE_RESULT_* that it failed with. */
    private int readDescription() {
        parsed = false;
        Properties description = new Properties();
        try {
            InputStream in = new URL(server(), DESCRIPTION).openStream();
            try {
                description.load(in);
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            return Constant.PARSE_RESULT_NO_DATA;
        } catch (IOException e) {
            return Constant.PARSE_RESULT_NO_CONNECT;
        } catch (IllegalArgumentException e) {
            return Constant.PARSE_RESULT_BAD_REQUEST;
        }
        packageName = description.getProperty("file");
        md5 = description.getProperty("md5");
        describe = description.getProperty("describe", "");
        try {
            updateType = Integer.parseInt(description.getProperty("type", "").trim());
        } catch (NumberFormatException e) {
            return Constant.PARSE_RESULT_BAD_REQUEST;
        }
        if (packageName == null || md5 == null) {
            return Constant.PARSE_RESULT_BAD_REQUEST;
        }
        parsed = true;
        return -1;
    }

    /** Reads the server's offer after the call returns; an automatic parse may push or force it. */
    private void startParse(final boolean auto) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int failure = readDescription();
                if (failure >= 0) {
                    send(MsgID.MSG_PARSE_FAILED, failure, null);
                    return;
                }
                send(MsgID.MSG_PARSE_SUCCESS, 0, null);
                if (auto && updateType == Constant.UPDATE_TYPE_PUSH && isNewVersion()) {
                    sendBroadcast(new Intent(Constant.ACTION_PUSH_UPDATE));
                } else if (auto && updateType == Constant.UPDATE_TYPE_FRONT_FORCE) {
                    forceModelName = Build.MODEL;
                    sendBroadcast(new Intent(Constant.ACTION_FORCEUPDATE_START));
                    // The device downloads on its own, once the app's force screen listens.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            startDownload(true);
                        }
                    }, STEP_DELAY);
                }
            }
        });
    }

    private boolean isNewVersion() {
        return parsed && !md5.equalsIgnoreCase(ignoredMd5);
    }

    private boolean hasEnoughSpace() {
        return new StatFs(getFilesDir().getPath()).getAvailableBytes() >= packageSize();
    }

    private void startUpdate() {
        if (verified == null || !verified.isFile()) {
            if (forced) {
                forceState = Constant.FORCE_UPDATE_STATE_UPDATE_FAILED;
            }
            send(MsgID.MSG_UPDATE_FAILED, 0, null);
            return;
        }
        send(MsgID.MSG_UPDATE_START, 0, null);
        // Installing is the device's work: the stand-in stops here.
        System.out.println("OTA stand-in service: would install " + verified.getPath());
    }

    private File target() {
        return new File(getFilesDir(), packageName);
    }

    private URL packageUrl() throws IOException {
        return new URL(server(), packageName);
    }

    private long packageSize() {
        try {
            return packageUrl().openConnection().getContentLengthLong();
        } catch (IOException e) {
            return -1;
        }
    }

    private void startDownload(boolean force) {
        if (downloadState == Constant.DOWNLOAD_STATE_DOWNLOADING
                || downloadState == Constant.DOWNLOAD_STATE_COMPLETE) {
            return;
        }
        forced = force;
        if (packageName == null) {
            failDownload(Constant.EXCEPTION_DOWNLOAD_BEAN_EMPTY);
            return;
        }
        if (!hasEnoughSpace()) {
            send(MsgID.MSG_DOWNLOAD_NO_SPACE, 0, null);
            return;
        }
        try {
            URLConnection connection = packageUrl().openConnection();
            input = connection.getInputStream();
            total = connection.getContentLengthLong();
        } catch (FileNotFoundException e) {
            failDownload(Constant.EXCEPTION_HTTP_404_NOTFOUND);
            return;
        } catch (IOException e) {
            failDownload(Constant.EXCEPTION_SOCKET_CONNECT);
            return;
        }
        try {
            output = new FileOutputStream(target());
        } catch (IOException e) {
            failDownload(Constant.EXCEPTION_WRITE_ERROR);
            return;
        }
        done = 0;
        verified = null;
        if (forced) {
            forceState = Constant.FORCE_UPDATE_STATE_DOWNLOADING;
        }
        downloadState = Constant.DOWNLOAD_STATE_DOWNLOADING;
        send(MsgID.MSG_DOWNLOAD_START, 0, null);
        handler.postDelayed(step, STEP_DELAY);
    }

    /** Copies one part of the package, then posts the next part or completes. */
    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            if (downloadState != Constant.DOWNLOAD_STATE_DOWNLOADING) {
                return;
            }
            byte[] part;
            try {
                part = input.readNBytes(total > 0 ? (int) ((total + STEPS - 1) / STEPS) : 64 * 1024);
            } catch (IOException e) {
                failDownload(Constant.EXCEPTION_SOCKET_CONNECT);
                return;
            }
            try {
                output.write(part);
            } catch (IOException e) {
                failDownload(Constant.EXCEPTION_WRITE_ERROR);
                return;
            }
            done += part.length;
            if (part.length == 0 || (total > 0 && done >= total)) {
                completeDownload();
            } else {
                send(MsgID.MSG_DOWNLOAD_PROGRESS_UPDATE, total > 0 ? (int) (done * 100 / total) : 0, null);
                handler.postDelayed(this, STEP_DELAY);
            }
        }
    };

    private void closeStreams() {
        try {
            if (input != null) {
                input.close();
            }
            if (output != null) {
                output.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        input = null;
        output = null;
    }

    private void completeDownload() {
        closeStreams();
        downloadState = Constant.DOWNLOAD_STATE_COMPLETE;
        send(MsgID.MSG_DOWNLOAD_PROGRESS_UPDATE, 100, null);
        if (forced) {
            forceState = Constant.FORCE_UPDATE_STATE_CHECKING;
        }
        send(MsgID.MSG_DOWNLOAD_COMPLETE, 0, null);
        if (forced) {
            handler.postDelayed(checkRunnable, STEP_DELAY);
        } else {
            sendBroadcast(new Intent(Constant.ACTION_DOWNLOAD_COMPLETE));
        }
    }

    private void failDownload(String reason) {
        closeStreams();
        downloadState = Constant.DOWNLOAD_STATE_ERROR;
        if (forced) {
            forceState = Constant.FORCE_UPDATE_STATE_DOWNLOAD_FAILED;
        }
        send(MsgID.MSG_DOWNLOAD_FAILED, 0, reason);
    }

    private static String md5Of(File file) throws IOException {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            InputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    digest.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
            StringBuilder hex = new StringBuilder();
            for (byte b : digest.digest()) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }

    private final Runnable checkRunnable = new Runnable() {
        @Override
        public void run() {
            if (forced) {
                forceState = Constant.FORCE_UPDATE_STATE_CHECKING;
            }
            send(MsgID.MSG_MD5_CHECK_START, 0, null);
            boolean ok = false;
            try {
                ok = downloadState == Constant.DOWNLOAD_STATE_COMPLETE
                        && md5.equalsIgnoreCase(md5Of(target()));
            } catch (IOException e) {
                e.printStackTrace();
            }
            verified = ok ? target() : null;
            if (forced) {
                forceState = ok ? Constant.FORCE_UPDATE_STATE_UPDATEING
                        : Constant.FORCE_UPDATE_STATE_CHECK_FAILED;
            }
            send(ok ? MsgID.MSG_MD5_CHECK_SUCCESS : MsgID.MSG_MD5_CHECK_FAILED, 0, null);
            if (ok && forced) {
                startUpdate();
            }
        }
    };

    private final IParse.Stub parse = new IParse.Stub() {
        @Override
        public void startParse(boolean auto) {
            OTAService.this.startParse(auto);
        }

        @Override
        public int getUpdateType(String modelName) {
            return parsed ? updateType : 0;
        }

        @Override
        public boolean hasNewVersion(String modelName) {
            return isNewVersion();
        }

        @Override
        public String getDescribe(String modelName) {
            return parsed ? describe : null;
        }

        @Override
        public void setPushSelectAction(String modelName, int action) {
            pushAction = action;
            if (action == Constant.PUSH_ACTION_IGNORE && parsed) {
                ignoredMd5 = md5;
            }
        }

        @Override
        public int getPushSelectAction(String modelName) {
            return pushAction;
        }
    };

    private final IDownload.Stub download = new IDownload.Stub() {
        @Override
        public void startDownload(String modelName) {
            OTAService.this.startDownload(false);
        }

        @Override
        public void pauseDownload(String modelName) {
            if (downloadState == Constant.DOWNLOAD_STATE_DOWNLOADING) {
                downloadState = Constant.DOWNLOAD_STATE_PAUSE;
                handler.removeCallbacks(step);
                send(MsgID.MSG_DOWNLOAD_PAUSE, 0, null);
            }
        }

        @Override
        public void resumeDownload(String modelName) {
            if (downloadState == Constant.DOWNLOAD_STATE_PAUSE) {
                downloadState = Constant.DOWNLOAD_STATE_DOWNLOADING;
                send(MsgID.MSG_DOWNLOAD_START, 0, null);
                handler.postDelayed(step, STEP_DELAY);
            }
        }

        // The app calls none of the three below.
        @Override
        public void pauseAllDownload() {
        }

        @Override
        public void stopDownload(String modelName) {
        }

        @Override
        public void stopAllDownload() {
        }

        @Override
        public int getDownloadState(String modelName) {
            return downloadState;
        }

        @Override
        public boolean isDownloadComplete(String modelName) {
            return downloadState == Constant.DOWNLOAD_STATE_COMPLETE;
        }

        @Override
        public boolean hasEnoughSpace() {
            return OTAService.this.hasEnoughSpace();
        }
    };

    private final ICommon.Stub common = new ICommon.Stub() {
        @Override
        public boolean getOTABootFirstFlag() {
            return bootFirstFlag;
        }

        @Override
        public void setOTABootFirstFlag(boolean flag) {
            bootFirstFlag = flag;
        }

        @Override
        public void setLimitAllEventFlag(boolean flag) {
            limitAllEventFlag = flag;
        }

        @Override
        public boolean isConnectInternet() {
            return isConnected();
        }

        @Override
        public String getForceUpdateModelName() {
            return forceModelName;
        }

        @Override
        public int getForceUpdateState() {
            return forceState;
        }

        @Override
        public String getModelNameByKey(int type, String key) {
            return type == Constant.MODEL_NAME_BOARD ? Build.MODEL : null;
        }
    };

    private final ICheck.Stub check = new ICheck.Stub() {
        @Override
        public void startCheck(String modelName) {
            handler.postDelayed(checkRunnable, STEP_DELAY);
        }
    };

    private final IUpdate.Stub update = new IUpdate.Stub() {
        @Override
        public void startUpdate(String modelName) {
            OTAService.this.startUpdate();
        }
    };

    private final IOTAManager.Stub manager = new IOTAManager.Stub() {
        @Override
        public IParse getParse(int index) {
            return parse;
        }

        @Override
        public IDownload getDownload(int index) {
            return download;
        }

        @Override
        public ICommon getCommon(int index) {
            return common;
        }

        @Override
        public ICheck getCheck(int index) {
            return check;
        }

        @Override
        public IUpdate getUpdate(int index) {
            return update;
        }

        @Override
        public void registerOTAListener(OTAListener listener) {
            unregisterOTAListener(listener);
            listeners.add(listener);
        }

        @Override
        public void unregisterOTAListener(OTAListener listener) {
            for (OTAListener registered : new ArrayList<OTAListener>(listeners)) {
                if (registered.asBinder() == listener.asBinder()) {
                    listeners.remove(registered);
                }
            }
        }
    };
}
