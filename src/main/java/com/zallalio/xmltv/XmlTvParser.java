package com.zallalio.xmltv;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

/**
 * Reads an XMLTV document (channel and programme elements) into a TvListing.
 */
public class XmlTvParser {

    /**
     * Parses the whole stream; does not close it.
     *
     * @throws SAXException when the text is not well-formed XML
     */
    public static TvListing parse(InputStream input) throws IOException, SAXException {
        Handler handler = new Handler();
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(input), handler);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        }
        // A programme without a stop time ends when the next one of its channel starts, or at once.
        for (XmlTvProgram program : handler.programs) {
            // Cloned so that a later change to the end does not move the start.
            if (program.endTime == null) program.endTime = (Calendar) program.startTime.clone();
        }
        return new TvListing(handler.channels, handler.programs);
    }

    /** Everything one XMLTV document holds: its channels and all their programmes, in file order. */
    public static class TvListing {
        public final List<XmlTvChannel> channels;
        public final List<XmlTvProgram> programs;

        public TvListing(List<XmlTvChannel> channels, List<XmlTvProgram> programs) {
            this.channels = channels;
            this.programs = programs;
        }
    }

    /** A guide channel; ordered by display name, ignoring case. */
    public static class XmlTvChannel implements Comparable<XmlTvChannel> {
        public final String id;
        public final String displayName;

        public XmlTvChannel(String id, String displayName) {
            this.id = id;
            this.displayName = displayName;
        }

        @Override
        public int compareTo(XmlTvChannel other) {
            // Channels built by Handler always have a display name, since a missing one falls back
            // to the id.
            return displayName.compareToIgnoreCase(other.displayName);
        }
    }

    /**
     * One programme of a channel; ordered by start time. Times keep the zone offset the guide gives.
     */
    public static class XmlTvProgram implements Serializable, Comparable<XmlTvProgram> {
        private static final long serialVersionUID = 1L;

        public final String channelId;
        public final String title;
        /** "" when the guide has no description. */
        public final String description;
        /** Empty when the guide names no category. */
        public final String[] category;
        public Calendar startTime;
        public Calendar endTime;

        public XmlTvProgram(String channelId, String title, String description, String[] category,
                            Calendar startTime, Calendar endTime) {
            this.channelId = channelId;
            this.title = title;
            this.description = description;
            this.category = category;
            this.startTime = startTime;
            this.endTime = endTime;
        }

        /** A copy with its own Calendars, so shifting its times leaves the original as it is. */
        public static XmlTvProgram copy(XmlTvProgram p) {
            // The category array is copied too; its strings are shared.
            return new XmlTvProgram(p.channelId, p.title, p.description, p.category.clone(),
                    (Calendar) p.startTime.clone(), (Calendar) p.endTime.clone());
        }

        @Override
        public int compareTo(XmlTvProgram other) {
            // Calendars compare by instant, so programmes given in different zones still sort
            // correctly.
            return startTime.compareTo(other.startTime);
        }
    }

    /**
     * XMLTV time "yyyyMMddHHmmss +hhmm" (later digits and the zone may be left out; no zone means
     * UTC) as a Calendar in the device's zone, the same instant, since the guide's readers take its
     * hours and days and compare them with the device's now; null when the text is not such a time.
     */
    static Calendar parseTime(String text, Map<String, TimeZone> zones) {
        if (text == null) return null;
        text = text.trim();
        int digits = 0;
        while (digits < text.length() && digits < 14 && Character.isDigit(text.charAt(digits))) digits++;
        // At least yyyyMMdd is required.
        if (digits < 8) return null;
        // Missing time digits become zeros: eight digits give midnight, and twelve give a time
        // with 00 seconds.
        String value = (text.substring(0, digits) + "000000").substring(0, 14);
        // Colons are removed so that "+01:30" and "+0130" share one form and one cache entry.
        String zone = text.substring(digits).trim().replace(":", "");
        TimeZone timeZone = zones.get(zone);
        if (timeZone == null) {
            if (zone.isEmpty()) {
                timeZone = TimeZone.getTimeZone("UTC");
            } else if (zone.matches("[+-]\\d{4}")) {
                // For example, "+0130" becomes "GMT+01:30", a fixed offset.
                timeZone = TimeZone.getTimeZone("GMT" + zone.substring(0, 3) + ":" + zone.substring(3));
            } else {
                // Any other text is tried as a zone ID; an unknown ID gives GMT.
                timeZone = TimeZone.getTimeZone(zone);
            }
            // Cached, GMT fallback included, so each zone text is resolved once per document.
            zones.put(zone, timeZone);
        }
        Calendar calendar = new GregorianCalendar(timeZone);
        calendar.clear();
        // Calendar months start at 0, hence the minus 1.
        calendar.set(Integer.parseInt(value.substring(0, 4)), Integer.parseInt(value.substring(4, 6)) - 1,
                Integer.parseInt(value.substring(6, 8)), Integer.parseInt(value.substring(8, 10)),
                Integer.parseInt(value.substring(10, 12)), Integer.parseInt(value.substring(12, 14)));
        // The instant is fixed first, so the new zone only changes how its fields read.
        calendar.getTimeInMillis();
        calendar.setTimeZone(TimeZone.getDefault());
        // Computes all fields now, so later readers on other threads only read.
        calendar.get(Calendar.DAY_OF_WEEK);
        return calendar;
    }

    private static class Handler extends DefaultHandler {
        final List<XmlTvChannel> channels = new ArrayList<>();
        final List<XmlTvProgram> programs = new ArrayList<>();
        /**
         * Zone text to TimeZone, shared by every parseTime call of one document.
         */
        private final Map<String, TimeZone> zones = new HashMap<>();
        /** The last programme of each channel still waiting for its end time. */
        private final Map<String, XmlTvProgram> openEnded = new HashMap<>();
        private final StringBuilder chars = new StringBuilder();

        private String channelId, displayName, title, description, start, stop;
        private List<String> categories;
        private boolean inChannel, inProgramme;

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) {
            // Text is reset on every start and end tag, so each end tag sees only the text since
            // the previous tag.
            chars.setLength(0);
            // qName is compared exactly as written: case matters, and a prefixed name does not
            // match.
            if (qName.equals("channel")) {
                inChannel = true;
                channelId = attributes.getValue("id");
                displayName = null;
            } else if (qName.equals("programme")) {
                inProgramme = true;
                channelId = attributes.getValue("channel");
                start = attributes.getValue("start");
                stop = attributes.getValue("stop");
                title = description = null;
                categories = new ArrayList<>();
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            chars.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            String text = chars.toString().trim();
            chars.setLength(0);
            if (inChannel) {
                // Only the first display-name counts; a channel without one is named by its id.
                if (qName.equals("display-name") && displayName == null) {
                    displayName = text;
                } else if (qName.equals("channel")) {
                    inChannel = false;
                    // A channel without an id gets "" rather than null.
                    String id = channelId == null ? "" : channelId;
                    channels.add(new XmlTvChannel(id, displayName == null ? id : displayName));
                }
            } else if (inProgramme) {
                if (qName.equals("title") && title == null) {
                    title = text;
                } else if (qName.equals("desc") && description == null) {
                    description = text;
                } else if (qName.equals("category") && !text.isEmpty()) {
                    categories.add(text);
                } else if (qName.equals("programme")) {
                    inProgramme = false;
                    endProgramme();
                }
            }
        }

        private void endProgramme() {
            Calendar startTime = parseTime(start, zones);
            // A programme whose start cannot be read is dropped, and the channel's open programme
            // keeps waiting.
            if (startTime == null) return;
            String id = channelId == null ? "" : channelId;
            XmlTvProgram previous = openEnded.remove(id);
            // The waiting programme of this channel ends where this one starts; it gets its own
            // clone of the Calendar.
            if (previous != null) previous.endTime = (Calendar) startTime.clone();
            XmlTvProgram program = new XmlTvProgram(id, title == null ? "" : title,
                    description == null ? "" : description, categories.toArray(new String[0]),
                    startTime, parseTime(stop, zones));
            // Only a programme without a readable stop waits here; the last one left per channel
            // is closed in parse.
            if (program.endTime == null) openEnded.put(id, program);
            programs.add(program);
        }

        /** The document's DTD (xmltv.dtd) is not fetched. */
        @Override
        public InputSource resolveEntity(String publicId, String systemId) {
            return new InputSource(new StringReader(""));
        }
    }
}
