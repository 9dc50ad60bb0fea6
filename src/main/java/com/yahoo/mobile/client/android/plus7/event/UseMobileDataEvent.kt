/*
 * Carries a single flag telling whether mobile data may be used.
 */
package com.yahoo.mobile.client.android.plus7.event

class UseMobileDataEvent constructor(val use: Boolean)
