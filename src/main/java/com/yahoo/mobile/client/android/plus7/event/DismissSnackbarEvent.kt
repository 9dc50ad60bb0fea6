/*
 * Marker class with no fields; its type alone is the signal.
 */
package com.yahoo.mobile.client.android.plus7.event

class DismissSnackbarEvent
