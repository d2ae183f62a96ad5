package com.talridex.stubs;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the device's wallpaper service. Robolectric 4.18.1's own WallpaperManager shadow
 * can't load on SDK 35 (it names an SDK 36 class), so this one takes its place: setBitmap keeps
 * the image as the wallpaper. Registered in robolectric.properties.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaper {
    private Bitmap wallpaper;

    @Implementation
    protected void setBitmap(Bitmap bitmap) {
        wallpaper = bitmap;
    }

    /** The bitmap last set as the wallpaper. */
    public Bitmap wallpaper() {
        return wallpaper;
    }
}
