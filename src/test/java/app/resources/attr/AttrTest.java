/*
 * Reads every static int field of Attr by reflection into a TreeMap, which iterates its keys in
 * String order, then checks the count and that each value is strictly greater than the one before
 * it.
 */
package app.resources.attr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;

/** The attribute-id table: read in name order, the ids strictly ascend, so no two names share one. */
public class AttrTest {

    @Test
    public void idsAscendInNameOrder() throws Exception {
        Map<String, Integer> ids = new TreeMap<>();
        for (Field field : Attr.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == int.class) {
                ids.put(field.getName(), field.getInt(null));
            }
        }
        assertEquals(278, ids.size());
        // Starting from 0 also requires the first id to be positive; names a=5 then b=3 would fail
        // with the message a 5 then b 3.
        int previous = 0;
        String previousName = "";
        for (Map.Entry<String, Integer> entry : ids.entrySet()) {
            assertTrue(previousName + " " + previous + " then " + entry.getKey() + " " + entry.getValue(),
                    entry.getValue() > previous);
            previous = entry.getValue();
            previousName = entry.getKey();
        }
    }
}
