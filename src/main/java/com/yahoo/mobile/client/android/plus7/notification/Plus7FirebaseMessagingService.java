/*
 * Turns each incoming push message into a system notification. onMessageReceived reads the text
 * and a JSON metadata string from the message data. It picks an expanded style: a downloaded
 * picture, or else long text. It chooses a deep link and action buttons from the metadata keys
 * present. It then posts the notification under a fixed id and logs an analytics event whose
 * params record the text, the metadata and the branch taken.
 */
package com.yahoo.mobile.client.android.plus7.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.picasso.Picasso;
import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.ui.activity.EpisodeDetailActivity;
import com.yahoo.mobile.client.android.plus7.ui.activity.MainActivity;
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class Plus7FirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Query suffix appended to the deep link URIs built below.
     */
    private static final String REF = "?ref=Push_Notification";

    private static final String TAG = "FBService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "F"+ remoteMessage.getFrom());

        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Data: " + remoteMessage.getData());

        }

        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }


        Context context = getApplicationContext();
        // Either value is null when the data lacks its key. A null text gives a notification with
        // no body text and no big text style.
        String text = remoteMessage.getData().get("text");
        String metadata = remoteMessage.getData().get("metadata");


        Log.d(TAG, "Push Notification: metadata=" + metadata);
        Map<String, Object> params = new HashMap<>();
        params.put("text", text);
        params.put("metadata", metadata);

        // Default tap target. The branches below replace its data and, for episode and show
        // messages, its class.
        Intent i = new Intent(context, MainActivity.class);
        i.setAction(Intent.ACTION_VIEW);

        NotificationCompat.Style style = null;
        List<NotificationCompat.Action> notificationActions = new ArrayList<>();

        // Without metadata there is no style, no action button and no type param, and a tap opens
        // MainActivity with no data.
        if(metadata != null) {
            try {
                JSONObject jObj = new JSONObject(metadata);
                // A picture style wins, and the big text style is tried only when no picture could
                // be loaded.
                style = getBigPictureStype(context, text, jObj);
                if(style == null) {
                    style = getBigTextStype(text);
                }

                // Keys are checked in the order l, a with s, s, v, so metadata holding both l and
                // s takes the live branch.
                if (jObj.has("l")) {
                    // live streaming

                    String input = jObj.getString("l");
                    String StreamName = input;
                    String uriString = "com.yahoo.plus7live://" + StreamName + REF;
                    i.setData(Uri.parse(uriString));

                    Intent watchIntent = new Intent(context, MainActivity.class);
                    watchIntent.setAction(Intent.ACTION_VIEW);
                    watchIntent.setData(Uri.parse(uriString));
                    // FLAG_CANCEL_CURRENT cancels any matching earlier pending intent before
                    // creating this one.
                    PendingIntent wPIntent = PendingIntent.getActivity(context, 0, watchIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    notificationActions.add(new NotificationCompat.Action(R.drawable.ic_notification_watch, "Watch Live", wPIntent));

                    params.put("type", "live");

                } else if (jObj.has("a") && jObj.has("s")) {

                    String assetID = jObj.getString("a");
                    String episodeID = jObj.getString("s");


                    String uriString = "com.yahoo.plus7://" + episodeID + "/" + assetID + REF;
                    i.setData(Uri.parse(uriString));
                    i.setClass(context, EpisodeDetailActivity.class);

                    // watch
                    Intent watchIntent = new Intent(context, EpisodeDetailActivity.class);
                    watchIntent.setAction(Intent.ACTION_VIEW);
                    watchIntent.setData(Uri.parse("com.yahoo.plus7://" + episodeID + "/" + assetID + REF));
                    // Every pending intent here uses request code 0. Intents whose action, data
                    // and class match therefore share one pending intent, which
                    // FLAG_UPDATE_CURRENT updates in place, while the custom action keeps the
                    // watchlist intent distinct.
                    PendingIntent wPIntent = PendingIntent.getActivity(context, 0, watchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationActions.add(new NotificationCompat.Action(R.drawable.ic_notification_watch, "Watch", wPIntent));

                    // watchlist
                    Intent addIntent = new Intent(context, EpisodeDetailActivity.class);
                    addIntent.setAction("com.yahoo.mobile.client.android.plus7.ADD_TO_WATCHLIST");
                    addIntent.setData(Uri.parse("com.yahoo.plus7://" + episodeID + "/" + assetID + REF));
                    PendingIntent AddPIntent = PendingIntent.getActivity(context, 0, addIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationActions.add(new NotificationCompat.Action(R.drawable.ic_notification_addtowatchlist, "Watchlist", AddPIntent));

                    params.put("type", "episode");

                } else if (jObj.has("s")) {

                    String episodeID = jObj.getString("s");

                    String uriString = "com.yahoo.plus7://" + episodeID + "/" + "?ref=Push_Notification";
                    i.setData(Uri.parse(uriString));
                    i.setClass(context, EpisodeDetailActivity.class);

                    // show info
                    Intent showIntent = new Intent(context, EpisodeDetailActivity.class);
                    showIntent.setAction(Intent.ACTION_VIEW);
                    showIntent.setData(Uri.parse(uriString));
                    PendingIntent s_PIntent = PendingIntent.getActivity(context, 0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationActions.add(new NotificationCompat.Action(R.drawable.ic_notification_information, "About", s_PIntent));

                    // share
                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    // Drops the first 11 characters, the length of autv-plus7-, e.g.
                    // autv-plus7-foo becomes foo. A shorter id throws, which the catch below
                    // absorbs after the About action was added and before type is set.
                    shareIntent.putExtra(Intent.EXTRA_TEXT, "https://tv-portal.example/plus7/" + episodeID.substring("autv-plus7-".length()));
                    shareIntent.setType("text/plain");
                    PendingIntent sharePIntent = PendingIntent.getActivity(context, 0, shareIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    notificationActions.add(new NotificationCompat.Action(R.drawable.ic_notification_share, "Share",sharePIntent));

                    params.put("type", "show");

                } else if (jObj.has("v")) {
                    jObj.getString("v");
                    params.put("type", "video");
                }

            } catch (final Exception e) {


            }
        }


        // Created after the branches so it carries the final class and data of i.
        PendingIntent pIntent = PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);


        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setContentTitle("Yahoo7 Video")
                .setContentText(text)
                .setAutoCancel(true)
                .setColor(0xFF353535)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(R.drawable.ic_notification_plus7logo)
                .setContentIntent(pIntent);

        // Actions appear in the order the branch created them.
        for(NotificationCompat.Action action: notificationActions) {
            mBuilder.addAction(action);
        }

        if(style != null) {
            mBuilder.setStyle(style);
        }

        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Id 0 is reused for every message, so each new push replaces the previous notification.
        mNotificationManager.notify(0, mBuilder.build());


        // The type param is absent when metadata was missing, unparsable or matched no key.
        trackEvent("Push_Notification", params);
    }

    /**
     * Loads the image under key i with Picasso's blocking get, which relies on onMessageReceived
     * running off the main thread. The text becomes the summary, and a missing key, a load failure
     * or a null bitmap returns null.
     */
    private static NotificationCompat.BigPictureStyle getBigPictureStype(Context context, String text, JSONObject jObj) {

        if(jObj.has("i")) {
            try {
                String imageUrl = jObj.getString("i");
                Log.d(TAG, "getBigPicture: " + imageUrl);

                Bitmap b = Picasso.with(context)
                        .load(imageUrl)
                        .get();

                if(b != null) {
                    NotificationCompat.BigPictureStyle s = new NotificationCompat.BigPictureStyle();
                    s.bigPicture(b);
                    s.setSummaryText(text);

                    return s;
                }

            } catch (Exception e) {
            }
        }

        return null;
    }

    /**
     * Returns a style only for text with at least four space-separated words and at least 20
     * characters. "Watch the new episode now" (5 words, 25 characters) qualifies, "Hi there" does
     * not, and other text gets null.
     */
    private static NotificationCompat.BigTextStyle getBigTextStype(String text) {

        if(text != null) {
            // split never returns null. The word count uses the trimmed text, but the length check
            // uses the original.
            String[] words = text.trim().split(" ");

            if(words != null && words.length > 3 && text.length() >= 20) {
                NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle().bigText(text);
                return style;
            }
        }

        return null;
    }

    protected void trackEvent(String event, Map<String, Object> params) {
        // Logs through the YSNSnoopy singleton under the user analytics reason code.
        YSNSnoopy.getInstance().logEvent(event, true, params, YSNSnoopy.YSNReasonCode.USER_ANALYTICS);
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent fire only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_notification_plus7logo)
                .setContentTitle("FCM Message")
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setSound(defaultSoundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Shares id 0 with onMessageReceived, so either notification replaces the other.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
