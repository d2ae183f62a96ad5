/*
 * Receives system broadcasts and turns them into native notifications. Failover connectivity
 * changes go to a native method along with the network subtype name. Battery broadcasts update the
 * static state held in BatteryInfo and fire its native callbacks. BatteryInfo's notify codes act
 * as switches, so a callback fires only when its code is nonzero.
 */
package com.talridex.content;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;

import com.talridex.device.BatteryInfo;

public final class CustomBroadcastReceiver extends BroadcastReceiver {

	public native void connectionChangeNotify(String type);

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// Only connectivity broadcasts flagged as failover are forwarded; other connectivity
			// changes are ignored.
			if (intent.getBooleanExtra(ConnectivityManager.EXTRA_IS_FAILOVER, false)) {
				handleConnectionChange(context, intent);
			}
		} else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
			handleBatteryChanged(intent);
		} else if (intent.getAction().equals(Intent.ACTION_BATTERY_LOW)) {
			int lowBatteryNotify = BatteryInfo.getLowBatteryNotify();
			if (0 != lowBatteryNotify) {
				BatteryInfo.lowBatteryCallback(BatteryInfo.getLowBatteryNotify(),
						                       BatteryInfo.getLevel());
			}
		}
	}

	private void handleConnectionChange(Context context, Intent intent) {
		NetworkInfo nInfo = intent
				.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		connectionChangeNotify(nInfo.getSubtypeName());
	}

	private void handleBatteryChanged(Intent intent) {
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
		int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

		// Charging or not
		boolean isExternal = false;
		if (0 != plugged) {
			isExternal = true;
		}

		// If we are on external power and the level changed.
		if (BatteryInfo.isExternal() && BatteryInfo.getLevel() != level) {
			// The external flag tested just above is still the one stored by the previous
			// broadcast, because setExternal runs only at the end of this method.
			BatteryInfo.setLevel(level);
			int levelNotify = BatteryInfo.getChargeLevelChangedNotify();
			if (0 != levelNotify) {
				BatteryInfo.chargeLevelChangedCallback(levelNotify, level);
			}
		}

		int cState = BatteryInfo.UNPLUGGED;
		// Example: plugged=1, level=100, scale=100 gives FULL; plugged=1, level=80 gives CHARGING;
		// plugged=0 gives UNPLUGGED whatever the level.
		if (0 != plugged) {
			if (level == scale) {
				cState = BatteryInfo.FULL;
			} else {
				cState = BatteryInfo.CHARGING;
			}
		}

		int stateNotify = BatteryInfo.getChargeStateChangedNotify();
		if (0 != stateNotify && BatteryInfo.chargeState != cState) {
			BatteryInfo.chargeStateChangedCallback(stateNotify, cState);
		}
		// Stored unconditionally so that the next broadcast compares against this state.
		BatteryInfo.chargeState = cState;
		BatteryInfo.setLevel(level);
		BatteryInfo.setExternal(isExternal);
	}
}
