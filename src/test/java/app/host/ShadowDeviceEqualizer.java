package app.host;

import android.media.audiofx.Equalizer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEqualizer;

/**
 * Test host: the device's equalizer effect, which Robolectric leaves without band data (its
 * getBandLevel fails until a level has been set). Five bands (60 Hz to 14 kHz) from -1500 to
 * 1500 millibel and the platform's built-in presets, starting flat. Register it with
 * {@code @Config(shadows = {ShadowDeviceEqualizer.class, ShadowDeviceBassBoost.class})}.
 */
@Implements(Equalizer.class)
public class ShadowDeviceEqualizer extends ShadowEqualizer {

    public static final short[] RANGE = {-1500, 1500};
    public static final int[] CENTER_FREQS = {60000, 230000, 910000, 3600000, 14000000};
    /** Normal, Classical, Dance, Flat, Folk, Heavy Metal, Hip Hop, Jazz, Pop, Rock. */
    public static final short[][] PRESETS = {
            {300, 0, 0, 0, 300}, {500, 300, -200, 400, 400}, {600, 0, 200, 400, 100},
            {0, 0, 0, 0, 0}, {300, 0, 0, 200, -100}, {400, 100, 900, 300, 0},
            {500, 300, 0, 100, 300}, {400, 200, -200, 200, 500}, {-100, 200, 500, 100, -200},
            {500, 300, -100, 300, 500}};

    private final short[] levels = new short[CENTER_FREQS.length];
    private short currentPreset = 3;

    @Implementation
    protected short getNumberOfBands() {
        return (short) CENTER_FREQS.length;
    }

    @Implementation
    protected short[] getBandLevelRange() {
        return RANGE.clone();
    }

    @Implementation
    protected int getCenterFreq(short band) {
        return CENTER_FREQS[band];
    }

    @Implementation
    protected short getBandLevel(short band) {
        return levels[band];
    }

    @Implementation
    protected void setBandLevel(short band, short level) {
        if (level < RANGE[0] || level > RANGE[1]) {
            throw new IllegalArgumentException("bad level " + level);
        }
        levels[band] = level;
        currentPreset = -1;
    }

    @Implementation
    protected void usePreset(short preset) {
        System.arraycopy(PRESETS[preset], 0, levels, 0, levels.length);
        currentPreset = preset;
    }

    @Implementation
    protected short getCurrentPreset() {
        return currentPreset;
    }
}
