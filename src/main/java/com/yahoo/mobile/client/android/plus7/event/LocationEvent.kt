/*
 * Carries a postcode, which may be null when none is known.
 */
package com.yahoo.mobile.client.android.plus7.event

class LocationEvent constructor(val postcode: String?)
