/*
 * Checks FileMatch's tag extraction on one sample: title text comes back trimmed, img contents
 * come back with spaces as %20 in the encoding variants and unchanged in the Noencode ones, and
 * index 2, past the last of two matches, gives null.
 */
package com.sytelor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class FileMatchTest {
    private static final String TEXT = "<title> A </title><img>a b.jpg</img><img>c.jpg</img>";

    @Test
    public void matchesTagContents() {
        assertEquals(Arrays.asList("A"), FileMatch.matchResultList(TEXT, FileMatch.title));
        assertEquals(Arrays.asList("a%20b.jpg", "c.jpg"), FileMatch.matchRootList(TEXT, "img"));
        assertEquals(Arrays.asList("a b.jpg", "c.jpg"), FileMatch.matchRootListNoencode(TEXT, "img"));
        assertEquals("a%20b.jpg", FileMatch.matchRootContent(TEXT, "img", 0));
        assertEquals("a b.jpg", FileMatch.matchRootContentNoencode(TEXT, "img", 0));
        assertNull(FileMatch.matchRootContent(TEXT, "img", 2));
        assertNull(FileMatch.matchRootContentNoencode(TEXT, "img", 2));
    }
}
