/*
 * Checks that the DIDL-Lite text produced by TrackMetadata.getXML() is well-formed even when its
 * values contain XML special characters. Each value must read back unchanged from its namespaced
 * element.
 */
package com.zallalio.iptv_player.model;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.xml.sax.InputSource;

@RunWith(RobolectricTestRunner.class)
public class TrackMetadataTest {

    private static final String DIDL = "urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/";
    private static final String DC = "http://purl.org/dc/elements/1.1/";
    private static final String UPNP = "urn:schemas-upnp-org:metadata-1-0/upnp/";

    @Test
    public void didlLiteItemIsWellFormedWithEscapedValues() throws Exception {
        // The title and url hold &, <, > and both kinds of quote, which must be escaped to parse.
        String title = "Tom & Jerry <\"Kids\"> 'HD'";
        String url = "http://tv.test/live?a=1&b=<2>";
        // Parsing throws on malformed XML, so this call is itself the well-formedness check.
        Document doc = parse(new TrackMetadata("7", title, "A & B", "News", "http://tv.test/a.png?x=1&y=2", url,
                "object.item.videoItem").getXML());
        assertEquals(title, text(doc, DC, "title"));
        assertEquals(url, text(doc, DIDL, "res"));
        assertEquals("object.item.videoItem", text(doc, UPNP, "class"));
        assertEquals("A & B", text(doc, UPNP, "artist"));
        assertEquals("News", text(doc, UPNP, "genre"));
        assertEquals("http://tv.test/a.png?x=1&y=2", text(doc, UPNP, "albumArtURI"));
    }

    private static Document parse(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness is needed for getElementsByTagNameNS to find elements by namespace
        // URI.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
    }

    private static String text(Document doc, String ns, String tag) {
        // item(0) is null when the element is missing, so the test then fails with an exception.
        return doc.getElementsByTagNameNS(ns, tag).item(0).getTextContent();
    }
}
