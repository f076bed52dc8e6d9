/*
 * Pushes a badge count to the launcher by broadcast. updateBadge first looks up this package's
 * launcher activity through getLauncherActivity, and sends nothing when there is none, so the
 * broadcast always names a real component.
 */
package com.pelreria.core4voip.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * The unread-messages badge on the launcher icon.
 */
public final class LauncherBadge
{
	private LauncherBadge()
	{
	}

	/** Sets the launcher icon's badge to count (0 clears it) on launchers that take the broadcast. */
	public static void updateBadge(Context context, int count)
	{
		String launcher = getLauncherActivity(context);
		// Without a launcher activity there is no class to name in the extras, so no broadcast is
		// sent at all.
		if (launcher == null)
			return;
		Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		intent.putExtra("badge_count", count);
		intent.putExtra("badge_count_package_name", context.getPackageName());
		intent.putExtra("badge_count_class_name", launcher);
		context.sendBroadcast(intent);
	}

	/** The class name of this package's launcher activity, or null when it has none. */
	public static String getLauncherActivity(Context context)
	{
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setPackage(context.getPackageName());
		// Only activities of this package that handle MAIN with the LAUNCHER category are matched;
		// with several matches, the first one returned is used.
		List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(intent, 0);
		if (found == null || found.isEmpty())
			return null;
		// The ComponentName is built only to read the class name back, which is the activity's
		// fully qualified name.
		return new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name).getClassName();
	}
}
