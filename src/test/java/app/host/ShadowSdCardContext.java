package app.host;

import java.io.File;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Test host: a device with a removable SD card. Robolectric's context lists only the app's folder
 * on the internal shared storage; with {@link #sdCardRoot} set, the app's folder on the card
 * follows it, as on a phone with a card. Register it with
 * {@code @Config(shadows = ShadowSdCardContext.class)} and set sdCardRoot in the test.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class ShadowSdCardContext extends ShadowContextImpl {

    public static File sdCardRoot;

    @Implementation
    @Override
    protected File[] getExternalFilesDirs(String type) {
        File internal = getExternalFilesDir(type);
        if (sdCardRoot == null) {
            return new File[] {internal};
        }
        File onCard = new File(sdCardRoot, "Android/data/" + org.robolectric.RuntimeEnvironment.getApplication()
                .getPackageName() + "/files" + (type == null ? "" : "/" + type));
        onCard.mkdirs();
        return new File[] {internal, onCard};
    }
}
