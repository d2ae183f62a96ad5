/*
 * Creates a new BitmapFactory.Options for each caller, with the purgeable and input-shareable
 * flags set.
 */
package com.talridex.graphics;

import android.graphics.BitmapFactory;

public class BitmapOptionsFactory {

    public static BitmapFactory.Options createOptions() {
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inInputShareable = true;
        options.inPurgeable = true;
        return options;
    }
}
