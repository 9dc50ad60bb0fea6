/*
 * Nested wrapper for a response that carries one crumb string under query.results.
 */
package com.yahoo.mobile.client.android.plus7.api

class CdpCrumbResponse(val query: Query) {
    class Query(val results: Results)
    class Results(val crumb: String)
}
