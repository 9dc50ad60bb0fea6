/*
 * Checks that IdListConverter turns a list of longs into a stored string and back with each value
 * unchanged, and that a null stored value maps back to null.
 */
package com.brightcove.player.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class IdListConverterTest {

    @Test
    public void storedIdListComesBackAsLongs() {
        IdListConverter converter = new IdListConverter();
        List<Long> ids = Arrays.asList(7L, 9007199254740993L);
        String stored = converter.convertToPersisted(ids);
        assertEquals(ids, converter.convertToMapped(converter.getMappedType(), stored));
        assertNull(converter.convertToMapped(converter.getMappedType(), null));
    }
}
