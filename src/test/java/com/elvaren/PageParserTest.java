/*
 * Checks PageParser.findMeta: only lines that begin with a meta tag, after indentation, are read,
 * and a null page gives an empty list.
 */
package com.elvaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class PageParserTest {

    @Test
    public void eachLineStartingWithAMetaTagGivesPropertyAndContent() {
        String html = "<html>\n  <meta property=\"og:image\" content=\"http://x/a.png\" />\n"
                + "<head><meta property=\"og:title\" content=\"mid-line\" />\n"
                + "<meta name=\"viewport\" content=\"width=device-width\">\n<meta broken content=\"open\n";
        List<Meta> metas = PageParser.findMeta(html);
        // The og:title tag follows <head> on its line, so it is skipped, while the viewport tag
        // and the tag with an unclosed quote still count.
        assertEquals(3, metas.size());
        assertEquals("og:image", metas.get(0).getProperty());
        assertEquals("http://x/a.png", metas.get(0).getContent());
        assertEquals("width=device-width", metas.get(1).getContent());
        // The content quote never closes, so there is no content to read.
        assertNull(metas.get(2).getContent());
        assertTrue(PageParser.findMeta(null).isEmpty());
    }
}
