/*
 * Tests CscParser on customer.xml text written to a temporary file. It covers dotted paths below
 * the root element, lists of same-named children, attribute lookup by element index and a file
 * that does not exist. In each case a missing element, index, attribute or node gives null and not
 * an exception.
 */
package com.samsung.sec.android.application.csc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@RunWith(RobolectricTestRunner.class)
public class CscParserTest {

    private CscParser parse(String xml) throws Exception {
        File file = File.createTempFile("customer", ".xml");
        // deleteOnExit removes the file only when the JVM ends, not after each test.
        file.deleteOnExit();
        Files.write(file.toPath(), xml.getBytes("UTF-8"));
        return new CscParser(file.getPath());
    }

    @Test
    public void dottedPathsFindTextNodesAndChildren() throws Exception {
        CscParser parser = parse("<CustomerData><GeneralInfo><SalesCode>XEF</SalesCode><Empty/>"
                + "<NetworkInfo><NetworkName>A</NetworkName><Sub><NetworkInfo/></Sub></NetworkInfo>"
                + "<NetworkInfo><NetworkName>B</NetworkName></NetworkInfo></GeneralInfo></CustomerData>");

        assertEquals("XEF", parser.get("GeneralInfo.SalesCode"));
        // An element with no text reads as an empty string while an absent one reads as null, so
        // callers must tell these two apart.
        assertEquals("", parser.get("GeneralInfo.Empty"));
        assertNull(parser.get("GeneralInfo.CSCEdition"));
        // A path whose first part is absent gives null in the same way as a missing last part.
        assertNull(parser.get("Settings.Main"));

        // The NetworkInfo nested inside Sub is not counted, so the two top-level entries give a
        // length of 2.
        NodeList infos = parser.searchList(parser.search("GeneralInfo"), "NetworkInfo");
        assertEquals(2, infos.getLength());
        assertEquals("B", parser.getValue(parser.search(infos.item(1), "NetworkName")));
        assertNull(parser.search(infos.item(1), "MCCMNC"));
        assertNull(parser.searchList(null, "NetworkInfo"));
        // Null nodes give null from getValue, search and searchList and do not throw.
        assertNull(parser.getValue((Node) null));
        assertNull(parser.search((Node) null, "NetworkName"));
    }

    @Test
    public void attributesAreFoundByIndexAsWrittenOrAsAFileName() throws Exception {
        CscParser parser = parse("<CustomerData><Settings><Main><Display>"
                + "<Wallpaper src=\"/system/wallpaper/drawable/a.jpg\"/><Wallpaper src=\"/system/wallpaper/drawable/b.jpg\"/>"
                + "</Display></Main></Settings></CustomerData>");

        // The second argument picks the matching element, counting from 0. The third argument
        // selects the form of the value: 0 gives the attribute as written and 1 gives only the
        // file name after the last slash.
        assertEquals("/system/wallpaper/drawable/b.jpg", parser.getAttrbute("Settings.Main.Display.Wallpaper.src", 1, 0));
        assertEquals("a.jpg", parser.getAttrbute("Settings.Main.Display.Wallpaper.src", 0, 1));
        // Index 2 is past the two Wallpaper elements; like a missing attribute or element, it
        // gives null.
        assertNull(parser.getAttrbute("Settings.Main.Display.Wallpaper.src", 2, 0));
        assertNull(parser.getAttrbute("Settings.Main.Display.Wallpaper.type", 0, 0));
        assertNull(parser.getAttrbute("Settings.Main.Sound.RingTone.src", 0, 1));
    }

    @Test
    public void aMissingFileFindsNothing() {
        // Constructing the parser on a missing file does not throw, and every later lookup gives
        // null.
        CscParser parser = new CscParser("/nonexistent/customer.xml");

        assertNull(parser.get("GeneralInfo.SalesCode"));
        assertNull(parser.search("GeneralInfo"));
        assertNull(parser.getAttrbute("Settings.Main.Sound.RingTone.src", 0, 0));
    }
}
