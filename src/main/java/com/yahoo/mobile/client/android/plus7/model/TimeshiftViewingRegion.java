/*
 * Pairs each region with a lowercase region code and resolves a region either from a code or from
 * a state and city name. Both lookups fall back to UNKNOWN when nothing matches, except that a
 * null or empty code gives WA.
 */
package com.yahoo.mobile.client.android.plus7.model;

import android.util.Log;

/**
 * Used for walled garden overrides
 */
public enum TimeshiftViewingRegion {
    ACT("act"), NSW("nsw"), QLD("qld"), SA("sa"), TAS("tas"), VIC("vic"), WA("wa"), NT_DARWIN("nt_-_darwin"), NT_REGIONAL(
        "nt_-_regional"), UNKNOWN("unk");

    /**
     * Cached once, because values() returns a new array on each call.
     */
    public static final TimeshiftViewingRegion[] values = TimeshiftViewingRegion.values();

    public String regionCode;

    TimeshiftViewingRegion(String regionCode) {
        this.regionCode = regionCode;
    }

    public static TimeshiftViewingRegion fromRegionCode(String region) {

        // A missing code maps to WA, not UNKNOWN.
        if (region == null || region.isEmpty()) {
            return WA;
        }

        for (TimeshiftViewingRegion value : values) {
            // Matching is case-insensitive, so "NSW" and "nsw" both give NSW.
            if (value.regionCode.toLowerCase().equals(region.toLowerCase())) {
                return value;
            }
        }

        return UNKNOWN;
    }

    public static TimeshiftViewingRegion fromStateAndCity(String state, String city) {

    	Log.e("TAG", "resolving region from state: " + state);
    	
        TimeshiftViewingRegion region = UNKNOWN;

        if (state != null) {
            state = state.toLowerCase().trim();// leading/trailing spaces would otherwise prevent a match
            // Only full state names match. An abbreviation such as "NSW" falls through and leaves
            // UNKNOWN, and a null state also gives UNKNOWN.
            switch (state) {
            case "australian capital territory":
                region = ACT;
                break;
            case "new south wales":
                region = NSW;
                break;
            case "queensland":
                region = QLD;
                break;
            case "south australia":
                region = SA;
                break;
            case "tasmania":
                region = TAS;
                break;
            case "victoria":
                region = VIC;
                break;
            case "western australia":
                region = WA;
                break;
            case "northern territory":
                // The Northern Territory is split by city: "Darwin" in any case gives NT_DARWIN,
                // and any other or null city gives NT_REGIONAL. The city is not trimmed, so
                // "Darwin " counts as regional.
                region = (city != null && city.toLowerCase().equals("darwin")) ? NT_DARWIN : NT_REGIONAL;
                break;
            }
        }

        return region;
    }

}
