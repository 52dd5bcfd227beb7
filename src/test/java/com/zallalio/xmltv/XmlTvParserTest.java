/*
 * Plain JUnit tests parse a fixed XMLTV guide with XmlTvParser.parse. They check channels and
 * programmes, time-zone conversion, end times made up for programmes with no stop, the
 * independence of copies, sort and binary-search order of channels, and that a malformed file
 * throws SAXException. Each test runs with the default zone set to GMT+01:00 and puts the old zone
 * back afterwards, because the parsed Calendars follow the default zone.
 */
package com.zallalio.xmltv;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xml.sax.SAXException;

import java.io.ByteArrayInputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

public class XmlTvParserTest {

    /**
     * Channels in file order b, g, a; programmes in order News, Film, Early, Late. Only News and
     * Early have a stop, and Early's times carry no zone.
     */
    private static final String GUIDE = "<?xml version=\"1.0\"?><!DOCTYPE tv SYSTEM \"xmltv.dtd\"><tv>"
            + "<channel id=\"b\"><display-name>beta TV</display-name><display-name>B</display-name></channel>"
            + "<channel id=\"g\"><display-name>Gamma</display-name></channel>"
            + "<channel id=\"a\"><display-name>Alpha</display-name></channel>"
            + "<programme start=\"20240305200000 +0300\" stop=\"20240305213000 +0300\" channel=\"a\"><title>News"
            + "</title><desc>Daily</desc><category>News</category><category>Info</category></programme>"
            + "<programme start=\"20240305213000 +0300\" channel=\"a\"><title>Film</title></programme>"
            + "<programme start=\"20240305060000\" stop=\"20240305070000\" channel=\"b\"><title>Early</title></programme>"
            + "<programme start=\"20240305230000 +0300\" channel=\"a\"><title>Late</title></programme></tv>";

    private final TimeZone deviceZone = TimeZone.getDefault();

    @Before
    public void deviceOneHourAheadOfUtc() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+01:00"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(deviceZone);
    }

    /**
     * The guide is handed over as UTF-8 bytes.
     */
    private static XmlTvParser.TvListing parse(String xml) throws Exception {
        return XmlTvParser.parse(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    @Test
    public void readsChannelsAndProgrammesInTheDeviceZone() throws Exception {
        XmlTvParser.TvListing tv = parse(GUIDE);

        // Channels keep file order, and a channel with two display names keeps the first.
        assertEquals("b", tv.channels.get(0).id);
        assertEquals("beta TV", tv.channels.get(0).displayName);
        XmlTvParser.XmlTvProgram news = tv.programs.get(0);
        assertEquals("a", news.channelId);
        assertEquals("News", news.title);
        assertEquals("Daily", news.description);
        assertArrayEquals(new String[]{"News", "Info"}, news.category);
        // 20:00 +0300 is 17:00 UTC, read as 18:00 on the device like its own clock.
        assertEquals(1709658000000L, news.startTime.getTimeInMillis());
        assertEquals(18, news.startTime.get(Calendar.HOUR_OF_DAY));
        // 3600000 ms is one hour: the Calendar is in the device zone, not the file's +0300.
        assertEquals(3600000, news.startTime.getTimeZone().getRawOffset());
        // A missing desc reads as an empty string and missing categories as an empty array, never
        // null.
        assertEquals("", tv.programs.get(1).description);
        assertEquals(0, tv.programs.get(1).category.length);
    }

    @Test
    public void endTimesZonesCopiesOrderAndBrokenFiles() throws Exception {
        // Indexes: 0 News, 1 Film, 2 Early, 3 Late. Film's end is Late's start because Early
        // belongs to another channel.
        List<XmlTvParser.XmlTvProgram> p = parse(GUIDE).programs;
        // Without a stop a programme ends when the next one of its channel starts, the last at once.
        assertEquals(p.get(3).startTime, p.get(1).endTime);
        assertEquals(p.get(3).startTime, p.get(3).endTime);
        assertEquals(7, p.get(2).startTime.get(Calendar.HOUR_OF_DAY)); // no zone: 06:00 UTC

        // The copy owns its Calendars and category array. News ends at 21:30 +0300, which is 18:30
        // UTC and 19:30 on the device, hence hour 19 below.
        XmlTvParser.XmlTvProgram copy = XmlTvParser.XmlTvProgram.copy(p.get(0));
        copy.startTime.add(Calendar.HOUR, 2);
        copy.endTime.add(Calendar.HOUR, 2);
        copy.category[0] = "Sport";
        assertEquals(18, p.get(0).startTime.get(Calendar.HOUR_OF_DAY));
        assertEquals(19, p.get(0).endTime.get(Calendar.HOUR_OF_DAY));
        assertEquals("News", p.get(0).category[0]);

        // VideoActivity sorts the guide's channels and binary-searches a player channel's name.
        List<XmlTvParser.XmlTvChannel> channels = parse(GUIDE).channels;
        // Sorted by display name, the order is Alpha, beta TV, Gamma.
        Collections.sort(channels);
        assertEquals("Alpha", channels.get(0).displayName);
        // "Beta tv" with an empty id finds "beta TV" at index 1, so the comparison ignores letter
        // case and, here, the id.
        assertEquals(1, Collections.binarySearch(channels, new XmlTvParser.XmlTvChannel("", "Beta tv")));
        // A name not in the list gives a negative insertion point.
        assertTrue(Collections.binarySearch(channels, new XmlTvParser.XmlTvChannel("", "Delta")) < 0);

        try {
            // Unclosed elements.
            parse("<tv><channel id=\"a\">");
            fail("a broken file must not parse");
        } catch (SAXException expected) {
        }
    }
}
