package com.yahoo.mobile.client.android.plus7.event

/**
 * Asks the main screen to show the message in a snackbar.
 */
class ShowSnackbarEvent(val message: String)
