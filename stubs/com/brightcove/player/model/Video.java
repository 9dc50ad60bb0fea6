/*
 * Stand-in for the Brightcove Player SDK's Video (the SDK is not served here): a catalogue video.
 * Its properties hold "id", "referenceId", "name", "duration" (Integer, ms), "thumbnail" and
 * "customFields" (a HashMap<String, String>); its sources are grouped by delivery type.
 */
package com.brightcove.player.model;

import com.brightcove.player.media.DeliveryType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Video implements Serializable {

    private final Map<String, Object> properties;
    private final Map<DeliveryType, SourceCollection> sourceCollections = new LinkedHashMap<DeliveryType, SourceCollection>();
    private final List<CuePoint> cuePoints;

    public Video(Map<String, Object> properties, List<Source> sources, List<CuePoint> cuePoints) {
        this.properties = new HashMap<String, Object>(properties);
        this.cuePoints = new ArrayList<CuePoint>(cuePoints);
        for (Source source : sources) {
            SourceCollection collection = sourceCollections.get(source.getDeliveryType());
            if (collection == null) {
                collection = new SourceCollection(source.getDeliveryType());
                sourceCollections.put(source.getDeliveryType(), collection);
            }
            collection.getSources().add(source);
        }
    }

    public String getId() {
        return (String) properties.get("id");
    }

    /** In milliseconds; 0 for a live stream. */
    public int getDuration() {
        Object duration = properties.get("duration");
        return duration instanceof Number ? ((Number) duration).intValue() : 0;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }

    public List<CuePoint> getCuePoints() {
        return cuePoints;
    }

    public Map<DeliveryType, SourceCollection> getSourceCollections() {
        return sourceCollections;
    }

    @Override
    public String toString() {
        return "Video{id=" + getId() + ", name=" + properties.get("name") + "}";
    }
}
