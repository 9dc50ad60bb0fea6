package com.brightcove.player.drm;

import android.media.UnsupportedSchemeException;
import android.net.Uri;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Pair;

import com.brightcove.player.media.DeliveryType;
import com.brightcove.player.model.Source;
import com.brightcove.player.model.Video;
import com.brightcove.player.util.Convert;
import com.google.android.exoplayer.chunk.ChunkExtractorWrapper;
import com.google.android.exoplayer.chunk.Format;
import com.google.android.exoplayer.chunk.InitializationChunk;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.BrightcoveMediaPresentationDescriptionParser;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescriptionParser;
import com.google.android.exoplayer.dash.mpd.Period;
import com.google.android.exoplayer.dash.mpd.RangedUri;
import com.google.android.exoplayer.dash.mpd.Representation;
import com.google.android.exoplayer.drm.DrmInitData;
import com.google.android.exoplayer.drm.ExoMediaCrypto;
import com.google.android.exoplayer.drm.ExoMediaDrm;
import com.google.android.exoplayer.drm.FrameworkMediaCrypto;
import com.google.android.exoplayer.drm.FrameworkMediaDrm;
import com.google.android.exoplayer.drm.MediaDrmCallback;
import com.google.android.exoplayer.extractor.Extractor;
import com.google.android.exoplayer.extractor.mp4.FragmentedMp4Extractor;
import com.google.android.exoplayer.extractor.webm.WebmExtractor;
import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSourceInputStream;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.util.Assertions;
import com.google.android.exoplayer.util.MimeTypes;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * This helper class facilitates downloading, renewing and releasing offline licenses for encrypted content.
 *
 * @param <T> The {@link com.google.android.exoplayer.drm.ExoMediaCrypto} type returned by the instance's {@link
 *            ExoPlayerDrmSessionManager}.
 */
public class OfflineLicenseHelper<T extends ExoMediaCrypto> {

    /**
     * Header that carries the Base64 of the JSON-serialized customer rights token.
     */
    private static final String CR_TOKEN_HEADER = "X-BC-CRT-CONFIG";

    private final ConditionVariable conditionVariable;
    private final ExoPlayerDrmSessionManager<T> drmSessionManager;
    private final HandlerThread handlerThread;

    /**
     * @param mediaDrm The {@link ExoMediaDrm} used to create DRM sessions.
     * @param callback {@link MediaDrmCallback} executed to fetch Offline Licenses.
     * @param callbackOptionalParameters Optional parameters bundled with Offline License requests.
     */
    public OfflineLicenseHelper(ExoMediaDrm<T> mediaDrm, MediaDrmCallback callback,
            HashMap<String, String> callbackOptionalParameters) {
        conditionVariable = new ConditionVariable();
        handlerThread = new HandlerThread("OfflineLicenseHelper");
        // The thread must be started before getLooper, which returns null for a thread that isn't
        // alive.
        handlerThread.start();

        ExoPlayerDrmSessionManager.EventListener listener = new ExoPlayerDrmSessionManager.EventListener() {
            @Override
            public void onDrmKeysLoaded() {
                // All four listener events open the same gate, so success and failure both end the
                // wait in openBlockingKeyRequest.
                conditionVariable.open();
            }

            @Override
            public void onDrmSessionManagerError(Exception e) {
                conditionVariable.open();
            }

            @Override
            public void onDrmKeysRestored() {
                conditionVariable.open();
            }

            @Override
            public void onDrmKeysRemoved() {
                conditionVariable.open();
            }
        };

        Looper playbackLooper = handlerThread.getLooper();
        drmSessionManager = new ExoPlayerDrmSessionManager<T>(C.WIDEVINE_UUID, mediaDrm,
                callback, callbackOptionalParameters, new Handler(playbackLooper), listener);
        drmSessionManager.setPlaybackLooper(playbackLooper);
    }

    /**
     * Returns an instance that manages offline Widevine keys.
     *
     * @param callback {@link MediaDrmCallback} executed to fetch Offline Licenses.
     * @param callbackOptionalParameters Optional parameters bundled with Offline License requests.
     */
    public static OfflineLicenseHelper<FrameworkMediaCrypto> newWidevineInstance(
            MediaDrmCallback callback, HashMap<String, String> callbackOptionalParameters)
            throws UnsupportedSchemeException {
        // FrameworkMediaDrm can throw UnsupportedSchemeException when the device has no Widevine
        // support, and that exception propagates to the caller.
        return new OfflineLicenseHelper<FrameworkMediaCrypto>(new FrameworkMediaDrm(
                C.WIDEVINE_UUID), callback, callbackOptionalParameters);
    }

