/*
 * Results has no fields, so none of the reply's content is kept.
 */
package com.yahoo.mobile.client.android.plus7.api

class YQLResponse(val query: Query) {
    class Query(val results: Results)
    class Results()
}
