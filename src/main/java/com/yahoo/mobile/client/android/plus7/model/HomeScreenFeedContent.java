/*
 * Marks any item that can appear in the home screen feed, and each implementation reports its own
 * ItemType. List.cook() keeps every item but drops episodes whose own cook() returns false. The
 * mixin tells Jackson to pick the concrete class from the "type" property.
 */
package com.yahoo.mobile.client.android.plus7.model;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.yahoo.mobile.client.android.plus7.database.Episode;
import com.yahoo.mobile.client.android.plus7.database.Show;

import java.util.ArrayList;

/**
 * Interface for defining an item type that is available in the home screen feed
 */
public interface HomeScreenFeedContent {

    public enum ItemType {
        ARTICLE,
        SHOW,
        EPISODE,
        PROMOTION,
        UNKNOWN
    };

    public ItemType getHomeScreenItemType();

    static public class List extends ArrayList<HomeScreenFeedContent> {
        public List cook() {
            List results = new List();

            for (HomeScreenFeedContent content : this) {
                // Only items reporting EPISODE are cast to Episode, so other types pass through
                // unchanged.
                if (content.getHomeScreenItemType() == HomeScreenFeedContent.ItemType.EPISODE) {
                    Episode e = (Episode) content;
                    if (e.cook())
                        results.add(e);
                }  else {
                    // All other entities
                    results.add(content);
                }
            }

            return results;
        }
    };

    /**
     * Jackson applies these annotations only where this class is registered as a mix-in for the
     * target type. A "type" of "episode", "show" or "article" selects the class.
     */
    @JsonTypeInfo(
            use = JsonTypeInfo.Id.NAME,
            include = JsonTypeInfo.As.PROPERTY,
            property="type")
    @JsonSubTypes({
            @JsonSubTypes.Type(value=Episode.class, name="episode"),
            @JsonSubTypes.Type(value=Show.class, name="show"),
            @JsonSubTypes.Type(value=Article.class, name="article")
            })
    static abstract class HomeScreenItemAnnotationMixin {

    }
}
