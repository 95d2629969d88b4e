package app.types;

import app.model.Song;

import java.util.List;

/**
 * Dùng để tạo Type cho object List<Song>
 */

public class SongListTypeToken extends c.e.d.f0.a_2<List<Song>> {
}
