/*
 * TrackMetadata keeps seven strings fixed at construction, and each getXML call turns them into
 * the same one-item DIDL-Lite text. escape is applied to every field value, and the fixed parts
 * are written as they stand. Each of the seven elements is always written, even when its value is
 * null, because escape turns null into an empty string. For example, a title "Tom & Jerry" appears
 * as <dc:title>Tom &amp; Jerry</dc:title>.
 */
package com.zallalio.iptv_player.model;


/**
 * Metadata of the item sent to a UPnP renderer with SetAVTransportURI, written as a DIDL-Lite
 * document.
 */
public class TrackMetadata {
    /**
     * This value goes into the protocolInfo attribute without escaping, which is fine because it
     * holds none of the five characters that escape replaces.
     */
    private static final String PROTOCOL_INFO = "http-get:*:video/*:*";

    private String id;
    private String title;
    private String artist;
    private String genre;
    private String artURI;
    private String res;
    private String itemClass;

    public TrackMetadata(String id, String title, String artist, String genre, String artURI,
                         String res, String itemClass) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.genre = genre;
        this.artURI = artURI;
        this.res = res;
        this.itemClass = itemClass;
    }

    /**
     * The DIDL-Lite document with one item; every value is XML-escaped.
     */
    public String getXML() {
        StringBuilder xml = new StringBuilder();
        xml.append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"")
                .append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"")
                .append(" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        // Every item gets parentID "0" and restricted "1"; of the attributes, only the id comes
        // from a field.
        xml.append("<item id=\"").append(escape(id)).append("\" parentID=\"0\" restricted=\"1\">");
        xml.append("<dc:title>").append(escape(title)).append("</dc:title>");
        xml.append("<upnp:artist>").append(escape(artist)).append("</upnp:artist>");
        xml.append("<upnp:genre>").append(escape(genre)).append("</upnp:genre>");
        xml.append("<upnp:albumArtURI>").append(escape(artURI)).append("</upnp:albumArtURI>");
        // The res value becomes the element's text, so a query such as "a?x=1&y=2" is written as
        // "a?x=1&amp;y=2", which an XML parser reads back as the original.
        xml.append("<res protocolInfo=\"").append(PROTOCOL_INFO).append("\">")
                .append(escape(res)).append("</res>");
        xml.append("<upnp:class>").append(escape(itemClass)).append("</upnp:class>");
        xml.append("</item></DIDL-Lite>");
        return xml.toString();
    }

    /**
     * Escapes the five XML special characters; null gives "".
     */
    private static String escape(String value) {
        // Because null becomes "", a null artist still produces an empty
        // <upnp:artist></upnp:artist> element rather than dropping it.
        if (value == null) return "";
        // The builder starts at the input's length, and each replaced character makes the output
        // longer, so the builder grows when needed.
        StringBuilder out = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            switch (c) {
                case '&':
                    out.append("&amp;");
                    break;
                case '<':
                    out.append("&lt;");
                    break;
                case '>':
                    out.append("&gt;");
                    break;
                case '"':
                    out.append("&quot;");
                    break;
                case '\'':
                    out.append("&apos;");
                    break;
                // Every other character, including non-ASCII ones, is copied unchanged.
                default:
                    out.append(c);
            }
        }
        return out.toString();
    }
}
