/*
 * Defines the episode categories, each pairing a display title with an index, and a fixed array of
 * the categories to offer; the response handlers use a category's title as its shared-preferences
 * key.
 */
package com.yahoo.mobile.client.android.plus7.pojo;

public class EpisodeCategories {

	public enum EpisodeCategory {
		ALL_SHOWS_A_Z("All Shows A-Z", 0),
		MOST_VIEWED("Most Viewed", 1),
		JUST_ADDED("Just Added", 2),
		EXPIRING_SOON("Expiring Soon", 3),
		SNEAK_PEEKS("Sneak Peeks", 4),
		FEATURED("Featured", 5);

		private final String mTitle;
		private final int mIndex;

		EpisodeCategory(String title, int index) {
			mTitle = title;
			// The index is set explicitly rather than taken from ordinal(); here it runs 0 through
			// 5 in declaration order, so each listed category's index equals its position in
			// categories.
			mIndex = index;
		}

		public String getTitle() {
			return mTitle;
		}

		public int getIndex() {
			return mIndex;
		}
	}

	// NOTE: The last enum (FEATURED) is left out of this list
	public static final EpisodeCategory[] categories = {
			EpisodeCategory.ALL_SHOWS_A_Z,
			EpisodeCategory.MOST_VIEWED,
			EpisodeCategory.JUST_ADDED,
			EpisodeCategory.EXPIRING_SOON,
			EpisodeCategory.SNEAK_PEEKS };

}
