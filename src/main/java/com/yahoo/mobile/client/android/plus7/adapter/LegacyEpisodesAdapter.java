/*
 * Lays out an episode list as one ArrayAdapter sequence that mixes real episodes with marker rows:
 * a header before the episodes, optional ad rows among them, and a second header before the
 * extras, which follow the episodes. add() keeps three counters (episodes, extras, ads) that
 * decide every insertion index, so changes must go through add, addAll and clear rather than the
 * base insert or remove. getView and getItemViewType tell rows apart by each item's marker
 * subclass. Filtering snapshots the real episodes once, then rebuilds through clear and addAll,
 * which regenerates headers and ads.
 */
package com.yahoo.mobile.client.android.plus7.adapter;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.database.Episode;
import com.yahoo.mobile.client.android.plus7.ui.view.EpisodeView;
import com.yahoo.yadsdk.Constants;
import com.yahoo.yadsdk.YAdError;
import com.yahoo.yadsdk.YAdViewListener;
import com.yahoo.yadsdk.view.YAdView;

import java.util.Collection;
import java.util.HashMap;

public class LegacyEpisodesAdapter extends Plus7BaseAdapter<Episode>
{
    private final String TAG = getClass().getName();

    @SuppressWarnings("unused")
    public enum ViewType
    {
        HEADER,

        LOADING,

        EPISODE,

        AD;

        public static final ViewType[] values   = values();
        public static final int                   length   = values().length;
    }

    @SuppressWarnings("unused")
    public enum FilterType
    {
        EPISODE,
        EXTRA,
        NONE;

        public static final FilterType[] values  = values();
        public static final int                    length  = values().length;

        /**
         * Matches the exact, case-sensitive enum name; any other string yields NONE, which shows
         * the full list.
         */
        public static FilterType fromName(String name)
        {
            for (FilterType type : values)
                if (type.name().equals(name))
                    return type;
            return NONE;
        }
    }

    private boolean enableAds   = false;
    private boolean showHeaders = true;

    private int     episodeCount         = 0;
    private int     extraCount    = 0;
    private int     adCount      = 0;
    /**
     * Separates 'nothing loaded yet' from 'loaded but empty' for header text; set by any add or
     * addAll call and reset only by clear.
     */
    private boolean itemAddedAttempt     = false;

    private FilterType currentFilterType = FilterType.NONE;
    /**
     * Taken on the first filter call and never refreshed; items added afterwards are not in it and
     * are not restored by a later filter.
     */
    private Episode.List originalList;
    private EpisodesFilter filter = new EpisodesFilter();

    private Activity activity;
    /**
     * Sent as the SpaceId ad parameter and read only when an ad row is first created, so set it
     * before ads are drawn.
     */
    private String spaceId = "";

    private int         episodeViewResourceId  = R.layout.list_item_episode;

    public LegacyEpisodesAdapter(FragmentActivity a, boolean enableAds, boolean showHeaders)
    {
        super(a, 0);
        this.activity = a;
        this.enableAds = enableAds;
        this.showHeaders = showHeaders;
        // This placeholder header reads 'Loading...' until the first non-null add removes it.
        if (this.showHeaders) addHeader();
    }

    public LegacyEpisodesAdapter(FragmentActivity a, boolean enableAds, boolean showHeaders, int episodeResID)
    {
        this(a, enableAds, showHeaders);
        this.episodeViewResourceId = episodeResID;
    }

    @Override
    public void add(Episode episode)
    {
        if (episode != null)
        {
            // Removes the constructor's placeholder header so real headers can be placed; the base
            // clear keeps itemAddedAttempt unchanged.
            if (episodeCount == 0 && extraCount == 0 && adCount == 0 && showHeaders) super.clear();

            if (episode.isExtra)
            {
                // Extras are always appended, with their header placed just before the first one,
                // so the extras section ends up after the episodes.
                if (showHeaders && extraCount == 0) addHeader();

                super.add(episode);
                extraCount++;
            }
            else
            {
                // The episode header goes to index 0 even if extras came first, pushing the extras
                // section down.
                if (showHeaders && episodeCount == 0) addHeader(0);

                if (showHeaders)
                {
                    // With headers, episode n (1-based) lands at n + adCount, after the header and
                    // earlier ads; without headers it lands at n - 1 + adCount.
                    super.insert(episode, ++episodeCount + adCount);
                }
                else
                {
                    super.insert(episode, episodeCount++ + adCount);
                }

                if (enableAds)
                {
                    int minimumEpisodes = showHeaders ? 1 : 0;
                    int episodeDelay = minimumEpisodes + 1;

                    // Fires when episodeCount equals the delay or exceeds it by a multiple of 6:
                    // after the 2nd, 8th and 14th episode with headers, or the 1st, 7th and 13th
                    // without.
                    if (episodeCount > minimumEpisodes && (episodeCount == episodeDelay || (episodeCount - episodeDelay) % 6 == 0))
                    {
                        // Inserted at episodeCount + adCount before adCount grows. With headers
                        // that is the index of the episode just added, which moves down one
                        // (header, ep1, ad, ep2); without headers it lands right after that
                        // episode. Either way an ad follows the 1st, 7th, 13th episode.
                        super.insert(new EpisodeListAdSpot(), episodeCount + adCount++);
                    }
                }
            }

            itemAddedAttempt = true;
        }
    }

