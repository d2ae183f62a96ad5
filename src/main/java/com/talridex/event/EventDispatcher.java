/*
 * Translates Android key and touch events into the integer codes the native layer expects and
 * passes them on through two native methods. dispatchKeyEvent turns a down or up action into a
 * press or release type. It then looks the Android key code up in a fixed table and drops any key
 * the table does not know. dispatchPenEvent turns down, up and move into pen types and sends
 * screen coordinates shifted up by the status bar height. All state is static and is built once in
 * the static initializer.
 */
package com.talridex.event;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.talridex.device.DeviceInfo;

import java.util.HashMap;

/**
 * 事件分发类,在java层监听事件,并把事件传送到C层进行处理
 *
 */
public final class EventDispatcher {
    //声明C层的事件类型
    private static final int KEY_BACK = -9;
    private static final int KEY_CALL = -10;
    private static final int KEY_ENDCALL = -11;
    private static final int KEY_POWER = -12;

    /**
     * Event types passed as the type argument of writeKeyEvent; KEY_UNKNOWN also marks a key that
     * has no native code.
     */
    private static final int KEY_UNKNOWN = 0;
    private static final int KEY_PRESS = 1;
    private static final int KEY_CANCEL = 2;
    private static final int KEY_RELEASE = 3;

    /**
     * Pen event types passed as the type argument of writePenEvent.
     */
    private static final int PEN_DOWN = 4;
    private static final int PEN_UP = 5;
    private static final int PEN_MOVE = 6;

    /**
     * Digit, star and pound keys are sent as their ASCII character codes, so KEYCODE_5 reaches the
     * native layer as 53.
     */
    private static final int KEY_0 = '0';
    private static final int KEY_1 = '1';
    private static final int KEY_2 = '2';
    private static final int KEY_3 = '3';
    private static final int KEY_4 = '4';
    private static final int KEY_5 = '5';
    private static final int KEY_6 = '6';
    private static final int KEY_7 = '7';
    private static final int KEY_8 = '8';
    private static final int KEY_9 = '9';

    private static final int KEY_STAR = '*';
    private static final int KEY_POUND = '#';

    /**
     * Navigation, soft and system keys use negative codes, so they cannot collide with the
     * positive character codes above.
     */
    private static final int KEY_UP = -1;
    private static final int KEY_DOWN = -2;
    private static final int KEY_LEFT = -3;
    private static final int KEY_RIGHT = -4;
    private static final int KEY_FIRE = -5;
    private static final int KEY_SOFT_LEFT = -6;
    private static final int KEY_SOFT_RIGHT = -7;
    private static final int KEY_CLEAR = -8;

    /**
     * Maps Android key codes to native key codes, both as boxed Integers; it is filled only by the
     * static block below and read by dispatchKeyEvent.
     */
    private static final HashMap KEY_CODE_MAP = new HashMap();