    /**
     * Returns an instance that manages offline Widevine keys.
     *
     * @param video Returned instance will be configured with {@link MediaDrmCallback} when needed.
     */
    public static OfflineLicenseHelper<FrameworkMediaCrypto> newWidevineInstance(@NonNull Video video)
            throws UnsupportedSchemeException {
        Source source = video.findHighQualitySource(DeliveryType.DASH);
        // With no DASH source, the callback is built from the video properties and an empty source
        // map.
        Map sourceProperties = (source == null) ? Collections.EMPTY_MAP : source.getProperties();
        return newWidevineInstance(WidevineMediaDrmCallback.create(video.getProperties(), sourceProperties), null);
    }

    /**
     * Release resources that are used internally.
     */
    public void releaseResources() {
        // Stops the looper that both the session manager and its event handler were built on.
        handlerThread.quit();
    }

    private static MediaPresentationDescription downloadManifest(String manifestUri) throws IOException {
        DataSourceInputStream inputStream = new DataSourceInputStream(
                DrmUtil.createHttpDataSource(), new DataSpec(Uri.parse(manifestUri)));
        try {
            inputStream.open();
            MediaPresentationDescriptionParser parser = new BrightcoveMediaPresentationDescriptionParser();
            return parser.parse(manifestUri, inputStream);
        } finally {
            // Closed in finally so the HTTP connection is released even if parsing throws.
            inputStream.close();
        }
    }

    /**
     * Uses only the first period. It takes the video adaptation set, or the audio one if there is
     * no video, and that set's first representation. It returns null without any key request when
     * no initialization chunk with DRM init data is found.
     */
    @Nullable
    private byte[] downloadLicense(@NonNull MediaPresentationDescription manifest,
            @Nullable Map<String, String> optionalKeyRequestParameters)
            throws IOException, InterruptedException, DrmSession.DrmSessionException {
        DrmInitData drmInitData = null;

        if (manifest.getPeriodCount() >= 1) {
            Period period = manifest.getPeriod(0);

            int adaptationSetIndex = period.getAdaptationSetIndex(AdaptationSet.TYPE_VIDEO);
            // A result of -1 means the period has no adaptation set of that type.
            if (adaptationSetIndex == -1) {
                adaptationSetIndex = period.getAdaptationSetIndex(AdaptationSet.TYPE_AUDIO);
            }

            if (adaptationSetIndex != -1) {
                AdaptationSet adaptationSet = period.adaptationSets.get(adaptationSetIndex);
                if (!adaptationSet.representations.isEmpty()) {
                    Representation representation = adaptationSet.representations.get(0);
                    InitializationChunk initializationChunk = loadInitializationChunk(
                            DrmUtil.createHttpDataSource(), representation);

                    if (initializationChunk != null && initializationChunk.hasDrmInitData()) {
                        drmInitData = initializationChunk.getDrmInitData();
                    }
                }
            }
        }

        // Mode 2 downloads a new offline license.
        return drmInitData != null ? blockingKeyRequest(2,
                null, drmInitData, optionalKeyRequestParameters) : null;
    }

    /**
     * Downloads an offline license for playback at a later time. Returned <code>byte[]</code> is an
     * opaque blob, and callers should not attempt to parse or introspect it. The blob provided can
     * be inspected through {@link #getRemainingLicenseDuration(byte[])} or released with {@link
     * #releaseLicense(byte[])}.
     *
     * @param manifestUri URI to the DASH manifest containing DRM information.
     * @param customerRightsToken used with Widevine license requests.
     * @return The <code>keySetId</code> of the offline license.
     */
    @Nullable
    public byte[] downloadLicense(String manifestUri,
            @NonNull CustomerRightsToken customerRightsToken) throws IOException, InterruptedException,
            DrmSession.DrmSessionException {
        HashMap<String, String> drmOptionalParameters = new HashMap<>();
        String crToken = Convert.toJsonString(customerRightsToken);
        // NO_WRAP keeps line breaks out of the Base64 text so it stays a single header value.
        // getBytes uses the platform default charset.
        String crTokenBase64 = Base64.encodeToString(crToken.getBytes(), Base64.NO_WRAP);
        drmOptionalParameters.put(CR_TOKEN_HEADER, crTokenBase64);
        MediaPresentationDescription manifest = downloadManifest(manifestUri);
        return downloadLicense(manifest, drmOptionalParameters);
    }

    /**
     * Renews an existing offline license.
     *
     * @param keySetId The <code>keySetId</code> of the license to renew, obtained from {@link #downloadLicense(String,
     *            CustomerRightsToken)}.
     * @return The renewed <code>keySetId</code>.
     */
    public byte[] renewLicense(byte[] keySetId) throws DrmSession.DrmSessionException {
        // Renewal reuses mode 2 but passes the existing key set ID and no init data.
        Assertions.checkNotNull(keySetId);
        return blockingKeyRequest(2, keySetId, null, null);
    }

