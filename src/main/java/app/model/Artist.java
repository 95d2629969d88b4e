/*
 * Packs an artist's id, name, song count, songs and albums into a Parcel and restores them through
 * CREATOR, nesting Song and Album parcels.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Artist implements Comparable, Parcelable {
    public long id;

    public String name;

    /**
     * Stored separately from songs, so nothing here keeps it equal to songs.size().
     */
    public int songCount;

    public List<Song> songs;

    public List<Album> albums;

    public static final Creator<Artist> CREATOR = new Creator() {
        @Override
        public Artist createFromParcel(Parcel parcel) {
            return new Artist(parcel);
        }

        @Override
        public Artist[] newArray(int i) {
            return new Artist[i];
        }
    };

    public Artist(long id, String name, int songCount, List<Song> songs, List<Album> albums) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
        this.songs = songs;
        this.albums = albums;
    }

    /**
     * Must read in writeToParcel's order: long, string, int, then the song list before the album
     * list; swapping any two would misread the rest.
     */
    public Artist(Parcel parcel) {
        this.id = parcel.readLong();
        this.name = parcel.readString();
        this.songCount = parcel.readInt();
        this.songs = parcel.createTypedArrayList(Song.CREATOR);
        this.albums = parcel.createTypedArrayList(Album.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.id);
        parcel.writeString(this.name);
        parcel.writeInt(this.songCount);
        parcel.writeTypedList(this.songs);
        parcel.writeTypedList(this.albums);
    }

    /**
     * Casts the argument, then reports every pair of artists as equal.
     */
    @Override
    public int compareTo(Object o) {
        Artist artist = (Artist) o;
        return 0;
    }
}
