package app.menu;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.List;

@SuppressWarnings("deprecation")
public class LgWorldChecker {
	public static final int LG_WORLD_MIN_VERSION = 2020;

	public static final String LG_WORLD_PACKAGE = "com.lge.lgworld";

	// Returns true if the LG World application is installed on the current device.
	public static boolean isInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);

		for (int index = 0; index < packages.size(); index++) {
			ApplicationInfo packageInfo = packages.get(index);
			if (LG_WORLD_PACKAGE.equals(packageInfo.packageName)) {
				return true;
			}
		}

		return false;
	}

	// Returns true if the LG World application is installed with at least the desired version.
	public static boolean hasMinVersion(Context context) {
		PackageManager pm = context.getPackageManager();

		try {
			PackageInfo pi = pm.getPackageInfo(LG_WORLD_PACKAGE, 0);

			if (pi == null) {
				throw new PackageManager.NameNotFoundException();
			} else if (pi.versionCode >= LG_WORLD_MIN_VERSION) {
				return true;
			}
		} catch (Exception e) {
			// Not installed
		}
		return false;
	}
}
