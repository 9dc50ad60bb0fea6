/*
 * Drives the app's start and its background services under Robolectric, then checks what each one
 * produced on the stub server, in shared preferences or as a started activity or notification. The
 * covered work is push registration and token refresh, Firebase push messages, the update dialog,
 * analytics beacons, crash reports and the ad SSL setting. Robolectric only records a started
 * service, so runStartedService looks up its intent and builds and runs the service by hand.
 * restartApp clears process-wide singletons and calls onCreate again, so a second start behaves as
 * in a new process. The tests share the application instance and the server their base class
 * provides.
 */
package com.yahoo.mobile.client.android.plus7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.yahoo.mobile.client.android.plus7.model.TimeshiftViewingRegion;
import com.yahoo.mobile.client.android.plus7.notification.Plus7FirebaseMessagingService;
import com.yahoo.mobile.client.android.plus7.notification.Plus7InstanceIDListenerService;
import com.yahoo.mobile.client.android.plus7.notification.Plus7RegistrationIntentService;
import com.yahoo.mobile.client.android.plus7.preference.Plus7SharedPreferences;
import com.yahoo.mobile.client.android.plus7.ui.activity.EpisodeDetailActivity;
import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity;
import com.yahoo.mobile.client.android.plus7.util.NotificationUtil;
import com.yahoo.mobile.client.android.y7updatecheck.UpdateCheckerService;
import com.yahoo.mobile.client.android.y7updatecheck.UpdateDialogActivity;
import com.yahoo.mobile.client.share.crashmanager.YCrashManager;
import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.yadsdk.util.YAdSettings;
import com.yahoo.yadsdk.util.YConfigurationManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stubserver.BackendHandler;
import stubserver.BeaconHandler;
import stubserver.CrashReportHandler;
import stubserver.StubServer;

