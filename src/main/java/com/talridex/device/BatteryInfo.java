/*
 * Holds battery state in static fields shared with the broadcast receiver. The receiver writes the
 * level, the external-power flag and the charge state, while native code sets the notify codes
 * that enable each native callback. A notify code of zero, the default, leaves that callback off.
 * The level is cached in a field, but getLevel rereads it from the kernel's power-supply node on
 * each call, so the stored value only survives when that read fails.
 */
package com.talridex.device;

import com.talridex.util.EngineFeature;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class BatteryInfo implements EngineFeature {
    /**
     * Charge-state codes passed to chargeStateChangedCallback and kept in chargeState.
     */
    public static final int UNPLUGGED = 0;
    public static final int FULL = 1;
    public static final int CHARGING = 2;
    private static final String capacityPath = "/sys/class/power_supply/battery/capacity";
    private static boolean external = false;
    public static int chargeState = UNPLUGGED;
    /**
     * Starts at 100 until a successful read or setLevel replaces it.
     */
    private static int level = 100;
    private static int chargeStateNotify = 0;
    private static int chargeLevelNotify = 0;
    private static int lowBatteryNotify = 0;

    public static int getChargeLevelChangedNotify() {
        return chargeLevelNotify;
    }

    public static int getChargeStateChangedNotify() {
        return chargeStateNotify;
    }

    public static int getLevel() {
        // Get level of battery from system node.
        FileReader file = null;
        BufferedReader br = null;
        try {
            file = new FileReader(new File(capacityPath));
            br = new BufferedReader(file);
            // The node holds a percentage as text; for example "87" gives 87 and "105" is clamped
            // to 100. On IOException the previously cached level is returned unchanged.
            level = Integer.valueOf(br.readLine());
            if (level > 100) {
                // Clamp to 100
                level = 100;
            }
        } catch (IOException ioe) {
            // Do nothing
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
                // Do nothing
            }
        }
        return level;
    }

    public static int getLowBatteryNotify() {
        return lowBatteryNotify;
    }

    public static boolean isExternal() {
        return external;
    }

    public static native void chargeLevelChangedCallback(int notify, int level);

    public static native void chargeStateChangedCallback(int notify, int state);

    public static native void lowBatteryCallback(int notify, int level);

    public static void setChargeLevelChangedNotify(int notify) {
        chargeLevelNotify = notify;
    }

    public static void setChargeStateChangedNotify(int notify) {
        chargeStateNotify = notify;
    }

    public static void setExternal(boolean external) {
        BatteryInfo.external = external;
    }

    public static void setLevel(int level) {
        BatteryInfo.level = level;
    }

    public static void setLowBatteryNotify(int notify) {
        lowBatteryNotify = notify;
    }

}
