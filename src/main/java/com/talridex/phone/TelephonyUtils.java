/*
 * Static helpers that wrap Android's AudioManager, TelephonyManager, SMS and MMS providers,
 * MediaStore and RingtoneManager. They cover ringer volume and mode, device and SIM identifiers,
 * unread message counts, dialing and default ringtones. Type arguments use NOTIFICATION_TYPE or
 * RINGTONE_TYPE, mapped to Android constants by toStreamType or an inline check. An unknown type
 * makes each int-returning method that takes one return -1 before it reads or changes any setting.
 * The four MODE_ values are each encoded as a ringer mode plus a vibrate setting in
 * setRingtoneMode and decoded back in getRingtoneMode. Signal strength goes through the shared
 * CustomPhoneStateListener instance.
 */
package com.talridex.phone;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;

import com.talridex.util.EngineFeature;

import java.io.File;

/**
 * 提供电话相关功能的类
 */
public final class TelephonyUtils implements EngineFeature {

	/**
	 * These are the ringtone kinds accepted by the volume, mode and default-ringtone methods. Any
	 * other value is rejected with -1.
	 */
	public static final int NOTIFICATION_TYPE = 0;
	public static final int RINGTONE_TYPE = 1;

	/**
	 * setRingtoneMode and getRingtoneMode use these pairs. RING is a normal ringer with vibration
	 * off, RING_AND_VIBRATE a normal ringer with vibration on, SILENT the silent ringer, and
	 * VIBRATE the vibrate ringer with vibration on.
	 */
	public static final int MODE_RING = 0;
	public static final int MODE_SILENT = 1;
	public static final int MODE_VIBRATE = 2;
	public static final int MODE_RING_AND_VIBRATE = 3;

	/**
	 * In getUnreadMessageCount, TYPE_SMS selects the SMS inbox and TYPE_MMS the MMS inbox. Any other
	 * type makes it return -1.
	 */
	public static final int TYPE_SMS = 0;
	public static final int TYPE_MMS = 1;
	public static final int TYPE_C = 2;

	

	/**
	 * Provider column. getUnreadMessageCount selects rows where it is 0, meaning unread messages.
	 */
	public static final String READ_COLUMN = "read";
	public static final Uri smsInboxUri = Uri.parse("content://sms/inbox");
	public static final Uri mmsInboxUri = Uri.parse("content://mms/inbox");

	/**
	 * 获取当前铃声(包括通知和振铃)的音量
	 * 
	 * @param context
	 *            该应用的Context
	 * @param ringtoneType
	 *            音量的类型
	 * @return 如果获取失败返回-1，否则为当前铃声的音量
	 */
	public static int getCurrentRingtoneVolume(Context context, int ringtoneType) {
		// A -1 from toStreamType is returned as is, so AudioManager never receives it as a stream.
		int streamType = toStreamType(ringtoneType);
		if (streamType == -1) {
			return -1;
		}
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		return audioManager.getStreamVolume(streamType);
	}

	public static String getOperatorName(Context context) {
		TelephonyManager phoneManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Reports the network the device is currently registered on, not the SIM's issuer.
		return phoneManager.getNetworkOperatorName();
	}

	/**
	 * 获取指定类型的铃声的最大音量
	 * 
	 * @param context
	 *            该应用的Context
	 * @param ringtoneType
	 *            铃声的类型
	 * @return 失败返回-1，否则为铃声的最大音量
	 */
	public static int getMaxRingtoneVolume(Context context, int ringtoneType) {
		int streamType = toStreamType(ringtoneType);
		if (streamType == -1) {
			return -1;
		}
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// This is the highest index for the stream; setRingtoneVolume values run from 0 up to it.
		return audioManager.getStreamMaxVolume(streamType);
	}

	/**
	 * 获取电话号码
	 * 
	 * @param context
	 *            该应用的Context
	 * @return 电话号码
	 */
	public static String getPhoneNumber(Context context) {
		TelephonyManager phoneManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The platform may return null or an empty string when the SIM does not hold the line
		// number.
		return phoneManager.getLine1Number();
	}

	/**
	 * 获取未读短信/彩信的数据
	 * 
	 * @param context
	 *            该应用的Context
	 * @param type
	 *            未读短息/彩信的类型
	 * @return 未读短信/彩信的数目
	 */
	public static int getUnreadMessageCount(Context context, int type) {
		Uri inboxUri = null;
		if (type == TYPE_SMS) {
			inboxUri = smsInboxUri;
		} else if (type == TYPE_MMS) {
			inboxUri = mmsInboxUri;
		}
		if (inboxUri == null) {
			return -1;
		}
		String[] projection = new String[] { BaseColumns._ID };
		// The read flag is compared with a literal 0 in the clause, so no selection arguments are
		// needed.
		String selection = READ_COLUMN + "=0";
		String[] selectionArgs = null;
		String sortOrder = null; // 不排序
		ContentResolver contentResolver = context.getContentResolver();
		Cursor cursor = contentResolver.query(inboxUri, projection, selection,
				selectionArgs, sortOrder);
		// Only the number of rows is used; just _ID was projected, to keep the result small.
		int count = cursor.getCount();
		cursor.close();
		return count;
	}