    /**
     * Releases an existing offline license.
     *
     * @param keySetId The <code>keySetId</code> of the license to release, obtained from {@link #downloadLicense(String,
     *            CustomerRightsToken)}.
     */
    public void releaseLicense(@NonNull byte[] keySetId) throws DrmSession.DrmSessionException {
        Assertions.checkNotNull(keySetId);
        // Mode 3 releases the offline license.
        blockingKeyRequest(3, keySetId, null, null);
    }

    /**
     * Returns the license and playback durations remaining in a key set.
     *
     * @param keySetId The <code>keySetId</code> of the license
     * @return Pair with remaining license duration and remaining playback duration.
     */
    public Pair<Long, Long> getRemainingLicenseDuration(byte[] keySetId) {
        Assertions.checkNotNull(keySetId);

        // Mode 1 queries the offline license.
        DrmSession<T> drmSession = openBlockingKeyRequest(
                1, keySetId, null, null);
        // The durations are read while the query session is still open, before it is released.
        Pair<Long, Long> result = DrmUtil.getLicenseDuration(drmSessionManager);
        drmSessionManager.releaseSession(drmSession);

        return result;
    }

    @Nullable
    private byte[] blockingKeyRequest(int licenseMode, @Nullable byte[] keySetId,
            @Nullable DrmInitData drmInitData, @Nullable Map<String, String> keyRequestParameters)
            throws DrmSession.DrmSessionException {
        // The error is checked only after the blocking wait, since the error event also ends the
        // wait.
        DrmSession<T> drmSession = openBlockingKeyRequest(licenseMode, keySetId, drmInitData,
                keyRequestParameters);
        DrmSession.DrmSessionException error = drmSession.getError();
        if (error != null) {
            drmSessionManager.releaseSession(drmSession);
            throw error;
        }
        drmSessionManager.releaseSession(drmSession);

        // The key set ID is read from the manager after the session is released, not from the
        // session.
        return drmSessionManager.getOfflineLicenseKeySetId();
    }

    /**
     * Runs one key request synchronously. The gate is closed just before the session is acquired
     * and then waited on with no timeout, so the calling thread stays blocked until the listener
     * reports a load, restore, removal or error. A stale open from an earlier request can't let
     * the wait return early. The optional headers are overwritten on every call, so renew, release
     * and query pass null rather than reusing a token from an earlier download.
     */
    private DrmSession<T> openBlockingKeyRequest(int licenseMode, @Nullable byte[] keySetId,
            @Nullable DrmInitData drmInitData, @Nullable Map<String, String> keyRequestParameters) {
        // Update optional parameters.
        if (drmSessionManager.callback instanceof WidevineMediaDrmCallback) {
            ((WidevineMediaDrmCallback) drmSessionManager.callback).setOptionalHeaders(keyRequestParameters);
        }

        // Set mode and offline key set ID.
        drmSessionManager.setMode(licenseMode, keySetId);

        // Open session to load license.
        conditionVariable.close();
        DrmSession<T> drmSession = drmSessionManager.acquireSession(drmInitData);
        // This returns on failure too, because the error event also opens the gate; callers must
        // check the session's error themselves.
        conditionVariable.block();
        return drmSession;
    }

    private static InitializationChunk loadInitializationChunk(DataSource dataSource,
            Representation representation) throws IOException, InterruptedException {
        RangedUri rangedUri = representation.getInitializationUri();
        // Without an initialization URI there is no chunk to read DRM data from, so no license is
        // requested.
        if (rangedUri == null) {
            return null;
        }
        // Loads only the init segment's byte range, resolved against the representation's base
        // URL.
        DataSpec dataSpec = new DataSpec(rangedUri.resolveUri(representation.baseUrl), rangedUri.start,
                rangedUri.length, representation.getCacheKey());
        InitializationChunk initializationChunk = new InitializationChunk(dataSource, dataSpec, 0,
                representation.format, newWrappedExtractor(representation.format));
        initializationChunk.load();
        return initializationChunk;
    }

    private static ChunkExtractorWrapper newWrappedExtractor(Format format) {
        String mimeType = format.mimeType;
        // A WebM MIME prefix, for audio or video, selects the WebM extractor. Everything else is
        // parsed as fragmented MP4.
        boolean isWebm = mimeType.startsWith(MimeTypes.VIDEO_WEBM) ||
                mimeType.startsWith(MimeTypes.AUDIO_WEBM);
        Extractor extractor = isWebm ? new WebmExtractor() : new FragmentedMp4Extractor();
        return new ChunkExtractorWrapper(extractor);
    }
}
