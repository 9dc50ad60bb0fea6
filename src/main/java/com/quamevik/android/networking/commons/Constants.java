package com.quamevik.android.networking.commons;

/**
 * Constants shared by the networking classes.
 */
public class Constants {

	/**
	 * How a request ended, as handed to a listener's onError.
	 */
	public enum StatusType {
		kResponseFailure
	}
}
