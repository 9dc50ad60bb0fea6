/*
 * Launches the app as the launcher would, against the stub server that AppTestCase starts, and
 * checks the home feed and one live channel image. The first test takes the launcher activity from
 * the manifest and waits until the feed adapter has items. It then lays out the whole window at
 * its own size, prints the visible texts and saves a PNG of the screen. Last, it compares the feed
 * cards on screen with the shows listed in the stub catalogue files. The second test opens the
 * live tab and waits until a channel thumbnail holds a bitmap of the width the resize service
 * answers with.
 */
package com.yahoo.mobile.client.android.plus7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubserver.StubServer;

/**
 * The start: the launcher activity of the manifest, with the app's own App, against the stub
 * server. Prints the texts on screen and writes target/start.png. As a test, the home feed's shows
 * from the stub catalogue must be on screen, and an image on the resize service's hosts shows
 * through it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest extends AppTestCase {


    @Test
    public void launcherShowsTheHomeFeedFromTheBackend() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The activity class comes from the manifest's launcher intent rather than being named, so
        // the test follows whichever activity is declared there.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // AppTestSetup.launch holds background Rx io work until the activity is resumed.
        Activity activity = AppTestSetup.launch(
                Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher);

        RecyclerView feed = activity.findViewById(R.id.home_recycler);
        AppTestSetup.idleUntil(() -> feed.getAdapter().getItemCount() > 0);
        View screen = activity.getWindow().getDecorView();
        // Measures and lays out the decor view at exactly its current size, so every visible card
        // has bounds before the texts are read and the bitmap is drawn.
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        // Runs any work posted during the layout pass.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> texts = new ArrayList<>();
        // Collects depth first only visible TextViews with non-empty text.
        collectTexts(screen, texts);
        System.out.println("On screen: " + texts);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target directory must already
        // exist for the stream to open.
        try (FileOutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        List<String> feedShows = homeFeedShows();
        // Each entry of the catalogue's home feed must become exactly one adapter item.
        assertEquals(feedShows.size(), feed.getAdapter().getItemCount());
        int shown = 0;
        // Checks only the cards laid out as children, each against the show at its own adapter
        // position, since the recycler holds views only for the visible rows.
        for (int i = 0; i < feed.getChildCount(); i++) {
            TextView title = feed.getChildAt(i).findViewById(R.id.tv_item_episode_show_title);
            assertEquals(feedShows.get(feed.getChildAdapterPosition(feed.getChildAt(i))), title.getText().toString());
            assertTrue(texts.contains(title.getText().toString()));
            shown++;
        }
        // At least two cards must be laid out on the screen.
        assertTrue("cards on screen: " + shown, shown >= 2);
    }

    @Test
    public void liveChannelCardShowsItsImageThroughTheResizeService() throws Exception {
        MainActivity main = LiveJobsTest.launchMain("6000");
        LiveJobsTest.liveTab(main);
        RecyclerView channels = main.findViewById(R.id.live_stream_list);
        assertTrue(AppTestSetup.idleUntil(() -> channels.getChildCount() > 0));
        // Seven Perth's image is on a host of the resize service, which answers with a 160x90 picture
        ImageView thumb = channels.getChildAt(0).findViewById(R.id.thumb);
        // Polls until the thumbnail holds a bitmap 160 pixels wide, the width the stub resize
        // service answers with.
        assertTrue(AppTestSetup.idleUntil(() -> thumb.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth() == 160));
        // The resize service gets the original image URL appended to its own path, so the recorded
        // path ends with it.
        assertTrue(server.received("/lo/api/res/1.2/").get(0).path.endsWith("/http://img.media.example/live/seven-perth.png"));
    }

    /** The show names of the stub catalogue's home feed, in its order. */
    private static List<String> homeFeedShows() throws Exception {
        // Maps each episode id to its show name, then reads the home feed's ids in order and
        // returns their show names; a feed id with no matching episode gives null.
        ObjectMapper json = new ObjectMapper();
        Map<String, String> showOf = new HashMap<>();
        for (JsonNode episode : json.readTree(StubServer.data("backend/episodes.json"))) {
            showOf.put(episode.get("id").asText(), episode.get("show").asText());
        }
        List<String> shows = new ArrayList<>();
        for (JsonNode item : json.readTree(StubServer.data("backend/home.json"))) {
            shows.add(showOf.get(item.get("id").asText()));
        }
        return shows;
    }

    private static void collectTexts(View view, List<String> texts) {
        // Hidden and gone views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
