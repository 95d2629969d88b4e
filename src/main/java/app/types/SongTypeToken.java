package app.types;

import com.google.gson.reflect.TypeToken;

import app.model.Song;

/**
 * Dùng để tạo Type cho object Song
 */
public class SongTypeToken extends TypeToken<Song> {
}
