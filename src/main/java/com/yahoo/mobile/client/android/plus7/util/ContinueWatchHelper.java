/*
 * Keeps a most-recent-first list of watched episodes with their playback positions, stored as one
 * JSON string in a private preferences file. Every read parses the whole list with a shared
 * lenient mapper. Saving rewrites the whole list, moving the episode to the front and trimming the
 * tail. A single process-wide instance holds the context that every method uses, so getInstance
 * must run before any other call.
 */
package com.yahoo.mobile.client.android.plus7.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ContinueWatchHelper {
    private static ContinueWatchHelper instance;
    private static final String CONTINUE_WATCH = "ContinueWatch";
    private static final String EPISODE_LIST = "EpisodeList";

    private ObjectMapper mMapper;
    /**
     * Created on first use. The mapper reads and writes fields only, ignoring getters, setters and
     * creators, and it skips unknown JSON properties so stored entries with extra fields still
     * load.
     */
    ObjectMapper getMapper() {
        if (mMapper == null) {
            mMapper = new ObjectMapper();
            mMapper.setVisibilityChecker(mMapper.getSerializationConfig().getDefaultVisibilityChecker()
                    .withFieldVisibility(JsonAutoDetect.Visibility.ANY)
                    .withGetterVisibility(JsonAutoDetect.Visibility.NONE)
                    .withSetterVisibility(JsonAutoDetect.Visibility.NONE)
                    .withCreatorVisibility(JsonAutoDetect.Visibility.NONE));
            mMapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        }
        return mMapper;
    }

    private ContinueWatchHelper() {
    }

    private Context context;

    public static ContinueWatchHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ContinueWatchHelper();
        }
        // Keeping the application context rather than the caller's stops the singleton from
        // holding an Activity. The stored context is refreshed on each call.
        instance.context = context.getApplicationContext();

        return instance;
    }

    public synchronized void purge() {
        SharedPreferences pref = context.getSharedPreferences(CONTINUE_WATCH, Context.MODE_PRIVATE);
        // commit() writes synchronously, so the stored list is gone when purge returns.
        pref.edit().clear().commit();
    }

    public synchronized int loadResumePosForEpisode(String asset_id) {
        // The method returns 0 both when the id is absent and when the stored JSON fails to parse,
        // so playback starts from the beginning in either case. The first match wins.
        int pos = 0;
        SharedPreferences pref = context.getSharedPreferences(CONTINUE_WATCH, Context.MODE_PRIVATE);
        String continueWatchJson = pref.getString(EPISODE_LIST, "[]");

        try {
            List<Episode> watchedEpisodes = getMapper().readValue(continueWatchJson, new TypeReference<ArrayList<Episode>>() {
            });

            for (Episode ep : watchedEpisodes) {
                if (asset_id.equals(ep.asset_id)) {
                    pos = ep.progress;
                    break;
                }
            }
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return pos;
    }

    public String getWatchedEpisodes() {
        // With no ids stored, the result is a one-element JSON array holding an empty string
        // rather than an empty array. Otherwise the ids keep their stored order, newest first, for
        // example ["b","a"], and entries with a null id are skipped.
        String result = "[\"\"]";

        List<String> result_list = new ArrayList<String>();

        SharedPreferences pref = context.getSharedPreferences(CONTINUE_WATCH, Context.MODE_PRIVATE);
        String continueWatchJson = pref.getString(EPISODE_LIST, "[]");

        try {
            List<Episode> watchedEpisodes = getMapper().readValue(continueWatchJson, new TypeReference<ArrayList<Episode>>() {
            });

            for (Episode ep : watchedEpisodes) {
                if (ep.asset_id != null) {
                    result_list.add(ep.asset_id);
                }
            }

            if (result_list.size() > 0) {
                result = getMapper().writeValueAsString(result_list);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return result;
    }

    public synchronized void saveResumePosForEpisode(String asset_id, int pos) {

        SharedPreferences pref = context.getSharedPreferences(CONTINUE_WATCH, Context.MODE_PRIVATE);
        String continueWatchJson = pref.getString(EPISODE_LIST, "[]");

        try {
            List<Episode> watchedEpisodes = getMapper().readValue(continueWatchJson, new TypeReference<ArrayList<Episode>>() {
            });

            Episode deletingTarget = null;

            for (Episode ep : watchedEpisodes) {
                if (asset_id.equals(ep.asset_id)) {
                    deletingTarget = ep;
                    break;
                }
            }

            if (deletingTarget != null) {
                watchedEpisodes.remove(deletingTarget);
            }

            // Removing any earlier entry first keeps each id in the list only once. Saving id "a"
            // when the list is [b, a] gives [a, b], with a's new position and time.
            watchedEpisodes.add(0, new Episode(asset_id, pos));

            // A list reaches 21 entries here at most, and subList(0, 20) then keeps 20.
            if (watchedEpisodes.size() > 20) {
                watchedEpisodes = watchedEpisodes.subList(0, 20);
            }

            continueWatchJson = getMapper().writeValueAsString(watchedEpisodes);

            pref.edit().putString(EPISODE_LIST, continueWatchJson).apply();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * One stored entry. The no-argument constructor lets the mapper build instances while reading,
     * and only the two-argument constructor sets last_watched.
     */
    public static class Episode {
        public String asset_id;
        public int progress;
        public long last_watched;

        public Episode() {
        }

        public Episode(String asset_id, int progress) {
            this.asset_id = asset_id;
            this.progress = progress;
            this.last_watched = System.currentTimeMillis();
        }
    }
}