    @Override
    public void addAll(Collection<? extends Episode> collection)
    {
        if (collection != null)
        {
            for (Episode e : collection) add(e);
        }
        // Set even for a null or empty collection, so the headers switch from 'Loading...' to
        // showing a count.
        itemAddedAttempt = true;
    }

    @Override
    public void addAll(Episode... items)
    {
        if (items != null)
        {
            for (Episode e : items) add(e);
        }
        itemAddedAttempt = true;
    }

    @Override
    public void clear()
    {
        // The base clear also removes the headers and none is re-added here, so the list stays
        // empty until the next add.
        super.clear();
        itemAddedAttempt = false;
        episodeCount = extraCount = adCount = 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        Episode e = getItem(position);

        if (e instanceof EpisodeListHeaderSpot)
        {
            // ListView hands back a convertView only of the same view type, so each branch's
            // layout lookups match the recycled view.
            if (convertView == null) convertView = getViewForViewType(ViewType.HEADER);

            TextView text = (TextView) convertView.findViewById(R.id.list_item_section_header);
            if (text != null) text.setText(getHeaderString(position));
        }
        else if (e instanceof EpisodeListAdSpot)
        {
            if (convertView == null)
            {
                convertView = getViewForViewType(ViewType.AD);
                // The ad is requested only when the row view is first created; a recycled ad row
                // keeps its existing ad.
                setupAdView(convertView);
            }
        }
        else if (e instanceof EpisodeListLoadingSpot)
        {
            if (convertView == null) convertView = new ProgressBar(getContext(), null);
        }
        else
        {
            // The episode layout's root, including any resource passed to the four-argument
            // constructor, must be an EpisodeView for the cast below.
            if (convertView == null) convertView = getViewForViewType(ViewType.EPISODE);
            ((EpisodeView) convertView).bind(e, getEpisodeClickListener(), true);
        }

        return convertView;
    }

    protected View getViewForViewType(ViewType viewType)
    {
        int resourceId;
        switch (viewType)
        {
            case HEADER:
                resourceId = R.layout.list_item_section_header;
                break;
            case EPISODE:
                resourceId = episodeViewResourceId;
                break;
            case AD:
                resourceId = R.layout.list_item_ad_view;
                break;
            default:
                resourceId = android.R.layout.simple_list_item_1;
                break;
        }
        return layoutInflater.inflate(resourceId, null);
    }

    private void setupAdView(View v)
    {
        YAdView adView = (YAdView) v.findViewById(R.id.ad_view);

        // Rebuilt for each new ad row; only SpaceId varies, taken from setSpaceId.
        HashMap<String, String> mAdCallParameters = new HashMap<String, String>();
        mAdCallParameters.put("SpaceId", spaceId);
        mAdCallParameters.put("PartnerName", "yahoo_mobile_au_app");
        mAdCallParameters.put("PropertyId", "765");
        mAdCallParameters.put("AdFormat", "banner");
        mAdCallParameters.put("AdPosition", "WPIP");

        adView.initAndShowAd(mAdCallParameters, activity, adListener);
    }

