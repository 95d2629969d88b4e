/*
 * Reads a sound file once into per-frame data for the editor: gains for drawing, plus the sample
 * rate and samples per frame for time conversions. create looks at the first bytes, then readWav
 * or readMp3 fills the fields in one pass, reports progress and stops when the callback asks. A
 * WAV keeps the data chunk's position and sample layout, so a frame maps to a byte range; an MP3
 * keeps an offset and a length per frame. writeFile later takes a fresh stream over the same
 * source and uses these fields to copy a range of frames.
 */
package app.editor.audio;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Locale;

/**
 * A sound file cut into frames for the editor: per frame a gain for the waveform and where its
 * bytes lie in the file, so that writeFile can copy a range of frames into a new file of the same
 * kind. Uncompressed PCM WAV (8 or 16 bit) is read in frames of 1024 samples; MP3 frame by frame
 * from the frame headers, the gain being the largest global_gain of the frame's side information.
 */
public class SoundFile {

    /**
     * Told the fraction read so far (0 to 1); returning false stops the reading.
     */
    public interface ProgressCallback {
        boolean onProgress(double fractionComplete);
    }

    /**
     * One WAV frame, and so one waveform pixel, covers this many samples.
     */
    private static final int WAV_SAMPLES_PER_FRAME = 1024;
    /**
     * Kbps values indexed by the header's 4-bit bitrate field, which is checked before lookup. V1
     * serves versionBits 3 and V2 all other versions.
     */
    private static final int[] MP3_BITRATES_V1 = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    private static final int[] MP3_BITRATES_V2 = {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
    /**
     * Indexed by the 2-bit rate field; readMp3 shifts these down for the other versions.
     */
    private static final int[] MP3_SAMPLE_RATES_V1 = {44100, 48000, 32000};

    private String fileType;
    private long fileSize;
    private int sampleRate;
    private int samplesPerFrame;
    private int avgBitrateKbps;
    private int numFrames;
    /**
     * After reading, this has one entry per frame.
     */
    private int[] frameGains;
    // WAV: the data chunk and its sample layout
    private long dataOffset;
    private long dataSize;
    private int channels;
    private int blockAlign;
    private int bitsPerSample;
    // MP3: position and length of each frame in the file
    private long[] frameOffsets;
    private int[] frameLens;

    /**
     * Reads the file; null when the callback stopped the reading. A file that is neither PCM WAV
     * nor MP3 throws an IOException.
     */
    public static SoundFile create(String fileName, ProgressCallback progressListener) throws IOException {
        File file = new File(fileName);
        SoundFile soundFile = new SoundFile();
        soundFile.fileSize = file.length();
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        try {
            byte[] head = new byte[12];
            // mark and reset let the header be checked while readWav or readMp3 still starts from
            // byte 0.
            in.mark(12);
            int n = in.read(head);
            in.reset();
            boolean done;
            // A RIFF/WAVE header decides first; otherwise only the .mp3 extension, in any case,
            // selects MP3.
            if (n == 12 && ascii(head, 0).equals("RIFF") && ascii(head, 8).equals("WAVE")) {
                done = soundFile.readWav(in, progressListener);
            } else if (fileName.toLowerCase(Locale.US).endsWith(".mp3")) {
                done = soundFile.readMp3(in, progressListener);
            } else {
                throw new IOException("Unsupported file type: " + file.getName());
            }
            return done ? soundFile : null;
        } finally {
            // The input is closed after success, cancel and error alike.
            in.close();
        }
    }

    public String getFileType() {
        return fileType;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getAvgBitrateKbps() {
        return avgBitrateKbps;
    }

    public int getNumFrames() {
        return numFrames;
    }

    public int getSamplesPerFrame() {
        return samplesPerFrame;
    }

    public int[] getFrameGains() {
        return frameGains;
    }

    private boolean readWav(InputStream in, ProgressCallback progressListener) throws IOException {
        byte[] chunk = new byte[12];
        // Reads past the 12 header bytes that create checked; from here pos is the file offset.
        readFully(in, chunk, 12);
        long pos = 12;
        boolean fmtFound = false;
        while (true) {
            readFully(in, chunk, 8);
            pos += 8;
            String id = ascii(chunk, 0);
            // Masked to unsigned, since le32 returns a signed int and a size of 2^31 or more would
            // turn negative.
            long size = le32(chunk, 4) & 0xffffffffL;
            if (id.equals("fmt ")) {
                if (size < 16) {
                    throw new IOException("WAV format chunk too short");
                }
                byte[] fmt = new byte[(int) size];
                readFully(in, fmt, fmt.length);
                int format = le16(fmt, 0);
                // WAVE_FORMAT_EXTENSIBLE keeps the real format in its sub-format GUID
                if (format == 0xFFFE && size >= 26) {
                    format = le16(fmt, 24);
                }
                channels = le16(fmt, 2);
                sampleRate = le32(fmt, 4);
                blockAlign = le16(fmt, 12);
                bitsPerSample = le16(fmt, 14);
                // Only 8- or 16-bit PCM with a matching block size passes; 16-bit stereo, for
                // example, needs blockAlign 4.
                if (format != 1 || (bitsPerSample != 8 && bitsPerSample != 16) || channels < 1
                        || sampleRate <= 0 || blockAlign != channels * bitsPerSample / 8) {
                    throw new IOException("Unsupported WAV format " + format + ", " + bitsPerSample + " bit");
                }
                fmtFound = true;
                // Chunks are padded to even length, so an odd fmt chunk has one byte to skip.
                skipFully(in, size & 1);
                pos += size + (size & 1);
            } else if (id.equals("data")) {
                if (!fmtFound) {
                    throw new IOException("WAV data before its format");
                }
                // The stream now stands on the first sample byte, and pos is that byte's file
                // offset.
                dataOffset = pos;
                // A size larger than the rest of the file is cut to what is there: fileSize 1000
                // and pos 44 allow at most 956 bytes.
                dataSize = Math.min(size, fileSize - pos);
                break;
            } else {
                skipFully(in, size + (size & 1));
                pos += size + (size & 1);
            }
        }
        fileType = "WAV";
        samplesPerFrame = WAV_SAMPLES_PER_FRAME;
        // For example, 44100 Hz with blockAlign 4 gives 1411 kbps.
        avgBitrateKbps = sampleRate * blockAlign * 8 / 1000;
        long numSamples = dataSize / blockAlign;
        // Rounded up, so the last frame may be short: 2500 samples make 3 frames, the last holding
        // 452.
        numFrames = (int) ((numSamples + samplesPerFrame - 1) / samplesPerFrame);
        frameGains = new int[numFrames];
        byte[] buffer = new byte[samplesPerFrame * blockAlign];
        int bytesPerSample = bitsPerSample / 8;
        for (int i = 0; i < numFrames; i++) {
            // The bytes for this frame: a full buffer, or what remains for the last frame.
            int length = (int) Math.min(buffer.length, numSamples * blockAlign - (long) i * buffer.length);
            readFully(in, buffer, length);
            // root mean square of the channels' mean
            double sum = 0;
            int count = length / blockAlign;
            for (int s = 0; s < count; s++) {
                int value = 0;
                for (int c = 0; c < channels; c++) {
                    int at = s * blockAlign + c * bytesPerSample;
                    // 8-bit samples are unsigned around 128 and are shifted to the 16-bit scale,
                    // so 200 becomes 72 << 8 = 18432; 16-bit samples are signed little-endian.
                    value += bytesPerSample == 1
                            ? ((buffer[at] & 0xff) - 128) << 8
                            : (short) ((buffer[at] & 0xff) | (buffer[at + 1] << 8));
                }
                double mean = value / (double) channels;
                sum += mean * mean;
            }
            frameGains[i] = count > 0 ? (int) Math.sqrt(sum / count) : 0;
            // Progress is reported after every frame; false leaves the fields half filled, and
            // create returns null.
            if (progressListener != null && !progressListener.onProgress((double) (i + 1) / numFrames)) {
                return false;
            }
        }
        return true;
    }

    private boolean readMp3(InputStream in, ProgressCallback progressListener) throws IOException {
        long pos = 0;
        byte[] frame = new byte[4096];
        // an ID3v2 tag at the start is skipped
        in.mark(10);
        if (in.read(frame, 0, 10) == 10 && ascii(frame, 0).startsWith("ID3")) {
            // The ID3v2 size holds 7 bits per byte and excludes the 10-byte header; the footer
            // flag adds 10 more.
            long tagSize = ((frame[6] & 0x7f) << 21) | ((frame[7] & 0x7f) << 14) | ((frame[8] & 0x7f) << 7) | (frame[9] & 0x7f);
            if ((frame[5] & 0x10) != 0) {
                tagSize += 10;
            }
            skipFully(in, tagSize);
            // From here pos is the file offset of frame[0].
            pos = 10 + tagSize;
        } else {
            in.reset();
        }
        frameOffsets = new long[1024];
        frameLens = new int[1024];
        frameGains = new int[1024];
        long totalBytes = 0;
        int version = -1;
        int firstRateIndex = -1;
        long lastProgress = 0;
        // An MP3 with fewer than 4 bytes after the tag fails at once.
        if (readUpTo(in, frame, 0, 4) < 4) {
            throw new IOException("No MP3 frames");
        }
        while (true) {
            int versionBits = (frame[1] >> 3) & 3;
            int bitrateIndex = (frame[2] >> 4) & 15;
            int rateIndex = (frame[2] >> 2) & 3;
            // a Layer III frame header; after the first frame, only frames of the same version and
            // sample rate count, so that stray sync bits in other data are passed over
            boolean valid = (frame[0] & 0xff) == 0xff && (frame[1] & 0xe0) == 0xe0 && versionBits != 1
                    && ((frame[1] >> 1) & 3) == 1 && bitrateIndex != 0 && bitrateIndex != 15 && rateIndex != 3
                    && (version < 0 || (versionBits == version && rateIndex == firstRateIndex));
            if (!valid) {
                // an ID3v1 tag ends the file
                if (pos >= fileSize - 128 && ascii(frame, 0).startsWith("TAG")) {
                    break;
                }
                // look for the next frame one byte further on
                int next = in.read();
                // Reaching the end of the stream while searching ends the reading.
                if (next < 0) {
                    break;
                }
                // Slides the 4-byte window on by one byte and keeps pos on its first byte.
                frame[0] = frame[1];
                frame[1] = frame[2];
                frame[2] = frame[3];
                frame[3] = (byte) next;
                pos++;
                continue;
            }
            boolean mpeg1 = versionBits == 3;
            // versionBits 3 uses the rates as they are, 2 halves them and 0 quarters them.
            int rate = MP3_SAMPLE_RATES_V1[rateIndex] >> (mpeg1 ? 0 : versionBits == 2 ? 1 : 2);
            int bitrate = (mpeg1 ? MP3_BITRATES_V1 : MP3_BITRATES_V2)[bitrateIndex] * 1000;
            int padding = (frame[2] >> 1) & 1;
            // Frame bytes including the header: 144 * 128000 / 44100 gives 417, plus padding 418.
            int frameLen = (mpeg1 ? 144 : 72) * bitrate / rate + padding;
            // A truncated last frame ends the reading and is not counted.
            if (readUpTo(in, frame, 4, frameLen - 4) < frameLen - 4) {
                break;
            }
            boolean mono = ((frame[3] >> 6) & 3) == 3;
            // Side information starts after the 4 header bytes, plus 2 more when the protection
            // bit is 0 and a CRC follows.
            int sideInfo = 4 + ((frame[1] & 1) == 0 ? 2 : 0);
            // The first valid frame fixes the version, rate and samples per frame for the rest of
            // the file.
            if (version < 0) {
                version = versionBits;
                firstRateIndex = rateIndex;
                sampleRate = rate;
                samplesPerFrame = mpeg1 ? 1152 : 576;
                // a first frame holding a Xing/Info/VBRI header carries no sound
                int tagAt = sideInfo + (mpeg1 ? (mono ? 17 : 32) : (mono ? 9 : 17));
                String tag = ascii(frame, tagAt);
                if (tag.equals("Xing") || tag.equals("Info") || ascii(frame, 36).equals("VBRI")) {
                    // The tag frame is skipped, but its version and rate still bind the frames
                    // after it.
                    pos += frameLen;
                    if (readUpTo(in, frame, 0, 4) < 4) {
                        break;
                    }
                    continue;
                }
            }
            int gain = 0;
            int nch = mono ? 1 : 2;
            if (mpeg1) {
                // The bit offsets step through the side information per granule and channel; the
                // gain is the largest of the 8-bit fields read there.
                int base = sideInfo * 8 + 9 + (mono ? 5 : 3) + 4 * nch;
                for (int g = 0; g < 2 * nch; g++) {
                    gain = Math.max(gain, readBits(frame, base + g * 59 + 21, 8));
                }
            } else {
                int base = sideInfo * 8 + 8 + (mono ? 1 : 2);
                for (int c = 0; c < nch; c++) {
                    gain = Math.max(gain, readBits(frame, base + c * 63 + 21, 8));
                }
            }
            // The arrays double when full: 1024, then 2048, and so on.
            if (numFrames == frameLens.length) {
                frameOffsets = Arrays.copyOf(frameOffsets, numFrames * 2);
                frameLens = Arrays.copyOf(frameLens, numFrames * 2);
                frameGains = Arrays.copyOf(frameGains, numFrames * 2);
            }
            frameOffsets[numFrames] = pos;
            frameLens[numFrames] = frameLen;
            frameGains[numFrames] = gain;
            numFrames++;
            totalBytes += frameLen;
            pos += frameLen;
            // Reports about every 16 KiB instead of every frame; progress is the file offset over
            // the file size.
            if (progressListener != null && pos - lastProgress > 16384) {
                lastProgress = pos;
                if (!progressListener.onProgress(fileSize > 0 ? (double) pos / fileSize : 0)) {
                    return false;
                }
            }
            if (readUpTo(in, frame, 0, 4) < 4) {
                break;
            }
        }
        if (numFrames == 0) {
            throw new IOException("No MP3 frames");
        }
        fileType = "MP3";
        // Trimmed so the gain array's length equals numFrames, which the waveform uses as its
        // width.
        frameGains = Arrays.copyOf(frameGains, numFrames);
        double seconds = (double) numFrames * samplesPerFrame / sampleRate;
        // 1000 frames of 418 bytes at 1152 samples and 44100 Hz last 26.12 s and hold 3,344,000
        // bits, which gives 128 kbps.
        avgBitrateKbps = (int) (totalBytes * 8 / seconds / 1000);
        return true;
    }

    /**
     * Reads the source (the same file this was created from) and writes numFrames frames from
     * startFrame to out, as a WAV file for a WAV source and as MP3 frames for an MP3 source; the
     * name of outFile must have the matching extension. Both streams are closed.
     */
    public void writeFile(OutputStream out, InputStream in, File outFile, int startFrame, int numFrames) throws IOException {
        try {
            if (in == null || out == null) {
                throw new IOException("No stream to copy " + outFile.getName());
            }
            boolean wav = fileType.equals("WAV");
            // The output name must match the source: .wav for a WAV source, anything else for an
            // MP3 source.
            if (wav != outFile.getName().toLowerCase(Locale.US).endsWith(".wav")) {
                throw new IOException(fileType + " frames cannot be written as " + outFile.getName());
            }
            // A range past the end is cut at the last frame.
            int endFrame = Math.min(startFrame + numFrames, this.numFrames);
            byte[] buffer = new byte[8192];
            if (wav) {
                long frameBytes = (long) samplesPerFrame * blockAlign;
                // Offsets are absolute, so in must stand at the start of the source file. With
                // blockAlign 4 a frame is 4096 bytes; startFrame 10 and numFrames 5 start 40960
                // bytes into the data and copy 20480.
                long start = dataOffset + startFrame * frameBytes;
                // Cut at the end of the data chunk, and 0 when the start lies beyond it.
                long length = Math.max(0, Math.min((endFrame - startFrame) * frameBytes, dataOffset + dataSize - start));
                byte[] header = new byte[44];
                putAscii(header, 0, "RIFF");
                // The RIFF size counts everything after its own 8 bytes, pad byte included.
                putLe32(header, 4, (int) (36 + length + (length & 1)));
                putAscii(header, 8, "WAVE");
                putAscii(header, 12, "fmt ");
                putLe32(header, 16, 16);
                putLe16(header, 20, 1);
                putLe16(header, 22, channels);
                putLe32(header, 24, sampleRate);
                putLe32(header, 28, sampleRate * blockAlign);
                putLe16(header, 32, blockAlign);
                putLe16(header, 34, bitsPerSample);
                putAscii(header, 36, "data");
                putLe32(header, 40, (int) length);
                out.write(header);
                skipFully(in, start);
                for (long left = length; left > 0; ) {
                    int n = (int) Math.min(buffer.length, left);
                    readFully(in, buffer, n);
                    out.write(buffer, 0, n);
                    left -= n;
                }
                // An odd data chunk is padded to even length, as readWav expects of chunks.
                if ((length & 1) != 0) {
                    out.write(0);
                }
            } else {
                long pos = 0;
                for (int i = startFrame; i < endFrame; i++) {
                    // Each skip starts at the end of the last frame copied, so bytes between
                    // frames are left out; frames are in file order, so no skip is negative.
                    skipFully(in, frameOffsets[i] - pos);
                    readFully(in, buffer, frameLens[i]);
                    out.write(buffer, 0, frameLens[i]);
                    pos = frameOffsets[i] + frameLens[i];
                }
            }
            out.flush();
        } finally {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Reads count bits, most significant first, from bit bitPos: byte 0xB0 with bitPos 0 and count
     * 3 gives binary 101, which is 5.
     */
    private static int readBits(byte[] data, int bitPos, int count) {
        int value = 0;
        for (int i = 0; i < count; i++) {
            int bit = bitPos + i;
            value = (value << 1) | ((data[bit >> 3] >> (7 - (bit & 7))) & 1);
        }
        return value;
    }

    /**
     * Loops because read may return fewer bytes than asked; a total below length comes back only
     * at the end of the stream.
     */
    private static int readUpTo(InputStream in, byte[] buffer, int offset, int length) throws IOException {
        int total = 0;
        while (total < length) {
            int n = in.read(buffer, offset + total, length - total);
            if (n < 0) {
                break;
            }
            total += n;
        }
        return total;
    }

    private static void readFully(InputStream in, byte[] buffer, int length) throws IOException {
        if (readUpTo(in, buffer, 0, length) < length) {
            throw new EOFException();
        }
    }

    /**
     * skip may return 0 before the end of the stream; reading one byte tells the two cases apart.
     */
    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            long n = in.skip(count);
            if (n <= 0) {
                if (in.read() < 0) {
                    throw new EOFException();
                }
                n = 1;
            }
            count -= n;
        }
    }

    /**
     * Returns an empty string when fewer than 4 bytes remain, so tag comparisons simply fail.
     */
    private static String ascii(byte[] data, int offset) {
        if (offset + 4 > data.length) {
            return "";
        }
        return new String(data, offset, 4, java.nio.charset.StandardCharsets.US_ASCII);
    }

    /**
     * Little-endian, unsigned 16 bits.
     */
    private static int le16(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8;
    }

    /**
     * Shifting the top half by 16 can make the result negative; readWav masks chunk sizes for this
     * reason.
     */
    private static int le32(byte[] data, int offset) {
        return le16(data, offset) | le16(data, offset + 2) << 16;
    }

    private static void putAscii(byte[] data, int offset, String text) {
        for (int i = 0; i < 4; i++) {
            data[offset + i] = (byte) text.charAt(i);
        }
    }

    private static void putLe16(byte[] data, int offset, int value) {
        data[offset] = (byte) value;
        data[offset + 1] = (byte) (value >> 8);
    }

    /**
     * Writes the low 32 bits, little-endian.
     */
    private static void putLe32(byte[] data, int offset, int value) {
        putLe16(data, offset, value);
        putLe16(data, offset + 2, value >> 16);
    }
}
