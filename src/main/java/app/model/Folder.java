/*
 * Describes a folder of songs by title, path, storage name and whether it is on an SD card, and
 * sends it through a Parcel. Ordering is by title, ignoring case, with the direction taken from a
 * static setting shared by all folders, so changing it between sorts changes every comparison.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Folder implements Comparable, Parcelable {

    // 1 sorts by title ascending, anything else descending
    public static int sortOrder;

    public static final Creator<Folder> CREATOR = new Creator() {
        @Override
        public Folder createFromParcel(Parcel parcel) {
            return new Folder(parcel);
        }

        @Override
        public Folder[] newArray(int i) {
            return new Folder[i];
        }
    };

    public String title;
    public String path;
    public List<Song> songs;
    public boolean onSdCard;
    public String storageName;

    /**
     * Any exception, such as from a null title, is printed and the pair compares as 0. Example:
     * titles "Beta" and "alpha" with sortOrder 1 give "beta".compareTo("alpha") = 1, so Beta sorts
     * after alpha; any other sortOrder flips the sign.
     */
    @Override
    public int compareTo(Object obj) {
        Folder other = (Folder) obj;
        int sortResult = 0;
        try {
            if (sortOrder == 1) {
                sortResult = title.toLowerCase().compareTo(other.title.toLowerCase());
            } else {
                sortResult = other.title.toLowerCase().compareTo(title.toLowerCase());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sortResult;
    }

    /**
     * Reads in the same order writeToParcel writes. onSdCard is stored as a byte, and any nonzero
     * value reads back as true.
     */
    public Folder(Parcel in) {
        title = in.readString();
        path = in.readString();
        songs = in.createTypedArrayList(Song.CREATOR);
        onSdCard = in.readByte() != 0;
        storageName = in.readString();
    }

    public Folder(String title, String path, List<Song> songs, boolean onSdCard, String storageName) {
        this.title = title;
        this.path = path;
        this.songs = songs;
        this.onSdCard = onSdCard;
        this.storageName = storageName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(path);
        dest.writeTypedList(songs);
        // Written as a byte because the constructor reads it back with readByte.
        dest.writeByte((byte) (onSdCard ? 1 : 0));
        dest.writeString(storageName);
    }
}
