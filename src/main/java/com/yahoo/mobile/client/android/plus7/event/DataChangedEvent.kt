/*
 * Carries one changed flag; the internal constructor limits creation to this module.
 */
package com.yahoo.mobile.client.android.plus7.event

class DataChangedEvent internal constructor(val isChanged: Boolean)
