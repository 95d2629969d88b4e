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
    public boolean hidden;
    public String thumbnail;

    @Override
    public int compareTo(Object obj) {
        Folder v = (Folder) obj;
        int sortResult = 0;
        try {
            if (sortOrder == 1) {
                sortResult = title.toLowerCase().compareTo(v.title.toLowerCase());
            } else {
                sortResult = v.title.toLowerCase().compareTo(title.toLowerCase());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sortResult;
    }

    /**
     * Reads in the same order writeToParcel writes. hidden is stored as a byte, and any nonzero
     * value reads back as true.
     */
    public Folder(Parcel in) {
        title = in.readString();
        path = in.readString();
        songs = in.createTypedArrayList(Song.CREATOR);
        hidden = in.readByte() != 0;
        thumbnail = in.readString();
    }

    public Folder(String title, String path, List<Song> songs, boolean hidden, String albumArt) {
        this.title = title;
        this.path = path;
        this.songs = songs;
        this.hidden = hidden;
        this.thumbnail = albumArt;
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
        dest.writeByte((byte) (hidden ? 1 : 0));
        dest.writeString(thumbnail);
    }
}
