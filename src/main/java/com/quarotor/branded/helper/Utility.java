package com.quarotor.branded.helper;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaDescriptionCompat;

import com.quarotor.branded.BuildConfig;

public class Utility {

    /** True while the device runs in car mode, as it does under Android Auto. */
    public static boolean isCarUiMode(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // Any other mode type, such as desk or television, gives false.
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_CAR;
    }

    /** True in the radiopup flavor, which browses stations instead of Listen Live and podcasts. */
    public static boolean isRadiopup() {
        // Compared with the Maven-filled constant; any other flavor value counts as not radiopup.
        return "radiopup".equals(BuildConfig.FLAVOR);
    }

    /** A browse tree item with a media id and a title. */
    public static MediaBrowserCompat.MediaItem mediaItem(String mediaId, String title, int flags) {
        // Only the media id and title are set; there is no subtitle, icon or extras.
        return new MediaBrowserCompat.MediaItem(new MediaDescriptionCompat.Builder()
                .setMediaId(mediaId)
                .setTitle(title)
                .build(), flags);
    }
}
