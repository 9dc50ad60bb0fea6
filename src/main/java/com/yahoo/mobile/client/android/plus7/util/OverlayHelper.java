/*
 * Fetches one live asset from a remote collection and, unless the user has already dismissed it,
 * shows it as a swipeable card inflated from a ViewStub. tryLoadOverlay requests the collection
 * with the device time zone. The first asset is extracted with JsonPath and mapped to LiveAsset by
 * a shared Jackson mapper. The callback records tracking parameters and calls displayToast.
 * Tapping the card opens a live video fragment and selects the tab at index 2; the close button
 * animates the card away. Tapping, closing or swiping sets a static flag that stops later loads
 * from showing the card while the process lives.
 */
package com.yahoo.mobile.client.android.plus7.util;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.SwipeDismissBehavior;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.std.DateDeserializers;
import com.fasterxml.jackson.databind.deser.std.NumberDeserializers;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.Option;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.ParseContext;
import com.squareup.picasso.Picasso;
import com.yahoo.mobile.client.android.plus7.Config;
import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.api.JacksonNonBlockingObjectMapperFactory;
import com.yahoo.mobile.client.android.plus7.model.MediaFile;
import com.yahoo.mobile.client.android.plus7.ui.fragment.LiveVideoFragment;
import com.yahoo.mobile.client.android.snoopy.YSNSnoopy;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Query;

public class OverlayHelper {


    private static final String TAG = OverlayHelper.class.getSimpleName();
    private static final String COLLECTION_PATH = "entertainment/tv/Olympics";
    private ViewStub stub;

    /**
     * Static, so a dismissal through any OverlayHelper hides the card for every later instance
     * until the process ends.
     */
    private static boolean dismissedByUser;
    private View mInflatedView;
    private FragmentActivity activity;
    private TabLayout tabLayout;


    /**
     * Refilled by prepareTrackingMeta on each parsed response and sent with every analytics event.
     * Because the same map is reused, events after a newer response carry the newer asset.
     */
    private Map<String,Object> trackingParams = new HashMap<>();

    private final static ObjectMapper sObjectMapper;

    static {
        // Registers Jackson's standard number and calendar deserializers on the factory's mapper.
        // ACCEPT_SINGLE_VALUE_AS_ARRAY lets a lone JSON value fill a collection field.
        JacksonNonBlockingObjectMapperFactory mapperFactory = new JacksonNonBlockingObjectMapperFactory();

        mapperFactory.setJsonDeserializers(Arrays.<StdDeserializer>asList(
                new NumberDeserializers.ShortDeserializer(Short.class, null)
                , new NumberDeserializers.IntegerDeserializer(Integer.class, null)
                , new NumberDeserializers.CharacterDeserializer(Character.class, null)
                , new NumberDeserializers.LongDeserializer(Long.class, null)
                , new NumberDeserializers.FloatDeserializer(Float.class, null)
                , new NumberDeserializers.DoubleDeserializer(Double.class, null)
                , new NumberDeserializers.NumberDeserializer()
                , new NumberDeserializers.BigDecimalDeserializer()
                , new NumberDeserializers.BigIntegerDeserializer()
                , new DateDeserializers.CalendarDeserializer()
        ));

        sObjectMapper = mapperFactory.createObjectMapper();
        sObjectMapper.setDateFormat(new SimpleDateFormat("yyyy-MM-dd HH:mm:s"));
        sObjectMapper.enable(DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY);

    }

    /**
     * Private constructor; newInstance sets the stub and the activity together.
     */
    private OverlayHelper() {
        super();
    }

    public static OverlayHelper newInstance(ViewStub viewStub, FragmentActivity activity) {
        OverlayHelper ret = new OverlayHelper();
        ret.stub = viewStub;
        ret.activity = activity;

        return ret;
    }

