package com.talridex.apn;

/**
 *接入点节点信息结构体
 */
public class AccessPointItem {
	/**
	 * 接入点ID
	 */
	private int id;
	/**
	 * 接入点名称
	 */
	private String name;
	/**
	 * 接入点APN
	 */
	private String type;
	/**
	 * 代理服务器地址
	 */
	private String proxyServerAddr;
	/**
	 * 代理服务器端口
	 */
	private String proxyServerPort;
	/**
	 * 用户名
	 */
	private String userName;
	/**
	 * 用户密码
	 */
	private String password;
	
	/**
	 * 构造函数
	 */
	public AccessPointItem(int id, String name, String type, String proxyServerAddr, 
			String proxyServerPort, String userName, String password) {
		// Items built by getAPNList pass null for proxy, port, user and password, so those getters
		// may return null.
		this.id = id;
		this.name = name;
		this.type = type;
		this.proxyServerAddr = proxyServerAddr;
		this.proxyServerPort = proxyServerPort;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * 接入点ID 的 getter方法
	 * @return int id 返回接入点ID
	 */
	public int getId() {
		return id;
	}

	/**
	 * 接入点名称 的 getter方法
	 * @return String name 返回接入点名称
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * 用户密码 的 getter方法
	 * @return String password 返回用户密码
	 */
	public String getPassword() {
		return password;
	}
	
	/**
	 * 代理服务器地址 的 getter方法
	 * @return String proxyServerAddr 返回代理服务器地址
	 */
	public String getProxyServerAddr() {
		return proxyServerAddr;
	}
	
	/**
	 * 代理服务器端口 的 getter方法 
	 * @return String proxyServerPort 返回代理服务器端口
	 */
	public String getProxyServerPort() {
		return proxyServerPort;
	}

	/**
	 * 接入点APN 的 getter方法
	 * @return String type 返回接入点APN
	 */
	public String getType() {
		// Returns the value of the apn column, not the type column.
		return type;
	}

	/**
	 * 用户名 的 getter方法
	 * @return String userName 返回用户名 
	 */
	public String getUserName() {
		return userName;
	}
	
}
