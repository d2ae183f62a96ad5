/*
 * Activity base that copies two optional string extras from its launch intent into fields during
 * onCreate and exposes them through getters; getWorkDirName falls back to the workDirName string
 * resource when that extra was absent.
 */
package com.talridex.activity;

import android.app.Activity;
import android.os.Bundle;

import com.cdzlxt.cupmpcircle.R;

public class BaseActivity extends Activity {
	
	/* 启动的应用在SD卡模式下的沙箱绝对地址 */
	public static final String PARAM_WORK_DIR = "Work-Dir";

	/* 工作目录所在的存储：机身存储 或 SD卡 */
	public static final String PARAM_WORK_DIR_NAME = "Work-Dir-Name";

	private String workDir;

	private String workDirName; // SD卡的名称

	public String getWorkDir() {
		return workDir;
	}

	public String getWorkDirName() {
		return workDirName != null ? workDirName
				: getResources().getString(R.string.workDirName);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras returns null when the intent carries no extras, and both fields then stay
		// null.
		Bundle params = getIntent().getExtras();
		if (params != null) {
			workDir = params.getString(PARAM_WORK_DIR);
			workDirName = params.getString(PARAM_WORK_DIR_NAME);
		}
	}
}
