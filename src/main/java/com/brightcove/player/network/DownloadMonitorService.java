/*
 * Runs a background Android service that hands queued download requests from the offline store to
 * the FileDownloader library and keeps the store, broadcasts and notifications in step with their
 * progress. onCreate wires up the store and the download manager, then on the executor resets
 * stale in-progress rows and starts three jobs that repeat every 100 ms: queue the next batch,
 * read each request set's status and broadcast changes, and delete requests marked for removal.
 * FileDownloader callbacks write byte counts and status/reason pairs back to the store by download
 * id, which the status job then turns into intents for Receiver subclasses and optional
 * notifications. Each job records in an AtomicBoolean whether it found work, and after each run
 * the status job schedules a stop ten seconds out once all three are idle; work or a new start
 * command cancels that stop.
 */
package com.brightcove.player.network;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.LongSparseArray;

import com.brightcove.player.edge.OfflineStoreManager;
import com.brightcove.player.logging.Log;
import com.brightcove.player.store.DownloadRequest;
import com.brightcove.player.store.DownloadRequestSet;
import com.brightcove.player.util.Convert;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.exception.FileDownloadGiveUpRetryException;
import com.liulishuo.filedownloader.exception.FileDownloadHttpException;
import com.liulishuo.filedownloader.exception.FileDownloadNetworkPolicyException;
import com.liulishuo.filedownloader.exception.FileDownloadOutOfSpaceException;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DownloadMonitorService extends Service {

    private static final String TAG = DownloadMonitorService.class.getSimpleName();

    /**
     * Base for notification ids: postStatusNotification adds the request set key, so set 7 posts
     * under id 1007 and each set gets its own notification.
     */
    static final int NOTIFICATION_ID = 1000;

    /**
     * Actions are built from the Receiver class name, so the same strings are matched by the
     * filter in registerReceiver and by Receiver.onReceive.
     */
    private static final String ACTION_CHANGED = Receiver.class.getName() + ".CHANGED";

    private static final String ACTION_COMPLETED = Receiver.class.getName() + ".COMPLETED";

    private static final String ACTION_FAILED = Receiver.class.getName() + ".FAILED";

    private static final String ACTION_CANCELLED = Receiver.class.getName() + ".CANCELLED";

    private static final String ACTION_DELETED = Receiver.class.getName() + ".DELETED";

    private static final String ACTION_CLICKED = Receiver.class.getName() + ".CLICKED";

    /**
     * Extra keys for the set key (a long) and the parcelled DownloadStatus; the intent-building
     * broadcastStatus writes them and Receiver.onReceive reads them back.
     */
    private static final String DOWNLOAD_REQUEST_SET_ID = "downloadRequestSetId";

    private static final String DOWNLOAD_REQUEST_SET_STATUS = "downloadRequestSetStatus";

    private static final int MAX_RETRIES = 5;

    /**
     * Most requests fetched per store query in queueNextBatch; the loop keeps fetching until a
     * query comes back empty.
     */
    private static final int QUEUE_BATCH_SIZE = 50;

    /**
     * Fixed delay in milliseconds between the end of one run and the start of the next, for each
     * of the three monitor jobs.
     */
    private static final long DELAY = 100;

    private static final long INVALID_STATUS_DELAY = 5;

    private static final boolean SINGLE_REQUEST_MODE = true;

    /**
     * Three threads, so the queue, status and removal jobs can run side by side; the delayed stop
     * task is scheduled here too.
     */
    private final ScheduledExecutorService executorService = Executors.newScheduledThreadPool(3);

    /**
     * Pending stop scheduled by checkIfServiceIsActive, null when none is pending; set and
     * cancelled under monitorServiceLock from the executor and onStartCommand.
     */
    private ScheduledFuture<?> stopMonitorServiceFuture;

    private Object monitorServiceLock = new Object();

    /**
     * Created during field initialisation on the thread that constructs the service, so the stop
     * task posts stopSelfResult back to that thread.
     */
    private Handler mainThreadHandler = new Handler();

    /**
     * Latest start id from onStartCommand; the stop task passes it to stopSelfResult, which does
     * nothing if a newer start has arrived since.
     */
    private AtomicInteger startId = new AtomicInteger();

    /**
     * The three flags start true, so the service never counts as idle before each job has run
     * once; each job then sets its own flag from whether it found work.
     */
    private AtomicBoolean isRemoveDownloadTaskActive = new AtomicBoolean(true);

    private AtomicBoolean isCheckDownloadTaskActive = new AtomicBoolean(true);

    private AtomicBoolean isQueueDownloadTaskActive = new AtomicBoolean(true);

    private OfflineStoreManager storeManager;

    private DownloadManager downloadManager;

    /**
     * On loss of connectivity, pauses through DownloadManager every request set that the store
     * reports with status 2, the same code the progress callback writes; regaining connectivity
     * does nothing here.
     */
    private final ConnectivityMonitor.Listener connectivityListener = new ConnectivityMonitor.Listener() {
        @Override
        public void onConnectivityChanged(boolean isConnected, @Nullable NetworkInfo networkInfo) {
            if (!isConnected) {
                List<DownloadRequestSet> requestSetList =
                        storeManager.findRequestSetsByStatus(2);
                for (DownloadRequestSet requestSet : requestSetList) {
                    downloadManager.pauseRequestSet(requestSet.getKey());
                }
            }
        }
    };


    /**
     * Callbacks from FileDownloader keyed by task id, which queueNextBatch stored as the request's
     * download id, so each callback updates the matching store row.
     */
    private final FileDownloadLargeFileListener downloadListener =
            new FileDownloadLargeFileListener() {

                @Override
                protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    long requestId = task.getId();
                    Log.v(TAG, "Waiting to download [%s], bytesDownloaded = %d, totalBytes = %d",
                            task.getPath(),
                            soFarBytes, totalBytes);
                    storeManager.updateDownloadRequestStatusByDownloadId(requestId,
                            1, 0,
                            soFarBytes, totalBytes);
                }

                @Override
                protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    // Progress shows there is live work, so the status job's flag is raised again,
                    // which keeps an idle check from scheduling a stop.
                    if (!isCheckDownloadTaskActive.get()) {
                        isCheckDownloadTaskActive.set(true);
                    }
                    long requestId = task.getId();
                    Log.v(TAG, "Downloading [%s], bytesDownloaded = %d, totalBytes = %d",
                            task.getPath(), soFarBytes, totalBytes);
                    storeManager.updateDownloadRequestStatusByDownloadId(requestId,
                            2, 4,
                            soFarBytes, totalBytes);
                }

                @Override
                protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                    long requestId = task.getId();
                    Log.v(TAG, "Paused request # %d of download request for [%s], bytesDownloaded = %d, totalBytes = %d",
                            requestId, task.getPath(), soFarBytes, totalBytes);
                    // A pause keeps the byte counts and stores reason 4, through the store's pause
                    // path rather than a plain status update.
                    storeManager.pauseDownloadRequestByDownloadId(requestId,
                            4, soFarBytes, totalBytes);
                }

                @Override
                protected void completed(BaseDownloadTask task) {
                    if (!isCheckDownloadTaskActive.get()) {
                        isCheckDownloadTaskActive.set(true);
                    }
                    long requestId = task.getId();
                    // The completion callback passes no byte counts, so they are read from the
                    // task as longs.
                    long soFarBytes = task.getLargeFileSoFarBytes();
                    long totalBytes = task.getLargeFileTotalBytes();
                    Log.v(TAG, "Finished download of [%s], bytesDownloaded = %d, totalBytes = %d",
                            task.getPath(), soFarBytes, totalBytes);
                    storeManager.updateDownloadRequestStatusByDownloadId(requestId,
                            8, 0,
                            soFarBytes, totalBytes);
                }

                @Override
                protected void error(BaseDownloadTask task, Throwable ex) {
                    long requestId = task.getId();
                    long soFarBytes = task.getLargeFileSoFarBytes();
                    long totalBytes = task.getLargeFileTotalBytes();
                    Log.v(TAG, "Failed to download [%s], bytesDownloaded = %d, totalBytes = %d",
                            task.getPath(), soFarBytes, totalBytes);
                    // Network-policy, give-up-retry and null-pointer errors only pause the
                    // request, with reasons 2, 1 and 4. Every other exception stores status 16
                    // with a reason chosen by type: 1006 for out of space, 1002 for HTTP errors
                    // and 1000 for anything else.
                    int reason;
                    int status;
                    if (ex instanceof FileDownloadNetworkPolicyException) {
                        reason = 2;
                        storeManager.pauseDownloadRequestByDownloadId(requestId,
                                reason, soFarBytes, totalBytes);
                    } else if (ex instanceof FileDownloadGiveUpRetryException) {
                        reason = 1;
                        storeManager.pauseDownloadRequestByDownloadId(requestId,
                                reason, soFarBytes, totalBytes);
                    } else if (ex instanceof NullPointerException) {
                        Log.w(TAG, "Unexpected exception in downloader service", ex);
                        reason = 4;
                        storeManager.pauseDownloadRequestByDownloadId(requestId,
                                reason, soFarBytes, totalBytes);
                    } else {
                        status = 16;
                        if (ex instanceof FileDownloadOutOfSpaceException) {
                            reason = 1006;
                        } else if (ex instanceof FileDownloadHttpException) {
                            reason = 1002;
                        } else {
                            reason = 1000;
                        }
                        storeManager.updateDownloadRequestStatusByDownloadId(requestId,
                                status, reason, soFarBytes, totalBytes);
                    }
                }

                @Override
                protected void warn(BaseDownloadTask task) {
                    // Only logged; the store is not touched.
                    Log.w(TAG, "Downloading already downloaded [%s]", task.getPath());
                }
            };

    private final Runnable queueDownloadsTask = new Runnable() {
        @Override
        public void run() {
            queueNextBatch();
        }
    };

    private final Runnable checkDownloadsTask = new Runnable() {
        @Override
        public void run() {
            checkCurrentBatchStatus();
        }
    };

    private final Runnable removeDownloadsTask = new Runnable() {
        @Override
        public void run() {
            removeCancelledRequests();
        }
    };

    /**
     * Runs once from onCreate on the executor. Stale rows are reset before the repeating jobs
     * start, so the queue and status jobs never see a request stuck in a state that no task backs;
     * all three jobs then start with no initial delay.
     */
    private final Runnable initializeMonitorTasks = new Runnable() {
        @Override
        public void run() {
            searchInvalidStatus();
            executorService.scheduleWithFixedDelay(
                    checkDownloadsTask, 0, DELAY, TimeUnit.MILLISECONDS);
            executorService.scheduleWithFixedDelay(
                    queueDownloadsTask, 0, DELAY, TimeUnit.MILLISECONDS);
            executorService.scheduleWithFixedDelay(
                    removeDownloadsTask, 0, DELAY, TimeUnit.MILLISECONDS);
        }
    };

    /**
     * Starts FileDownloader tasks batch by batch until getNextDownloadRequestBatch returns empty,
     * which also happens while a batch is still in progress. The active flag reflects only whether
     * the first fetch returned work.
     */
    private void queueNextBatch() {
        FileDownloader downloader = FileDownloader.getImpl();
        List<DownloadRequest> downloadRequests = getNextDownloadRequestBatch();
        isQueueDownloadTaskActive.set(downloadRequests.size() > 0);
        while (downloadRequests.size() > 0) {
            for (DownloadRequest downloadRequest : downloadRequests) {
                DownloadRequestSet requestSet = downloadRequest.getRequestSet();
                // Requests whose set is marked for deletion are skipped here and left for
                // removeCancelledRequests.
                if (requestSet != null && requestSet.isMarkedForDeletion()) {
                    continue;
                }
                File filePath = new File(Convert.toString(downloadRequest.getLocalUri())
                        .replace("file://", ""));
                File folderPath = new File(filePath.getParent());
                if (!folderPath.isDirectory() && !folderPath.mkdirs()) {
                    Log.w(TAG, "Failed to create path: %s", folderPath.getAbsolutePath());
                }
                BaseDownloadTask task = downloader.create(downloadRequest.getRemoteUri().toString());
                task.setPath(filePath.getAbsolutePath());
                // Requests not allowed over mobile data make the task Wi-Fi only.
                if (!downloadRequest.isAllowedOverMobile()) {
                    task.setWifiRequired(true);
                }
                Map<String, String> headers = downloadRequest.getHeaders();
                if (headers != null) {
                    for (Map.Entry<String, String> entry : headers.entrySet()) {
                        task.addHeader(entry.getKey(), entry.getValue());
                    }
                }
                task.setListener(downloadListener);
                // The id returned by start becomes the request's download id, which is how the
                // listener callbacks and removeCancelledRequests find this request later.
                long downloadId = task.start();
                boolean isUpdated = storeManager.updateDownloadId(downloadRequest.getKey(), downloadId);
                // If the store could not record the id, the row was removed in the meantime, so
                // the task just started is paused rather than left running with no row behind it.
                if (!isUpdated) {
                    Log.v(TAG, "Download request #%d was removed while queuing",
                            downloadRequest.getKey());
                    task.pause();
                }
            }
            downloadRequests = getNextDownloadRequestBatch();
        }
    }

    /**
     * Pages through incomplete requests 500 at a time, works out one status per request set on
     * each page, and broadcasts any that change. The inner loop stops at the first set whose code
     * is not -4; if the last code read is -4, the flag is cleared and this job counts as idle.
     */
    private void checkCurrentBatchStatus() {
        int offset = 0;
        List<DownloadRequest> downloadRequests =
                storeManager.findIncompleteDownloadRequests(500, offset);
        isCheckDownloadTaskActive.set(downloadRequests.size() > 0);
        int code = 0;
        while (downloadRequests.size() > 0) {
            LongSparseArray<DownloadStatus> statuses = readRequestSetStatus(downloadRequests);
            handleStatusChange(statuses);
            for (int i = 0; i < statuses.size(); i++) {
                DownloadStatus status = statuses.valueAt(i);
                code = status.code;
                if (code != -4) {
                    break;
                }
            }
            // The offset advances by the page size. For example, with 1200 incomplete rows the
            // queries use offsets 0, 500 and 1000, and the empty page at 1200 ends the loop.
            offset += downloadRequests.size();
            downloadRequests =
                    storeManager.findIncompleteDownloadRequests(500, offset);
        }
        if (code == -4) {
            isCheckDownloadTaskActive.set(false);
        }
        // Runs after this job's own flag is settled, so the idle decision is made every 100 ms
        // with current values.
        checkIfServiceIsActive();
    }

    /**
     * Checks up to 500 requests of the batch in progress against FileDownloader when its service
     * is connected. A status byte of 0, which is also the value left when the service is not
     * connected, together with a stored code of 1, -4 or 2, makes the store reset that row.
     */
    private void searchInvalidStatus() {
        FileDownloader downloader = FileDownloader.getImpl();
        List<DownloadRequest> downloadRequests = getDownloadRequestBatchInProgress(500);
        for (DownloadRequest downloadRequest : downloadRequests) {
            byte statusByte = 0;
            if (downloader.isServiceConnected()) {
                // Requests in the batch in progress are expected to carry a download id, since
                // intValue on a null Long throws.
                statusByte = downloader.getStatus(downloadRequest.getDownloadId().intValue(),
                        downloadRequest.getLocalUri().toString());
            }
            int statusCode = downloadRequest.getStatusCode();
            if (statusByte == 0 && (statusCode == 1 ||
                    statusCode == -4 ||
                    statusCode == 2)) {
                // This is an invalid state, let's reset
                storeManager.resetDownloadRequestStatusByKey(downloadRequest.getKey());
            }
        }
    }

    /**
     * Scans the services that ActivityManager reports as running for this class's name and returns
     * true on the first match.
     */
    public static boolean isServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (DownloadMonitorService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Any active flag cancels a pending stop. When all three flags are idle, a stop is scheduled
     * ten seconds out, and only once, because an existing future is kept. Holding the lock keeps
     * this from interleaving with onStartCommand.
     */
    private void checkIfServiceIsActive() {
        synchronized (monitorServiceLock) {
            if (isCheckDownloadTaskActive.get() || isQueueDownloadTaskActive.get() ||
                    isRemoveDownloadTaskActive.get()) {
                if (stopMonitorServiceFuture != null) {
                    stopMonitorServiceFuture.cancel(true);
                    stopMonitorServiceFuture = null;
                }
            } else if (stopMonitorServiceFuture == null) {
                stopMonitorServiceFuture = executorService.schedule(
                        stopMonitorServiceTask, 10, TimeUnit.SECONDS);
            }
        }
    }

    /**
     * Reads the start id under the lock and posts the stop to the handler's thread. If
     * onStartCommand has stored a newer id by then, stopSelfResult leaves the service running.
     */
    private final Runnable stopMonitorServiceTask = new Runnable() {
        @Override
        public void run() {
            synchronized (monitorServiceLock) {
                final int originalStartID = startId.get();
                mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        stopSelfResult(originalStartID);
                        stopMonitorServiceFuture = null;
                    }
                });
            }
        }
    };

    /**
     * Deletes requests that the store says should be removed, 500 at a time, until the query
     * returns nothing. Any request not at status 8 that has a download id has its task paused
     * first. Then each set left empty is deleted, receivers are told whether it was deleted
     * (status -3) or cancelled, and its notification is cleared.
     */
    private void removeCancelledRequests() {
        List<DownloadRequest> downloadRequests = storeManager.findDownloadsToBeRemoved(500);
        int size = downloadRequests.size();
        isRemoveDownloadTaskActive.set(downloadRequests.size() > 0);
        while (size > 0) {
            // keys is filled by list index, so it matches the fetched rows one to one for the bulk
            // delete.
            Long[] keys = new Long[size];
            ListIterator<DownloadRequest> iterator = downloadRequests.listIterator();
            while (iterator.hasNext()) {
                int index = iterator.nextIndex();
                DownloadRequest downloadRequest = iterator.next();
                keys[index] = downloadRequest.getKey();
                Long downloadId = downloadRequest.getDownloadId();
                // Unfinished requests that already have a download id still have a task to pause.
                if (downloadRequest.getStatusCode() != 8 && downloadId != null) {
                    FileDownloader.getImpl().pause(Convert.toInt(downloadId));
                }
            }
            storeManager.deleteDownloadRequests(keys);
            // Empty sets are looked up only after the delete, so sets emptied by it are picked up
            // in the same pass.
            List<DownloadRequestSet> emptyRequestsSets = storeManager.findEmptyDownloadRequestSets();
            for (DownloadRequestSet requestSet : emptyRequestsSets) {
                boolean isMarkedDeleted =
                        requestSet.getStatusCode() == -3;
                Long requestSetKey = requestSet.getKey();
                storeManager.deleteDownloadRequestSet(requestSetKey);
                broadcastStatus(requestSetKey,
                        isMarkedDeleted ? ACTION_DELETED : ACTION_CANCELLED, null);
                downloadManager.cancelStatusNotification(requestSetKey);
            }
            downloadRequests = storeManager.findDownloadsToBeRemoved(500);
            size = downloadRequests.size();
        }
    }

    /**
     * Returns an empty list while the store reports a batch in progress, so a new batch is queued
     * only after the current one finishes; otherwise returns up to QUEUE_BATCH_SIZE requests.
     */
    private List<DownloadRequest> getNextDownloadRequestBatch() {
        boolean isCurrentBatchActive = storeManager.isCurrentDownloadBatchInProgress();
        return isCurrentBatchActive ? Collections.<DownloadRequest>emptyList() :
                storeManager.findDownloadsToBeQueued(QUEUE_BATCH_SIZE);
    }

    private List<DownloadRequest> getDownloadRequestBatchInProgress(int batchsize) {
        return storeManager.findCurrentDownloadBatchInProgress(batchsize);
    }

    /**
     * Registers the receiver for the five status actions with the default category, which matches
     * the category the intent-building broadcastStatus adds.
     */
    public static void registerReceiver(@NonNull Context context, @NonNull Receiver receiver) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(DownloadMonitorService.ACTION_CANCELLED);
        intentFilter.addAction(DownloadMonitorService.ACTION_CHANGED);
        intentFilter.addAction(DownloadMonitorService.ACTION_COMPLETED);
        intentFilter.addAction(DownloadMonitorService.ACTION_DELETED);
        intentFilter.addAction(DownloadMonitorService.ACTION_FAILED);
        intentFilter.addCategory(Intent.CATEGORY_DEFAULT);
        context.registerReceiver(receiver, intentFilter);
    }

    /**
     * Base for listeners to the service's broadcasts: onReceive reads the set key and, for
     * completed, failed and changed, the parcelled status, then calls the matching abstract
     * method.
     */
    public abstract static class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The set key falls back to 0 when the extra is absent.
            long downloadRequestSetId = intent.getLongExtra(
                    DOWNLOAD_REQUEST_SET_ID, 0L);
            String action = intent.getAction();
            if (ACTION_COMPLETED.equals(action)) {
                DownloadStatus status = intent.getExtras().getParcelable(DOWNLOAD_REQUEST_SET_STATUS);
                onCompleted(downloadRequestSetId, status);
            } else if (ACTION_FAILED.equals(action)) {
                DownloadStatus status = intent.getExtras().getParcelable(DOWNLOAD_REQUEST_SET_STATUS);
                onFailed(downloadRequestSetId, status);
            } else if (ACTION_CHANGED.equals(action)) {
                DownloadStatus status = intent.getExtras().getParcelable(DOWNLOAD_REQUEST_SET_STATUS);
                onChanged(downloadRequestSetId, status);
            } else if (ACTION_CANCELLED.equals(action)) {
                onCancelled(downloadRequestSetId);
            } else if (ACTION_DELETED.equals(action)) {
                onDeleted(downloadRequestSetId);
            }
        }

        protected abstract void onChanged(@NonNull Long requestSetId, @Nullable DownloadStatus status);

        protected abstract void onCancelled(@NonNull Long requestSetId);

        protected abstract void onFailed(@NonNull Long requestSetId, @Nullable DownloadStatus status);

        protected abstract void onCompleted(@NonNull Long requestSetId, @Nullable DownloadStatus status);

        protected abstract void onDeleted(@NonNull Long requestSetId);
    }

    @NonNull
    private LongSparseArray<DownloadStatus> readRequestSetStatus(List<DownloadRequest> downloadRequests) {
        LongSparseArray<DownloadStatus> sparseArray = new LongSparseArray<DownloadStatus>();
        for (DownloadRequest downloadRequest : downloadRequests) {
            DownloadRequestSet requestSet = downloadRequest.getRequestSet();
            if (requestSet == null || requestSet.isMarkedForDeletion()) {
                continue;
            }
            long key = requestSet.getKey();
            if (sparseArray.indexOfKey(key) < 0) {
                sparseArray.append(key, downloadManager.getDownloadStatus(requestSet, false));
            }
        }
        return sparseArray;
    }

    /**
     * Reloads each mapped set from the store and computes a fresh status. Only when that differs
     * from the status just read is the map entry replaced and a broadcast and notification sent.
     * Sets no longer in the store are skipped.
     */
    private void handleStatusChange(@NonNull LongSparseArray<DownloadStatus> statuses) {
        int size = statuses.size();
        for (int index = 0; index < size; index++) {
            DownloadRequestSet requestSet = storeManager.findDownloadRequestSetByKey(statuses.keyAt(index));
            if (requestSet == null) {
                continue;
            }
            DownloadStatus lastStatus = statuses.valueAt(index);
            DownloadStatus newStatus = downloadManager.getDownloadStatus(requestSet);
            if (!newStatus.equals(lastStatus)) {
                statuses.setValueAt(index, newStatus);
                broadcastStatus(requestSet, newStatus);
            }
        }
    }

    /**
     * Chooses the action by code: 8 sends ACTION_COMPLETED, 16 sends ACTION_FAILED, and anything
     * else sends ACTION_CHANGED. The notification step runs in every case and applies the set's
     * visibility rule itself.
     */
    private void broadcastStatus(@NonNull DownloadRequestSet requestSet,
                                 @NonNull DownloadStatus downloadStatus) {
        long requestSetKey = requestSet.getKey();

        if (downloadStatus.getCode() == 8) {
            broadcastStatus(requestSetKey, ACTION_COMPLETED, downloadStatus);
        } else if (downloadStatus.getCode() == 16) {
            broadcastStatus(requestSetKey, ACTION_FAILED, downloadStatus);
        } else {
            broadcastStatus(requestSetKey, ACTION_CHANGED, downloadStatus);
        }
        postStatusNotification(requestSet, downloadStatus);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Context applicationContext = getApplicationContext();
        storeManager = OfflineStoreManager.getInstance(applicationContext);
        downloadManager = DownloadManager.getInstance(applicationContext);
        ConnectivityMonitor.getInstance(getApplicationContext()).addListener(connectivityListener);
        executorService.execute(initializeMonitorTasks);
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "DownloadMonitorService onDestroy");
        executorService.shutdown();
        ConnectivityMonitor.getInstance(getApplicationContext()).removeListener(connectivityListener);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Cancel any pending future that would stop the monitor service
        synchronized (monitorServiceLock) {
            if (stopMonitorServiceFuture != null) {
                stopMonitorServiceFuture.cancel(true);
                stopMonitorServiceFuture = null;
            }
        }
        this.startId.set(startId);
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The intent carries the set key and, when one is given, the status. No component is set, so
     * any receiver registered with the matching filter gets it.
     */
    private void broadcastStatus(@NonNull Long downloadRequestSetId,
                                 @NonNull String action,
                                 @Nullable DownloadStatus status) {
        Intent downloadIntent = new Intent();
        downloadIntent.setAction(action);
        downloadIntent.addCategory(Intent.CATEGORY_DEFAULT);
        downloadIntent.putExtra(DOWNLOAD_REQUEST_SET_ID, downloadRequestSetId);
        if (status != null) {
            downloadIntent.putExtra(DOWNLOAD_REQUEST_SET_STATUS, status);
        }
        sendBroadcast(downloadIntent);
    }

    @SuppressLint("NewApi")
    private void postStatusNotification(@NonNull DownloadRequestSet requestSet, @NonNull DownloadStatus status) {
        int downloadStatus = status.getCode();
        int notificationVisibility = requestSet.getNotificationVisibility();
        boolean shouldDisplayNotification =
                !(notificationVisibility == 2 ||
                    (notificationVisibility == 3
                    && downloadStatus != 8));
        if (!shouldDisplayNotification) {
            return;
        }
        Context applicationContext = getApplicationContext();
        NotificationManager notificationManager = (NotificationManager)
                applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        Resources resources = applicationContext.getResources();

        Notification.Builder notificationBuilder = new Notification.Builder(applicationContext)
                .setContentTitle(requestSet.getTitle())
                .setSmallIcon(android.R.drawable.stat_sys_download_done)
                .setContentText(resources.getString(status.getStatusMessage()));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setCategory(Notification.CATEGORY_PROGRESS);
        }

        // Codes 2, -1 and 1 get an ongoing progress bar; a progress of 42.7 shows 42 of 100, while
        // NaN or anything above 100 makes the bar indeterminate. Codes 4 and 16 get the reason
        // text as subtext instead.
        if (downloadStatus == 2
                || downloadStatus == -1
                || downloadStatus == 1) {
            notificationBuilder
                    .setOngoing(true)
                    .setSmallIcon(android.R.drawable.stat_sys_download);
            double progress = status.getProgress();
            notificationBuilder.setProgress(100, (int) progress, Double.isNaN(progress) || progress > 100);
        } else if (downloadStatus == 4
                || downloadStatus == 16) {
            notificationBuilder.setSubText(
                    resources.getString(status.getReasonMessage()));
        }

        Notification notification = notificationBuilder.build();

        // The set key is added to the base id and cast to int, so later posts for the same set
        // replace its previous notification.
        notificationManager.notify((int) (DownloadMonitorService.NOTIFICATION_ID +
                requestSet.getKey()), notification);
    }
}
