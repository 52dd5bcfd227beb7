/*
 * Plain value for one program-guide entry: a name, a time string and integer start and end values.
 */
package com.zallalio.iptv_player.model;

public class EpgInfo {

    String name;
    String time;
    int start;
    int end;

    public EpgInfo(String name, String time, int start, int end) {
        this.name = name;
        this.time = time;
        this.start = start;
        this.end = end;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }
    public int getMax(){
        // Integer division of the span by 1000, truncating: start 0 and end 90500 give 90, and an
        // end before the start gives a negative result.
        return (this.end-this.start)/1000;
    }

    @Override
    public String toString() {
        return name;
    }
}
