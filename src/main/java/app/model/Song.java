/*
 * Describes one audio track with its metadata, play count and favorite flag, and sends it through
 * a Parcel field by field. Two static settings shared by every Song pick the sort key and
 * direction for compareTo, so they must be set before sorting and every later comparison follows
 * them.
 */
package app.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Song implements Comparable, Parcelable {

    // 1 = title, 2 = artist, 3 = date added, 5 = play count, otherwise title
    public static int sortMode;

    // 1 = ascending, anything else descending (modes 1 to 3)
    public static int sortDirection;

    public long id;

    public String title;

    public String album;

    public String artist;

    public String path;

    public long duration;

    public long trackNumber;

    public long size;

    public long dateAdded;

    public String albumArt;

    public String mimeType;

    public long playCount;

    public boolean favorite;

    public static final Creator<Song> CREATOR = new Creator() {
        @Override
        public Song createFromParcel(Parcel parcel) {
            return new Song(parcel);
        }

        @Override
        public Song[] newArray(int i) {
            return new Song[i];
        }
    };

    /**
     * Text modes compare lowercased titles or artists; a thrown exception, such as from a null
     * title, is printed and yields 0. Mode 3 returns directly: with direction 1, dateAdded 200
     * against 100 gives 1 (older first); otherwise the test is inverted, so 200 against 100 gives
     * -1 (newest first).
     */
    @Override
    public int compareTo(Object o) {
        Song song = (Song) o;
        int sortResult = 0;
        try {
            if (sortMode == 1) {
                if (sortDirection == 1) {
                    sortResult = title.toLowerCase().compareTo(song.title.toLowerCase());
                } else {
                    sortResult = song.title.toLowerCase().compareTo(title.toLowerCase());
                }

            } else if (sortMode == 2) {
                // Uses the same case-insensitive String.compareTo as titles, so "abba" and "ABBA"
                // compare as equal.
                if (sortDirection == 1) {
                    sortResult = artist.toLowerCase().compareTo(song.artist.toLowerCase());
                } else {
                    sortResult = song.artist.toLowerCase().compareTo(artist.toLowerCase());
                }

            } else if (sortMode == 3) {
                if (sortDirection == 1) {
                    if (dateAdded > song.dateAdded) {
                        return 1;
                    }
                    if (dateAdded == song.dateAdded) {
                        return 0;
                    }
                } else {
                    if (dateAdded < song.dateAdded) {
                        return 1;
                    }
                    if (dateAdded == song.dateAdded) {
                        return 0;
                    }
                }
                return -1;

            } else if (sortMode == 5) {
                if (playCount > song.playCount) {
                    return 1;
                }
                if (playCount == song.playCount) {
                    return 0;
                }
                return -1;
            } else {
                sortResult = title.toLowerCase().compareTo(song.title.toLowerCase());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return sortResult;
    }

    /**
     * Stores every argument as given, with no checks or defaults.
     */
    public Song(long id, String title, String album, String artist, String path, long duration, long trackNumber, long size, long dateAdded, String albumArt, String mimeType, long playCount, boolean favorite) {
        this.id = id;
        this.title = title;
        this.album = album;
        this.artist = artist;
        this.path = path;
        this.duration = duration;
        this.trackNumber = trackNumber;
        this.size = size;
        this.dateAdded = dateAdded;
        this.albumArt = albumArt;
        this.mimeType = mimeType;
        this.playCount = playCount;
        this.favorite = favorite;
    }

    /**
     * Reads thirteen fields in the exact order writeToParcel writes them; favorite comes back true
     * for any nonzero byte.
     */
    public Song(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.album = in.readString();
        this.artist = in.readString();
        this.path = in.readString();
        this.duration = in.readLong();
        this.trackNumber = in.readLong();
        this.size = in.readLong();
        this.dateAdded = in.readLong();
        this.albumArt = in.readString();
        this.mimeType = in.readString();
        this.playCount = in.readLong();
        this.favorite = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Adding, removing or reordering a write here needs the same change in Song(Parcel); otherwise
     * later fields, and every parcel that nests songs such as Album, Folder or Genre, read
     * misaligned.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.id);
        dest.writeString(this.title);
        dest.writeString(this.album);
        dest.writeString(this.artist);
        dest.writeString(this.path);
        dest.writeLong(this.duration);
        dest.writeLong(this.trackNumber);
        dest.writeLong(this.size);
        dest.writeLong(this.dateAdded);
        dest.writeString(this.albumArt);
        dest.writeString(this.mimeType);
        dest.writeLong(this.playCount);
        dest.writeByte((byte) (this.favorite ? 1 : 0));
    }
}
