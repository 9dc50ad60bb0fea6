/*
 * Drives the app under Robolectric against the stub server by tapping drawer items, settings rows
 * and dialog buttons, then checks stored preferences, the requests the server received, started
 * intents, toasts and dialogs. Every step follows one pattern: act, then drain the main looper
 * with idle() or poll with AppTestSetup.idleUntil, so posted work and server replies land before
 * any assertion. Drawer taps go through tapDrawerItem and settings rows through row(). Lock-code
 * dialogs go through lockDialog, enterCode and ok, each reading the latest dialog ShadowDialog
 * recorded. The rotation cases rebuild the settings screen through openRowAndRotate and tear their
 * controller down in a finally block.
 */
package com.yahoo.mobile.client.android.plus7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.nielsen.app.sdk.AppSdk;
import com.yahoo.mobile.client.android.plus7.preference.Plus7SharedPreferences;
import com.yahoo.mobile.client.android.plus7.ui.activity.EpisodeDetailActivity;
import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity;
import com.yahoo.mobile.client.android.plus7.ui.activity.SettingsActivity;
import com.yahoo.mobile.client.android.plus7.ui.fragment.PostcodeFragment;
import com.yahoo.mobile.client.android.plus7.ui.fragment.SettingsFragment;
import com.yahoo.mobile.client.android.plus7.util.NielsenHelper;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuFragment;
import com.yahoo.mobile.client.share.sidebar.SidebarMenuItem;

import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The settings screen and the dialogs the drawer and the screens open, from the launcher activity
 * with the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = AppTestSetup.ShadowPlayServices.class)
public class SettingsAndDialogsTest extends AppTestCase {

