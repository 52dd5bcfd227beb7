/*
 * Plain JUnit tests feed UTF-8 text to AutoDetectParser together with a name and a content type,
 * then flatten the resulting Playlist into "title=uri" strings. They cover M3U, PLS, XSPF and ASX,
 * and the order in which the format is chosen: declared type first, then the name's ending, then
 * the text itself.
 */
package com.zallalio.playlistparser;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import com.zallalio.playlistparser.parser.AutoDetectParser;
import com.zallalio.playlistparser.playlist.Playlist;
import com.zallalio.playlistparser.playlist.PlaylistEntry;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public class AutoDetectParserTest {

    /** "title=uri" of each entry, parsed as ChannelsFragment does for a file. */
    private static List<String> parse(String name, String type, String text) throws Exception {
        Playlist playlist = new Playlist();
        // A null type is replaced by URLConnection's guess from the name, which may itself be null
        // and leave detection to the parser.
        new AutoDetectParser().parse(name, type == null ? URLConnection.guessContentTypeFromName(name) : type,
                new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), playlist);
        List<String> out = new ArrayList<>();
        // The expected strings show that an entry without a title carries its address as the
        // title.
        for (PlaylistEntry e : playlist.getPlaylistEntries())
            out.add(e.get(PlaylistEntry.PLAYLIST_METADATA) + "=" + e.get(PlaylistEntry.URI));
        return out;
    }

    @Test
    public void eachFormatThePickerOffersGivesItsEntriesInFileOrder() throws Exception {
        // The byte order mark, CRLF line ends, a blank line and the #EXTVLCOPT line add no
        // entries. The title is everything after the first comma outside the quoted attribute, so
        // "x,y" does not split it and "One, HD" stays whole.
        assertEquals(asList("One, HD=http://h/1", "http://h/2=http://h/2"), parse("/p/a.m3u8", null,
                "\uFEFF#EXTM3U\r\n#EXTINF:-1 group-title=\"x,y\",One, HD\r\nhttp://h/1\r\n\r\n#EXTVLCOPT:a=b\r\nhttp://h/2\r\n"));
        // Entries come out by number compared as numbers (1, 2, 10), not in file order and not as
        // text, which would put 10 before 2.
        assertEquals(asList("A=http://h/a", "B=http://h/b", "http://h/j=http://h/j"), parse("/p/a.pls", null,
                "[playlist]\nFile2=http://h/b\nTitle2=B\nFile10=http://h/j\nFile1=http://h/a\nTitle1=A\n"));
        // Within a track, title and location may come in either order.
        assertEquals(asList("One=http://h/1", "Two=http://h/2"), parse("/p/a.xspf", null,
                "<?xml version=\"1.0\"?><playlist xmlns=\"http://xspf.org/ns/0/\"><trackList>"
                        + "<track><location>http://h/1</location><title>One</title></track>"
                        + "<track><title>Two</title><location>http://h/2</location></track></trackList></playlist>"));
        // Element names match in any case, &amp; is decoded, and HREF is read whether
        // single-quoted or unquoted.
        assertEquals(asList("News & more=http://h/n", "http://h/m=http://h/m"), parse("/p/a.asx", null,
                "<ASX version=\"3\"><Entry><Title>News &amp; more</Title><Ref HREF='http://h/n'/></Entry>"
                        + "<entry><ref href=http://h/m></entry></ASX>"));
    }

    @Test
    public void formatComesFromTheTypeThenTheEndingThenTheText() throws Exception {
        String pls = "[playlist]\nFile1=http://h/a\nTitle1=A\n";
        // The declared type wins over the .m3u ending, and the charset parameter after the
        // semicolon does not hide it.
        assertEquals(asList("A=http://h/a"), parse("http://s/list.m3u", "audio/x-scpls; charset=UTF-8", pls));
        // text/plain names no format and the address has no ending, so the "[playlist]" text
        // decides.
        assertEquals(asList("A=http://h/a"), parse("http://s/tv?x=1", "text/plain", pls));
        // Text that shows no format is a plain list of addresses.
        assertEquals(asList("http://h/a=http://h/a"), parse("http://s/tv", "text/plain", "http://h/a\n"));
    }
}
