package com.talridex.bluetooth;

import android.content.Context;
import android.os.Build;

import com.talridex.device.DeviceInfo;
import com.talridex.util.EngineFeature;

/**
 * 该类实现手机与其他蓝牙设备之间的蓝牙通信功能
 */
public class Bluetooth implements EngineFeature{

	/**
	 * 该函数作为服务器监听蓝牙传输请求
	 */
	public static int listenAsServer() {
		// Below API level 5 each wrapper returns -1 or null, or does nothing. The Bluetooth
		// classes are unavailable there.
		int rc = -1;
		if (DeviceInfo.getApiLevel() >= Build.VERSION_CODES.ECLAIR) {
			// Returns -1 if a server thread already exists or the socket cannot be opened,
			// otherwise 0.
			rc = BluetoothManager.startServer();
		}
		return rc;
	}

	/**
	 * 作为客户端连接到蓝牙服务端
	 * 
	 * @param serverAddress
	 *            服务端蓝牙地址
	 */
	public static int connectToServer(String serverAddress) {
		int rc = -1;
		if (DeviceInfo.getApiLevel() >= Build.VERSION_CODES.ECLAIR) {
			// A result of 0 means only that the connect thread started. The outcome arrives
			// through stateChangedCallback.
			rc = BluetoothManager.connectToServer(serverAddress);
		}
		return rc;
	}

	/**
	 * 启动或关闭蓝牙模块
	 * 
	 * @param context
	 *            Android上下文
	 * @param flag
	 *            启动标志，true为启动，false为关闭
	 */
	public static void setEnabled(Context context, boolean flag) {
		if (DeviceInfo.getApiLevel() >= Build.VERSION_CODES.ECLAIR) {
			BluetoothManager.setEnabled(context, flag);
		}
	}

	/**
	 * 设置蓝牙可被搜索时间
	 * 
	 * @param context
	 *            Android上下文
	 * @param timeOut
	 *            蓝牙可被搜索的超时时间
	 */
	public static void setDiscoverableTimeout(Context context, int timeOut) {
		if (DeviceInfo.getApiLevel() >= Build.VERSION_CODES.ECLAIR) {
			BluetoothManager.setDiscoverableTimeout(context, timeOut);
		}
	}

	/**
	 * 在搜索范围内搜索所有蓝牙设备
	 * 
	 * @param context
	 *            Android上下文
	 */
	public static void discoveryDevices(Context context) {
		if (DeviceInfo.getApiLevel() >= Build.VERSION_CODES.ECLAIR) {
			BluetoothManager.startDiscovery(context);
		}
	}

	/**
	 * 关闭系统内置服务端
	 */
	public static void closeServer() {
		if (DeviceInfo.getApiLevel() >= Build.VERSION_CODES.ECLAIR) {
			BluetoothManager.closeServer();
		}
	}

	/**
	 * 设置本地蓝牙别名
	 * 
	 * @param nickName
	 *            本地蓝牙别名字符串
	 */
	public static void setLocalName(String nickName) {
		if (DeviceInfo.getApiLevel() >= Build.VERSION_CODES.ECLAIR) {
			BluetoothManager.setLocalName(nickName);
		}
	}

	/**
	 * 连接关闭，释放资源
	 * 
	 * @param socket
	 *            Socket对象
	 */
	public static void close(Object socket) {
		if (DeviceInfo.getApiLevel() >= Build.VERSION_CODES.ECLAIR) {
			// socket must be a BluetoothSocket; any other object fails the cast.
			BluetoothManager.close2(socket);
		}
	}

	/**
	 * 读取蓝牙流
	 * 
	 * @param socket
	 *            Socket对象
	 * @param bufLen
	 *            所读取的蓝牙流的长度
	 * @return 返回读取的byte数组
	 */
	public static byte[] read(Object socket, int bufLen) {
		byte[] readBytes = null;
		if (DeviceInfo.getApiLevel() >= Build.VERSION_CODES.ECLAIR) {
			// Returns at most bufLen bytes, trimmed to what one read delivered, or null on an I/O
			// error or at the end of the stream.
			readBytes = BluetoothManager.read2(socket, bufLen);
		}
		return readBytes;
	}

	/**
	 * 写入蓝牙流
	 * 
	 * @param socket
	 *            Socket对象
	 * @param buf
	 *            需要写入的byte数组
	 * @return 0表示写入成功，-1表示写入失败
	 */
	public static int write(Object socket, byte[] buf) {
		int rc = -1;
		if (DeviceInfo.getApiLevel() >= Build.VERSION_CODES.ECLAIR) {
			rc = BluetoothManager.write2(socket, buf);
		}
		return rc;
	}

	/**
	 * 设置或取消监听事件回调
	 * 
	 * @param id
	 *            需要设置或取消的异步方法ID（回调提示ID）
	 */
	public static void setNotify(int id) {
		// An id of 0 turns callbacks off, because every event check skips when callbackId is 0.
		if (DeviceInfo.getApiLevel() >= Build.VERSION_CODES.ECLAIR) {
			BluetoothManager.setNotify(id);
		}
	}

	/**
	 * 监听服务对外开放接口 将状态改变的回调数据返回给回调函数
	 * 
	 * @param id
	 *            异步回调ID
	 * @param eventType
	 *            事件类型
	 * @param eventData
	 *            事件触发的数据
	 * @param param
	 *            其它附属参数
	 */
	public static native void stateChangedCallback(int id, int eventType,
			String[] eventData, Object param);

}
