/*
 * Stand-in for the Brightcove Player SDK's CuePoint (the SDK is not served here): a marked point of
 * a video (an ad slot, or a "CODE" point such as the start of the credits), ordered by position.
 */
package com.brightcove.player.model;

import java.util.HashMap;
import java.util.Map;

public class CuePoint implements Comparable<CuePoint> {

    public enum PositionType { BEFORE, POINT_IN_TIME, AFTER }

    private final PositionType positionType;
    private final int position;
    private final String type;
    private final Map<String, Object> properties;

    /** A point at a position in milliseconds. */
    public CuePoint(int position, String type, Map<String, Object> properties) {
        this(PositionType.POINT_IN_TIME, position, type, properties);
    }

    /** A point before or after the content. */
    public CuePoint(PositionType positionType, String type, Map<String, Object> properties) {
        this(positionType, positionType == PositionType.AFTER ? Integer.MAX_VALUE : 0, type, properties);
    }

    private CuePoint(PositionType positionType, int position, String type, Map<String, Object> properties) {
        this.positionType = positionType;
        this.position = position;
        this.type = type;
        this.properties = properties == null ? new HashMap<String, Object>() : properties;
    }

    public int getPosition() {
        return position;
    }

    public PositionType getPositionType() {
        return positionType;
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    @Override
    public int compareTo(CuePoint other) {
        return Integer.compare(position, other.position);
    }

    @Override
    public String toString() {
        return "CuePoint{" + type + " at " + (positionType == PositionType.POINT_IN_TIME ? position + " ms" : positionType) + "}";
    }
}
