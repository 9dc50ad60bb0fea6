/*
 * Has no fields; it serves as the body type of the analytics calls.
 */
package com.yahoo.mobile.client.android.plus7.api

class UselessResponse
