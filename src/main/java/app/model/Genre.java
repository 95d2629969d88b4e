/*
 * Carries a genre's id, name and songs through a Parcel and rebuilds it through CREATOR; its
 * compareTo ranks all genres equal.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Genre implements Comparable, Parcelable {

    public long id;
    public String name;
    public List<Song> songs;

    public static final Creator<Genre> CREATOR = new Parcelable.Creator() {
        @Override
        public Genre createFromParcel(Parcel parcel) {
            return new Genre(parcel);
        }

        @Override
        public Genre[] newArray(int i) {
            return new Genre[i];
        }
    };

    public Genre(long id, String genreName, List<Song> songs) {
        this.id = id;
        this.name = genreName;
        this.songs = songs;
    }

    /**
     * Field order must match writeToParcel: long id, string name, then the song list built with
     * Song.CREATOR.
     */
    public Genre(Parcel parcel) {
        this.id = parcel.readLong();
        this.name = parcel.readString();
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
        parcel.writeTypedList(this.songs);
    }

    /**
     * The cast throws ClassCastException for a non-Genre; otherwise 0 is returned, so a stable
     * sort keeps genres in input order.
     */
    @Override
    public int compareTo(Object o) {
        Genre genre = (Genre) o;
        return 0;
    }
}
