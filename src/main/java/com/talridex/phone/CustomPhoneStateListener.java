package com.talridex.phone;

import android.telephony.PhoneStateListener;

/**
 * This listener delivers the latest signal strength in asu both to getSignalStrength and, once a
 * callback id is set, to native code.
 */
public final class CustomPhoneStateListener extends PhoneStateListener {

    private int signalStrength;
    private long callbackId;
    
    private CustomPhoneStateListener(){
    }

    /**
     * The single instance is created lazily without synchronisation, so first use should happen on
     * one thread.
     */
    public static CustomPhoneStateListener instance = null;

    public static CustomPhoneStateListener getInstance() {
        if (instance == null) {
            instance = new CustomPhoneStateListener();
        }
        return instance;
    }

    public void setCallbackId(long id){
        this.callbackId = id;
    }
    
    public int getSignalStrength() {
        return this.signalStrength;
    }

    @Override
    public void onSignalStrengthChanged(int asu) {
        // The value is stored before notifying, so getSignalStrength stays current even when no
        // callback is set. Until the first update it reads 0.
        this.signalStrength = asu;
        // A callback id of 0 means no callback, so native code is not called.
        if(this.callbackId != 0) {
            signalStrengthChangeNotify(this.callbackId, asu);            
        }
    }
    
    /**
     * Notify signal strength changed event using native layer. 
     * The asu of the signal strength will be passed on.
     * @param callbackId
     *          The callback id set through setCallbackId.
     * @param asu
     *          The asu of the signal strength.
     */
    public native void signalStrengthChangeNotify(long callbackId, int asu);
}
