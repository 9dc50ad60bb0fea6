/*
 * Holds the time at which episodes of one show were last stored, tied to that show's id, and can
 * be built either from values or from a database cursor row that has a TIME_STAMP column.
 */
package com.yahoo.mobile.client.android.plus7.model;

import android.database.Cursor;

public class TimeStampEpisodesOfShow extends Identifiable {
	private static final long serialVersionUID = 1917370112271878374L;

	// Data related properties
	public long mTimeStamp;

	public TimeStampEpisodesOfShow(String showID, long timestamp) {
		super(showID);
		mTimeStamp = timestamp;
	}

	// To read from db
	public TimeStampEpisodesOfShow(Cursor c) {
		super(c);
		mTimeStamp = c.getLong(c
				.getColumnIndex("TIME_STAMP"));
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		TimeStampEpisodesOfShow other = (TimeStampEpisodesOfShow) obj;
		// Two records are equal when their ids match, with two null ids counting as a match;
		// mTimeStamp is ignored, so records for one show taken at different times compare equal.
		if (super.id == null) {
			if (other.id != null)
				return false;
		} else if (!super.id.equals(other.id))
			return false;
		return true;
	}

}