    public void tryLoadOverlay() {

        // Returns without any network call when the stub or activity is missing or the activity is
        // finishing.
        if (stub == null || activity == null || activity.isFinishing()) return;

        OkHttpClient client = new OkHttpClient.Builder().build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(Config.overlayApiBaseUrl())
                .client(client)
                .build();

        // An empty option set keeps JsonPath's defaults. A missing path then throws rather than
        // returning null, and parseAsset turns that into a null result.
        Configuration.ConfigurationBuilder confBuilder = new Configuration.ConfigurationBuilder().options(EnumSet.noneOf(Option.class));
        final ParseContext jsonReader = JsonPath.using(confBuilder.build());
        OverlayHelper.DataService service = retrofit.create(OverlayHelper.DataService.class);
        Call<ResponseBody> call = service.collection(COLLECTION_PATH, getLocalTimeZone());

        // enqueue runs the request off the calling thread. On Android, Retrofit delivers
        // onResponse and onFailure on the main thread, which displayToast needs for touching
        // views.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                LiveAsset la = parseAsset(response, jsonReader);

                // The activity may finish while the request is in flight, so it is checked again
                // before any of its views are used.
                if(la == null || activity.isFinishing()){
                    Log.e(TAG, "Error parsing data. " + call.request().url());
                    return;
                }

                // Tracking parameters are recorded even when the card will not be shown because of
                // an earlier dismissal.
                prepareTrackingMeta(la);

                if(isAlreadyDismissedByUser()){
                    return;
                }

                displayToast(la);

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.e(TAG, "Error downloading data. " + call.request().url());
            }
        });

    }


    private void prepareTrackingMeta(LiveAsset la) {
        trackingParams.clear();
        trackingParams.put("program", la.headline);
        trackingParams.put("asset_id", la.asset_id);
    }

    private boolean isAlreadyDismissedByUser() {
        return dismissedByUser;
    }


    private void markAsDismissedByUser(){
        dismissedByUser = true;
    }

    /**
     * Reads the first asset of the first result. Any failure, such as an error response with a
     * null body, a missing path or a value that doesn't map, is swallowed and yields null.
     */
    private LiveAsset parseAsset(Response<ResponseBody> response, ParseContext jsonReader) {

        LiveAsset ac = null;

        try {


            Object assets = jsonReader.parse(response.body().byteStream()).read("$.assets.result[0].assets[0]");
            response.body().byteStream().close();
            ac = sObjectMapper.convertValue(assets, LiveAsset.class);

        } catch (Exception e) {
        }

        return ac;
    }



    public void displayToast(final LiveAsset la) {

        // Looked up on every display so the card's click handler can select the live tab.
        tabLayout = (TabLayout) activity.findViewById(R.id.tabs);

        // A ViewStub has a parent only until it is inflated. After the first inflate, later calls
        // reuse the view kept in mInflatedView, which must have been set by this same helper.
        if (stub.getParent() != null) {
            mInflatedView = stub.inflate();
        } else {
            mInflatedView.setId(stub.getInflatedId());
        }
        Animation anim = AnimationUtils.makeInChildBottomAnimation(mInflatedView.getContext());
        mInflatedView.startAnimation(anim);

        View card = mInflatedView.findViewById(R.id.card);
        ImageView thumb = (ImageView) mInflatedView.findViewById(R.id.thumb);
        TextView message = (TextView) mInflatedView.findViewById(R.id.message);
        View close = mInflatedView.findViewById(R.id.close);

        // A null thumbnails map, or one with no "large" entry, raises a NullPointerException that
        // is caught, so the card shows without an image.
        try {
            if (!la.thumbnails.isEmpty()) {
                String thumbUrl =  la.thumbnails.get("large").http_url;
                Picasso.with(stub.getContext()).load(thumbUrl).into(thumb);
            }
        } catch (NullPointerException e) {
        }

        if (la.headline != null) {
            message.setText(la.headline);
        }

        // swipe behaviour

        final SwipeDismissBehavior<View> behavior = new SwipeDismissBehavior<>();

        // Swiping from start to end dismisses the card. The cast requires the card's layout params
        // to be CoordinatorLayout ones, since the behavior lives there.
        behavior.setSwipeDirection(SwipeDismissBehavior.SWIPE_DIRECTION_START_TO_END);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) card.getLayoutParams();
        params.setBehavior(behavior);

        behavior.setListener(new SwipeDismissBehavior.OnDismissListener() {
            @Override
            public void onDismiss(View view) {
                markAsDismissedByUser();
            }
            @Override
            public void onDragStateChanged(int state) {

            }

        });

        // The card is hidden and the dismissal is marked first. Then main_content is replaced with
        // a live video fragment for the asset's channel ("7" by default), and a click event is
        // logged. Any exception in that chain is swallowed after the card is already hidden.
        // commitAllowingStateLoss lets the transaction run even after the activity has saved its
        // state.
        card.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.d(TAG, "Deep linking to PLUS7 channel=" + la.plus7_channel);
                        mInflatedView.setVisibility(View.GONE);
                        markAsDismissedByUser();
                        String channel = la.plus7_channel;
                        try {
                            LiveVideoFragment frag = LiveVideoFragment.Companion.newInstance(channel);
                            activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_content, frag,
                                    LiveVideoFragment.class.getName()).commitAllowingStateLoss();
                            TabLayout.Tab liveTab = tabLayout.getTabAt(2);
                            liveTab.select();
                            track("olympics_live_toast_clicked");
                        } catch (Exception e) {
                        }
                    }
                });

        close.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss(mInflatedView);
                        markAsDismissedByUser();
                    }
                });

    }

    private void dismiss(View inflatedView) {

        // Views that are already gone are skipped, so the out animation and the dismiss event
        // happen once.
        if (inflatedView == null || inflatedView.getVisibility() == View.GONE)
            return;

        Animation anim = AnimationUtils.makeOutAnimation(inflatedView.getContext(), true);
        anim.setDuration(150);
        inflatedView.startAnimation(anim);
        inflatedView.setVisibility(View.GONE);

        track("Plus7_olympics_live_toast_dismissed");

    }

    private void track(String eventName) {
        YSNSnoopy snoopy = YSNSnoopy.getInstance();
        snoopy.logEvent(eventName, true, trackingParams, YSNSnoopy.YSNReasonCode.USER_ANALYTICS, false);
    }

    /**
     * Example: "Australia/Sydney" is sent as "Australia_Sydney" in the timezone query parameter.
     */
    private String getLocalTimeZone() {
        TimeZone tz = TimeZone.getDefault();
        // convert  to something like Europe_Amsterdam
        return tz.getID().replace("/", "_");
    }

    /**
     * Jackson target for one asset. Unknown JSON fields are ignored, thread_id fills asset_id, and
     * plus7_channel stays "7" when the JSON lacks it.
     */
    @JsonInclude(value = JsonInclude.Include.NON_NULL)
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class LiveAsset {
        @JsonProperty(value = "thread_id")
        public String asset_id;
        public String headline;
        public Map<String,MediaFile> thumbnails;
        public String plus7_channel = "7";
    }

    /**
     * The profile query is fixed in the path. collection and timezone are appended as query
     * parameters, and the path is resolved against Config.overlayApiBaseUrl().
     */
    private interface DataService {

        @GET("v1/alCollection?profile=Olympics%20Toast%20")
        Call<ResponseBody> collection(@Query("collection")String collectionName, @Query("timezone")String timezone);

    }


}
