/*
 * Builds a WAV file image in memory and can write it to disk, so tests get real audio files with a
 * known length and known tags. bytes puts together the RIFF header, a 16-byte PCM fmt chunk, a
 * LIST/INFO chunk built from infoEntry calls (left out when no tag is given) and a data chunk of
 * sine samples. le16 and le32 write every number field little-endian.
 */
package app.host;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Test helper: writes small WAV files (16-bit mono PCM at 8000 Hz holding a 440 Hz tone) with
 * a RIFF LIST/INFO chunk for the tags given (INAM title, IART artist, IPRD album, IGNR genre),
 * the way tagging programs write them.
 */
public final class WavWriter {

    public static final int SAMPLE_RATE = 8000;

    private WavWriter() {
    }

    /** Writes file; a null tag is left out. Returns file. */
    public static File write(File file, long durationMs, String title, String artist, String album, String genre)
            throws IOException {
        // try-with-resources closes the stream even when the write throws, and the whole image is
        // built before the file is opened.
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes(durationMs, title, artist, album, genre));
        }
        return file;
    }

    public static byte[] bytes(long durationMs, String title, String artist, String album, String genre) {
        // The product is computed as a long before the cast. For example, 3000 ms gives 3000 *
        // 8000 / 1000 = 24000 samples, which is 48000 data bytes at two bytes each.
        int samples = (int) (durationMs * SAMPLE_RATE / 1000);
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        infoEntry(info, "INAM", title);
        infoEntry(info, "IART", artist);
        infoEntry(info, "IPRD", album);
        infoEntry(info, "IGNR", genre);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The LIST chunk takes 8 bytes for its id and size, 4 for INFO, and then the entries. The
        // value is 0 when every tag was null, which also drops the chunk below.
        int listSize = info.size() > 0 ? 8 + 4 + info.size() : 0;
        out.writeBytes(ascii("RIFF"));
        // The RIFF size counts everything after this field: WAVE (4), the fmt chunk (8 + 16), the
        // LIST chunk and the data chunk (8 + samples * 2). For 3000 ms with no tags that is 4 + 24
        // + 0 + 48008 = 48036.
        le32(out, 4 + (8 + 16) + listSize + (8 + samples * 2));
        out.writeBytes(ascii("WAVE"));
        out.writeBytes(ascii("fmt "));
        le32(out, 16);
        le16(out, 1);                   // PCM
        le16(out, 1);                   // mono
        le32(out, SAMPLE_RATE);
        le32(out, SAMPLE_RATE * 2);     // byte rate
        le16(out, 2);                   // block align
        le16(out, 16);                  // bits per sample
        if (listSize > 0) {
            out.writeBytes(ascii("LIST"));
            le32(out, 4 + info.size());
            out.writeBytes(ascii("INFO"));
            out.writeBytes(info.toByteArray());
        }
        out.writeBytes(ascii("data"));
        le32(out, samples * 2);
        for (int i = 0; i < samples; i++) {
            // The peak of 8000 stays inside the 16-bit range. Negative samples come out as two's
            // complement because le16 writes only the two low bytes.
            le16(out, (int) (8000 * Math.sin(2 * Math.PI * 440 * i / SAMPLE_RATE)));
        }
        return out.toByteArray();
    }

    /**
     * Each entry is the id, a little-endian size, the UTF-8 text and a NUL. The size counts the
     * NUL but not the pad byte that is added when it is odd, which keeps entries word-aligned. For
     * example, "Artist A" is 8 bytes, so the size is 9 and a pad byte makes the entry 18 bytes.
     */
    private static void infoEntry(ByteArrayOutputStream out, String id, String value) {
        if (value == null) return;
        byte[] text = value.getBytes(StandardCharsets.UTF_8);
        out.writeBytes(ascii(id));
        le32(out, text.length + 1);
        out.writeBytes(text);
        out.write(0);
        if ((text.length + 1) % 2 != 0) out.write(0);
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * ByteArrayOutputStream.write(int) keeps only the low 8 bits, so each shifted write emits the
     * next byte, least significant first.
     */
    private static void le32(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    private static void le16(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
    }
}