    static {
        KEY_CODE_MAP.put(KeyEvent.KEYCODE_0, KEY_0);
        KEY_CODE_MAP.put(KeyEvent.KEYCODE_1, KEY_1);
        KEY_CODE_MAP.put(KeyEvent.KEYCODE_2, KEY_2);
        KEY_CODE_MAP.put(KeyEvent.KEYCODE_3, KEY_3);
        KEY_CODE_MAP.put(KeyEvent.KEYCODE_4, KEY_4);
        KEY_CODE_MAP.put(KeyEvent.KEYCODE_5, KEY_5);
        KEY_CODE_MAP.put(KeyEvent.KEYCODE_6, KEY_6);
        KEY_CODE_MAP.put(KeyEvent.KEYCODE_7, KEY_7);
        KEY_CODE_MAP.put(KeyEvent.KEYCODE_8, KEY_8);
        KEY_CODE_MAP.put(KeyEvent.KEYCODE_9, KEY_9);

        KEY_CODE_MAP.put(KeyEvent.KEYCODE_DPAD_UP, KEY_UP);
        KEY_CODE_MAP.put(KeyEvent.KEYCODE_DPAD_DOWN, KEY_DOWN);
        KEY_CODE_MAP.put(KeyEvent.KEYCODE_DPAD_LEFT, KEY_LEFT);
        KEY_CODE_MAP.put(KeyEvent.KEYCODE_DPAD_RIGHT, KEY_RIGHT);
        KEY_CODE_MAP.put(KeyEvent.KEYCODE_CALL, KEY_CALL);
        KEY_CODE_MAP.put(KeyEvent.KEYCODE_ENDCALL, KEY_ENDCALL);
        KEY_CODE_MAP.put(KeyEvent.KEYCODE_SOFT_LEFT, KEY_SOFT_LEFT);
        KEY_CODE_MAP.put(KeyEvent.KEYCODE_SOFT_RIGHT, KEY_SOFT_RIGHT);
        KEY_CODE_MAP.put(KeyEvent.KEYCODE_CLEAR, KEY_CLEAR);
        KEY_CODE_MAP.put(KeyEvent.KEYCODE_BACK, KEY_BACK);
        KEY_CODE_MAP.put(KeyEvent.KEYCODE_POUND, KEY_POUND);
        KEY_CODE_MAP.put(KeyEvent.KEYCODE_STAR, KEY_STAR);
        KEY_CODE_MAP.put(KeyEvent.KEYCODE_POWER, KEY_POWER);
        // The D-pad centre key and the Enter key both send KEY_FIRE.
        KEY_CODE_MAP.put(KeyEvent.KEYCODE_DPAD_CENTER, KEY_FIRE);
        KEY_CODE_MAP.put(KeyEvent.KEYCODE_ENTER, KEY_FIRE);
        // KEYCODE_UNKNOWN maps to KEY_UNKNOWN, so dispatchKeyEvent drops it just as it drops an
        // unmapped key.
        KEY_CODE_MAP.put(KeyEvent.KEYCODE_UNKNOWN, KEY_UNKNOWN);
    }

    /**
     * 处理key 事件
     *
     * @param keyCode 按键码
     * @param event   key 事件
     */
    public static void dispatchKeyEvent(int keyCode, KeyEvent event) {
        int action = event.getAction();
        int eventType = KEY_UNKNOWN;

        switch (action) {
            case KeyEvent.ACTION_DOWN:
                eventType = KEY_PRESS;
                break;
            case KeyEvent.ACTION_UP:
                eventType = KEY_RELEASE;
                break;
            default:
                // Any action other than down or up, such as ACTION_MULTIPLE, returns without
                // sending anything.
                return;
        }

        // A key code that is not in the table gives null, which is treated as KEY_UNKNOWN.
        Integer value = (Integer) KEY_CODE_MAP.get(keyCode);
        int key = value == null ? KEY_UNKNOWN : value.intValue();
        if (key != KEY_UNKNOWN) {
            // For example, releasing KEYCODE_DPAD_UP sends (2, -1) and then (3, -1), while
            // pressing it sends only (1, -1).
            if (eventType == KEY_RELEASE) {
                //按键抬起时先发送取消事件,再发送释放事件
                writeKeyEvent(KEY_CANCEL, key);
            }
            writeKeyEvent(eventType, key);
        }
    }

    /**
     * 把java事件传送给C层
     *
     * @param type  事件类型
     * @param value 事件附加信息
     */
    public native static void writeKeyEvent(int type, int value);

    /**
     * 处理触屏事件
     *
     * @param event 触屏事件
     */
    public synchronized static void dispatchPenEvent(MotionEvent event) {
		// The method is synchronized on the class, so pen events from concurrent callers reach
		// writePenEvent one at a time.
		int action = event.getAction();
		int penEvent = PEN_MOVE;
		switch (action) {
		case MotionEvent.ACTION_UP:
			penEvent = PEN_UP;
			break;
		case MotionEvent.ACTION_DOWN:
			penEvent = PEN_DOWN;
			break;
		case MotionEvent.ACTION_MOVE:
			penEvent = PEN_MOVE;
			break;
		// Other actions, such as ACTION_CANCEL or pointer changes, are dropped.
		default:
			return;
		}
		// Raw coordinates are relative to the screen, and subtracting the status bar height
		// matches the drawing buffer, which is that much shorter. For example, rawY 300 with a
		// 25-pixel status bar sends y 275, and the int casts truncate any fractions.
		writePenEvent(penEvent, (int) event.getRawX(), (int) event.getRawY() - DeviceInfo.getStatusBarHeight());
	}

	/**
	 * 输出pen事件到C层
	 *
	 * @param type 事件类型
	 * @param x    x坐标
	 * @param y    y坐标
	 */
	public native static void writePenEvent(int type, int x, int y);
}
