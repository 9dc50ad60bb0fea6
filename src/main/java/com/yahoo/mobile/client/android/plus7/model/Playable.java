/*
 * Base for playable models, holding the account id and thread id, both of which
 * LiveStream.getLinkedVideoAsset requires.
 */
package com.yahoo.mobile.client.android.plus7.model;

public abstract class Playable {

	public String brightcove_account_id; 
	
	public String thread_id;
}