    /**
     * Application context used to seed and read the app's shared preferences and to resolve
     * strings.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void settingsSwitchNotificationsOffAndOnOpenThePostcodeEntryAndOptOutOfMeasurement() throws Exception {
        // Seeding a known token before launch lets the unsubscribe and re-register requests be
        // checked against it.
        Plus7SharedPreferences.set(app, "REGISTRATION_ID", "token-1");
        MainActivity main = AppTestSetup.launchMain();
        tapDrawerItem(main, R.id.sidebar_settings);
        // Robolectric records started activities instead of launching them, so the test builds the
        // settings screen itself from the recorded intent.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), opened.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, opened).setup().get();
        // Lets the fragment transaction commit and the preference rows bind before the list is
        // searched.
        idle();
        SettingsFragment fragment = (SettingsFragment) settings.getSupportFragmentManager().findFragmentById(android.R.id.content);
        RecyclerView list = fragment.getListView();
        assertEquals("Version 1.0", fragment.findPreference("pref_key_version").getTitle().toString());

        // Off: the device's token is unsubscribed and the registration forgotten.
        Plus7SharedPreferences.add(app, "REGISTERED_NOTIFICATIONS", "registered");
        // Pre-adding the registered marker gives the switch-off something to remove; this first
        // click turns notifications off.
        row(list, R.string.pref_notification_title).performClick();
        // The unsubscribe is a round trip to the stub server, so the marker is polled for rather
        // than checked after a single idle.
        assertTrue(AppTestSetup.idleUntil(() -> !Plus7SharedPreferences.has(app, "REGISTERED_NOTIFICATIONS", "registered")));
        StubServer.Request unsubscribe = server.received("/v1/notifications/app/unsubscribe").get(0);
        assertEquals("token-1", unsubscribe.param("token"));
        assertEquals(app.getPackageName(), unsubscribe.param("appId"));
        // A default of true makes this fail if the key was never written, so it proves that false
        // was stored.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("pref_key_notification", true));

        // On: registered again with the server.
        row(list, R.string.pref_notification_title).performClick();
        assertTrue(AppTestSetup.idleUntil(() -> Plus7SharedPreferences.has(app, "REGISTERED_NOTIFICATIONS", "registered")));
        // Re-registration goes out as a YQL query with the token embedded in its q parameter;
        // anyMatch tolerates other YQL calls made by the main screen.
        assertTrue(server.received("/v1/yql").stream()
                .anyMatch(r -> r.param("q").contains("values (\"8115\", \"token-1\")")));

        row(list, R.string.pref_location_title).performClick();
        idle();
        // The location row shows PostcodeFragment under the "postcode" tag, which the rotation
        // test below also looks up.
        assertTrue(settings.getSupportFragmentManager().findFragmentByTag("postcode") instanceof PostcodeFragment);

        // The measurement opt-out page opens; its link closes it with the choice, which reaches the SDK.
        row(list, R.string.pref_nielsen_title).performClick();
        Intent optOut = shadowOf(settings).getNextStartedActivity();
        assertEquals(OptOutActivity.class.getName(), optOut.getComponent().getClassName());
        String page = optOut.getStringExtra("OPTOUT_URL");
        assertEquals(server.url() + "web/nielsen-optout.html", page);
        // Fetches the opt-out page from the stub server and extracts its first SDK-scheme href,
        // which stands in for the link a user would tap.
        Matcher link = Pattern.compile("href=\"(nielsenappsdk:[^\"]*)\"").matcher(
                new String(new URL(page).openStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(link.find());
        OptOutActivity shown = AppTestSetup.launch(OptOutActivity.class, optOut);
        // The WebView is the first child of the content frame, that is, the view the opt-out
        // screen sets as its content.
        WebView web = (WebView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // Calling the client's shouldOverrideUrlLoading with the link simulates a tap; true means
        // the app handled the URL itself instead of loading it, and the screen then finishes.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1)));
        assertTrue(shown.isFinishing());
        // Results are not routed between activities automatically here, so the opt-out screen's
        // result code and intent are fed into the settings screen by hand.
        shadowOf(settings).receiveResult(optOut, shadowOf(shown).getResultCode(), shadowOf(shown).getResultIntent());
        // Reflection reaches the helper's private SDK field so the test can check that the opt-out
        // choice passed to it is the whole link.
        Field sdk = NielsenHelper.class.getDeclaredField("mAppSdk");
        sdk.setAccessible(true);
        assertEquals(link.group(1), ((AppSdk) sdk.get(NielsenHelper.getInstance(null))).getOptOutChoice());
    }

    @Test
    public void feedbackPicksACategoryAndWritesAMailWithTheDeviceAndRegion() throws Exception {
        MainActivity main = AppTestSetup.launchMain();
        tapDrawerItem(main, R.id.sidebar_feedback_item);
        // The feedback item opens a dialog whose category list sits in android.R.id.list.
        ListView categories = ShadowDialog.getLatestDialog().findViewById(android.R.id.list);
        // Position 2, the third category, is the one the subject check below expects to end in
        // "Suggestion".
        categories.performItemClick(null, 2, 2);
        idle();

        // The mail intent is wrapped in a chooser and travels as its EXTRA_INTENT.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", mail.getType());
        assertEquals("feedback@support.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(" Feedback - Android - Suggestion"));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body carries pipe-separated device, model with product in parentheses, region code
        // and a version starting "1.0("; the body itself is the failure message.
        assertTrue(body, body.contains("|" + Build.DEVICE + "|" + Build.MODEL + "(" + Build.PRODUCT + ")|"
                + Config.CURRENT_REGION.regionCode + "|1.0("));
        // Picking a category also dismisses the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void parentalLockIsSetAskedForAndCleared() throws Exception {
        MainActivity main = AppTestSetup.launchMain();

        // No lock: the settings dialog opens at once; OK with no code is refused.
        tapDrawerItem(main, R.id.sidebar_parental_lock_item);
        ok(lockDialog());
        // The toast is the only visible sign of the refusal; no code may be stored.
        assertEquals("Invalid lock code", ShadowToast.getTextOfLatestToast());
        assertNull(Plus7SharedPreferences.getString(app, "PARENTAL_LOCK_CODE"));

        // A second tap opens a fresh settings dialog, which lockDialog picks up as the latest one.
        tapDrawerItem(main, R.id.sidebar_parental_lock_item);
        AlertDialog set = lockDialog();
        ((Switch) set.findViewById(R.id.parental_lock_switch)).setChecked(true);
        EditText code = set.findViewById(R.id.parental_lock_passcode);
        code.setText("12");
        // Two digits keep OK disabled and four enable it, so the check runs as the code is typed.
        assertFalse(set.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        code.setText("1234");
        ok(set);
        assertEquals("1234", Plus7SharedPreferences.getString(app, "PARENTAL_LOCK_CODE"));
        assertEquals("Parental Lock enabled", ShadowToast.getTextOfLatestToast());

        // Locked: the code is asked for first; a wrong one is refused and asked for again.
        tapDrawerItem(main, R.id.sidebar_parental_lock_item);
        enterCode("0000");
        assertEquals("Incorrect pin code", ShadowToast.getTextOfLatestToast());
        // The right code leads on to the lock settings dialog, whose switch starts checked because
        // a lock exists.
        enterCode("1234");
        AlertDialog clear = lockDialog();
        Switch on = clear.findViewById(R.id.parental_lock_switch);
        assertTrue(on.isChecked());
        on.setChecked(false);
        ok(clear);
        assertNull(Plus7SharedPreferences.getString(app, "PARENTAL_LOCK_CODE"));
        assertEquals("Parental Lock disabled", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCodeTypedWithTheSwitchTurnedBackOffSetsNoLock() throws Exception {
        MainActivity main = AppTestSetup.launchMain();
        tapDrawerItem(main, R.id.sidebar_parental_lock_item);
        AlertDialog set = lockDialog();
        Switch on = set.findViewById(R.id.parental_lock_switch);
        on.setChecked(true);
        ((EditText) set.findViewById(R.id.parental_lock_passcode)).setText("1234");
        // Turning the switch back off after typing must drop the typed code, so OK stores nothing.
        on.setChecked(false);
        ok(set);
        assertNull(Plus7SharedPreferences.getString(app, "PARENTAL_LOCK_CODE"));
    }

    @Test
    public void theLockCodePromptOfTheSettingsOutlivesARotation() throws Exception {
        // With a code already stored, the settings screen's parental lock row asks for it before
        // anything else.
        Plus7SharedPreferences.set(app, "PARENTAL_LOCK_CODE", "1234");
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        try {
            openRowAndRotate(settings, R.string.parental_lock);
            // After the recreate, the latest dialog must still be the prompt carrying the
            // settings-specific text, so the prompt was rebuilt rather than lost.
            TextView why = ShadowDialog.getLatestDialog().findViewById(R.id.parental_lock_required_text);
            assertEquals(app.getString(R.string.parental_lock_enabled_dialog_text_settings), why.getText().toString());
        } finally {
            // Tearing down in finally stops the recreated activity and its dialog even when an
            // assertion fails.
            settings.pause().stop().destroy();
        }
    }

    @Test
    public void aRestrictedEpisodeOpensOnlyWithTheLockCode() throws Exception {
        Plus7SharedPreferences.set(app, "PARENTAL_LOCK_CODE", "1234");
        MainActivity main = AppTestSetup.launchMain();
        RecyclerView feed = main.findViewById(R.id.home_recycler);

        // kr203 (Kitchen Rivals, PG) opens at once
        tapEpisode(feed, 0);
        // A PG episode opens at once despite the stored lock code.
        assertEquals("kr203", shadowOf(main).getNextStartedActivity().getStringExtra("EPISODE_ID"));

        // fm102 (Flatmates, M) asks for the code first
        tapEpisode(feed, 2);
        // Null means no activity was started; the code prompt blocks the M-rated episode instead.
        assertNull(shadowOf(main).getNextStartedActivity());
        TextView why = ShadowDialog.getLatestDialog().findViewById(R.id.parental_lock_required_text);
        assertEquals(app.getString(R.string.parental_lock_enabled_dialog_text_episode), why.getText().toString());
        // Only the right code goes on to start the detail screen for the same episode.
        enterCode("1234");
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(EpisodeDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("fm102", detail.getStringExtra("EPISODE_ID"));
    }

    /**
     * Scrolls and re-lays out the feed inside the poll until a view holder exists for the
     * position; the explicit measure and layout at the current size make the list bind the
     * scrolled-to rows on each try.
     */
    private static void tapEpisode(RecyclerView feed, int position) throws Exception {
        assertTrue(AppTestSetup.idleUntil(() -> {
            feed.scrollToPosition(position);
            feed.measure(View.MeasureSpec.makeMeasureSpec(feed.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(feed.getHeight(), View.MeasureSpec.EXACTLY));
            feed.layout(feed.getLeft(), feed.getTop(), feed.getRight(), feed.getBottom());
            return feed.findViewHolderForAdapterPosition(position) != null;
        }));
        // The click runs only after the holder is known to be bound; idle then delivers the posted
        // work it causes.
        feed.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /** Types the code into the lock-required dialog on screen and presses OK. */
    private static void enterCode(String code) {
        // The cast holds as long as the latest dialog is the AlertDialog-based code prompt.
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) asked.findViewById(R.id.parental_lock_required_passcode)).setText(code);
        ok(asked);
    }

