package com.talridex.stubs;

import android.media.AudioManager;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioManager;

/**
 * Stands in for the part of the device's audio service that Robolectric's AudioManager does not
 * keep: the vibrate setting of each vibrate type (ringer, notification), off until set. The rest
 * is Robolectric's ShadowAudioManager. Registered in robolectric.properties.
 */
@Implements(AudioManager.class)
public class ShadowVibrateSetting extends ShadowAudioManager {

    private final Map<Integer, Integer> settings = new HashMap<Integer, Integer>();

    @Implementation
    protected void setVibrateSetting(int vibrateType, int vibrateSetting) {
        settings.put(vibrateType, vibrateSetting);
    }

    @Implementation
    protected int getVibrateSetting(int vibrateType) {
        Integer setting = settings.get(vibrateType);
        return setting == null ? AudioManager.VIBRATE_SETTING_OFF : setting;
    }
}
