/*
 * Checks each interface's parceling by wrapping a stub with remote(), which has no local
 * interface, so asInterface builds a Proxy and every argument and result really crosses a Parcel.
 * Side-effect methods append a line to calls, and getters derive their results from their inputs,
 * so one assertion on the list or on a return value shows that the arguments arrived intact and in
 * order. The manager test also checks that managers and listeners come back as the very same
 * objects.
 */
package com.jaldeza.ota.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Each call goes from a Proxy, parceled, through a binder to a Stub, and its result back. */
@RunWith(RobolectricTestRunner.class)
public class BinderContractTest {
    /**
     * Fresh for each test because JUnit makes a new instance per test method, so each list starts
     * empty.
     */
    private final List<String> calls = new ArrayList<String>();

    /** A binder as another process holds it: no local interface, every call parceled. */
    private static IBinder remote(final IInterface stub) {
        // There is no attachInterface call, so queryLocalInterface returns null and asInterface
        // must build a Proxy. onTransact hands the same data and reply parcels to the stub's own
        // transact, which runs the stub's onTransact.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return stub.asBinder().transact(code, data, reply, flags);
            }
        };
    }

    private final ICheck.Stub check = new ICheck.Stub() {
        public void startCheck(String modelName) { calls.add("startCheck " + modelName); }
    };

    private final IUpdate.Stub update = new IUpdate.Stub() {
        public void startUpdate(String modelName) { calls.add("startUpdate " + modelName); }
    };

    private final ICommon.Stub common = new ICommon.Stub() {
        public boolean getOTABootFirstFlag() { return true; }
        public void setOTABootFirstFlag(boolean flag) { calls.add("setOTABootFirstFlag " + flag); }
        public void setLimitAllEventFlag(boolean flag) { calls.add("setLimitAllEventFlag " + flag); }
        public boolean isConnectInternet() { return true; }
        public String getForceUpdateModelName() { return "force-model"; }
        public int getForceUpdateState() { return 5; }
        public String getModelNameByKey(int type, String key) { return type + ":" + key; }
    };

    private final IDownload.Stub download = new IDownload.Stub() {
        public void startDownload(String modelName) { calls.add("startDownload " + modelName); }
        public void pauseDownload(String modelName) { calls.add("pauseDownload " + modelName); }
        public void pauseAllDownload() { calls.add("pauseAllDownload"); }
        public void resumeDownload(String modelName) { calls.add("resumeDownload " + modelName); }
        public void stopDownload(String modelName) { calls.add("stopDownload " + modelName); }
        public void stopAllDownload() { calls.add("stopAllDownload"); }
        // Returns the name's length, so getDownloadState("abc") comes back as 3 only if the string
        // crossed intact.
        public int getDownloadState(String modelName) { return modelName.length(); }
        // isEmpty is true only for "", letting one pair of calls test both boolean encodings.
        public boolean isDownloadComplete(String modelName) { return modelName.isEmpty(); }
        public boolean hasEnoughSpace() { return true; }
    };

    private final IParse.Stub parse = new IParse.Stub() {
        public void startParse(boolean auto) { calls.add("startParse " + auto); }
        public int getUpdateType(String modelName) { return modelName.length(); }
        public boolean hasNewVersion(String modelName) { return modelName.isEmpty(); }
        public String getDescribe(String modelName) { return "about " + modelName; }
        public void setPushSelectAction(String modelName, int action) { calls.add("setPushSelectAction " + modelName + " " + action); }
        // length + 1, so "ab" must give 3; the +1 sets this result apart from getUpdateType's.
        public int getPushSelectAction(String modelName) { return modelName.length() + 1; }
    };

    private final OTAListener.Stub listener = new OTAListener.Stub() {
        public void notifyMessage(int messageID, int messageType, String command, LParams lParams) {
            calls.add("notifyMessage " + messageID + " " + messageType + " " + command + " " + (lParams != null));
        }
    };

    private final IOTAManager.Stub manager = new IOTAManager.Stub() {
        public IParse getParse(int index) { calls.add("getParse " + index); return parse; }
        public IDownload getDownload(int index) { calls.add("getDownload " + index); return download; }
        public ICommon getCommon(int index) { calls.add("getCommon " + index); return common; }
        public ICheck getCheck(int index) { calls.add("getCheck " + index); return check; }
        // Returning null checks that a null manager crosses as a null binder and becomes null
        // again.
        public IUpdate getUpdate(int index) { calls.add("getUpdate " + index); return null; }
        // Comparing asBinder() with the stub shows that the listener's own binder arrived, since
        // an in-process binder resolves to the same object.
        public void registerOTAListener(OTAListener l) { calls.add("register " + (l.asBinder() == listener)); }
        public void unregisterOTAListener(OTAListener l) { calls.add("unregister " + (l.asBinder() == listener)); }
    };

    @Test
    public void checkAndUpdateCarryTheModel() throws RemoteException {
        ICheck checkProxy = ICheck.Stub.asInterface(remote(check));
        // assertNotSame shows that asInterface wrapped the remote binder in a Proxy instead of
        // returning the stub.
        assertNotSame(check, checkProxy);
        checkProxy.startCheck("m1");
        IUpdate.Stub.asInterface(remote(update)).startUpdate("m2");
        // The list holds only the two side effects, in call order.
        assertEquals(List.of("startCheck m1", "startUpdate m2"), calls);
    }

    @Test
    public void commonCarriesEveryCall() throws RemoteException {
        ICommon proxy = ICommon.Stub.asInterface(remote(common));
        assertTrue(proxy.getOTABootFirstFlag());
        proxy.setOTABootFirstFlag(true);
        proxy.setLimitAllEventFlag(false);
        assertTrue(proxy.isConnectInternet());
        assertEquals("force-model", proxy.getForceUpdateModelName());
        assertEquals(5, proxy.getForceUpdateState());
        // getModelNameByKey joins type and key as "1:key", so both arguments must arrive in their
        // order.
        assertEquals("1:key", proxy.getModelNameByKey(1, "key"));
        assertEquals(List.of("setOTABootFirstFlag true", "setLimitAllEventFlag false"), calls);
    }

    @Test
    public void downloadCarriesEveryCall() throws RemoteException {
        IDownload proxy = IDownload.Stub.asInterface(remote(download));
        proxy.startDownload("a");
        proxy.pauseDownload("b");
        proxy.pauseAllDownload();
        proxy.resumeDownload("c");
        proxy.stopDownload("d");
        proxy.stopAllDownload();
        assertEquals(3, proxy.getDownloadState("abc"));
        assertTrue(proxy.isDownloadComplete(""));
        assertFalse(proxy.isDownloadComplete("x"));
        assertTrue(proxy.hasEnoughSpace());
        // Getters add nothing to calls, so the list holds only the six control calls, in the order
        // they were made.
        assertEquals(List.of("startDownload a", "pauseDownload b", "pauseAllDownload", "resumeDownload c",
                "stopDownload d", "stopAllDownload"), calls);
    }

    @Test
    public void parseCarriesEveryCall() throws RemoteException {
        IParse proxy = IParse.Stub.asInterface(remote(parse));
        proxy.startParse(true);
        // getUpdateType("abcd") returns the length, 4.
        assertEquals(4, proxy.getUpdateType("abcd"));
        assertTrue(proxy.hasNewVersion(""));
        assertFalse(proxy.hasNewVersion("x"));
        assertEquals("about m", proxy.getDescribe("m"));
        proxy.setPushSelectAction("m", 2);
        assertEquals(3, proxy.getPushSelectAction("ab"));
        assertEquals(List.of("startParse true", "setPushSelectAction m 2"), calls);
    }

    @Test
    public void listenerCarriesTheMessage() throws RemoteException {
        OTAListener proxy = OTAListener.Stub.asInterface(remote(listener));
        proxy.notifyMessage(6, 2, "reason", new LParams());
        // With a null command and a null LParams, readString returns null and the 0 flag skips
        // CREATOR, so the recorded line ends "null false".
        proxy.notifyMessage(7, 0, null, null);
        assertEquals(List.of("notifyMessage 6 2 reason true", "notifyMessage 7 0 null false"), calls);
    }

    @Test
    public void managerHandsOutManagersAndListeners() throws RemoteException {
        IOTAManager proxy = IOTAManager.Stub.asInterface(remote(manager));
        // assertSame holds because the getter writes parse's binder, which in this process is the
        // Stub itself, and IParse.Stub.asInterface finds it as a local interface.
        assertSame(parse, proxy.getParse(1));
        assertSame(download, proxy.getDownload(2));
        assertSame(common, proxy.getCommon(3));
        assertSame(check, proxy.getCheck(4));
        assertEquals(null, proxy.getUpdate(5));
        // The listener is passed directly, not through remote(), so its binder is the Stub and
        // register sees asBinder() == listener.
        proxy.registerOTAListener(listener);
        proxy.unregisterOTAListener(listener);
        assertEquals(List.of("getParse 1", "getDownload 2", "getCommon 3", "getCheck 4", "getUpdate 5",
                "register true", "unregister true"), calls);
    }
}
