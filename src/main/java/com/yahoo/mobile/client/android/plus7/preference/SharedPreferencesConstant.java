/*
 * Names the shared-preferences file and its keys; the all-shows handler stores its refresh time
 * under the same text as KEY_CONTENT_ALL_SHOW.
 */
package com.yahoo.mobile.client.android.plus7.preference;

public class SharedPreferencesConstant {

	public static final String PREFERENCES_NAME = "Yahoo7_Plus7";
	public static final String KEY_FAQ_LAST_UPDATE = "FAQ_LAST_UPDATED";
	public static final String KEY_FAQ_HEADLINE = "FAQ_HEADLINE";
	public static final String KEY_FAQ_BODY = "FAQ_BODY";
	public static final String KEY_CONTENT_ALL_SHOW = "SHOW_ALL_CONTENT";

}
