package com.yahoo.mobile.client.android.plus7.util;

import android.app.Activity;
import android.content.Context;

import com.yahoo.mobile.client.android.plus7.database.Classification;
import com.yahoo.mobile.client.android.plus7.database.Episode;
import com.yahoo.mobile.client.android.plus7.database.Show;
import com.yahoo.mobile.client.android.plus7.preference.Plus7SharedPreferences;
import com.yahoo.mobile.client.android.plus7.ui.dialogs.ParentalLockDialogFragment;
import com.yahoo.mobile.client.android.plus7.ui.dialogs.ParentalLockRequiredDialogFragment;

/**
 * Decides whether content needs the parental passcode and raises the matching dialog. The lock
 * counts as on whenever a non-empty code is stored.
 */
public class ParentalLockUtil {

    /**
     * The places from which a ParentalLock dialog can be raised
     */
    public enum ShowParentalLockDialogActivator {
        SHOW,
        EPISODE,
        SETTINGS,
        OTHER
    }

    /**
     * Opens the parental lock settings dialog: if a passcode is required, it asks for it first, if not, the settings dialog is shown immediately
     */
    public static void showParentalLockSettingsDialog(final Activity activity) {
        showParentalLockRequiredDialog(activity, new ParentalLockRequiredDialogFragment.OnCorrectPasscodeListener() {
            @Override
            public void OnCorrectPasscode() {
                //create the parental dialog
                ParentalLockDialogFragment plFragment = new ParentalLockDialogFragment();
                plFragment.show(activity.getFragmentManager(), "plfragment");
            }
        }, ShowParentalLockDialogActivator.SETTINGS);
    }

    /**
     * This is the main "trigger" that will raise a ParentalLock Required Dialog; the activator is passed on to the dialog
     */
    public static void showParentalLockRequiredDialog(final Activity activity, ParentalLockRequiredDialogFragment.OnCorrectPasscodeListener listener, ShowParentalLockDialogActivator activator) {
        // With no lock set, the listener runs synchronously, before this method returns. Callers
        // must be ready for the callback at that point.
        if (isParentalLockActive(activity.getBaseContext())) {
            // get the passcode required prompt
            ParentalLockRequiredDialogFragment plFragment = new ParentalLockRequiredDialogFragment();
            plFragment.setCorrectListener(listener);
            plFragment.setActivator(activator);
            plFragment.show(activity.getFragmentManager(), "plrfragment");

        } else {
            // parental locking is not in use
            // execute listener callback inline
            listener.OnCorrectPasscode();
        }
    }

    /**
     * higher level abstraction which accepts a classification. If it is restricted, the passcode is asked for, otherwise the listener runs immediately
     */
    public static void showParentalLockRequiredDialog(final Activity activity, ParentalLockRequiredDialogFragment.OnCorrectPasscodeListener listener, Classification classification, ShowParentalLockDialogActivator activator) {
        Context ctx = activity.getBaseContext();
        // isRestrictedClassification already requires an active lock, so with the lock off the
        // listener runs at once. The inner call checks the lock again before showing the prompt.
        if (isRestrictedClassification(ctx, classification)) {
            // this classification is enabled for parental locking, so ask the user
            showParentalLockRequiredDialog(activity, listener, activator);
        } else {
            // either no parental locking, or this classification is not protected
            // execute immediately
            listener.OnCorrectPasscode();
        }
    }

    // We provide a convenience method for SHOWs which assumes the "SHOW" activator
    public static void showParentalLockRequiredDialog(final Activity activity, ParentalLockRequiredDialogFragment.OnCorrectPasscodeListener listener, Show show) {
        // show is dereferenced here, so it must be non-null. isRestrictedClassification instead
        // treats a null show as unrestricted.
        showParentalLockRequiredDialog(activity, listener, show.classification, ShowParentalLockDialogActivator.SHOW);
    }

    // We provide a convenience method for EpisodeS which assumes the "EPISODE" activator
    public static void showParentalLockRequiredDialog(final Activity activity, ParentalLockRequiredDialogFragment.OnCorrectPasscodeListener listener, Episode episode) {
        showParentalLockRequiredDialog(activity, listener, episode.classification, ShowParentalLockDialogActivator.EPISODE);
    }

    // This is a convenience method that is used to decide if the lock dialog should even be presented, or not
    // The application is locked when a lock code has been stored
    public static boolean isParentalLockActive(Context ctx) {
        String lockCode = Plus7SharedPreferences.getString(ctx, "PARENTAL_LOCK_CODE");

        // A stored empty code counts as no lock, the same as a missing one.
        return (lockCode != null && !lockCode.isEmpty()) ? true : false;
    }

    public static boolean isRestrictedClassification(Context ctx, Classification classification) {
        // A null classification is treated as unrestricted.
        return (classification != null && isParentalLockActive(ctx) && classification.isRestricted);
    }

    // Convenience method for episode
    public static boolean isRestrictedClassification(Context ctx, Episode episode) {
        // A null episode is treated as unrestricted.
        return episode == null ? false : isRestrictedClassification(ctx, episode.classification);
    }

    public static boolean isRestrictedClassification(Context ctx, Show show) {
        return show == null ? false : isRestrictedClassification(ctx, show.classification);
    }

}
