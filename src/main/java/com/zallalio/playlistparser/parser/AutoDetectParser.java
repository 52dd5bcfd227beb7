/*
 * Reads a whole playlist stream into text and picks a format from three sources in turn. Content
 * type wins over the uri ending, and the uri ending wins over sniffing the text. The chosen parser
 * then walks the text in file order. Every parser funnels through add, which trims each address,
 * drops blank ones and falls back to the address when the title is empty. The helpers are static
 * and share only the precompiled ASX patterns, so one instance can be reused for many playlists.
 */
package com.zallalio.playlistparser.parser;

import com.zallalio.playlistparser.playlist.Playlist;
import com.zallalio.playlistparser.playlist.PlaylistEntry;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads a playlist in one of the formats the app opens (M3U / M3U8, PLS, XSPF, ASX) and adds one
 * PlaylistEntry per stream, in file order. The format comes from the content type, else from the
 * uri's ending, else from the text itself; text that shows none of them is read as a plain M3U
 * list of addresses. An entry without a title takes its address as title.
 */
public class AutoDetectParser {

    /**
     * The keys compared in parse's switch; any unmatched key goes to the M3U branch.
     */
    private static final String M3U = "m3u", PLS = "pls", XSPF = "xspf", ASX = "asx";

    /**
     * The lazy, DOTALL body makes each entry its own match, even across lines; \b keeps
     * "<entryref" from matching, since "r" follows "entry" with no word boundary.
     */
    private static final Pattern ASX_ENTRY = Pattern.compile("<entry\\b[^>]*>(.*?)</entry\\s*>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
    /**
     * The href value is double-quoted (group 1), single-quoted (group 2) or bare up to whitespace
     * or '>' (group 3); exactly one of these groups is set per match.
     */
    private static final Pattern ASX_REF = Pattern.compile(
            "<ref\\b[^>]*?\\bhref\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s>]+))", Pattern.CASE_INSENSITIVE);
    private static final Pattern ASX_TITLE = Pattern.compile("<title\\b[^>]*>(.*?)</title\\s*>",
            Pattern.CASE_INSENSITIVE | Pattern.DOTALL);

    /**
     * Parses input (read to its end, not closed) into playlist.
     *
     * @param uri         where the playlist came from (URL or file path), may be null
     * @param contentType the served or guessed content type, may be null
     */
    public void parse(String uri, String contentType, InputStream input, Playlist playlist) throws IOException {
        // The stream is read in full first, because the last detection step needs the text.
        String text = read(input, contentType);
        String format = formatOfType(contentType);
        // Example: "list.pls" served as "audio/x-mpegurl" is read as M3U, because the type is
        // checked first.
        if (format == null) format = formatOfEnding(uri);
        // formatOfText never returns null, so the switch below never receives null.
        if (format == null) format = formatOfText(text);
        switch (format) {
            case PLS:
                parsePls(text, playlist);
                break;
            case XSPF:
                parseXspf(text, playlist);
                break;
            case ASX:
                parseAsx(text, playlist);
                break;
            default:
                parseM3u(text, playlist);
                break;
        }
    }

    /** The whole stream as text, in the content type's charset or else UTF-8, without a BOM. */
    private static String read(InputStream input, String contentType) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = input.read(buffer)) != -1) out.write(buffer, 0, n);
        Charset charset = Charset.forName("UTF-8");
        if (contentType != null) {
            // The quotes around the name are optional; "audio/x-mpegurl; charset=\"ISO-8859-1\""
            // yields ISO-8859-1.
            Matcher m = Pattern.compile("charset\\s*=\\s*\"?([^\";\\s]+)", Pattern.CASE_INSENSITIVE).matcher(contentType);
            try {
                // Charset.forName throws on an unknown or malformed name; the catch keeps UTF-8
                // instead of failing the whole load.
                if (m.find()) charset = Charset.forName(m.group(1));
            } catch (Exception ignored) { }
        }
        String text = new String(out.toByteArray(), charset);
        // trim() does not remove U+FEFF, so without this step a BOM would hide "#EXTM3U" or
        // "[playlist]" from formatOfText.
        return text.startsWith("\uFEFF") ? text.substring(1) : text;
    }

    private static String formatOfType(String contentType) {
        if (contentType == null) return null;
        // Parameters after ';' are dropped, and contains() accepts both "audio/x-mpegurl" and
        // "application/vnd.apple.mpegurl".
        String type = contentType.split(";")[0].trim().toLowerCase(Locale.US);
        if (type.contains("mpegurl")) return M3U;
        if (type.contains("scpls") || type.equals("application/pls+xml")) return PLS;
        if (type.contains("xspf")) return XSPF;
        if (type.contains("x-ms-as") || type.contains("x-ms-wax") || type.contains("x-ms-wvx")
                || type.contains("x-ms-wmx")) return ASX;
        return null;
    }

    private static String formatOfEnding(String uri) {
        if (uri == null) return null;
        String path = uri.trim().toLowerCase(Locale.US);
        int cut = path.indexOf('?');
        if (cut >= 0) path = path.substring(0, cut);
        if (path.endsWith(".m3u") || path.endsWith(".m3u8")) return M3U;
        if (path.endsWith(".pls")) return PLS;
        if (path.endsWith(".xspf")) return XSPF;
        if (path.endsWith(".asx")) return ASX;
        return null;
    }

    private static String formatOfText(String text) {
        // The M3U and PLS markers must open the text; the XML roots only need to appear somewhere,
        // since a declaration or comment may come first. The first check that matches wins.
        String start = text.trim().toLowerCase(Locale.US);
        if (start.startsWith("#extm3u")) return M3U;
        if (start.startsWith("[playlist]")) return PLS;
        if (start.contains("<asx")) return ASX;
        if (start.contains("<playlist") || start.contains("<tracklist")) return XSPF;
        // Text with no marker is treated as a bare list of addresses, one per line.
        return M3U;
    }

    /** #EXTINF:duration attributes,title lines name the address line that follows them. */
    private static void parseM3u(String text, Playlist playlist) {
        // A title waits here from its #EXTINF until the next address line. Other '#' lines in
        // between leave it in place; after use it is reset, so an address without its own #EXTINF
        // gets its address as title.
        String title = null;
        for (String line : text.split("\r\n|\r|\n")) {
            line = line.trim();
            if (line.isEmpty()) continue;
            // This is a case-insensitive match on the first 7 characters, so "#extinf" is accepted
            // too.
            if (line.regionMatches(true, 0, "#EXTINF", 0, 7)) {
                // The title follows the first comma outside quoted attribute values.
                boolean quoted = false;
                int comma = -1;
                // Example: `#EXTINF:-1 group-title="A, B",News` skips the quoted comma and yields
                // the title "News".
                for (int i = 0; i < line.length() && comma < 0; i++) {
                    char c = line.charAt(i);
                    if (c == '"') quoted = !quoted;
                    else if (c == ',' && !quoted) comma = i;
                }
                // With no comma there is no title, and add later uses the address instead.
                title = comma >= 0 ? line.substring(comma + 1).trim() : null;
            } else if (!line.startsWith("#")) {
                add(playlist, line, title);
                title = null;
            }
        }
    }

    /** FileN=address and TitleN=title lines, ordered by N. */
    private static void parsePls(String text, Playlist playlist) {
        // Keyed by N, so the entries come out in numeric order whatever the file order is: File2
        // comes before File10. Slot 0 holds the address and slot 1 the title.
        TreeMap<Integer, String[]> entries = new TreeMap<>();
        // With MULTILINE, ^ and $ apply per line. Keys such as NumberOfEntries or Length1 don't
        // match and are ignored.
        Matcher m = Pattern.compile("^\\s*(file|title)(\\d+)\\s*=(.*)$", Pattern.CASE_INSENSITIVE | Pattern.MULTILINE)
                .matcher(text);
        while (m.find()) {
            int number = Integer.parseInt(m.group(2));
            String[] entry = entries.get(number);
            if (entry == null) entries.put(number, entry = new String[2]);
            // A repeated FileN or TitleN overwrites the earlier value.
            entry[m.group(1).equalsIgnoreCase("file") ? 0 : 1] = m.group(3).trim();
        }
        for (Map.Entry<Integer, String[]> entry : entries.entrySet()) {
            // A TitleN without a FileN leaves the address null, and add drops it.
            add(playlist, entry.getValue()[0], entry.getValue()[1]);
        }
    }

    /** XSPF: each track's first location, with its title. */
    private static void parseXspf(String text, final Playlist playlist) throws IOException {
        DefaultHandler handler = new DefaultHandler() {
            // Text of the element currently open; it is cleared at every start tag, so at an end
            // tag it holds only the text after the last opening tag.
            private final StringBuilder chars = new StringBuilder();
            private String location, title;
            private boolean inTrack;

            @Override
            public void startElement(String uri, String localName, String qName, Attributes attributes) {
                // The factory is namespace-unaware by default, so qName may carry a prefix, which
                // name() removes.
                if (name(qName).equals("track")) {
                    inTrack = true;
                    location = title = null;
                }
                chars.setLength(0);
            }

            @Override
            public void characters(char[] ch, int start, int length) {
                // SAX may deliver one text node in several chunks, so they are appended.
                chars.append(ch, start, length);
            }

            @Override
            public void endElement(String uri, String localName, String qName) {
                String name = name(qName);
                // Only elements inside a track count, so the playlist's own title and location are
                // ignored.
                if (!inTrack) return;
                // Only the first location and title of a track are kept.
                if (name.equals("location") && location == null) location = chars.toString().trim();
                else if (name.equals("title") && title == null) title = chars.toString().trim();
                else if (name.equals("track")) {
                    add(playlist, location, title);
                    inTrack = false;
                }
            }

            @Override
            public InputSource resolveEntity(String publicId, String systemId) {
                // Every external entity or DTD resolves to empty input, so parsing never reads a
                // referenced file or URL.
                return new InputSource(new StringReader(""));
            }
        };
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(text)), handler);
        } catch (SAXException | ParserConfigurationException e) {
            // Wrapped so that parse reports every failure as an IOException.
            throw new IOException("Bad XSPF playlist: " + e.getMessage(), e);
        }
    }

    /** ASX: each entry's first ref href, with its title; tags in any case, loose XML accepted. */
    private static void parseAsx(String text, Playlist playlist) {
        Matcher entry = ASX_ENTRY.matcher(text);
        while (entry.find()) {
            Matcher ref = ASX_REF.matcher(entry.group(1));
            // An entry without a ref adds nothing.
            if (!ref.find()) continue;
            String href = ref.group(1) != null ? ref.group(1) : ref.group(2) != null ? ref.group(2) : ref.group(3);
            Matcher title = ASX_TITLE.matcher(entry.group(1));
            // The entry's title is optional; a missing one falls back to the address in add.
            add(playlist, unescape(href), title.find() ? unescape(title.group(1)) : null);
        }
    }

    private static String unescape(String s) {
        // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" rather than "<".
        return s.trim().replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
                .replace("&apos;", "'").replace("&amp;", "&");
    }

    /** Element name without a namespace prefix, lower case. */
    private static String name(String qName) {
        // "xspf:track" gives "track"; with no colon, indexOf returns -1, so the whole name is
        // kept.
        return qName.substring(qName.indexOf(':') + 1).toLowerCase(Locale.US);
    }

    private static void add(Playlist playlist, String uri, String title) {
        // Null or blank addresses are dropped here, which covers empty PLS slots and XSPF tracks
        // without a location.
        if (uri == null || uri.trim().isEmpty()) return;
        uri = uri.trim();
        playlist.getPlaylistEntries().add(new PlaylistEntry(uri, title == null || title.isEmpty() ? uri : title));
    }
}
