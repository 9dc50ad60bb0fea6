/*
 * Defines the sections of the FAQ area, each pairing a display title with an index, and a fixed
 * array of the sections offered as a list.
 */
package com.yahoo.mobile.client.android.plus7.pojo;

public class FaqSection {

	public enum FAQCategory {
		FAQ("FAQ", 0),
		PRIVACY_POLICY("Privacy Policy", 1),
		TERMS_CONDITIONS("Terms & Conditions", 2),
		FEEDBACK("Feedback", 3),
		OPEN_SOURCE("Open Source Licenses", 4),
		ABOUT("About", 5);

		private final String mTitle;
		private final int mIndex;

		FAQCategory(String title, int index) {
			mTitle = title;
			// Indexes run 0 through 5 in declaration order, so for the five listed sections the
			// index equals the position in categories.
			mIndex = index;
		}

		public String getTitle() {
			return mTitle;
		}

		public int getIndex() {
			return mIndex;
		}
	}

	
	// NOTE: The last enum (ABOUT) is left out of this list
	public static final FAQCategory[] categories = { FAQCategory.FAQ,
			FAQCategory.PRIVACY_POLICY, FAQCategory.TERMS_CONDITIONS,
			FAQCategory.FEEDBACK,FAQCategory.OPEN_SOURCE };

}
