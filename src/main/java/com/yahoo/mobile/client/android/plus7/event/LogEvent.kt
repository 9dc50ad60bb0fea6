/*
 * Carries one non-null log message string as an event payload.
 */
package com.yahoo.mobile.client.android.plus7.event

class LogEvent constructor(val log: String)
