/*
 * Carries a single flag telling whether full-screen mode is on.
 */
package com.yahoo.mobile.client.android.plus7.event

class FullScreenEvent constructor(val isFullScreen: Boolean)