    /**
     * Only logs ad lifecycle events; no callback changes the list.
     */
    private YAdViewListener adListener = new YAdViewListener()
    {
        public void onStateChanged(YAdView arg0, Constants.MRAID_STATE arg1, Constants.MRAID_STATE arg2)
        {
        }

        public void onViewReadyToSurface(YAdView arg0)
        {
            Log.i(TAG, "AD READY TO SURFACE");
        }

        public void onViewDismissed(YAdView arg0, YAdViewListener.ReturnCode arg1)
        {
            Log.i(TAG, "AD DISMISSED");
        }

        public void onLandingPageLaunched(YAdView arg0)
        {
        }

        public void onLandingPageDismissed(YAdView arg0)
        {
        }

        public void onAdRendered(YAdView arg0)
        {
            Log.i(TAG, "AD RENDERED");
        }

        public void onAdRefreshSuccessful(YAdView arg0)
        {
            Log.i(TAG, "AD REFRESHED");
        }

        public void onAdRefreshFailed(YAdView arg0, YAdError arg1)
        {
            Log.e(TAG, "AD REFRESH FAILED: " + arg1.toString());
        }

        public void onAdNotAvailable(YAdView arg0, YAdError arg1)
        {
            Log.e(TAG, "NO ADS AVAILABLE: " + arg1.toString());
        }
    };

    private void addHeader()
    {
        super.add(new EpisodeListHeaderSpot());
    }

    private void addHeader(int position)
    {
        super.insert(new EpisodeListHeaderSpot(), position);
    }

    public String getHeaderString(int position)
    {
        // Position 0 with at least one episode is the episode header; any other header, including
        // a lone one at 0, reads as the extras header. For example, right after construction with
        // headers, addAll of an empty list leaves the placeholder at 0 reading '0 Extras
        // Available'.
        return (position == 0 && episodeCount > 0) ? (itemAddedAttempt ? episodeCount + " Episodes Available" : "Loading...") : (itemAddedAttempt ? extraCount + " Extras Available" : "Loading...");
    }

    public void setSpaceId(String s)
    {
        this.spaceId = s;
    }

    @SuppressWarnings("unused")
    public Episode.List getItems()
    {
        Episode.List list = new Episode.List();
        // Keeps only real episodes, skipping the three marker types; this is what filter
        // snapshots.
        for (int i = 0; i < getCount(); i++)
        {
            Episode e = getItem(i);
            if (!(e instanceof EpisodeListHeaderSpot || e instanceof EpisodeListAdSpot || e instanceof EpisodeListLoadingSpot)) list.add(getItem(i));
        }
        return list;
    }

    @Override
    public int getItemViewType(int position)
    {
        Episode e = getItem(position);
        return e instanceof EpisodeListHeaderSpot ? ViewType.HEADER.ordinal() : e instanceof EpisodeListAdSpot ? ViewType.AD.ordinal() : e instanceof EpisodeListLoadingSpot ? ViewType.LOADING.ordinal() : ViewType.EPISODE.ordinal();
    }

    @Override
    public int getViewTypeCount()
    {
        return ViewType.length;
    }

    public void filter(FilterType type)
    {
        filter(type, null);
    }

    public void filter(FilterType type, Filter.FilterListener listener)
    {
        // The snapshot is taken only while originalList is null, that is, on the first call.
        if (originalList == null) originalList = getItems();
        currentFilterType = type;
        // Android's Filter runs performFiltering on a worker thread and publishResults on the UI
        // thread, then notifies the listener if one was given.
        filter.filter(type.name(), listener);
    }

    private class EpisodesFilter extends Filter
    {
        @SuppressWarnings("NullableProblems")
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults results = new FilterResults();

            Episode.List filteredList = new Episode.List();

            FilterType filterType = FilterType.NONE;

            if(constraint != null){
                filterType = FilterType.fromName(constraint.toString());

            }

            switch (filterType)
            {
                case EPISODE:
                    for (Episode e : originalList)
                    {
                        if (!e.isExtra) filteredList.add(e);
                    }
                    break;
                case EXTRA:
                    for (Episode e : originalList)
                    {
                        if (e.isExtra) filteredList.add(e);
                    }
                    break;
                case NONE:
                    // Hands back the snapshot itself, not a copy.
                    filteredList = originalList;
                    break;
            }

            results.values = filteredList;
            results.count = filteredList.size();

            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Clearing and re-adding through add resets the counters and rebuilds headers and ads
            // for the filtered set.
            clear();
            addAll((Episode.List) results.values);
            notifyDataSetChanged();
        }
    }

    /**
     * Counts of real episodes, extras and inserted ad rows; clear resets all three.
     */
    public int getEpisodeCount() { return episodeCount; }
    public int getExtraCount() { return extraCount; }
    public int getAdCount() { return adCount; }

    /**
     * Marker rows that carry no data; the adapter tells rows apart only by instanceof checks on
     * these three classes.
     */
    private class EpisodeListLoadingSpot extends Episode
    {
    }

    private class EpisodeListHeaderSpot extends Episode
    {
    }

    private class EpisodeListAdSpot extends Episode
    {
    }
}