/**
 * The work the app does from its start and in the background: push registration and messages, the
 * update check, analytics, crash reports and the ad settings, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = AppTestSetup.ShadowPlayServices.class)
public class BackgroundWorkTest extends AppTestCase {

    /**
     * One application for the whole test: started services, started activities and preferences are
     * all read through its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushRegistrationAtStartSendsTheTokenToTheServer() throws Exception {
        // Launching MainActivity only records the registration service's intent; the next line
        // runs it.
        AppTestSetup.launchMain();
        runStartedService(Plus7RegistrationIntentService.class);

        // Registration finishes asynchronously, so the test polls until the "registered" flag is
        // stored before it reads the token.
        assertTrue(AppTestSetup.idleUntil(() -> Plus7SharedPreferences.has(app, "REGISTERED_NOTIFICATIONS", "registered")));
        String token = Plus7SharedPreferences.getString(app, "REGISTRATION_ID");
        assertNotNull(token);
        List<String> sent = new ArrayList<>();
        // Only queries that carry this device's token are counted, so unrelated YQL requests to
        // the stub server are ignored.
        for (StubServer.Request r : server.received("/v1/yql")) {
            if (r.param("q").contains(token)) {
                sent.add(r.param("q"));
            }
        }
        // the app's notifications and its region's (the region may still be unknown)
        Set<String> regional = new HashSet<>();
        // The region the app resolved is not known here, so the insert for every region is built
        // and the sent one only has to match one of them.
        for (TimeshiftViewingRegion region : TimeshiftViewingRegion.values()) {
            regional.add("insert into notifications (nid, token) values (\"" + new NotificationUtil().getNotificationId(region.name())
                    + "\", \"" + token + "\");");
        }
        // Exactly two inserts: the one with the fixed nid and one regional one.
        assertEquals(2, sent.size());
        // remove returns true only if the fixed-nid insert was sent; once it is removed, the one
        // left at index 0 must be the regional insert.
        assertTrue(sent.toString(), sent.remove("insert into notifications (nid, token) values (\"8115\", \"" + token + "\");"));
        assertTrue(sent.toString(), regional.contains(sent.get(0)));
    }

    @Test
    public void tokenRefreshSendsTheNewTokenToTheServer() throws Exception {
        // the device signed up with a token that has since changed
        Plus7SharedPreferences.set(app, "REGISTRATION_ID", "old-token");
        // Marking the device as already registered means only the refresh can start a new
        // registration.
        Plus7SharedPreferences.add(app, "REGISTERED_NOTIFICATIONS", "registered");
        // Clearing the started services makes the peek below see only what the listener starts.
        shadowOf(app).clearStartedServices();
        // The listener is built with the InstanceID action intent and given start id 1, as the
        // system would deliver a token refresh.
        Robolectric.buildService(Plus7InstanceIDListenerService.class,
                new Intent("com.google.android.gms.iid.InstanceID")).create().startCommand(0, 1);

        // The listener's job is to start the registration service; the test checks that and then
        // runs the service itself.
        assertEquals(Plus7RegistrationIntentService.class.getName(),
                shadowOf(app).peekNextStartedService().getComponent().getClassName());
        // The lambda below reads REGISTRATION_ID on every poll, so it matches whatever new token
        // the service stores and rejects any query still holding "old-token".
        runStartedService(Plus7RegistrationIntentService.class);
        // the service stores the new token and signs it up
        assertTrue(AppTestSetup.idleUntil(() -> server.received("/v1/yql").stream()
                .anyMatch(r -> !r.param("q").contains("old-token") && r.param("q").equals("insert into notifications (nid, token) values (\"8115\", \""
                        + Plus7SharedPreferences.getString(app, "REGISTRATION_ID") + "\");"))));
    }

    @Test
    public void pushMessageShowsANotificationWhoseTapOpensWhatItsDataNames() {
        // Metadata with "s" and "a" leads to the episode detail screen; the deep link built from
        // them is asserted below.
        Notification episode = push("{\"s\":\"autv-plus7-harbour-lights\",\"a\":\"hl102\"}");
        assertEquals("Harbour Lights: a new episode is out now", shadowOf(episode).getContentText().toString());
        Intent tap = shadowOf(episode.contentIntent).getSavedIntent();
        assertEquals(EpisodeDetailActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("com.yahoo.plus7://autv-plus7-harbour-lights/hl102?ref=Push_Notification", tap.getDataString());
        // The notification carries two actions in this order; the second one's intent has the
        // add-to-watchlist action.
        assertEquals("Watch", episode.actions[0].title.toString());
        assertEquals("Watchlist", episode.actions[1].title.toString());
        assertEquals("com.yahoo.mobile.client.android.plus7.ADD_TO_WATCHLIST",
                shadowOf(episode.actions[1].actionIntent).getSavedIntent().getAction());

        // Metadata with only "l" opens MainActivity with the live scheme instead of the episode
        // detail screen.
        Notification live = push("{\"l\":\"live-seven-perth\"}");
        tap = shadowOf(live.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("com.yahoo.plus7live://live-seven-perth?ref=Push_Notification", tap.getDataString());
    }

    /** Delivers a push message as Firebase would and returns the notification shown for it. */
    private Notification push(String metadata) {
        // The intent copies a Firebase delivery: the service reads the "from", "text" and
        // "metadata" extras.
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "/topics/plus7")
                .putExtra("text", "Harbour Lights: a new episode is out now")
                .putExtra("metadata", metadata);
        Robolectric.buildService(Plus7FirebaseMessagingService.class, message).create().startCommand(0, 1);
        // Both pushes are read from notification id 0, so the second push replaces the first and
        // this returns the latest one.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
    }

    @Test
    public void updateCheckAtStartOffersANewerVersionOnce() throws Exception {
        Intent update = checkForUpdateAtStart();
        // setup() takes the dialog through create, start and resume, so its views are filled
        // before they are read.
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, update).setup().get();
        assertEquals("A new version is available", text(dialog, R.id.update_title));
        assertEquals("This version plays live TV more smoothly and fixes bugs.", text(dialog, R.id.upgrade_text).trim());
        assertEquals("Update", text(dialog, R.id.button_upgrade));
        assertEquals("Not now", text(dialog, R.id.button_cancel));
        // Dismissing with "Not now" finishes the dialog at once when no critical version is set.
        dialog.findViewById(R.id.button_cancel).performClick();
        assertTrue(dialog.isFinishing());

        // The same version again: the dialog closes at once.
        assertTrue(Robolectric.buildActivity(UpdateDialogActivity.class, update).setup().get().isFinishing());
    }

    @Test
    public void belowTheCriticalVersionDismissClosesTheAppUntilTheFrequencyCap() throws Exception {
        // A fresh backend whose assets tree is edited, so the default backend used by other tests
        // stays unchanged.
        BackendHandler backend = new BackendHandler();
        // the installed 1.0 is below it, and the current version is above it
        ((ObjectNode) backend.assets.get("app-update-android")).put("critical_version", "1.1.0");
        // The edited backend is routed only for the update check; the finally block puts back a
        // default one even if the check fails.
        server.route("/v1/", backend);
        Intent update;
        try {
            update = checkForUpdateAtStart();
        } finally {
            server.route("/v1/", new BackendHandler());
        }
        // The dialog is shown three times, and each time the cancel button reads "Exit" and
        // finishes the dialog.
        for (int shown = 1; shown <= 3; shown++) {
            UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, update).setup().get();
            assertEquals("Exit", text(dialog, R.id.button_cancel));
            dialog.findViewById(R.id.button_cancel).performClick();
            assertTrue(dialog.isFinishing());
        }

        // Past frequency_cap (3) the dismiss button does nothing; upgrade opens the store.
        UpdateDialogActivity dialog = Robolectric.buildActivity(UpdateDialogActivity.class, update).setup().get();
        // On the fourth showing the cancel click leaves the dialog open, so the only way forward
        // is the upgrade button.
        dialog.findViewById(R.id.button_cancel).performClick();
        assertFalse(dialog.isFinishing());
        // Upgrade starts an ACTION_VIEW intent for the app's store page and then finishes the
        // dialog.
        dialog.findViewById(R.id.button_upgrade).performClick();
        Intent store = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.yahoo.mobile.client.android.plus7", store.getDataString());
        assertTrue(dialog.isFinishing());
    }

    /** Starts the app, runs the update check it starts and returns the dialog's intent it leads to. */
    private Intent checkForUpdateAtStart() throws Exception {
        // The check runs from the App's start, so the app is restarted first and its started
        // services are cleared before the update service is looked up.
        restartApp();
        runStartedService(UpdateCheckerService.class);
        // The check runs asynchronously and ends by starting an activity; the test waits until one
        // has been recorded.
        assertTrue(AppTestSetup.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null));
        // getNextStartedActivity consumes the intent, so later peeks see only activities started
        // after it.
        Intent update = shadowOf(app).getNextStartedActivity();
        assertEquals(UpdateDialogActivity.class.getName(), update.getComponent().getClassName());
        return update;
    }

    @Test
    public void screenViewOfTheHomeScreenReachesTheBeaconServer() throws Exception {
        AppTestSetup.launchMain();

        // A 20-second wall-clock limit: the upload does not run on the paused main looper, so real
        // time has to pass.
        long deadline = System.currentTimeMillis() + 20000;
        while (!beaconed("Featured")) {
            assertTrue("not uploaded", System.currentTimeMillis() < deadline);
            // Flushing asks the analytics library to send its queued events; the sleep gives the
            // upload time before the next look.
            YI13N.getInstance().flush();
            Thread.sleep(200);
        }
    }

    private static boolean beaconed(String eventName) throws Exception {
        for (StubServer.Request request : server.received("/yi13n")) {
            // Each beacon body is JSON with a "q" array of events; an event matches when its "pp"
            // object has "_E" equal to the name.
            JSONArray events = new JSONObject(BeaconHandler.body(request)).getJSONArray("q");
            for (int i = 0; i < events.length(); i++) {
                // optString returns an empty string when "_E" is missing, so events without a name
                // never match.
                if (eventName.equals(events.getJSONObject(i).getJSONObject("pp").optString("_E"))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void theAppsCrashHandlerReportsACrashToTheCrashServerOnTheNextStart() throws Exception {
        // restartApp replaces the default handler with the app's own, so the JVM-wide handler is
        // saved here and restored in finally.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        CrashReportHandler crashes = new CrashReportHandler();
        // Crash uploads go to a handler that records each report, so their contents can be
        // checked.
        server.route(CrashReportHandler.PREFIX, crashes);
        try {
            // The first start installs the app's crash handler as the default handler.
            restartApp();
            // The exception is uncaught in a plain thread, so it reaches the default handler the
            // app installed; join waits until that handler has run.
            Thread player = new Thread(() -> { throw new IllegalStateException("player failed"); });
            player.start();
            player.join();
            // The second start is when the stored crash gets sent; the test waits for exactly one
            // report.
            restartApp();
            assertTrue(AppTestSetup.idleUntil(() -> crashes.reports.size() == 1));
            assertTrue(crashes.reports.get(0).get("stackTraceJson").contains("player failed"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void mainActivityTurnsOnSslForTheAdRequests() throws Exception {
        // off, as AppTestSetup sets it for the stub server
        HashMap<String, String> off = new HashMap<>();
        // SSL is turned off through the ad settings map, so the assertion below shows the starting
        // state the launch has to change.
        off.put("enableSSL", "false");
        YAdSettings.getInstance().changeSettings(off);
        assertFalse(YConfigurationManager.getInstance().isSSLEnabled());
        AppTestSetup.launchMain();

        assertTrue(YConfigurationManager.getInstance().isSSLEnabled());
    }

    /**
     * The App's start in a new process: the process-wide singletons its start sets up (the local
     * broadcasts, the crash manager and its handler) start empty, as a new process has them, and
     * not with an earlier test's App.
     */
    private void restartApp() {
        // A null instance makes the next getInstance build a new LocalBroadcastManager, dropping
        // receivers registered by an earlier start.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        // Breadcrumbs are nulled on the existing crash manager, since getInstance returns the same
        // object in every test.
        ReflectionHelpers.setField(YCrashManager.getInstance(), "mBreadcrumbs", null);
        // Without this step the app's start would find the handler installed by an earlier start
        // still in place.
        Thread.setDefaultUncaughtExceptionHandler(null);
        // Only services started by this start are then visible to runStartedService and to the
        // peeks.
        shadowOf(app).clearStartedServices();
        // onCreate runs again on the same application object; it is not a new instance.
        app.onCreate();
    }

    /** Runs the service the app has started, as Android would. */
    private <T extends Service> void runStartedService(Class<T> type) {
        // Goes through every recorded start and takes the first intent whose component is the
        // given class; it is passed to the service, so its extras reach it.
        for (Intent intent : shadowOf(app).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
                return;
            }
        }
        // Fails the test when the app never asked to start that service.
        throw new AssertionError(type.getName() + " not started");
    }

    /**
     * The view with that id must be a TextView, or the cast throws.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
