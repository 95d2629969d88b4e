/*
 * Groups songs under a name and moves that pair through a Parcel; every category compares equal to
 * every other.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Category implements Comparable, Parcelable {
    public String name;

    public List<Song> songs;

    public static final Creator<Category> CREATOR = new Creator() {
        @Override
        public Category createFromParcel(Parcel parcel) {
            return new Category(parcel);
        }

        @Override
        public Category[] newArray(int i) {
            return new Category[i];
        }
    };

    public Category(String categoryName, List<Song> songs) {
        this.name = categoryName;
        this.songs = songs;
    }

    /**
     * Reads the name, then the typed song list, mirroring writeToParcel; Song.CREATOR builds each
     * element.
     */
    public Category(Parcel parcel) {
        this.name = parcel.readString();
        this.songs = parcel.createTypedArrayList(Song.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.name);
        parcel.writeTypedList(this.songs);
    }

    /**
     * Returns 0 for any Category; a non-Category argument fails at the cast.
     */
    @Override
    public int compareTo(Object o) {
        Category category = (Category) o;
        return 0;
    }
}