	/**
	 * 获取电话卡IMEI号码
	 * 
	 * @param context
	 *            该应用的Context
	 * @return IMEI号码
	 */
	public static String getIMEI(Context context) {
		TelephonyManager phoneManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return phoneManager.getDeviceId();
	}

	/**
	 * 获取电话卡IMSI号码
	 * 
	 * @param context
	 *            该应用的Context
	 * @return IMSI号码
	 */
	public static String getIMSI(Context context) {
		TelephonyManager phoneManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return phoneManager.getSubscriberId();
	}

	/**
	 * 获取信号强度
	 * 
	 * @return 信号强度
	 */
	public static int getSignalLevel() {
		// Returns the last asu value the shared listener received. The int field stays 0 until its
		// onSignalStrengthChanged has run.
		return CustomPhoneStateListener.getInstance().getSignalStrength();
	}

	/**
	 * 是否正在漫游
	 * 
	 * @param activity
	 *            该应用的Activity
	 * @return 正在漫游返回true，其他返回false
	 */
	public static boolean isRoaming(Activity activity) {
		TelephonyManager phoneManager = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The Activity is used only as a Context to reach the telephony service.
		return phoneManager.isNetworkRoaming();
	}

	/**
	 * 拨打电话
	 * 
	 * @param context
	 *            该应用的Context
	 * @param number
	 *            要拨打的电话号码
	 */
	public static void makePhoneCall(Context context, String number) {
		// ACTION_CALL places the call directly instead of opening the dialer. The number is
		// appended to the tel: scheme as given, with no formatting.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
				+ number));
		context.startActivity(intent);
	}

	/**
	 * 设置通知或者铃声的模式
	 * 
	 * @param context
	 *            该应用的Context
	 * @param phoneMode
	 *            电话的模式
	 * @param setMode
	 *            设置为的模式
	 * @return 成功返回0，失败返回-1
	 */
	public static int setRingtoneMode(Context context, int phoneMode, int setMode) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// The branches below overwrite this initial value. An unknown phoneMode returns -1 before
		// the ringer is touched.
		int vibrateType = AudioManager.VIBRATE_TYPE_RINGER;
		if (phoneMode == NOTIFICATION_TYPE) {
			vibrateType = AudioManager.VIBRATE_TYPE_NOTIFICATION;
		} else if (phoneMode == RINGTONE_TYPE) {
			vibrateType = AudioManager.VIBRATE_TYPE_RINGER;
		} else {
			return -1;
		}
		// 设置为振铃模式
		if (setMode == MODE_RING) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			audioManager.setVibrateSetting(vibrateType,
					AudioManager.VIBRATE_SETTING_OFF);
		} else if (setMode == MODE_RING_AND_VIBRATE) {
			// Each branch pairs a ringer mode with a vibrate setting for the chosen type.
			// getRingtoneMode reads the same pairs back, so change both methods together.
			audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			audioManager.setVibrateSetting(vibrateType,
					AudioManager.VIBRATE_SETTING_ON);
		} else if (setMode == MODE_SILENT) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
			audioManager.setVibrateSetting(vibrateType,
					AudioManager.VIBRATE_SETTING_OFF);
		} else if (setMode == MODE_VIBRATE) {
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
			audioManager.setVibrateSetting(vibrateType,
					AudioManager.VIBRATE_SETTING_ON);
		} else {
			// An unknown setMode returns -1 before any audio setting has been changed.
			return -1;
		}
		// The AudioManager setters return nothing, so 0 means only that both arguments were
		// recognised.
		return 0;
	}

	/**
	 * 设置铃声音量
	 * 
	 * @param context
	 *            该应用的Context
	 * @param type
	 *            铃声的类型
	 * @param value
	 *            设置为的值
	 * @return 返回操作结果码，成功返回0
	 */
	public static int setRingtoneVolume(Context context, int type, int value) {
		int audioType = toStreamType(type);
		if (audioType == -1) {
			return -1;
		}
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		// The value is passed through without clamping, and FLAG_PLAY_SOUND plays a short sound at
		// the new level.
		audioManager.setStreamVolume(audioType, value,
				AudioManager.FLAG_PLAY_SOUND);
		return 0;
	}

	/**
	 * 获取指定类型的铃声模式
	 * 
	 * @param context
	 *            该应用的Context
	 * @param ringerType
	 *            模式的类别
	 * @return 模式的整型值
	 */
	public static int getRingtoneMode(Context context, int ringerType) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);
		int vibrateType = -1;
		if (ringerType == NOTIFICATION_TYPE) {
			vibrateType = AudioManager.VIBRATE_TYPE_NOTIFICATION;
		} else if (ringerType == RINGTONE_TYPE) {
			vibrateType = AudioManager.VIBRATE_TYPE_RINGER;
		} else {
			return -1;
		}
		// Order matters: the normal-ringer cases are tested first, then silent, then vibrate. For
		// example, a vibrate ringer with NOTIFICATION_TYPE and vibration off returns MODE_SILENT.
		// With RINGTONE_TYPE under a vibrate ringer the result is MODE_VIBRATE whatever the
		// vibrate setting.
		if ((audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
				&& (audioManager.getVibrateSetting(vibrateType) == AudioManager.VIBRATE_SETTING_OFF)) {
			return MODE_RING;
		} else if ((audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
				&& (audioManager.getVibrateSetting(vibrateType) == AudioManager.VIBRATE_SETTING_ON)) {
			return MODE_RING_AND_VIBRATE;
		} else if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
			return MODE_SILENT;
		} else if ((audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
				&& (vibrateType == AudioManager.VIBRATE_TYPE_NOTIFICATION)) {
			if (audioManager.getVibrateSetting(vibrateType) == AudioManager.VIBRATE_SETTING_ON) {
				return MODE_VIBRATE;
			} else {
				return MODE_SILENT;
			}
		} else if ((audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE)
				&& (vibrateType == AudioManager.VIBRATE_TYPE_RINGER)) {
			return MODE_VIBRATE;
		} else {
			// Other combinations return -1, such as a normal ringer whose vibrate setting is
			// VIBRATE_SETTING_ONLY_SILENT.
			return -1;
		}
	}

	/**
	 * 设置指定类型的铃声
	 * 
	 * @param context
	 *            该应用的Context
	 * @param audioType
	 *            音频的类型
	 * @param audioPath
	 *            音频文件的路径
	 * @return 成功返回0
	 */
	public static int setDefaultRingtone(Context context, int audioType,
			String audioPath) {
		int type = 0;
		Uri uri = null;
		ContentValues values = new ContentValues();
		if (audioType == RINGTONE_TYPE) {
			type = RingtoneManager.TYPE_RINGTONE;
			// The IS_ flags mark the new media row for exactly one purpose, matching the
			// RingtoneManager type chosen here.
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);

		} else if (audioType == NOTIFICATION_TYPE) {
			type = RingtoneManager.TYPE_NOTIFICATION;
			values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);

		} else {
			return -1;
		}
		values.put(MediaStore.Audio.Media.IS_ALARM, false);
		values.put(MediaStore.Audio.Media.IS_MUSIC, false);
		// 获取文件的绝对路径
		File file = new File(audioPath);
		// DATA holds the absolute file path. getContentUriForPath then picks the internal or
		// external audio table from that same path.
		values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
		// 根据文件路径获得对应的contentUri
		uri = MediaStore.Audio.Media.getContentUriForPath(file
				.getAbsolutePath());
		ContentResolver resolver = context.getContentResolver();
		// 在数据库中新增数据，并获得插入数据的uri
		Uri insertUri = resolver.insert(uri, values);
		// 设置Uri
		RingtoneManager.setActualDefaultRingtoneUri(context, type, insertUri);
		// A result of 0 means only that the audio type was recognised.
		return 0;
	}

	/**
	 * 注册接收信号强度变化的方法。当信号强度变化时，将通过native层通知相应的信号强度。
	 * 
	 * @param id
	 *            回调函数的Id
	 */
	public static void registerSignalStrengthNotify(long id) {
		// Stores the id on the shared listener. onSignalStrengthChanged calls native code only
		// while the id is non-zero, so passing 0 stops notifications.
		CustomPhoneStateListener.getInstance().setCallbackId(id);
	}

	/**
	 * 将铃声的类型转换为对应的音频流类型
	 * 
	 * @param type
	 *            铃声的类型
	 * @return 成功返回转换后的值，失败返回-1
	 */
	private static int toStreamType(int type) {
		// Unknown types, for example 2, map to -1. Every caller checks for -1 before using
		// AudioManager.
		if (type == RINGTONE_TYPE) {
			return AudioManager.STREAM_RING;
		} else if (type == NOTIFICATION_TYPE) {
			return AudioManager.STREAM_NOTIFICATION;
		}
		return -1;
	}
}
