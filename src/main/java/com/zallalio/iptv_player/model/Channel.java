/*
 * Parcelable value for one playlist channel: name, number, stream URL, image, favorite flag and
 * color. The getters substitute fixed strings for an empty name or image, and ordering compares
 * stream URLs only.
 */
package com.zallalio.iptv_player.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

public class Channel implements Parcelable,Comparable<Channel>{
    private String name;
    private int number;
    private String url;
    private String  img;
    private boolean favorite;
    private int color;

    public Channel(String name, int number, String url, String img, boolean favorite,int color) {
        this.name = name;
        this.number = number;
        this.url = url;
        this.img = img;
        this.favorite = favorite;
        this.color=color;
    }

    public String getName() {
        // TextUtils.isEmpty treats null as empty, so this returns a single space rather than null
        // or an empty string.
        return TextUtils.isEmpty(name)?" ":name;
    }

    public int getNumber() {
        return number;
    }

    public String getUrl() {
        return url;
    }

    public String getImg() {
        // A null or empty image falls back to a fixed placeholder string instead of null.
        return TextUtils.isEmpty(img)?"http//":img;
    }

    public int getColor() {
        return color;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public int compareTo(Channel channel) {
        // Orders channels by URL alone; two channels with the same URL compare equal even when
        // their names or numbers differ.
        return url.compareTo(channel.getUrl());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor exactly, or every later field is read
        // into the wrong slot; the boolean travels as one byte, 1 or 0.
        dest.writeString(this.name);
        dest.writeInt(this.number);
        dest.writeString(this.url);
        dest.writeString(this.img);
        dest.writeByte(this.favorite ? (byte) 1 : (byte) 0);
        dest.writeInt(this.color);
    }

    protected Channel(Parcel in) {
        this.name = in.readString();
        this.number = in.readInt();
        this.url = in.readString();
        this.img = in.readString();
        // Any nonzero byte reads back as favorite.
        this.favorite = in.readByte() != 0;
        this.color = in.readInt();
    }

    public static final Creator<Channel> CREATOR = new Creator<Channel>() {
        @Override
        public Channel createFromParcel(Parcel source) {
            return new Channel(source);
        }

        @Override
        public Channel[] newArray(int size) {
            return new Channel[size];
        }
    };
}
