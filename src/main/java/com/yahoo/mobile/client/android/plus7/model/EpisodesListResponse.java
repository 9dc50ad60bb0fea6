/*
 * Holds the episodes list returned by the server together with its parent show, for JSON binding
 * and for passing as a Parcel. equals compares the episode list and the show by their own equals
 * and ignores the inherited id. Only the episodes and the show are parcelled, so a copy keeps the
 * default id that the no-argument superclass constructor sets.
 */
package com.yahoo.mobile.client.android.plus7.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * Class representing an episodes list response
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class EpisodesListResponse extends Identifiable implements Serializable,Parcelable {

    /**
     * Serialized field
     */
    public Episode.List episodes;
    public Show show;

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null)
            return false;
        if (getClass() != o.getClass())
            return false;
        EpisodesListResponse other = (EpisodesListResponse) o;
        // Compares the episodes list and the show by content.
        return (episodes == null ? other.episodes == null : episodes.equals(other.episodes))
                && (show == null ? other.show == null : show.equals(other.show));
    }

    /*Parcelable*/

    public static final Parcelable.Creator<EpisodesListResponse> CREATOR = new Parcelable.Creator<EpisodesListResponse>() {

        @Override
        public EpisodesListResponse createFromParcel(Parcel source) {
            return new EpisodesListResponse(source);
        }

        @Override
        public EpisodesListResponse[] newArray(int size) {
            return new EpisodesListResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeList encodes each Episode through Parcel's generic value writing. The reader
        // rebuilds the list into a new Episode.List, so the copy keeps that type and its cook()
        // method.
        dest.writeList(this.episodes);
        dest.writeParcelable(this.show, flags);
    }

    public EpisodesListResponse() {
    }

    protected EpisodesListResponse(Parcel in) {
        this.episodes = new Episode.List();
        // The class loader passed here is used to find Episode's CREATOR when each element is read
        // back.
        in.readList(this.episodes, Episode.List.class.getClassLoader());
        this.show = in.readParcelable(Show.class.getClassLoader());
    }
}
