package com.yahoo.mobile.client.android.plus7.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Container for all show meta data. Helps to manage shows and their place in the indexes. - Used
 * for holding show maps and index arrays - Handles Show lists
 */
public class ShowsResponse implements Serializable {

    /**
     * map of all shows, key:value is show key:Show object
     */
    private Show.Map showData;

    /**
     * map of genre name and list of show keys
     */
    private Show.Index genreData;
    /**
     * map of index key and list of show keys
     */
    private Show.Index indexData;


    /**
     * Writes each map key into its show's key field, so a Show taken from the map knows its own
     * key. The given map itself is kept, not copied.
     */
    public void setShowData(Show.Map showData) {
        // copy every map key into its show.key
        for (String key : showData.keySet()) {
            Show show = showData.get(key);
            show.key = key;
            showData.put(key, show);
        }
        this.showData = showData;
    }

    public Show.Map getShowData() {
        return this.showData;
    }

    /**
     * Convenience method to get a show from a key
     * 
     * @param showKey
     * @return the show, or null if not found
     */
    public Show getShow(String showKey) {
        if (showData != null && showData.containsKey(showKey)) {
            return showData.get(showKey);
        } else {
            return null;
        }
    }

    public void setIndexData(Show.Index indexData) {
        this.indexData = indexData;
    }

    /**
     * Get Index Data
     */
    public Show.Index getIndexData() {
        return this.indexData;
    }

    /**
     * Get Genre data
     */
    public Show.Index getGenreData() {
        return this.genreData;
    }

    /**
     * Stores a new map in which underscores in genre names become spaces, e.g. "reality_tv"
     * becomes "reality tv". A null argument leaves an empty map rather than null. If two keys
     * become equal after the replacement, the one iterated later wins.
     */
    public void setGenreData(Show.Index genreData) {

        this.genreData = new Show.Index();

        if (genreData != null) {
            for (String key : genreData.keySet()) {
                String fixedKey = key.replace("_", " ");
                this.genreData.put(fixedKey, genreData.get(key));
            }
        }
    }

    /**
     * Convenience method to get index keys ordered in A-Z order
     * 
     * @return list of index keys ex. a,b,c
     */
    public List<String> getIndexes() {
        // Always returns a list, which is empty when there is no index data. It is sorted in
        // natural String order, so uppercase names sort before lowercase ones.
        ArrayList<String> indexes = new ArrayList<String>();
        if (indexData != null) {
            indexes.addAll(indexData.keySet());
            Collections.sort(indexes);
        }
        return indexes;
    }

    /**
     * Convenience method to get index sizes
     * 
     * @return map of index key and number of shows under it
     */
    public HashMap<String, Integer> getIndexSizes() {
        HashMap<String, Integer> indexSizes = new HashMap<String, Integer>();
        // Relies on getIndexes, so missing index data gives an empty map.
        List<String> indexes = getIndexes();
        for (String index : indexes) {
            List<String> indexShowIds = indexData.get(index);
            indexSizes.put(index, indexShowIds.size());
        }
        return indexSizes;
    }

    /**
     * Convenience method to retrieve Shows for a index key.
     * 
     * @param indexName
     * @return List of Shows found under the index
     */
    public Show.List getShowsForIndex(String indexName) {
        Show.List showsForIndex = new Show.List();
        // Show keys with no entry in showData are skipped. The result follows the order of the
        // index list.
        if (indexData != null && showData != null && indexData.containsKey(indexName)) {
            // iterate through the shows in indexes and find the data for them
            List<String> indexShowIds = indexData.get(indexName);
            for (String showId : indexShowIds) {
                Show show = showData.get(showId);
                if (show != null) {
                    showsForIndex.add(show);
                }
            }
        }

        return showsForIndex;
    }

    public List<String> getGenres() {
        // Genre names already have spaces instead of underscores. The list is sorted and is empty
        // when no genre data is set.
        ArrayList<String> genres = new ArrayList<String>();
        if (genreData != null) {
            genres.addAll(genreData.keySet());
            Collections.sort(genres);
        }
        return genres;
    }

}
