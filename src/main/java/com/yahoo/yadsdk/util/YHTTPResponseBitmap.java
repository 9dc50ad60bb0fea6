/*
 * Holds a downloaded Bitmap together with the HTTP status code, status text, a success flag and
 * the content subtype, all as public mutable fields; each constructor calls a shorter one and then
 * sets only its own extra fields.
 */
package com.yahoo.yadsdk.util;

import android.graphics.Bitmap;

public class YHTTPResponseBitmap {
	public Bitmap mBitmap;
	public int mStatusCode;
	public String mStatusDescription;
	public boolean mStatus;
	public String mContentSubType;


	public YHTTPResponseBitmap(Bitmap bitmap){
		mBitmap = bitmap;
	}

	public YHTTPResponseBitmap(Bitmap bitmap,
			int statusCode, String statusDescription){
		this(bitmap);
		mStatusCode = statusCode;
		mStatusDescription = statusDescription;
	}

	public YHTTPResponseBitmap(Bitmap bitmap,
			int statusCode, String statusDescription, boolean status){
		this(bitmap, statusCode, statusDescription);
		mStatus = status;
	}

	public YHTTPResponseBitmap(Bitmap bitmap,
			int statusCode, String statusDescription, boolean status, String contentSubType){
		// Calls the three-argument form rather than the four-argument one, then sets mStatus
		// itself.
		this(bitmap, statusCode, statusDescription);
		mStatus = status;
		mContentSubType = contentSubType ;
	}

	@Override
	public String toString(){
		// Builds newline-separated "label: value" text, not JSON; the Bitmap is left out.
		StringBuilder json = new StringBuilder();

		json.append("Status Code: " + mStatusCode);
		json.append("\nStatus Description: " + mStatusDescription);
		json.append("\nStatus: " + mStatus);
		json.append("\nContent Sub Type: " + mContentSubType);

		return json.toString();
	}
}
