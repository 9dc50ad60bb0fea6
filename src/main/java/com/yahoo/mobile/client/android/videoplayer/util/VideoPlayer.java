/*
 * Builds an Intent for VideoPlayActivity through chained calls, each adding an extra under a fixed
 * key, and then starts it for a result. Flags record which identifiers were supplied, and play()
 * refuses to start unless both the account and asset flags are set. episode() and show() each set
 * both flags, assetId() sets only the asset flag, and brightcoveAccountId() sets only the account
 * flag.
 */
package com.yahoo.mobile.client.android.videoplayer.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.yahoo.mobile.client.android.plus7.database.Episode;
import com.yahoo.mobile.client.android.plus7.database.Show;
import com.yahoo.mobile.client.android.videoplayer.VideoPlayActivity;

import java.util.HashMap;

public class VideoPlayer {
	private Intent intent;
	private Activity activity;
	private boolean setAccountId = false;
	private boolean setAssetId = false;
	private boolean setHotlistPath = false;
	
	public VideoPlayer(Activity activity) {
		intent = new Intent(activity, VideoPlayActivity.class);
		this.activity = activity;
	}
	
	/**
	 * Both assetId overloads write the same key, so a later call replaces an earlier one. The
	 * receiver may get either a String or a String[].
	 */
	public VideoPlayer assetId(String assetId) {
		intent.putExtra("ASSET_ID", assetId);
		setAssetId = true;
		return this;
	}
	
	public VideoPlayer assetId(String[] assetIds) {
		intent.putExtra("ASSET_ID", assetIds);
		setAssetId = true;
		return this;
	}
	public VideoPlayer episode(Episode episode) {
		// The cast selects the Parcelable overload of putExtra. It throws ClassCastException if
		// the Episode does not implement Parcelable.
		intent.putExtra("EPISODE", (Parcelable) episode);
		setAssetId = true;
		setAccountId = true;
		return this;
	}
	
	public VideoPlayer show(Show show) {
		intent.putExtra("SHOW", (Parcelable) show);
		setAssetId = true;
		setAccountId = true;
		return this;
	}
	
	public VideoPlayer brightcoveAccountId(String brightcoveAccountId) {
		intent.putExtra("BRIGHTCOVE_ACCOUNT_ID", brightcoveAccountId);
		setAccountId = true;
		return this;
	}

	public VideoPlayer hotlistPath(String hotlistPath) {
		intent.putExtra("HOTLIST_PATH", hotlistPath);
		setHotlistPath = true;
		return this;
	}
	
	public VideoPlayer setResumePoint(float resumePoint){
		intent.putExtra("RESUME_POINT", resumePoint);
		return this;
	}
	
	public VideoPlayer setWeltazoParameters(HashMap<String, String> parameters){
		intent.putExtra("WELTAZO_PARAMS", parameters);
		return this;
	}
	
	public VideoPlayer setReferrer(String referrer){
		intent.putExtra("REFERRER", referrer);
		return this;
	}
	
	public VideoPlayer setTrackingParams(HashMap<String, Object> parameters){
		intent.putExtra("TRACKING_PARAMS", parameters);
		return this;
	}
	
	/**
	 * Existing extras are copied into the caller's bundle and overwrite its same-named keys, so
	 * values set earlier on this builder win. For example, if extras holds REFERRER "a" and
	 * setReferrer("b") ran earlier, the intent keeps "b". The passed bundle is modified.
	 */
	public VideoPlayer setExtras(Bundle extras) {
		Bundle oldExtras = intent.getExtras();
		if(oldExtras != null) {
			extras.putAll(oldExtras);
		}
		
		intent.putExtras(extras);
		return this;
	}
	
	public void play() throws Exception {
		// Example: assetId("x") alone leaves the account flag false, so this throws. episode(e)
		// alone sets both flags and passes.
		if(!setAccountId || !setAssetId) {
			throw new Exception("Must set assetId, accountId and hotlistpath before calling play()");
		}
		// The calling activity gets the result in onActivityResult under VIDEO_PLAY_REQUEST.
		activity.startActivityForResult(intent, VideoPlayer.VIDEO_PLAY_REQUEST);
	}

	@SuppressWarnings("unused")
	private static final String RESUME_POSITION = "resume positions";
	public static final int VIDEO_PLAY_REQUEST = 13375;
}
