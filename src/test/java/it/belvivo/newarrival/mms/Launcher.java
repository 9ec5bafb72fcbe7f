/*
 * Builds the app's declared launch activity in Robolectric and captures its screen. The launch
 * intent comes from the package manager, and its component name is loaded by reflection, so no
 * activity class is named here. Storage must be mounted before the build, and the full lifecycle
 * must run before the window has a size to draw.
 */
package it.belvivo.newarrival.mms;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's start: Robolectric plays the phone, with its SD card mounted, and this class its
 * launcher. It starts the app's launch activity and saves what the screen shows to
 * target/launch.png. Run it with: mvn -q test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		// Set before the activity is built, because setup runs its create and resume callbacks,
		// which may read this state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application phone = RuntimeEnvironment.getApplication();
		Intent launch = phone.getPackageManager().getLaunchIntentForPackage(phone.getPackageName());
		// asSubclass throws ClassCastException if the launch component is not an Activity.
		Class<? extends Activity> main =
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup drives create, start, resume and visible, so the decor view is attached and
		// measured before it is drawn.
		Activity activity = Robolectric.buildActivity(main, launch).setup().get();

		View screen = activity.getWindow().getDecorView();
		// The size comes from the layout pass in setup; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/launch.png").getAbsoluteFile();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println(png);
	}
}
