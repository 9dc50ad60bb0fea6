/*
 * Stand-in for the Brightcove Player SDK's SourceCollection (the SDK is not served here): a video's
 * sources of one delivery type.
 */
package com.brightcove.player.model;

import com.brightcove.player.media.DeliveryType;

import java.io.Serializable;
import java.util.LinkedHashSet;
import java.util.Set;

public class SourceCollection implements Serializable {

    private final DeliveryType deliveryType;
    private final Set<Source> sources = new LinkedHashSet<Source>();

    public SourceCollection(DeliveryType deliveryType) {
        this.deliveryType = deliveryType;
    }

    public DeliveryType getDeliveryType() {
        return deliveryType;
    }

    public Set<Source> getSources() {
        return sources;
    }
}
