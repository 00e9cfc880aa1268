/*
 * The host's launch, no test: runs the app under Robolectric, its host here, as Android would
 * start it. It starts the backend stand-in and the door machine stand-in (the seed's first
 * machine, on a free port that the app's door setting then names), then the manifest's LAUNCHER
 * activity, or the activity named on the command line with its extras (key=value), as `am start`
 * would; it follows the screens that the app opens by itself and writes each screen's visible
 * texts and a PNG of it under target/launch/.
 */
package launch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import door.DoorMachine;

public class Launch {

	public static void main(String[] args) throws Exception {
		Backend backend = Backend.start(Integer.parseInt(System.getProperty("beltario.port", "8080")));
		System.setProperty("beltario.port", String.valueOf(backend.port()));
		DoorMachine door = DoorMachine.start(0, backend.table("machines").get(0).getAsJsonObject());
		System.setProperty("beltario.doorport", String.valueOf(door.port()));
		System.setProperty("launch.args", String.join("\n", args));
		Result result = new JUnitCore().run(Screens.class);
		backend.stop();
		door.stop();
		for (Failure failure : result.getFailures()) {
			failure.getException().printStackTrace();
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp")
	public static class Screens {

		@Test
		public void run() throws Exception {
			String[] args = System.getProperty("launch.args").split("\n");
			Intent intent;
			if (args[0].isEmpty()) {
				String name = RuntimeEnvironment.getApplication().getPackageName();
				intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(name);
			} else {
				intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), args[0]);
				for (int i = 1; i < args.length; i++) {
					int eq = args[i].indexOf('=');
					// Every extra goes in as a String, while am start also takes typed extras,
					// such as --ei for an int and --ez for a boolean.
					intent.putExtra(args[i].substring(0, eq), args[i].substring(eq + 1));
				}
			}
			// A phone has been on for a while before the app starts.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
			File dir = new File("target/launch");
			dir.mkdirs();
			for (int screen = 1; intent != null && screen <= 10; screen++) {
				Activity activity = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
				settle(activity);
				String name = String.format("%02d-%s", screen, activity.getClass().getSimpleName());
				View root = activity.getWindow().getDecorView();
				try (PrintWriter texts = new PrintWriter(new File(dir, name + ".txt"), "UTF-8")) {
					writeTexts(root, texts);
					if (ShadowToast.getTextOfLatestToast() != null) {
						texts.println("toast: " + ShadowToast.getTextOfLatestToast());
					}
				}
				Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
				root.draw(new Canvas(picture));
				try (FileOutputStream png = new FileOutputStream(new File(dir, name + ".png"))) {
					picture.compress(Bitmap.CompressFormat.PNG, 100, png);
				}
				System.out.println("screen " + name + ": target/launch/" + name + ".txt and .png");
				// Robolectric only records this intent, so the loop builds the next activity
				// itself; the shown screen is left resumed, never paused or stopped as on a
				// device, and no result goes back to it.
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}

		/**
		 * Lets the app's requests, pictures and timers arrive: the app's clock goes on with the
		 * real one, until the screen has opened the next one or 10 s have passed.
		 */
		private static void settle(Activity activity) throws InterruptedException {
			for (int i = 0; i < 200 && (i < 60 || shadowOf(activity).peekNextStartedActivity() == null); i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
				Thread.sleep(50);
			}
		}

		private static void writeTexts(View view, PrintWriter out) {
			if (!view.isShown()) {
				return;
			}
			if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
				out.println(((TextView) view).getText());
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					writeTexts(((ViewGroup) view).getChildAt(i), out);
				}
			}
		}
	}
}
