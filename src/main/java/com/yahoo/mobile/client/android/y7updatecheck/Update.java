/*
 * Holds an app update notice: Jackson fills the public fields from JSON, and the object travels
 * between Android components as a Parcelable. The JSON keys "abstract", "body" and "story_url"
 * land in title, description and app_url. Other keys bind by field name, and unknown keys are
 * skipped instead of failing the parse. writeToParcel and the Parcel constructor must handle the
 * fields in the same order, because a Parcel carries no field names.
 */
package com.yahoo.mobile.client.android.y7updatecheck;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Update implements Parcelable {
    public String optional_update_dismiss_btn_txt;
    public String forced_update_dismiss_btn_txt;
    public String update_button_txt;

    @JsonProperty("abstract")
    public String title;
    @JsonProperty("body")
    public String description;

    public int frequency_cap;

    @JsonProperty("story_url")
    public String app_url;

    public String critical_version;
    public String current_version;

    /** One of the UPDATE_TYPE_* constants. */
    public int updateType;

    public static final int UPDATE_TYPE_NONE = 0;
    public static final int UPDATE_TYPE_NORMAL = 1;
    public static final int UPDATE_TYPE_CRITICAL = 2;

    /**
     * Android calls this factory to rebuild instances through the Parcel constructor, and to
     * allocate typed arrays of them.
     */
    public static final Creator<Update> CREATOR = new Creator<Update>() {
        @Override
        public Update createFromParcel(Parcel in) {
            return new Update(in);
        }

        @Override
        public Update[] newArray(int size) {
            return new Update[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Adding or reordering a field here needs the same change in Update(Parcel); otherwise
        // every later read shifts and values land in the wrong fields.
        out.writeString(optional_update_dismiss_btn_txt);
        out.writeString(forced_update_dismiss_btn_txt);
        out.writeString(update_button_txt);
        out.writeString(title);
        out.writeString(description);
        out.writeInt(frequency_cap);
        out.writeString(app_url);
        out.writeString(critical_version);
        out.writeString(current_version);
        out.writeInt(updateType);
    }

    protected Update(Parcel in) {
        optional_update_dismiss_btn_txt = in.readString();
        forced_update_dismiss_btn_txt = in.readString();
        update_button_txt = in.readString();
        title = in.readString();
        description = in.readString();
        frequency_cap = in.readInt();
        app_url = in.readString();
        critical_version = in.readString();
        current_version = in.readString();
        updateType = in.readInt();
    }

    /**
     * Jackson uses this no-argument constructor to create the object before it sets the fields.
     */
    public Update() {
    }
}
