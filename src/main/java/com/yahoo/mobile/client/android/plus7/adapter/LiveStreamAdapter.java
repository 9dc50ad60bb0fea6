/*
 * Feeds a RecyclerView with a flat list of live streams grouped as channel rows, then program
 * rows, then, when any exist, a section header followed by upcoming rows. setData builds that list
 * in mData and resolves the selected index. getItemViewType maps each entry to one of four row
 * kinds, onCreateViewHolder inflates the matching layout and caches its child views, and
 * onBindViewHolder fills them in. One selected position, mSelectedPos, is shared by the setters,
 * the row click handlers and getSelectedStream, with -1 meaning nothing is selected. A tap moves
 * the selection, repaints the old and new rows, then calls the listener given at construction.
 */
package com.yahoo.mobile.client.android.plus7.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.weltalin.imageresizer.ImageResizer;

import com.squareup.picasso.Picasso;
import com.yahoo.mobile.client.android.plus7.R;
import com.yahoo.mobile.client.android.plus7.model.LiveStream;
import com.yahoo.mobile.client.android.plus7.model.Playable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class LiveStreamAdapter extends RecyclerView.Adapter<LiveStreamAdapter.ViewHolder> {

    public final String TAG = getClass().getName();

    /**
     * May be null, in which case taps on rows do nothing at all, not even moving the selection.
     */
    LiveStreamClickListener clickListener;

    /**
     * Row kinds returned by getItemViewType and switched on in both onCreateViewHolder and
     * onBindViewHolder, so the three places must agree on these values.
     */
    private static final int VIEW_TYPE_CHANNEL        = 0;
    private static final int VIEW_TYPE_PROGRAM        = 1;
    private static final int VIEW_TYPE_UPCOMING       = 2;
    private static final int VIEW_TYPE_SECTION_HEADER = 3;


    /**
     * Adapter position of the highlighted row, or -1 for none; it starts at 0 before any data is
     * set.
     */
    private int mSelectedPos = 0;

    /**
     * Formats schedule start times for channel rows, for example 9:05 PM.
     */
    private SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("h:mm a");



    public LiveStreamAdapter(LiveStreamClickListener clickListener){
        super();
        this.clickListener = clickListener;
    }

    /**
     * Holds LiveStream and SectionHeader objects mixed together; an index here is the adapter
     * position.
     */
    ArrayList<Object> mData = new ArrayList<>();

    /**
     * Marker entry placed in mData to draw a titled divider row; it carries no stream, so it can
     * never be the selection.
     */
    public static class SectionHeader{
        public String name;
        SectionHeader(String name){
            this.name = name;
        }
    }

    /**
     * Splits the streams by type while keeping their relative order, then lays them out channels
     * first. For example, 2 channels, 1 program and 2 upcoming give positions 0-1 channels, 2 the
     * program, 3 the header and 4-5 the upcoming events. A stream whose type is none of the three
     * cases is not added.
     */
    public void setData(List<LiveStream> streamList, LiveStream preselectStream) {

        List<LiveStream> channels = new ArrayList<>();
        List<LiveStream> programs = new ArrayList<>();
        List<LiveStream> upcomings = new ArrayList<>();

        for(LiveStream stream:streamList){
            switch(stream.getStreamType()){
                case Channel:
                    channels.add(stream);
                    break;
                case Program:
                    programs.add(stream);
                    break;
                case Upcoming:
                    upcomings.add(stream);
                    break;
            }
        }
        mData.clear();
        mData.addAll(channels);
        mData.addAll(programs);

        // The header is added only when at least one upcoming stream exists, so a list with none
        // has no header row.
        if(upcomings.isEmpty() == false) {
            mData.add(new SectionHeader("Upcoming Events"));
            mData.addAll(upcomings);
        }

        // Matches by reference, not equals(). If preselectStream is null or not in the list,
        // mSelectedPos keeps its previous value while that still points at a stream, and is -1
        // otherwise.
        for(int i =0;i <mData.size();i++){
            if(mData.get(i) == preselectStream){
                mSelectedPos = i;
                break;
            }
        }
        // Continuing the example above, an old index of 3 now lands on the header and becomes -1,
        // and an old index of 7 is past the size of 6 and also becomes -1.
        if (mSelectedPos >= mData.size() || mSelectedPos >= 0 && mData.get(mSelectedPos) instanceof SectionHeader) {
            mSelectedPos = -1;
        }

        // A full refresh is needed because both the entries and the selection may have changed.
        notifyDataSetChanged();
    }




    /**
     * Selects the first stream whose plus7_channel equals the given name. When nothing matches,
     * the old selection is kept and no refresh is sent, unlike setSelectedLiveChannel.
     */
    public void switchLiveChannel(String channel){
        for (int i = 0; i < mData.size(); i++) {
            if (mData.get(i) instanceof LiveStream && channel.equals(((LiveStream) mData.get(i)).plus7_channel)) {
                mSelectedPos = i;
                notifyDataSetChanged();
                break;
            }
        }
    }

    /**
     * Clears the selection first, so an id that matches nothing leaves -1, and it always
     * refreshes. Matching is by thread_id and stops at the first hit.
     */
    public void setSelectedLiveChannel(String asset_id) {
        mSelectedPos = -1;
        for(int i = 0; i<mData.size();i++){
            if(mData.get(i) instanceof LiveStream && ((Playable)mData.get(i)).thread_id.equals(asset_id)) {
                mSelectedPos = i;
                break;
            }
        }
        notifyDataSetChanged();
    }

    public int getSelectedIndex(){
        return mSelectedPos;
    }

    /**
     * Returns null when nothing is selected; otherwise it reads the entry at the stored index.
     */
    public Playable getSelectedStream() {
        return mSelectedPos >= 0 ? (Playable)mData.get(mSelectedPos) : null;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        ViewHolder viewHolder;
        switch(viewType){
            case VIEW_TYPE_CHANNEL: {
                View view = inflater.inflate(R.layout.list_item_live_channel, parent, false);
                LiveChannelViewHolder vh = new LiveChannelViewHolder(view);
                vh.nowName = (TextView) view.findViewById(R.id.tv_live_now_name);
                vh.nowTime = (TextView) view.findViewById(R.id.tv_live_now_time);
                vh.nextName = (TextView) view.findViewById(R.id.tv_live_next_name);
                vh.nextTime = (TextView) view.findViewById(R.id.tv_live_next_time);
                vh.thumb = (ImageView) view.findViewById(R.id.thumb);
                viewHolder = vh;

                break;
            }
            case VIEW_TYPE_PROGRAM: {
                View view = inflater.inflate(R.layout.list_item_live_program, parent, false);
                LiveProgramViewHolder vh = new LiveProgramViewHolder(view);
                vh.line1 = (TextView) view.findViewById(R.id.line1);
                vh.line2 = (TextView) view.findViewById(R.id.line2);
                vh.thumb = (ImageView) view.findViewById(R.id.thumb);
                viewHolder = vh;
                break;
            }
            case VIEW_TYPE_UPCOMING: {
                View view = inflater.inflate(R.layout.list_item_live_upcoming, parent, false);
                LiveUpcomingViewHolder vh = new LiveUpcomingViewHolder(view);
                vh.line1 = (TextView) view.findViewById(R.id.line1);
                vh.line2 = (TextView) view.findViewById(R.id.line2);
                vh.thumb = (ImageView) view.findViewById(R.id.thumb);
                viewHolder = vh;
                break;
            }

            case VIEW_TYPE_SECTION_HEADER: {
                View view = inflater.inflate(R.layout.list_item_live_section_header, parent, false);
                SectionHeaderViewHolder vh = new SectionHeaderViewHolder(view);
                vh.icon = (ImageView) view.findViewById(R.id.tv_live_section_icon);
                vh.text = (TextView) view.findViewById(R.id.tv_live_section_header);
                viewHolder = vh;
                break;
            }

            default: {
                View view = inflater.inflate(R.layout.list_item_live_program, parent, false);
                LiveProgramViewHolder vh = new LiveProgramViewHolder(view);
                vh.line1 = (TextView) view.findViewById(R.id.line1);
                vh.line2 = (TextView) view.findViewById(R.id.line2);
                vh.thumb = (ImageView) view.findViewById(R.id.thumb);
                viewHolder = vh;
                break;
            }
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        final int viewType = getItemViewType(position);

        // Drives the row's selected drawable state; only the row at mSelectedPos is marked.
        viewHolder.itemView.setSelected(mSelectedPos == position);
        LiveStream stream;
        final Object data = mData.get(position);
        switch(viewType) {
            case VIEW_TYPE_CHANNEL: {
                stream = (LiveStream)data;
                final LiveChannelViewHolder holder = (LiveChannelViewHolder) viewHolder;
                if (stream != null) {


                    if (stream.thumbnails != null && stream.thumbnails.large != null) {
                        String url = stream.thumbnails.large.url;
                        Context context = holder.thumb.getContext().getApplicationContext();
                        if (url != null) {
                            // Passes width 0 and the height of the episode image dimension to the
                            // resizer before Picasso loads the URL, showing the placeholder until
                            // it arrives.
                            url = ImageResizer.getResizeUrlMaintainAspect(url, 0, context.getResources().getDimensionPixelSize(R.dimen.list_item_episode_image_height));
                            Picasso.with(context).load(url).placeholder(R.drawable.place_holder_list_thumbnail).into(holder.thumb);
                        }
                    }


                    // Cleared first so a recycled row does not keep the times of a channel it
                    // showed earlier when this stream has fewer than two schedule entries.
                    holder.nowName.setText("");
                    holder.nowTime.setText("");
                    holder.nextName.setText("");
                    holder.nextTime.setText("");
                    if (stream.tvapiData != null && stream.tvapiData.schedule != null) {

                        ArrayList<LiveStream.TvApiData.Schedule> schedules = stream.tvapiData.schedule;
                        if (schedules.size() > 0) {
                            // The first schedule entry is labelled NOW and the second NEXT; any
                            // further entries are not shown.
                            LiveStream.TvApiData.Schedule now = schedules.get(0);
                            holder.nowName.setText(now.title);
                            String time = TIME_FORMAT.format(now.start_time);
                            holder.nowTime.setText("NOW " + time);
                        }

                        if (schedules.size() > 1) {
                            LiveStream.TvApiData.Schedule next = schedules.get(1);
                            holder.nextName.setText(next.title);
                            String time = TIME_FORMAT.format(next.start_time);
                            holder.nextTime.setText("NEXT " + time);
                        }
                    }

                    final LiveStream fstream = stream;
                    // The handler captures the position it was bound at. It notifies the old row
                    // and then the new one, so just those two rows rebind and update their
                    // selected state, and only then informs the listener. A tap on the already
                    // selected row is ignored.
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickListener != null && mSelectedPos != position) {
                                notifyItemChanged(mSelectedPos);  // this will cause last selected item to repaint
                                mSelectedPos = position;
                                notifyItemChanged(mSelectedPos); // this will cause current selected item to repaint

                                clickListener.onLiveChannelClick(fstream, holder.itemView);

                            }
                        }
                    });
                }
                break;
            }
            case VIEW_TYPE_PROGRAM: {
                stream = (LiveStream)data;
                final LiveProgramViewHolder holder = (LiveProgramViewHolder) viewHolder;
                if (stream != null) {

                    if (stream.thumbnails != null && stream.thumbnails.large != null) {
                        String url = stream.thumbnails.large.url;
                        Context context = holder.thumb.getContext().getApplicationContext();
                        if (url != null) {
                            url = ImageResizer.getResizeUrlMaintainAspect(url, 0, context.getResources().getDimensionPixelSize(R.dimen.list_item_episode_image_height));
                            Picasso.with(context).load(url).placeholder(R.drawable.place_holder_list_thumbnail).into(holder.thumb);
                        }
                    }

                    holder.line1.setText(stream.headline);

                    // A body of 4 characters or fewer is not shown on line2.
                    if (stream.body != null && stream.body.length() > 4) {
                        holder.line2.setText(stream.body);
                    } else {
                        holder.line2.setText("");
                    }

                    final LiveStream fstream = stream;
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (clickListener != null && mSelectedPos != position) {
                                notifyItemChanged(mSelectedPos);  // this will cause last selected item to repaint
                                mSelectedPos = position;
                                notifyItemChanged(mSelectedPos); // this will cause current selected item to repaint
                                clickListener.onLiveProgramClick(fstream, holder.itemView);
                            }
                        }
                    });

                }
                break;
            }



            case VIEW_TYPE_UPCOMING: {
                stream = (LiveStream)data;
                LiveUpcomingViewHolder holder = (LiveUpcomingViewHolder) viewHolder;

                if (stream.thumbnails != null && stream.thumbnails.large != null) {
                    String url = stream.thumbnails.large.url;
                    Context context = holder.thumb.getContext().getApplicationContext();
                    if (url != null) {
                        url = ImageResizer.getResizeUrlMaintainAspect(url, 0, context.getResources().getDimensionPixelSize(R.dimen.list_item_episode_image_height));
                        Picasso.with(context).load(url).placeholder(R.drawable.place_holder_list_thumbnail).into(holder.thumb);
                    }
                }

                holder.line1.setText(stream.headline);
                // Uses the same rule as program rows: a body of 4 characters or fewer leaves line2
                // empty.
                if (stream.body != null && stream.body.length() > 4) {
                    holder.line2.setText(stream.body);
                } else {
                    holder.line2.setText("");
                }


                final LiveStream fstream = stream;
                final LiveUpcomingViewHolder fholder = holder;

                // Same selection flow as the channel and program rows, but it reports through
                // onUpcomingClick.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null && mSelectedPos != position) {
                            notifyItemChanged(mSelectedPos);  // this will cause last selected item to repaint
                            mSelectedPos = position;
                            notifyItemChanged(mSelectedPos); // this will cause current selected item to repaint
                            clickListener.onUpcomingClick(fstream, fholder.itemView);
                        }
                    }
                });
                break;
            }
            case VIEW_TYPE_SECTION_HEADER: {
                // Header rows get a fixed icon, their title text and no click handler, so they
                // cannot become selected.
                final SectionHeader section = (SectionHeader)data;
                SectionHeaderViewHolder vh = (SectionHeaderViewHolder)viewHolder;
                vh.icon.setImageResource(R.drawable.ic_upcoming_event);
                vh.text.setText(section.name);
            }

            default:
                break;
        }
    }




    @Override
    public int getItemViewType(int position) {
        int type = VIEW_TYPE_PROGRAM;
        Object obj = mData.get(position);
        if(obj instanceof LiveStream) {
            LiveStream item = (LiveStream) obj;
            switch (item.getStreamType()) {
                case Channel:
                    type = VIEW_TYPE_CHANNEL;
                    break;
                case Upcoming:
                    type = VIEW_TYPE_UPCOMING;
                    break;
            }
        }
        else if(obj instanceof SectionHeader){
            type = VIEW_TYPE_SECTION_HEADER;
        }
        return type;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Common base that lets onCreateViewHolder return any of the four row holders through one
     * type.
     */
    abstract public static class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View view) {
            super(view);
        }
    };

    /**
     * The view fields of these holders are filled in by onCreateViewHolder after construction, not
     * by the constructors.
     */
    public static class LiveChannelViewHolder extends ViewHolder {
        public TextView nowName;
        public TextView nowTime;
        public TextView nextName;
        public TextView  nextTime;
        public ImageView thumb;
        public LiveChannelViewHolder(View view) {
            super(view);
        }
    };




    public static class LiveProgramViewHolder extends ViewHolder {
        public TextView line1;
        public TextView line2;
        public ImageView thumb;
        public LiveProgramViewHolder(View view) {
            super(view);
        }
    };

    public static class LiveUpcomingViewHolder extends ViewHolder {
        public TextView line1;
        public TextView line2;
        public ImageView thumb;
        public LiveUpcomingViewHolder(View view) {
            super(view);
        }
    };

    public static class SectionHeaderViewHolder extends ViewHolder {
        public ImageView icon;
        public TextView text;
        public SectionHeaderViewHolder(View view) {
            super(view);
        }
    };

    /**
     * One callback per row kind. Each is called after the selection has moved to the tapped row,
     * and it receives the row's view.
     */
    public interface LiveStreamClickListener
    {
        void onUpcomingClick(LiveStream stream, View itemView);
        void onLiveChannelClick(LiveStream stream, View itemView);
        void onLiveProgramClick(LiveStream stream, View itemView);

    }
}
