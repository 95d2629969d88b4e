/*
 * Carries an album's id, name, artist and song list through an Android Parcel, with a Creator that
 * rebuilds it; compareTo treats every pair of albums as equal.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Album implements Comparable, Parcelable {
    public long id;

    public String name;

    public String artist;

    public List<Song> songs;

    public static final Creator<Album> CREATOR = new Creator() {
        @Override
        public Album createFromParcel(Parcel parcel) {
            return new Album(parcel);
        }

        @Override
        public Album[] newArray(int i) {
            return new Album[i];
        }
    };

    public Album(long id, String name, String artist, List<Song> songs) {
        this.id = id;
        this.name = name;
        this.artist = artist;
        this.songs = songs;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; Song's own creator rebuilds the
     * songs list.
     */
    public Album(Parcel parcel) {
        this.id = parcel.readLong();
        this.name = parcel.readString();
        this.artist = parcel.readString();
        this.songs = parcel.createTypedArrayList(Song.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.id);
        parcel.writeString(this.name);
        parcel.writeString(this.artist);
        parcel.writeTypedList(this.songs);
    }

    @Override
    public int compareTo(Object o) {
        Album album = (Album) o;
        return 0;
    }
}