    private static void ok(AlertDialog dialog) {
        // The click alone runs the button handler; idle then delivers the dismissal, toasts and
        // any posted follow-up.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static AlertDialog lockDialog() {
        // The latest dialog may already be dismissed, so isShowing is asserted to avoid acting on
        // a stale one.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    /** Taps the drawer's item, as a finger on its row would. */
    private static void tapDrawerItem(MainActivity main, int itemId) throws Exception {
        // The drawer is the SidebarMenuFragment hosted in R.id.sidebar_menu.
        SidebarMenuFragment sidebar = (SidebarMenuFragment) main.getSupportFragmentManager().findFragmentById(R.id.sidebar_menu);
        // The menu view may not exist right after launch, so the poll waits until the fragment has
        // built it.
        assertTrue(AppTestSetup.idleUntil(() -> sidebar.getSidebarMenuView() != null));
        ListView rows = sidebar.getSidebarMenuView().findViewById(R.id.main_menu);
        for (int i = 0; i < rows.getAdapter().getCount(); i++) {
            Object node = rows.getAdapter().getItem(i);
            // Rows that are not SidebarMenuItem are skipped by the instanceof check; the first row
            // whose item id matches is clicked.
            if (node instanceof SidebarMenuItem && ((SidebarMenuItem) node).getItemId() == itemId) {
                // Passes a freshly built row view with its position and adapter id, mirroring the
                // arguments of the list's own click path.
                rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, rows.getAdapter().getItemId(i));
                idle();
                return;
            }
        }
        // An id that matches no row fails loudly here instead of leaving the test waiting on a
        // dialog that never opens.
        throw new AssertionError("no drawer item " + itemId);
    }

