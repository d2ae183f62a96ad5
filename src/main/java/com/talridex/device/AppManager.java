package com.talridex.device;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.talridex.activity.LaunchActivity;
import com.talridex.graphics.SimpleBitmap;
import com.talridex.util.EngineFeature;

import java.util.ArrayList;
import java.util.List;

public final class AppManager implements EngineFeature {	
    // Reports the application list to native code
    static native void getAppInfosCompletedCallback(int notify,
                                                    String[] allAppsInfo);
    // Notify code passed to getAppInfosCompletedCallback
    static int getAppInfosCompletedNotify;

    public static SimpleBitmap getApplicationIcon(Context context,
                                                  String packageName) {
        PackageManager pm = context.getPackageManager();
        Drawable icon;

        try {
            icon = pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException exception) {
            // Unknown packages show a short toast and return null.
            Toast.makeText(context, "unknown package\uff01", Toast.LENGTH_SHORT).show();
            return null;
        }

        return ((icon == null) ? null : SimpleBitmap.createFromDrawable(icon));
    }

    /**
     * Returns entries formatted "label/packageName", e.g. "Maps/com.example.maps".
     */
    public static String[] getApplicationList(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> packages = packageManager
                .getInstalledPackages(PackageManager.GET_ACTIVITIES);
        List<String> rawAppInfoList = new ArrayList<String>(packages.size());
        for (PackageInfo info : packages) {
            // Packages without activities cannot be opened by the user, so they are left out.
            if (info.activities == null) {
                //no entry points for the user
                continue;
            }
            CharSequence appName = packageManager
                    .getApplicationLabel(info.applicationInfo);
            rawAppInfoList.add(appName + "/" + info.packageName);
        }
        return rawAppInfoList.toArray(new String[rawAppInfoList.size()]);
    }

    public static void getApplicationListAsync(Context context) {
        AppInfoThread appInfoThread = new AppInfoThread(context);
        appInfoThread.start();
    }

    public static String getLaunchParam() {
        // A missing parameter is replaced by "error" and stored, so later calls return it too.
        if (null == LaunchActivity.jsonParameter) {
            LaunchActivity.jsonParameter = "error";
        }
        return LaunchActivity.jsonParameter;
    }
    
    /**
     * Install an app
     * 
     * @param context
     * @param packageUri
     *            full path of the package
     */
    public static void installApp(Context context, String packageUri) {
        // A null path does nothing; otherwise the path is opened as a "file:" URI with the package
        // archive MIME type.
        if (null != packageUri) {
            Intent installIntent = new Intent(Intent.ACTION_VIEW);
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.setDataAndType(Uri.parse("file:"
                    + packageUri), "application/vnd.android.package-archive");
            context.startActivity(installIntent);
        }
    }
    
	public static boolean isAppInstalled(Context context, String packageName) {
		boolean installed = false;
		if (null != packageName && !"".equals(packageName)) {
			try {
				PackageManager manager = context.getPackageManager();
				// GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept.
				// Null or empty names return false.
				manager.getApplicationInfo(packageName,
						PackageManager.GET_UNINSTALLED_PACKAGES);
				installed = true;
			} catch (PackageManager.NameNotFoundException ex) {
			}
		}
		return installed;
	}
    
	/**
     * Launch an app
     * 
     * @param context
     * @param packageName
     *            Package name of the app to be launched
     * @param jsonParameterArg
     *            not used
     * @return Successfully launched the app or not.
     * 			   0: Successful
     *             -1: package name is null, not intalled, or has no activity to startup
     */
    public static int launchApp(Context context, String packageName,
            String jsonParameterArg) {
        if (packageName == null) {
        	return -1;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    packageName, 0);
            Intent intentToResolve = new Intent(Intent.ACTION_MAIN, null);
            intentToResolve.setPackage(packageInfo.packageName);
            // get activity list of the app by the packageName
            List<ResolveInfo> ril = context.getPackageManager()
                    .queryIntentActivities(intentToResolve, 0);
            // Only the first activity answering ACTION_MAIN in the package is started.
            if (ril != null && !ril.isEmpty() && ril.iterator().next() != null) {
                ResolveInfo ri = ril.iterator().next();
                if (ri != null) {
                	// get entrance activity class
                    String className = ri.activityInfo.name;

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.setComponent(new ComponentName(packageName,
                            className));
                    context.startActivity(intent);
                }
            } else {
                return -1;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
        
        return 0;
    }

    /**
     * Open a URL in a browser
     * 
     * @param context
     * @param url
     *            URL to be opened
     * @return Successfully launched the browser or not.
     * 			   0: Successful
     *             -1: the URL has no scheme, or no app opens it
     */
    public static int launchBrowser(Context context, String url) {

        Uri uri = Uri.parse(url);
        
        if(uri.getScheme() == null) {
        	return -1;
        }
        
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            return -1;
        }
        
        return 0;
    }
    
    /**
     * Launch the native app whose package name was passed in by scheme.
     */
    public static void openAppByScheme() {
    	// only app(package name is not null) start by scheme will be launched
    	if(null != LaunchActivity.packageName) {
    		launchApp(LaunchActivity.getInstance(), LaunchActivity.packageName, null);
    	}
    }
    
    /**
     * Set notify code
     * 
     * @param notify
     *            notify code
     */
    public static void setNotify(int notify) {
        AppManager.getAppInfosCompletedNotify = notify;
    }
    
    /**
     * Launch app for type path 
     * 
     * @param context
     * @param path
     *            Path of local file
     * @return launched successfully or not.
     *         0: launched successfully
     *        -1: Failed
     */
    public static int startDocument(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String url = "file://" + path;
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(url));
        // When the platform knows no MIME type, only html, htm, txt, TXT and xml are mapped by
        // hand; any other extension returns -1.
        if (null == mimeType) {
        	String fileExtension = MimeTypeMap.getFileExtensionFromUrl(url);
            if (fileExtension.equals("html") || fileExtension.equals("htm")) {
                mimeType = "text/html";
            } else if (fileExtension.equals("txt") || fileExtension.equals("TXT") || fileExtension.equals("xml")) {
                mimeType = "text/plain";
            } else {
                return -1;
            }
        }
        intent.setDataAndType(Uri.parse(url), mimeType);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.i("xface", e.toString());
            return -1;
        }
        return 0;
    }

    /**
     * Uninstall an app
     * 
     * @param context
     * @param packageName
     *            Package name of the app to be uninstalled
     */
    public static void uninstallApp(Context context, String packageName) {
        // A null package name does nothing.
        if (null != packageName) {
            Intent intent = new Intent(Intent.ACTION_DELETE);
            intent.setData(Uri.parse("package:" + packageName));
            context.startActivity(intent);
        }
    }
    
}
