/*
 * Stand-in for the Brightcove Player SDK's Source (the SDK is not served here): one URL a video can
 * be played from, with its properties (e.g. "key_systems" for DRM).
 */
package com.brightcove.player.model;

import com.brightcove.player.media.DeliveryType;

import java.io.Serializable;
import java.util.Map;

public class Source implements Serializable {

    private final String url;
    private final DeliveryType deliveryType;
    private final Map<String, Object> properties;

    public Source(String url, DeliveryType deliveryType, Map<String, Object> properties) {
        this.url = url;
        this.deliveryType = deliveryType;
        this.properties = properties;
    }

    public String getUrl() {
        return url;
    }

    public DeliveryType getDeliveryType() {
        return deliveryType;
    }

    public Map<String, Object> getProperties() {
        return properties;
    }
}
