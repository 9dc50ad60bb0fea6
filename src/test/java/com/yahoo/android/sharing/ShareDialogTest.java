/*
 * Tests the share dialog with two fake apps that accept plain text through ACTION_SEND: the list
 * of apps, the copy-to-clipboard provider and the intent sent for a picked app. installSendTarget
 * registers each app with Robolectric's package manager so that the dialog's lookup finds it.
 * appName renders one list row to read its label. The test shows the dialog and idles the main
 * looper so the list is built. It then clicks the provider and then one row, checking the
 * clipboard, the toast and the activity started.
 */
package com.yahoo.android.sharing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yahoo.android.sharing.services.CopyToClipboardProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    /** An app with an activity that takes text through ACTION_SEND. */
    private static void installSendTarget(Context context, String packageName, String label) {
        // The activity class name is built from the package name, and the test later expects
        // exactly this component.
        ComponentName activity = new ComponentName(packageName, packageName + ".ShareActivity");
        // The label set here is the text the dialog's row shows for the app.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(activity).nonLocalizedLabel = label;
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        try {
            // addDataType throws its checked exception only for a malformed type, which is turned
            // into a test failure.
            filter.addDataType("text/plain");
        } catch (IntentFilter.MalformedMimeTypeException e) {
            throw new AssertionError(e);
        }
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    private static String appName(ListView apps, int position) {
        // Asks the adapter for a new row with no view to reuse, so the label can be read without
        // laying out the list.
        View row = apps.getAdapter().getView(position, null, apps);
        return ((TextView) row.findViewById(R.id.shareItemName)).getText().toString();
    }

    @Test
    public void listsTheAppsThatTakeTextSendsThePickedOneAndCopies() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Installed in the opposite order to the expected list, so the row order comes from the
        // dialog and not from the package manager.
        installSendTarget(activity, "org.example.notes", "Notes");
        installSendTarget(activity, "com.twitter.android", "Twitter");

        ShareItemBean item = new ShareItemBean();
        item.setTitle("Share via");
        item.setSummary("A show");
        item.setURL("http://example.org/show");
        ShareDialogFragment dialog = ShareDialogFragment.newInstance(item);
        dialog.registerServiceProvider(new CopyToClipboardProvider());
        dialog.show(activity.getSupportFragmentManager(), "share");
        // Runs the fragment transaction and the view creation before any view is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        // Twitter is among the apps placed first.
        ListView apps = (ListView) dialog.getView().findViewById(R.id.shareList);
        assertEquals("Twitter", appName(apps, 0));
        assertEquals("Notes", appName(apps, 1));

        dialog.getView().findViewById(R.id.serviceProviderInnerLayout).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the summary, a blank line, then the URL.
        assertEquals("A show\n\nhttp://example.org/show", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());

        // Position 1 with id 1 is the app listed second.
        apps.performItemClick(null, 1, 1);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(new ComponentName("org.example.notes", "org.example.notes.ShareActivity"), sent.getComponent());
        // The text sent to the app puts the URL first, then a newline and the summary, the reverse
        // of the clipboard order.
        assertEquals("http://example.org/show\nA show", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
