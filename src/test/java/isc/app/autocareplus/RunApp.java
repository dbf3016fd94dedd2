/*
 * Runs the launcher activity under Robolectric and reports what it shows. It loads the class named
 * by the manifest's launch intent and answers any permission request with grants. It then walks
 * the view tree to print visible text and renders the window at a fixed 480 by 800 size into a
 * PNG.
 */
package isc.app.autocareplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * Starts the launcher activity of the manifest, grants what it asks for, prints what it shows and
 * what it opened next, and saves the screen as target/screen.png.
 * Run with: mvn -B test -Dtest=RunApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

	@Test
	public void start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The activity class is loaded by the name in the launch intent, so any launcher activity
		// is handled.
		Activity activity = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
		// The cast requires the launcher to be an AppCompatActivity with an action bar.
		System.out.println("Title: " + ((androidx.appcompat.app.AppCompatActivity) activity).getSupportActionBar().getTitle());
		ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
		if (asked != null) {
			System.out.println("Asked for: " + String.join(", ", asked.requestedPermissions) + "; all granted");
			StandIn.grantPermissions();
			// A new int array is all zeros, which equals PERMISSION_GRANTED for every requested
			// permission.
			activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
					new int[asked.requestedPermissions.length]);
		}
		print(activity.getWindow().getDecorView());
		Intent next = shadowOf(activity).getNextStartedActivity();
		// An implicit intent has no component, so its action is printed instead.
		System.out.println("Opened next: " + (next == null ? "nothing" : next.getComponent() == null ? next.getAction()
				: next.getComponent().getClassName()));
		View screen = activity.getWindow().getDecorView();
		// The size is forced to exactly 480 by 800 so that drawing happens at a known size.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved as target/screen.png");
	}

	/**
	 * Depth first over the tree. A visible TextView prints its text, or its hint in parentheses
	 * when the text is empty. Visibility is checked per view only, so children of a hidden group
	 * are still visited.
	 */
	private static void print(View view) {
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			TextView text = (TextView) view;
			System.out.println("Text: " + (text.getText().length() > 0 ? text.getText() : "(" + text.getHint() + ")"));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
