package com.pelreria.core4voip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelreria.core4voip.activity.AppConstants;
import com.pelreria.core4voip.activity.TestContactsProvider;
import com.pelreria.standin.BillingServer;
import com.pelreria.standin.StandIns;
import com.pelreria.standin.VoipServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of the app's start (README: mvn test -Pstart): Robolectric stands for the
 * device. It starts the stand-in servers, points the engine's server list and the HTTP API at them
 * (nothing else saved, as on a fresh install), launches the manifest's launcher activity as Android
 * would, follows the activities it starts, prints the visible text of the screen shown and saves
 * a PNG of it as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		StandIns.start();
		TestContactsProvider.register(); // the device's (empty) address book
		// the engine's server list and the HTTP API point at the stand-ins on loopback
		Arrays.fill(AppConstants.serverHosts, "127.0.0.1");
		Arrays.fill(AppConstants.serverPorts, VoipServer.authPort);
		// commit writes to disk before returning, so the host is stored before the launcher reads
		// its preferences.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.lifen.ims_settings", 0).edit()
				.putString("apiHost", BillingServer.url()).commit();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
		// found.get(0) throws if the manifest declares no launcher. If it declares several, only
		// the first is used.
		String name = found.get(0).activityInfo.name;
		Class<? extends Activity> launcher;
		try {
			// A launcher named in the manifest but missing from the classpath ends the run with a
			// message instead of a failure.
			launcher = Class.forName(name).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			System.out.println("The launcher " + name + " is not in the build yet: it does not compile.");
			return;
		}
		Activity shown = Robolectric.buildActivity(launcher, launch).setup().get();
		// Each activity that starts another is replaced by the new one, until one starts nothing.
		// An intent with no component also stops the walk, since its class cannot be named.
		for (Intent next; (next = shadowOf(shown).getNextStartedActivity()) != null && next.getComponent() != null;) {
			Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
			shown = Robolectric.buildActivity(nextClass, next).setup().get();
		}
		// Runs the main-thread work still queued, so the last screen's posted updates are in place
		// before its text is read.
		shadowOf(Looper.getMainLooper()).idle();
		View root = shown.getWindow().getDecorView();
		System.out.println("Screen: " + shown.getClass().getSimpleName());
		printText(root);
		// A fixed 480 by 800 px measure and layout gives the picture a known size, whatever
		// display Robolectric reports.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The system property start.png can send the image somewhere other than target/start.png.
		File png = new File(System.getProperty("start.png", "target/start.png"));
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Saved " + png.getAbsolutePath());
	}

	/**
	 * Walks the view tree depth first and prints non-empty text in child order, including button
	 * labels, since Button is a TextView. A view that is not shown is skipped together with its
	 * whole subtree.
	 */
	private static void printText(View view) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printText(((ViewGroup) view).getChildAt(i));
	}
}
