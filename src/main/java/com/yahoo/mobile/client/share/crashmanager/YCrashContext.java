/*
 * Keeps crash-report context in one fixed-layout binary block: an eight-byte magic tag followed by
 * fields at byte offsets computed once when the class loads. The live constructor fills the block
 * with defaults and then lets a YCrashContextHelper push lifecycle, configuration, connectivity
 * and carrier changes into it through synchronized update methods. The File constructor loads a
 * saved block and keeps it only if its length, read size and magic tag all match. getBuffer
 * exposes the raw block, and getContextInfo decodes it into a ContextInfo of plain strings and
 * numbers.
 */
package com.yahoo.mobile.client.share.crashmanager;

import android.app.Application;
import android.content.res.Configuration;
import android.net.NetworkInfo;

import com.yahoo.mobile.client.crashmanager.collectors.PackageManagerCollector;
import com.yahoo.mobile.client.crashmanager.utils.Log;
import com.yahoo.mobile.client.crashmanager.utils.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

/**
 * A YCrashContext holds a set of contextual metadata that accompanies
 * crash reports.
 * <p/>
 * An instance of YCrashContext represents and maintains a fixed-size
 * block of metadata stored in an internal ByteBuffer.
 * <p/>
 * The YCrashContext can be initialized from a raw buffer (read from a
 * file) or created anew.  In the latter case, asynchronous callbacks
 * are used to populate the context information.
 */
class YCrashContext {
    /**
     * Written as four chars at offset 0 by the live constructor and compared on load; at CHAR_SIZE
     * bytes per char the tag takes eight bytes.
     */
    private static final char[] MAGIC = new char[]{'Y', 'C', 'T', 'X'};
    private static final String MAGIC_STRING = new String(MAGIC);
    private static final int CHAR_SIZE = 2;
    private static final int INT_SIZE = 4;
    private static final int LONG_SIZE = 8;

    /**
     * Negative sentinels stored in the network slots and decoded as 'unknown' and 'offline';
     * updateNetworkInfo writes -1, the offline value, when it receives no NetworkInfo.
     */
    private static final int NET_INFO_OFFLINE = -1;
    private static final int NET_INFO_UNKNOWN = -2;

    private static final int MAX_STRING_CHARS = 100;
    /**
     * Each string slot is a four-byte length followed by room for 100 chars: 100 * 2 + 4 = 204
     * bytes.
     */
    private static final int STRING_SIZE = MAX_STRING_CHARS * CHAR_SIZE + INT_SIZE;

    /**
     * Static initializers run in textual order, so each *_POS constant takes the running value of
     * pos and the static block after it advances pos by that field's size. With these sizes the
     * offsets are: installer name 8, process id 212, start time 216, state 224, version code 228,
     * carrier 232, locale 436, orientation 640, network state 644, network type 648, giving
     * BUFFER_SIZE 652. Reordering or resizing a field shifts every later offset, so earlier saved
     * files fail the length check or decode differently.
     */
    private static int pos = MAGIC.length * CHAR_SIZE;
    private static final int APP_INSTALLER_NAME_POS = pos;
            static { pos += STRING_SIZE; }
    private static final int APP_PROCESS_ID_POS = pos;
            static { pos += INT_SIZE; }
    private static final int APP_START_TIME_POS = pos;
            static { pos += LONG_SIZE; }
    private static final int APP_STATE_POS = pos;
            static { pos += INT_SIZE; }
    private static final int APP_VERSION_CODE_POS = pos;
            static { pos += INT_SIZE; }
    private static final int DEV_CARRIER_NAME_POS = pos;
            static { pos += STRING_SIZE; }
    private static final int DEV_LOCALE_NAME_POS = pos;
            static { pos += STRING_SIZE; }
    private static final int DEV_ORIENTATION_POS = pos;
            static { pos += INT_SIZE; }
    private static final int NET_STATE_POS = pos;
            static { pos += INT_SIZE; }
    private static final int NET_TYPE_POS = pos;
            static { pos += INT_SIZE; }
    private static final int BUFFER_SIZE = pos;

