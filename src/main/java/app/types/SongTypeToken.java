package app.types;

import app.model.Song;

/**
 * Dùng để tạo Type cho object Song
 */
public class SongTypeToken extends c.e.d.f0.a_2<Song> {
}
