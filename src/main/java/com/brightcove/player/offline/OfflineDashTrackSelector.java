/*
 * Wraps another DASH track selector so that only renditions stored on the device reach the
 * player's output. selectTracks first scans the requested period for adaptation sets of the
 * configured type. It picks one representation per set and records it in highestRenditionSet if
 * its file exists. It then delegates to the wrapped selector through an intercepting Output. That
 * Output forwards a fixed track only when its representation was recorded, and drops every
 * adaptive selection. Entries accumulate across calls, since the set is only ever added to.
 */
package com.brightcove.player.offline;

import android.content.Context;

import com.google.android.exoplayer.dash.DashTrackSelector;
import com.google.android.exoplayer.dash.mpd.AdaptationSet;
import com.google.android.exoplayer.dash.mpd.MediaPresentationDescription;
import com.google.android.exoplayer.dash.mpd.Period;
import com.google.android.exoplayer.dash.mpd.Representation;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Extends a {@code DashTrackSelector} to only select tracks that have been downloaded.
 */
public class OfflineDashTrackSelector implements DashTrackSelector {
    private static final String TAG = OfflineDashTrackSelector.class.getSimpleName();

    private Context context;
    private final DashTrackSelector dashTrackSelector;
    private final int adaptationSetType;
    /**
     * Filled by the scan in selectTracks and read by handleFixedTrackOverride, so the scan has to
     * finish before the delegated call, as it does here.
     */
    private final Set<Representation> highestRenditionSet = new HashSet<Representation>();

    public OfflineDashTrackSelector(Context context, DashTrackSelector dashTrackSelector, int adaptationSetType) {
        this.context = context;
        this.dashTrackSelector = dashTrackSelector;
        this.adaptationSetType = adaptationSetType;
    }

    @Override
    public void selectTracks(MediaPresentationDescription manifest, int periodIndex, final Output output) throws IOException {
        Representation representation = null;
        if (manifest != null) {
            Period period = manifest.getPeriod(periodIndex);
            if (period != null) {
                for (AdaptationSet as : period.adaptationSets) {
                    if (as.type == adaptationSetType) {
                        // For type 0 the first stored representation is taken. For any other type
                        // only the highest representation counts, so a set whose highest rendition
                        // is missing records nothing even if a lower one was downloaded.
                        if (adaptationSetType == 0) {
                            representation = findOfflineRepresentation(as, adaptationSetType);
                        } else {
                            representation = DashDownloadable.getHighestRepresentation(as);
                        }
                        if (isRepresentationOffline(representation, adaptationSetType)) {
                            // save this renditions so they can be selected later
                            highestRenditionSet.add(representation);
                        }
                    }
                }
            }
        }
        // forward the call to the wrapped track selector, passing on only fixed tracks that are stored locally
        dashTrackSelector.selectTracks(manifest, periodIndex, new Output() {
            // Adaptive selections are discarded, so the wrapped selector can only reach the player
            // through fixed tracks.
            @Override
            public void adaptiveTrack(MediaPresentationDescription manifest, int periodIndex, int adaptationSetIndex, int[] representationIndices) {
            }

            @Override
            public void fixedTrack(MediaPresentationDescription manifest, int periodIndex, int adaptationSetIndex, int representationIndex) {
                handleFixedTrackOverride(manifest, periodIndex, adaptationSetIndex, representationIndex, output);
            }
        });
    }

    /**
     * Returns null when adaptationSet is null or no representation has an existing file;
     * isRepresentationOffline treats null as not offline.
     */
    private Representation findOfflineRepresentation(AdaptationSet adaptationSet, int trackType) {
        Representation representation = null;
        if (adaptationSet != null) {
            // select the first representation that is stored locally
            for (Representation rep : adaptationSet.representations) {
                if (isRepresentationOffline(rep, trackType)) {
                    representation = rep;
                    break;
                }
            }
        }
        return representation;
    }

    private boolean isRepresentationOffline(Representation representation, int trackType) {
        boolean isOffline = false;
        if (representation != null) {
            File file;
            // For type 2 the baseUrl itself is used as the file path; other types use the absolute
            // path built by DashDownloadable.
            if (trackType == 2) {
                file = new File(representation.baseUrl);
            } else {
                file = new File(DashDownloadable.getRepresentationAbsolutePath(representation));
            }
            isOffline = file.exists();
        }
        return isOffline;
    }

    private void handleFixedTrackOverride(MediaPresentationDescription manifest, int periodIndex, int adaptationSetIndex, int representationIndex, Output output) {
        if (manifest != null) {
            Period period = manifest.getPeriod(periodIndex);
            if (period != null) {
                // The indices are those the wrapped selector reported for this same manifest and
                // period, so they address its lists directly.
                AdaptationSet adaptationSet = period.adaptationSets.get(adaptationSetIndex);
                Representation representation = adaptationSet.representations.get(representationIndex);
                // Any track not recorded during the scan is dropped without notice, so the
                // caller's output may receive no fixed track at all for that period.
                if (highestRenditionSet.contains(representation)) {
                    output.fixedTrack(manifest, periodIndex, adaptationSetIndex, representationIndex);
                }
            }
        }
    }
}