    /**
     * Immutable decoded snapshot of the block; orientation and network codes become readable
     * strings, and appState is null while the state is still UNKNOWN.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static final class ContextInfo {
        public final String appInstallerName;
        public final int appProcessId;
        public final long appStartTime;
        public final String appState;
        public final int appVersionCode;
        public final String devCarrierName;
        public final String devLocaleName;
        public final String devOrientation;
        public final String netState;
        public final String netType;

        /**
         * getContextInfo holds the context's lock around this, so every field comes from the same
         * state and none interleaves with an update.
         */
        private ContextInfo (final YCrashContext ctx) {
            appInstallerName = ctx.appInstallerName();
            appProcessId = ctx.appProcessId();
            appStartTime = ctx.appStartTime();
            appState = ctx.appState().value;
            appVersionCode = ctx.appVersionCode();
            devCarrierName = ctx.devCarrierName();
            devLocaleName = ctx.devLocaleName();
            devOrientation = orientationString(ctx.devOrientation());
            netState = networkStateString(ctx.netState());
            netType = networkTypeString(ctx.netType());
        }
    }

    /**
     * The whole context block; null when a loaded file failed validation. String accessors use
     * relative reads and writes, so the buffer's position is shared mutable state guarded by the
     * synchronized methods.
     */
    private final ByteBuffer mBuffer;
    /**
     * Null for contexts loaded from a file, which receive no updates.
     */
    private final YCrashContextHelper mYCrashContextHelper;

    YCrashContext(final Application app, final long startTime, final int versionCode) {
        Log.debug("YCrashContext BUFFER_SIZE=%d", BUFFER_SIZE);
        // A new buffer starts at position 0 with zeroed contents, so the magic written through the
        // char view lands at offset 0 and does not move mBuffer's own position.
        mBuffer = ByteBuffer.allocateDirect(BUFFER_SIZE);
        mBuffer.asCharBuffer().put(MAGIC);
        // Every slot gets a defined value before the helper exists, since helper callbacks may
        // start writing as soon as it is created. Null strings are stored as length 0 and read
        // back as an empty string; orientation 0 decodes as an empty string.
        appInstallerName(PackageManagerCollector.getInstallerPackageName(app));
        appProcessId(android.os.Process.myPid());
        appStartTime(startTime);
        appState(AppState.UNKNOWN);
        appVersionCode(versionCode);
        devCarrierName(null);
        devLocaleName(null);
        devOrientation(0);
        netState(NET_INFO_UNKNOWN);
        netType(NET_INFO_UNKNOWN);

        final YCrashContextHelper.Callback callback = new YCrashContextHelper.Callback() {
            @Override
            public void activityLifecycleUpdated(YCrashContextHelper.LifecycleEvent event) {
                updateAppState(event);
            }

            @Override
            public void configurationUpdated(Configuration config) {
                updateConfiguration(config);
            }

            @Override
            public void connectivityUpdated(NetworkInfo info) {
                updateNetworkInfo(info);
            }

            @Override
            public void operatorNameUpdated(String name) {
                updateCarrierName(name);
            }
        };

        // Created last; from here on callbacks update the block from other threads, which is why
        // the update methods are synchronized.
        mYCrashContextHelper = new YCrashContextHelper(app, callback);
    }

    YCrashContext(final File file) throws FileNotFoundException {
        mYCrashContextHelper = null;
        Log.debug("YCrashContext from %s", file);

        // Exactly BUFFER_SIZE bytes; a file of any other length, such as one written with a
        // different field layout, is rejected before any read.
        final ByteBuffer buffer = ByteBuffer.allocate(BUFFER_SIZE);
        if (file.length() != buffer.capacity()) {
            Log.error("YCrashContext invalid file length %s != %s", file.length(), buffer.capacity());
            mBuffer = null;
        } else {
            final FileInputStream fIn = new FileInputStream(file);
            final FileChannel fCh = fIn.getChannel();
            int numBytesRead = 0;
            try {
                // A single channel read; a short read or an IOException, which leaves the count at
                // 0, both fail the size check below.
                numBytesRead = fCh.read(buffer);
            } catch (final IOException e) {
                Log.exception(e, "while reading context");
            }
            Util.safeClose(fCh);
            Util.safeClose(fIn);
            if (numBytesRead != buffer.capacity()) {
                Log.error("YCrashContext unexpected read size %s != %s", numBytesRead, buffer.capacity());
                mBuffer = null;
            } else {
                // The read left the position at the end, so it is reset before viewing the first
                // four chars for the magic check.
                buffer.position(0);
                final String magic = buffer.asCharBuffer().limit(MAGIC.length).toString();
                if (!magic.equals(MAGIC_STRING)) {
                    Log.error("YCrashContext invalid magic: '%s'", magic);
                    mBuffer = null;
                } else {
                    mBuffer = buffer;
                }
            }
        }
    }

    /**
     * Writes the length at pos, then up to MAX_STRING_CHARS chars starting at pos + 4, where
     * putInt left the position; a 150-char value keeps its first 100. Chars left over from a
     * longer earlier value stay in the slot but are ignored, because reads honour the stored
     * length.
     */
    private void putString(final int pos, final String val) {
        mBuffer.position(pos);
        final int len = Math.min(val == null ? 0 : val.length(), MAX_STRING_CHARS);
        mBuffer.putInt(len);
        if (len > 0)
            mBuffer.asCharBuffer().put(val, 0, len);
    }

    /**
     * Reads the stored length, then a char view from pos + 4 limited to that many chars; a length
     * of 0 gives an empty string.
     */
    private String getString(final int pos) {
        mBuffer.position(pos);
        final int len = mBuffer.getInt();
        return len == 0 ? "" : mBuffer.asCharBuffer().limit(len).toString();
    }

    private void appInstallerName(final String val) {
        putString(APP_INSTALLER_NAME_POS, val);
    }

    private String appInstallerName() {
        return getString(APP_INSTALLER_NAME_POS);
    }

    /**
     * The absolute puts and gets from here on leave the buffer position untouched.
     */
    private void appProcessId(final int val) {
        mBuffer.putInt(APP_PROCESS_ID_POS, val);
    }

    private int appProcessId() {
        return mBuffer.getInt(APP_PROCESS_ID_POS);
    }

    private void appStartTime(final long val) {
        mBuffer.putLong(APP_START_TIME_POS, val);
    }

    private long appStartTime() {
        return mBuffer.getLong(APP_START_TIME_POS);
    }

    /**
     * Stored by ordinal, so the declaration order is part of the saved format.
     */
    private enum AppState {
        BACKGROUND("background"),
        INACTIVE("inactive"),
        ACTIVE("active"),
        UNKNOWN(null);
        private final String value;
        AppState(final String value) {
            this.value = value;
        }
    }

    private void appState(final AppState val) {
        mBuffer.putInt(APP_STATE_POS, val.ordinal());
    }

    private AppState appState() {
        // A stored value outside 0..3 makes the array index throw ArrayIndexOutOfBoundsException.
        return AppState.values()[mBuffer.getInt(APP_STATE_POS)];
    }

    private void appVersionCode(final int val) {
        mBuffer.putInt(APP_VERSION_CODE_POS, val);
    }

    private int appVersionCode() {
        return mBuffer.getInt(APP_VERSION_CODE_POS);
    }

    private void devCarrierName(final String val) {
        putString(DEV_CARRIER_NAME_POS, val);
    }

    private String devCarrierName() {
        return getString(DEV_CARRIER_NAME_POS);
    }

    private void devLocaleName(final String val) {
        putString(DEV_LOCALE_NAME_POS, val);
    }

    private String devLocaleName() {
        return getString(DEV_LOCALE_NAME_POS);
    }

    private void devOrientation(final int val) {
        mBuffer.putInt(DEV_ORIENTATION_POS, val);
    }

    private int devOrientation() {
        return mBuffer.getInt(DEV_ORIENTATION_POS);
    }

    private void netState(final int val) {
        mBuffer.putInt(NET_STATE_POS, val);
    }

    private int netState() {
        return mBuffer.getInt(NET_STATE_POS);
    }

    private void netType(final int val) {
        mBuffer.putInt(NET_TYPE_POS, val);
    }

    private int netType() {
        return mBuffer.getInt(NET_TYPE_POS);
    }

    /**
     * Numbers of activities currently started and currently resumed, kept from lifecycle events
     * and changed only inside updateAppState.
     */
    private int mActivitiesStarted = 0;
    private int mActivitiesResumed = 0;

    /**
     * Adjusts the counters, never below zero (an unbalanced PAUSED or STOPPED is only logged),
     * then derives the state. Example: A starts (started 1, INACTIVE) and resumes (resumed 1,
     * ACTIVE); switching to B pauses A (resumed 0, INACTIVE), starts and resumes B (started 2,
     * resumed 1, ACTIVE), and stops A (started 1, still ACTIVE); leaving B pauses and stops it, so
     * both counts reach 0 and the state is BACKGROUND.
     */
    private synchronized void updateAppState(final YCrashContextHelper.LifecycleEvent event) {
        switch (event) {
            case STARTED:
                ++mActivitiesStarted;
                break;
            case RESUMED:
                ++mActivitiesResumed;
                break;
            case PAUSED:
                if (mActivitiesResumed > 0)
                    --mActivitiesResumed;
                else
                    Log.warn("YCrashContext.updateAppState PAUSED not expected");
                break;
            case STOPPED:
                if (mActivitiesStarted > 0)
                    --mActivitiesStarted;
                else
                    Log.warn("YCrashContext.updateAppState STOPPED not expected");
                break;
        }

        final AppState state; {
            if (mActivitiesResumed > 0) state = AppState.ACTIVE;
            else if (mActivitiesStarted > 0) state = AppState.INACTIVE;
            else state = AppState.BACKGROUND;
        }

        appState(state);
    }

    /**
     * Otherwise stores the NetworkInfo.State ordinal and the platform's network type int.
     */
    private synchronized void updateNetworkInfo(final NetworkInfo info) {
        final int net_state; {
            net_state = (info == null ? -1 : info.getState().ordinal());
        }
        final int net_type; {
            net_type = (info == null ? -1 : info.getType());
        }

        netState(net_state);
        netType(net_type);
    }

    private synchronized void updateConfiguration(final Configuration config) {
        // Stored in its toString form, such as 'en_US', and truncated to 100 chars by putString.
        devLocaleName(config.locale.toString());
        devOrientation(config.orientation);
    }

    private synchronized void updateCarrierName(final String name) {
        devCarrierName(name);
    }

    /**
     * Orientation 0, also the initial value, becomes an empty string; unrecognized codes come back
     * as decimal text.
     */
    private static String orientationString(final int orientation) {
        final String s;
        switch (orientation) {
            case Configuration.ORIENTATION_UNDEFINED: s = ""; break;
            case Configuration.ORIENTATION_PORTRAIT: s = "portrait"; break;
            case Configuration.ORIENTATION_LANDSCAPE: s = "landscape"; break;
            case Configuration.ORIENTATION_SQUARE: s = "square"; break;
            default: s = Integer.toString(orientation);
        }
        return s;
    }

    /**
     * Sentinels are checked first; any other value is looked up as a NetworkInfo.State ordinal, so
     * 1 gives 'CONNECTED', and values outside the enum's range come back as a number.
     */
    private static String networkStateString(final int net_state) {
        final NetworkInfo.State[] values = NetworkInfo.State.values();
        final String s;
        switch (net_state) {
            case NET_INFO_UNKNOWN: s = "unknown"; break;
            case NET_INFO_OFFLINE: s = "offline"; break;
            default: {
                if (net_state >= 0 && net_state < values.length)
                    s = values[net_state].name();
                else
                    s = Integer.toString(net_state);
            }
        }
        return s;
    }

    /**
     * Sentinels are checked first, then the name collected by reflection over ConnectivityManager,
     * so 1 gives 'WIFI'; when no TYPE_ constant has that value the number itself is returned.
     */
    private static String networkTypeString(final int net_type) {
        final String rv;
        switch (net_type) {
            case NET_INFO_UNKNOWN: rv = "unknown"; break;
            case NET_INFO_OFFLINE: rv = "offline"; break;
            default: {
                rv = YCrashContextHelper.getNetworkTypeName(net_type);
                if (rv == null)
                    return Integer.toString(net_type);
            }
        }
        return rv;
    }

    @SuppressWarnings("UnusedDeclaration")
    synchronized ContextInfo getContextInfo() {
        return mBuffer != null ? new ContextInfo(this) : null;
    }

    /**
     * Returns the same buffer object the updates write to, not a snapshot.
     */
    Buffer getBuffer() {
        return mBuffer;
    }
}
