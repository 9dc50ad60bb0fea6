package com.yahoo.mobile.client.android.plus7;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brightcove.player.edge.Catalog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity;
import com.yahoo.mobile.client.android.plus7.util.LocationHelper;
import com.yahoo.uda.yi13n.YI13N;
import com.yahoo.yadsdk.util.YAdSettings;

import io.reactivex.Scheduler;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import au.com.weltazo.oztamservice.WeltaZoService;
import stubserver.CrashReportHandler;
import stubserver.StubServer;
import uk.co.zalnelia.brightcoveplugin.NetworkUI;

/**
 * Shared set-up of the app's tests: the stub server with every server setting pointed at it, and
 * the launch of a screen with its background work.
 */
public final class AppTestSetup {

    private AppTestSetup() {
    }

    /**
     * Starts the stub server and points the settings of the app and its libraries at it. Call it
     * from @BeforeClass: the App reads some of them when Robolectric creates it.
     */
    public static StubServer startServer() throws IOException {
        StubServer server = StubServer.start();
        String url = server.url();
        System.setProperty("plus7.api_base_url", url);
        System.setProperty("plus7.oauth_api_base_url", url);
        System.setProperty("plus7.overlay_api_base_url", url + "overlay/");
        System.setProperty("plus7.crash_report_base_url", url + CrashReportHandler.PREFIX.substring(1));
        System.setProperty("plus7.image_resizer_base_url", url + "lo/");
        System.setProperty("nielsen.opt_out_url", url + "web/nielsen-optout.html");
        System.setProperty(YI13N.OVERRIDABLE_YQL_SERVER, URI.create(url).getAuthority());
        System.setProperty(YI13N.USE_HTTPS, "false");
        Catalog.baseUrl = url + "playback/v1/";
        WeltaZoService.meterUrl = url + "weltazo/api/meter";
        NetworkUI.kURLPLAYER = url + "zalnelia/api/player/";
        NetworkUI.kURLPLAYEREVENT = url + "zalnelia/api/playerevent/";
        NetworkUI.kURLAdvertisement = url + "zalnelia/api/advertisement/";
        HashMap<String, String> ads = new HashMap<>();
        ads.put("yqlHost", URI.create(url).getAuthority());
        ads.put("enableSSL", "false");
        YAdSettings.getInstance().changeSettings(ads);
        return server;
    }

    /**
     * Creates, starts and resumes the activity of the intent. The app's background (Rx io) work
     * started meanwhile waits until the activity is resumed, as a device's network would make it
     * wait; the screens listen for its results from onResume.
     */
    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        startOfTest();
        CountDownLatch resumed = new CountDownLatch(1);
        Scheduler held = Schedulers.from(task -> IO.execute(() -> {
            try {
                resumed.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            task.run();
        }));
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> held);
        try {
            ActivityController<T> controller = Robolectric.buildActivity(type, intent);
            LAUNCHED.add(controller);
            return controller.setup().get();
        } finally {
            RxJavaPlugins.setIoSchedulerHandler(null);
            resumed.countDown();
        }
    }

    /**
     * Launches MainActivity as the launcher does and lets its home feed load, so that no work of
     * the launch is left to reach a later test.
     */
    public static MainActivity launchMain() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        MainActivity main = launch(MainActivity.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        RecyclerView feed = main.findViewById(R.id.home_recycler);
        if (!idleUntil(() -> feed.getAdapter().getItemCount() > 0)) {
            throw new AssertionError("the home feed did not load");
        }
        return main;
    }

    /**
     * Runs the main looper until the condition holds, for up to 20 s. The clock moves on with each
     * round, as on a device, so that delayed work of background loopers (Picasso hands its loaded
     * images over in batches 200 ms apart) is done too.
     */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** The device has Google Play services (Robolectric's has none): {@code @Config(shadows = ...)}. */
    @Implements(GoogleApiAvailability.class)
    public static class ShadowPlayServices {
        @Implementation
        public int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** The first view under root (depth first) that is a TextView with the text; null when none. */
    public static View viewWithText(View root, String text) {
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Hands an intent to a launched activity as Android does to a singleTop activity on top. */
    public static void deliver(Activity activity, Intent intent) {
        for (ActivityController<?> controller : LAUNCHED) {
            if (controller.get() == activity) {
                controller.newIntent(intent);
            }
        }
    }

    /** The controller of a launched activity, to take it through more of its lifecycle. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(T activity) {
        for (ActivityController<?> controller : LAUNCHED) {
            if (controller.get() == activity) {
                return (ActivityController<T>) controller;
            }
        }
        throw new IllegalArgumentException("not launched: " + activity);
    }

    /**
     * Robolectric gives each test a new App in the same process: on a test's first launch the
     * activities of earlier tests are destroyed (they leave the process-wide event bus) and
     * LocationHelper's instance, which keeps the first activity it was given, is dropped.
     */
    private static void startOfTest() {
        if (testApp == RuntimeEnvironment.getApplication()) {
            return;
        }
        testApp = RuntimeEnvironment.getApplication();
        finishActivities();
        try {
            Field instance = LocationHelper.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
            // A main-thread event still on its way when a test ended leaves the bus's main poster
            // waiting for a message the reset looper dropped; it is woken again.
            Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
            poster.setAccessible(true);
            Object mainPoster = poster.get(EventBus.getDefault());
            Field active = mainPoster.getClass().getDeclaredField("handlerActive");
            active.setAccessible(true);
            active.set(mainPoster, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Destroys the activities the test launched. Call it from @After: a window left open asks for a
     * frame when late background work changes it, and that frame would run while Robolectric sets
     * up the next test.
     */
    public static void finishActivities() {
        for (ActivityController<?> controller : LAUNCHED) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already stopped or destroyed by its test
            }
        }
        LAUNCHED.clear();
    }

    private static final ExecutorService IO = Executors.newCachedThreadPool();
    private static final List<ActivityController<?>> LAUNCHED = new ArrayList<>();
    private static Application testApp;
}
