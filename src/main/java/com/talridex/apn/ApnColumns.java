/*
 * Names the telephony provider's carriers table, its preferred-APN URI and the column names that
 * AccessPoint passes to its queries, inserts and updates, so that every provider call in
 * AccessPoint shares one set of strings.
 */
package com.talridex.apn;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Android机型的APN信息
 */
public final class ApnColumns implements BaseColumns {
	public static final Uri carriersUri = Uri
			.parse("content://telephony/carriers");
	/**
	 * AccessPoint's setCurrentAPN updates this URI with an apn_id value to mark a carriers row as
	 * preferred.
	 */
	public static final Uri preferApnUri = Uri
			.parse("content://telephony/carriers/preferapn");

	public static final String defaultSortOrder = "name ASC";

	/**
	 * Same value as BaseColumns._ID from the implemented interface.
	 */
	public static final String idColumn = "_id";

	public static final String nameColumn = "name";

	public static final String apnColumn = "apn";

	public static final String proxyColumn = "proxy";

	public static final String portColumn = "port";

	public static final String mmsProxyColumn = "mmsproxy";

	public static final String mmsPortColumn = "mmsport";

	public static final String serverColumn = "server";

	public static final String userColumn = "user";

	public static final String passwordColumn = "password";

	public static final String mmscColumn = "mmsc";

	public static final String mccColumn = "mcc";

	public static final String mncColumn = "mnc";

	public static final String numericColumn = "numeric";

	public static final String authTypeColumn = "authtype";

	public static final String typeColumn = "type";

	public static final String currentColumn = "current";

}
