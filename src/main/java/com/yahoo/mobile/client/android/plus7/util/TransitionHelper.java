package com.yahoo.mobile.client.android.plus7.util;

import android.app.Activity;
import android.support.v4.util.Pair;
import android.view.View;
import android.view.Window;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Builds the shared elements of an activity transition.
 */
public class TransitionHelper {

    /**
     * Returns the given pairs less those whose view is null (a view the layout lacks), so that
     * ActivityOptionsCompat.makeSceneTransitionAnimation gets only views that exist. With
     * includeStatusBar the status and navigation bar backgrounds are shared too, where the window
     * has them. Call on API 21 and later.
     */
    @SafeVarargs
    public static Pair<View, String>[] createSafeTransitionParticipants(Activity activity,
            boolean includeStatusBar, Pair<View, String>... otherParticipants) {
        List<Pair<View, String>> participants = new ArrayList<>();
        if (includeStatusBar) {
            View decor = activity.getWindow().getDecorView();
            participants.add(new Pair<>(decor.findViewById(android.R.id.statusBarBackground),
                    Window.STATUS_BAR_BACKGROUND_TRANSITION_NAME));
            participants.add(new Pair<>(decor.findViewById(android.R.id.navigationBarBackground),
                    Window.NAVIGATION_BAR_BACKGROUND_TRANSITION_NAME));
        }
        participants.addAll(Arrays.asList(otherParticipants));
        for (Iterator<Pair<View, String>> it = participants.iterator(); it.hasNext(); ) {
            if (it.next().first == null) {
                it.remove();
            }
        }
        @SuppressWarnings("unchecked")
        Pair<View, String>[] result = new Pair[participants.size()];
        return participants.toArray(result);
    }
}