    /** The preference's row on screen, found by its title. */
    @Test
    public void thePostcodeEntryOfTheSettingsOutlivesARotationAndClosesOnItsStreams() throws Exception {
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
        try {
            openRowAndRotate(settings, R.string.pref_location_title);
            // The fragment is looked up again by tag in the recreated activity, so this proves it
            // was restored after the rotation.
            PostcodeFragment ask = (PostcodeFragment) settings.get().getSupportFragmentManager().findFragmentByTag("postcode");
            // The test writes to the fragment's postcode and submit fields directly rather than
            // finding them by view id.
            ask.postcode.setText("6000");
            ask.submit.performClick();
            // The fragment removes itself only after the submit finishes, so the poll waits until
            // it is no longer added.
            assertTrue(AppTestSetup.idleUntil(() -> !ask.isAdded()));
            // The entered postcode is stored as the manual live-stream region.
            assertEquals("6000", Plus7SharedPreferences.getString(app, "LIVESTREAM_MANUAL_REGION"));
        } finally {
            settings.pause().stop().destroy();
        }
    }

    /** Opens the prompt of the settings row with the title, then rotates the settings screen. */
    private static void openRowAndRotate(ActivityController<SettingsActivity> settings, int titleId) {
        // Idles first so the preference rows exist before row() searches them.
        idle();
        SettingsFragment fragment = (SettingsFragment) settings.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        row(fragment.getListView(), titleId).performClick();
        idle();
        // recreate destroys and rebuilds the activity as a configuration change does, passing
        // saved state, so open prompts must come back from it.
        settings.recreate();
        idle();
    }

    private static View row(RecyclerView list, int titleId) {
        // Only children currently laid out are searched, so the wanted row must already be on
        // screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(android.R.id.title);
            // Compares the row's title text with the resolved string, so it breaks if two rows
            // share a title.
            if (title != null && title.getText().toString().equals(list.getContext().getString(titleId))) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + list.getContext().getString(titleId));
    }

    private static void idle() {
        // Runs every task due on the main looper, which Robolectric keeps paused between steps.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
