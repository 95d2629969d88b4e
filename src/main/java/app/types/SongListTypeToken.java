package app.types;

import com.google.gson.reflect.TypeToken;

import app.model.Song;

import java.util.List;

/**
 * Dùng để tạo Type cho object List<Song>
 */

public class SongListTypeToken extends TypeToken<List<Song>> {
}
