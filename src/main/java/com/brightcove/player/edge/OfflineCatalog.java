package com.brightcove.player.edge;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Pair;

import com.brightcove.player.drm.CustomerRightsToken;
import com.brightcove.player.drm.OfflineLicenseHelper;
import com.brightcove.player.drm.WidevineMediaDrmCallback;
import com.brightcove.player.event.EventEmitter;
import com.brightcove.player.event.EventEmitterImpl;
import com.brightcove.player.event.EventListener;
import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.network.DownloadStatus;
import com.brightcove.player.offline.MediaDownloadable;
import com.brightcove.player.offline.RequestConfig;
import com.brightcove.player.store.OfflineVideo;
import com.google.android.exoplayer.drm.FrameworkMediaCrypto;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class OfflineCatalog extends Catalog {

    private final Context context;

    private final OfflineStoreManager storeManager;

    /**
     * This holds one MediaDownloadable per video id. Entries are removed on completion, cancel,
     * delete and failure, so later lookups rebuild from the offline store.
     */
    private final Map<String, MediaDownloadable> mediaDownloadableCache =
            new ConcurrentHashMap<>();

    /**
     * Every MediaDownloadable receives requestConfig.copy(). Changes to the download path, network
     * rules or bitrate therefore affect only downloadables created afterwards, not ones already
     * cached.
     */
    private final RequestConfig requestConfig = new RequestConfig();

    /**
     * This plain HashSet is guarded by synchronizing on the set itself. Adding the same listener
     * twice has no effect.
     */
    private final Set<MediaDownloadable.DownloadEventListener> downloadEventListenerSet =
            new HashSet<MediaDownloadable.DownloadEventListener>();

    /**
     * Constructor.
     *
     * @param context      the context that should be used
     * @param emitter      an event emitter used by the offline video catalog
     * @param accountId    The account ID
     * @param policyKey    The account policy key
     * @param url          url to the edge service
     */
    public OfflineCatalog(final Context context, EventEmitter emitter, final String accountId, final String policyKey, final String url) {
        super(emitter, accountId, policyKey, url);
        // The application context is kept so the catalog holds no reference to a short-lived
        // Activity.
        this.context = context.getApplicationContext();
        this.storeManager = OfflineStoreManager.getInstance(context);
        // Passing null selects the app's external downloads directory and validates it. If that
        // directory is unavailable, construction fails with IllegalArgumentException.
        setDownloadPath(null);
    }

    /**
     * Constructor.
     *
     * @param context      the context that should be used
     * @param cmsEmitter   an event emitter used by the offline video catalog
     * @param accountId    The account ID
     * @param policyKey    The account policy key
     */
    public OfflineCatalog(final Context context, EventEmitter cmsEmitter, final String accountId, final String policyKey) {
        // This uses the default edge playback service URL.
        this(context, cmsEmitter, accountId, policyKey, "https://edge.api.brightcove.com/playback/v1");
    }

    @NonNull
    public File getDownloadPath() {
        return requestConfig.getDownloadPath();
    }

    /**
     * Set download path used to store offline video assets.
     * The default is the directory for placing its downloads files in the files associated with
     * the application's package.
     *
     * @param downloadPath the directory on external storage to save offline video files
     */
    public void setDownloadPath(@Nullable File downloadPath) {
        if (downloadPath == null) {
            downloadPath = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        }
        // mkdirs creates missing parents. A path that exists as a regular file fails here because
        // it is neither a directory nor creatable.
        if (downloadPath == null || (!downloadPath.isDirectory() && !downloadPath.mkdirs())) {
            throw new IllegalArgumentException("Offline video download path is invalid: " + downloadPath);
        }
        if (!downloadPath.canRead() || !downloadPath.canWrite()) {
            throw new IllegalArgumentException("Offline video download path is not accessible: " + downloadPath.getAbsolutePath());
        }

        // The path is stored only after it exists and is readable and writable, so a rejected path
        // leaves the previous one in place.
        requestConfig.setDownloadPath(downloadPath);
    }

    /**
     * Determine if file downloads are allowed on mobile data network.
     *
     * @return true if file downloads are enabled on mobile network;
     *         false if file downloads use on mobile networks are not allowed
     */
    public boolean isMobileDownloadAllowed() {
        return requestConfig.isMobileDownloadAllowed();
    }

    /**
     * Set whether file download is allowed on mobile data network.
     *
     * @param allowed true to enable downloads on mobile network;
     *                false to disable file downloads on mobile networks
     */
    public void setMobileDownloadAllowed(boolean allowed) {
        requestConfig.setMobileDownloadAllowed(allowed);
    }

    /**
     * Determine if downloads on roaming network are allowed.
     *
     * @return true if downloads on roaming network are enabled;
     *         false if download on roaming networks are not allowed
     */
    public boolean isRoamingDownloadAllowed() {
        return requestConfig.isRoamingDownloadAllowed();
    }

    /**
     * Set whether download is allowed on roaming network.
     *
     * @param allowed true to enable download on roaming network;
     *                false to disable download on roaming networks
     */
    public void setRoamingDownloadAllowed(boolean allowed) {
        requestConfig.setRoamingDownloadAllowed(allowed);
    }

    /**
     * Determine if file downloads are allowed on metered networks.
     * Metered networks are ones that charge users by data usage.
     *
     * @return true if file downloads are enabled on metered network;
     *         false if file downloads use on metered networks are not allowed
     */
    public boolean isMeteredDownloadAllowed() {
        return requestConfig.isMeteredDownloadAllowed();
    }

    /**
     * Set whether file download is allowed on metered data network.
     * Metered networks are ones that charge users by data usage.
     *
     * @param allowed true to enable downloads on metered network;
     *                false to disable file downloads on metered networks
     */
    public void setMeteredDownloadAllowed(boolean allowed) {
        requestConfig.setMeteredDownloadAllowed(allowed);
    }

    public void setVideoBitrate(int bitrate) {
        requestConfig.setVideoBitrate(bitrate);
    }

    /**
     * This returns a snapshot so listeners can be called without holding the lock. A listener may
     * then add or remove listeners during dispatch without a ConcurrentModificationException.
     */
    private MediaDownloadable.DownloadEventListener[] getDownloadEventListeners() {
        synchronized (downloadEventListenerSet) {
            return downloadEventListenerSet.toArray(new MediaDownloadable.DownloadEventListener[0]);
        }
    }

    public void addDownloadEventListener(@NonNull MediaDownloadable.DownloadEventListener eventListener) {
        synchronized (downloadEventListenerSet) {
            downloadEventListenerSet.add(eventListener);
        }
    }

    public void removeDownloadEventListener(@NonNull MediaDownloadable.DownloadEventListener eventListener) {
        synchronized (downloadEventListenerSet) {
            downloadEventListenerSet.remove(eventListener);
        }
    }

    public long estimateSize(final Video video) {
        MediaDownloadable mediaDownloadable = createMediaDownloadable(video);

        // The existing entry is not replaced. createMediaDownloadable already returns the cached
        // instance when there is one. A null downloadable yields an estimate of 0.
        if (mediaDownloadable != null && !mediaDownloadableCache.containsKey(video.getId())) {
            mediaDownloadableCache.put(video.getId(), mediaDownloadable);
        }

        return (mediaDownloadable == null) ? 0 : mediaDownloadable.getEstimatedSize();
    }

    public void estimateSize(final Video video, final MediaDownloadable.OnVideoSizeCallback callback) {
        MediaDownloadable mediaDownloadable = createMediaDownloadable(video);

        if (mediaDownloadable == null) {
            // The callback is invoked synchronously with 0 when there is nothing to estimate.
            callback.onVideoSizeEstimated(0);
        } else {
            mediaDownloadable.estimatedSize(callback);
        }
    }

    /**
     * Get media format track listings for the given {@code video}.
     *
     * @param video                the video to query
     * @param mediaFormatListener  the listener with callbacks for different track features
     */
    public void getMediaFormatTracksAvailable(@NonNull Video video, @NonNull MediaDownloadable.MediaFormatListener mediaFormatListener) {
        MediaDownloadable mediaDownloadable = createMediaDownloadable(video);
        mediaDownloadable.getMediaFormatTracksAvailable(mediaFormatListener);
        // This caches the instance that fetched the track listing so later calls for the same
        // video reuse it.
        if (!mediaDownloadableCache.containsKey(video.getId())) {
            mediaDownloadableCache.put(video.getId(), mediaDownloadable);
        }
    }

    public DownloadStatus downloadVideo(@NonNull final Video video) {
        DownloadStatus downloadStatus;
        MediaDownloadable mediaDownloadable = createMediaDownloadable(video);

        if (mediaDownloadable != null) {
            downloadStatus = mediaDownloadable.getDownloadStatus();
            // A download is requested only when the status code is 0. For any other code, the
            // current status is returned unchanged and nothing is cached.
            if (downloadStatus.getCode() == 0) {
                // The downloadable is cached only when the request is accepted, and the status is
                // read again to reflect the request.
                if (mediaDownloadable.requestDownload()) {
                    mediaDownloadableCache.put(video.getId(), mediaDownloadable);
                    downloadStatus = mediaDownloadable.getDownloadStatus();
                }
            }
        } else {
            // When no downloadable exists, a default DownloadStatus is returned rather than null.
            downloadStatus = new DownloadStatus();
        }

        return downloadStatus;
    }

    /**
     * Cancels the download of the given video.
     *
     * @param video the video being downloaded
     * @return true if the download was cancelled
     */
    public boolean cancelVideoDownload(@NonNull Video video) {
        return cancelVideoDownload(video.getId());
    }

    /**
     * Cancels the download of the video with the given ID.
     *
     * @param videoId the ID of the video being downloaded
     * @return true if the download was cancelled
     */
    public boolean cancelVideoDownload(@NonNull final String videoId) {
        boolean cancelled;
        // The id-only lookup finds only cached or stored videos. An unknown id yields false here,
        // and 0 from pause and resume.
        MediaDownloadable mediaDownloadable = createMediaDownloadable(videoId);
        if (mediaDownloadable != null) {
            cancelled = mediaDownloadable.cancelDownload();
        } else {
            cancelled = false;
        }

        return cancelled;
    }

    /**
     * Pauses the download of the given video.
     */
    public int pauseVideoDownload(Video video) {
        return pauseVideoDownload(video.getId());
    }

    /**
     * Pauses the download of the video with the given ID.
     */
    public int pauseVideoDownload(@NonNull String videoId) {
        int result = 0;
        MediaDownloadable mediaDownloadable = createMediaDownloadable(videoId);
        if (mediaDownloadable != null) {
            result = mediaDownloadable.pauseDownload();
        }

        return result;
    }

    /**
     * Resumes the download of the given video.
     */
    public int resumeVideoDownload(@NonNull Video video) {
        return resumeVideoDownload(video.getId());
    }

    /**
     * Resumes the download of the video with the given ID.
     */
    public int resumeVideoDownload(@NonNull String videoId) {
        int result = 0;
        MediaDownloadable mediaDownloadable = createMediaDownloadable(videoId);
        if (mediaDownloadable != null) {
            result = mediaDownloadable.resumeDownload();
        }

        return result;
    }

    public boolean deleteVideo(@NonNull final Video video) {
        return deleteVideo(video.getId());
    }

    public boolean deleteVideo(@NonNull final String videoId) {
        boolean isDeleted;
        MediaDownloadable mediaDownloadable = createMediaDownloadable(videoId);
        if (mediaDownloadable != null) {
            isDeleted = mediaDownloadable.deleteDownload();
        } else {
            isDeleted = false;
        }

        return isDeleted;
    }

    public DownloadStatus getVideoDownloadStatus(@NonNull final Video video) {
        return getVideoDownloadStatus(video.getId());
    }

    @NonNull
    public DownloadStatus getVideoDownloadStatus(@NonNull final String videoId) {
        DownloadStatus downloadStatus;
        MediaDownloadable mediaDownloadable = createMediaDownloadable(videoId);
        if (mediaDownloadable != null) {
            // The rebuilt downloadable is cached so repeated status polls reuse one instance.
            if (!mediaDownloadableCache.containsKey(videoId)) {
                mediaDownloadableCache.put(videoId, mediaDownloadable);
            }
            downloadStatus = mediaDownloadable.getDownloadStatus();
        } else {
            downloadStatus = new DownloadStatus();
        }

        return downloadStatus;
    }

    @NonNull
    public List<Video> findAllQueuedVideoDownload() {
        return OfflineStoreManager.toVideoList(storeManager.findAllOfflineVideo());
    }

    @NonNull
    public List<Video> findAllVideoDownload(final int state) {
        return OfflineStoreManager.toVideoList(storeManager.findAllOfflineVideo(state));
    }

    @Nullable
    public Video findOfflineVideoById(String id) {
        OfflineVideo entity = storeManager.findOfflineVideo(id);
        return (entity == null) ? null : entity.getVideo();
    }

    private void reportDownloadStarted(@NonNull Video video, @NonNull Map<String, Serializable> config) {
        Map<String, Object> properties = new HashMap<>();
        // The video is put into the caller's config map. It reaches the event properties only
        // through this map, and listeners notified afterwards receive the same map with the video
        // entry.
        config.put("video", video);
        // This records when the start callback was reported.
        properties.put("download_request_time", System.currentTimeMillis());

        for (Map.Entry<String, Serializable> entry : config.entrySet()) {
            properties.put(entry.getKey(), entry.getValue());
        }

        eventEmitter.emit("videoDownloadStarted", properties);
    }

    private void reportDownloadCancelled(@NonNull Video video) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("video", video);
        properties.put("download_cancel_time", System.currentTimeMillis());
        eventEmitter.emit("videoDownloadCancelled", properties);
    }

    private void reportDownloadCompleted(@NonNull Video video, @NonNull DownloadStatus downloadStatus) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("video", video);
        properties.put("download_completion_time", downloadStatus.getTime());
        properties.put("file_size_bytes", downloadStatus.getActualSize());
        eventEmitter.emit("videoDownloadCompleted", properties);
    }

    private void reportDownloadFailed(@NonNull Video video, @NonNull DownloadStatus downloadStatus) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("video", video);
        properties.put("download_failure_time", downloadStatus.getTime());
        properties.put("errorCode", downloadStatus.getReason());
        eventEmitter.emit("videoDownloadFailed", properties);
    }

    @Nullable
    private MediaDownloadable createMediaDownloadable(String videoId) {
        // The cache is checked first and the offline store second. A downloadable built from the
        // store is not cached here, so each caller decides whether to cache it.
        MediaDownloadable mediaDownloadable = mediaDownloadableCache.get(videoId);
        if (mediaDownloadable == null) {
            OfflineVideo offlineVideo = storeManager.findOfflineVideo(videoId);
            if (offlineVideo != null) {
                Video video = offlineVideo.getVideo();
                mediaDownloadable = MediaDownloadable.create(
                        context, video, downloadEventListener, requestConfig.copy());
            }
        }

        return mediaDownloadable;
    }

    @Nullable
    private MediaDownloadable createMediaDownloadable(@NonNull Video video) {
        final String videoId = video.getId();
        // When neither cache nor store knows the id, the downloadable is built from the given
        // Video. This lets a video with no stored record be estimated or downloaded.
        MediaDownloadable mediaDownloadable = createMediaDownloadable(videoId);
        if (mediaDownloadable == null) {
            mediaDownloadable = MediaDownloadable.create(
                    context, video, downloadEventListener, requestConfig.copy());
        }

        return mediaDownloadable;
    }

    /**
     * Asynchronously request an offline playback rights from the Android's DRM sub-system.
     * This method is used to retrieve the license for a movie rental video.
     *
     * @param video            a video object
     * @param expirationDate   absolute time for the license to expire
     * @param expirationInSecs playback duration of the license
     * @param eventListener    listener for emitted offline DRM events
     */
    public void requestRentalLicense(
            @NonNull Video video,
            @NonNull Date expirationDate,
            long expirationInSecs,
            @NonNull EventListener eventListener) {
        CustomerRightsToken token = CustomerRightsToken.createRentalRightsToken(
                expirationDate, expirationInSecs);
        NewLicenseOperation operation = new NewLicenseOperation(video, token, eventListener);
        // Each license request runs on its own new thread, and its events are delivered on that
        // thread.
        new Thread(operation).start();
    }

    /**
     * Asynchronously request an offline playback rights from the Android's DRM sub-system.
     * This method is used to retrieve the license for a purchased video.
     *
     * @param video         a video object
     * @param eventListener listener for emitted offline DRM events
     */
    public void requestPurchaseLicense(
            @NonNull Video video,
            @NonNull EventListener eventListener) {
        NewLicenseOperation operation = new NewLicenseOperation(
                video, CustomerRightsToken.createPurchaseRightsToken(), eventListener);
        new Thread(operation).start();
    }

    /**
     * Asynchronously renew offline playback rights from the Android's DRM sub-system.
     * This method is used to re-extend playback rights on a previously acquired offline video.
     *
     * @param video         a video object
     * @param eventListener listener for emitted offline DRM events
     */
    public void renewLicense(@NonNull Video video, @NonNull EventListener eventListener) {
        RenewLicenseOperation operation = new RenewLicenseOperation(video, eventListener);
        new Thread(operation).start();
    }

    /**
     * Asynchronously release offline playback rights from the Android's DRM sub-system.
     * This method is used to expire the playback rights of a video.
     *
     * @param video a video object
     * @param eventListener listener for emitted offline DRM events
     */
    public void releaseLicense(@NonNull final Video video, @NonNull EventListener eventListener) {
        ReleaseLicenseOperation operation = new ReleaseLicenseOperation(video, eventListener);
        new Thread(operation).start();
    }

    private final MediaDownloadable.DownloadEventListener downloadEventListener =
            new MediaDownloadable.DownloadEventListener() {
        @Override
        public void onDownloadRequested(@NonNull Video video) {
            for (MediaDownloadable.DownloadEventListener eventListener: getDownloadEventListeners()) {
                eventListener.onDownloadRequested(video);
            }
        }

        @Override
        public void onDownloadStarted(
                @NonNull Video video, long size, @NonNull Map<String, Serializable> config) {

            // The report runs before listeners are notified, so listeners see config with the
            // video entry already added.
            reportDownloadStarted(video, config);

            for (MediaDownloadable.DownloadEventListener eventListener: getDownloadEventListeners()) {
                eventListener.onDownloadStarted(video, size, config);
            }
        }

        @Override
        public void onDownloadPaused(@NonNull Video video, @NonNull DownloadStatus downloadStatus) {
            for (MediaDownloadable.DownloadEventListener eventListener: getDownloadEventListeners()) {
                eventListener.onDownloadPaused(video, downloadStatus);
            }
        }

        @Override
        public void onDownloadProgress(@NonNull Video video, @NonNull DownloadStatus downloadStatus) {
            for (MediaDownloadable.DownloadEventListener eventListener: getDownloadEventListeners()) {
                eventListener.onDownloadProgress(video, downloadStatus);
            }
        }

        @Override
        public void onDownloadCompleted(@NonNull Video video, @NonNull DownloadStatus downloadStatus) {
            // The cache entry is dropped before the store update and the events, so any lookup
            // made from a listener rebuilds from the updated store.
            mediaDownloadableCache.remove(video.getId());
            storeManager.updateOfflineVideo(video);
            reportDownloadCompleted(video, downloadStatus);

            for (MediaDownloadable.DownloadEventListener eventListener: getDownloadEventListeners()) {
                eventListener.onDownloadCompleted(video, downloadStatus);
            }
        }

        @Override
        public void onDownloadCanceled(@NonNull Video video) {
            mediaDownloadableCache.remove(video.getId());
            // The stored download request ids are cleared, with a time of 0, so a later download
            // starts afresh.
            storeManager.updateDownloadRequestIdList(video.getId(), null, 0L);
            reportDownloadCancelled(video);

            for (MediaDownloadable.DownloadEventListener eventListener: getDownloadEventListeners()) {
                eventListener.onDownloadCanceled(video);
            }
        }

        @Override
        public void onDownloadDeleted(@NonNull Video video) {
            // Deletion only drops the cache entry here and does not write to the store.
            mediaDownloadableCache.remove(video.getId());

            for (MediaDownloadable.DownloadEventListener eventListener: getDownloadEventListeners()) {
                eventListener.onDownloadDeleted(video);
            }
        }

        @Override
        public void onDownloadFailed(@NonNull Video video, @NonNull DownloadStatus downloadStatus) {
            // A failed download is removed from the cache, so the next call creates a fresh
            // downloadable.
            mediaDownloadableCache.remove(video.getId());
            reportDownloadFailed(video, downloadStatus);

            for (MediaDownloadable.DownloadEventListener eventListener: getDownloadEventListeners()) {
                eventListener.onDownloadFailed(video, downloadStatus);
            }
        }
    };

    private abstract class LicenseOperation implements Runnable {

        Source source;

        private final EventEmitter emitter;
        private final Map<String, Object> properties = new HashMap<>();
        private final String successEvent;
        final Video video;

        public LicenseOperation(String successEvent, Video video, @NonNull EventListener eventListener) {
            this.successEvent = successEvent;
            this.video = video;
            // Each operation gets its own emitter with a wildcard registration, so DRM events
            // reach only the caller's listener and not the catalog's event emitter.
            this.emitter = new EventEmitterImpl();
            this.emitter.on("*", eventListener);
            properties.put("video", video);
        }

        private void emitEvent(@NonNull String eventType) {
            emitter.emit(eventType, properties);
        }

        @Nullable
        protected abstract byte[] submitRequest(@NonNull OfflineLicenseHelper licenseHelper) throws Exception;

        @Override
        public final void run() {
            // These checks run before any DRM work, so a rejected video costs no license request.
            if (!video.isOfflinePlaybackAllowed()) {
                emitEvent("odrmPlaybackNotAllowed");
                return;
            }

            // The source field must be assigned here, before submitRequest runs, because
            // NewLicenseOperation reads source.getUrl() inside submitRequest.
            source = video.findHighQualitySource(DeliveryType.DASH);
            if (source == null) {
                emitter.emit("odrmSourceNotFound", properties);
                return;
            }

            OfflineLicenseHelper<FrameworkMediaCrypto> licenseHelper = null;
            try {
                WidevineMediaDrmCallback drmCallback =
                        WidevineMediaDrmCallback.create(video.getProperties(), source.getProperties());
                licenseHelper = OfflineLicenseHelper.newWidevineInstance(drmCallback, null);
                byte[] keySetId = submitRequest(licenseHelper);
                video.setOfflinePlaybackLicenseKey(keySetId);
                // A null key set id also clears the expiry date, so the stored video never keeps
                // an expiry without a key.
                if (keySetId == null) {
                    video.setLicenseExpiryDate(null);
                } else {
                    // The first element of the remaining duration is taken as seconds and turned
                    // into an absolute date. For example, 3600 seconds becomes 3,600,000 ms, so
                    // the expiry date is one hour after the current clock time.
                    Pair<Long, Long> pair = licenseHelper.getRemainingLicenseDuration(keySetId);
                    long durationInMs = TimeUnit.SECONDS.toMillis(pair.first);
                    long currentTimeMs = System.currentTimeMillis();
                    Date expiryDate = new Date(currentTimeMs + durationInMs);
                    video.setLicenseExpiryDate(expiryDate);
                }

                // The store is written before any event is emitted, so listeners that read the
                // store see the new key and expiry. This write happens on both success and the
                // null-key path.
                storeManager.updateOfflineVideo(video);

                // A release yields no key set id, so it succeeds without one.
                final boolean wasReleased = "odrmLicenseReleased".equals(successEvent);
                final boolean licenseAcquired = keySetId != null || wasReleased;
                emitEvent(licenseAcquired ? successEvent : "odrmLicenseError");
            } catch (Exception ex) {
                // The error is added to the shared properties map. Each operation runs once, so
                // the entry cannot leak into another request. If the exception occurs before the
                // store update, the store is left unchanged.
                properties.put("error", ex);
                emitEvent("odrmLicenseError");
            } finally {
                // The helper is released on every path once it exists. The early returns above
                // happen before it is created, so they need no release.
                if (licenseHelper != null) {
                    licenseHelper.releaseResources();
                }
            }
        }
    }

    private class NewLicenseOperation extends LicenseOperation {

        private final CustomerRightsToken customerRightsToken;

        public NewLicenseOperation(
                Video video,
                @NonNull CustomerRightsToken rightsToken,
                @NonNull EventListener eventListener) {
            super("odrmLicenseAcquired", video, eventListener);
            this.customerRightsToken = rightsToken;
        }

        @Nullable
        @Override
        protected byte[] submitRequest(@NonNull OfflineLicenseHelper licenseHelper) throws Exception {
            return licenseHelper.downloadLicense(source.getUrl(), customerRightsToken);
        }
    }

    private class RenewLicenseOperation extends LicenseOperation {

        public RenewLicenseOperation(Video video, @NonNull EventListener eventListener) {
            super("odrmLicenseRenewed", video, eventListener);
        }

        @Nullable
        @Override
        protected byte[] submitRequest(@NonNull OfflineLicenseHelper licenseHelper) throws Exception {
            return licenseHelper.renewLicense(video.getOfflinePlaybackLicenseKey());
        }
    }

    private class ReleaseLicenseOperation extends LicenseOperation {

        public ReleaseLicenseOperation(Video video, @NonNull EventListener eventListener) {
            super("odrmLicenseReleased", video, eventListener);
        }

        @Nullable
        @Override
        protected byte[] submitRequest(@NonNull OfflineLicenseHelper licenseHelper) throws Exception {
            return licenseHelper.renewLicense(video.getOfflinePlaybackLicenseKey());
        }
    }

}
