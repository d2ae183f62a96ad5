/*
 * Small string helpers plus debug logging under the "xface" tag.
 */
package com.talridex.util;

import android.util.Log;

public class XfaceUtils {
	
	private static final boolean DEBUG = false;
	
	public static final boolean isBlank(String temp) {
		// Whitespace-only strings count as blank too.
		if (null == temp || temp.trim().equals("")) {
			return true;
		}
		return false;
	}
	
    public static final boolean isEqual(String a, String b) {
        // The same reference, including both being null, counts as equal.
        if (a == b) {
            return true;
        }
        if (a == null || b == null) {
            return false;
        }
        return a.equals(b);
    }
    
    public static final void log(String msg) {
    	Log.d("xface", msg);
    }
}
