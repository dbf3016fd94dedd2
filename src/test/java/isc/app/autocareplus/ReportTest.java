/*
 * Tests for ReportActivity, which builds extra form rows from the master data (format "104" from
 * the copied assets), writes the claim report to 100001.txt on submit and reloads it on reopen.
 * Upload sends that file and sig.png to the web service. DrawingActivity records signature
 * strokes, undoes the last one and saves the result as sig.png. Native graphics are needed for
 * real pixels in the signature test.
 */
package isc.app.autocareplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ReportTest {
	/**
	 * Nine fixed fields; the last three are place, ourKm and cashReceived.
	 */
	private static final int[] FIELDS = { R.id.vehcileNo, R.id.chassis, R.id.engNo, R.id.make, R.id.Vehcolour,
			R.id.VehKM, R.id.place, R.id.ourKm, R.id.cashReceived };
	private final File folder = new File(Environment.getExternalStorageDirectory(), "iscData/100001");

	private static ReportActivity openReport() {
		Intent intent = new Intent().putExtra("refId", "100001").putExtra("regNo", "MH12AB1234")
				.putExtra("repformat", "104").putExtra("userId", "SV01").putExtra("mylocation", "Pune");
		return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
	}

	@Test
	public void theReportIsBuiltFromTheMasterAndSubmittedValuesComeBack() {
		StandIn.copyAssets();
		ReportActivity report = openReport();
		// Four table rows are built from the master data.
		assertEquals(4, ((TableLayout) report.findViewById(R.id.tableLayout1)).getChildCount());
		// The built rows get ids from 601 upward, and 607 starts out as "Nil".
		assertEquals("Nil", ((EditText) report.findViewById(607)).getText().toString());
		// Fills indexes 1 to 5, chassis to VehKM; with nine fields, the loop stops before index 6.
		for (int i = 1; i < FIELDS.length - 3; i++) {
			((EditText) report.findViewById(FIELDS[i])).setText("value " + i);
		}
		((EditText) report.findViewById(R.id.ourKm)).setText("42");
		((EditText) report.findViewById(R.id.cashReceived)).setText("500");
		((Spinner) report.findViewById(601)).setSelection(2);
		((Spinner) report.findViewById(605)).setSelection(4);
		((EditText) report.findViewById(607)).setText("Scratch on the left door");
		report.findViewById(R.id.submit).performClick();
		assertEquals(true, new File(folder, "100001.txt").isFile());

		ReportActivity reopened = openReport();
		// Compares indexes 0 to 7, covering every field but cashReceived, which is checked on its
		// own below.
		for (int i = 0; i < FIELDS.length - 1; i++) {
			assertEquals(((EditText) report.findViewById(FIELDS[i])).getText().toString(),
					((EditText) reopened.findViewById(FIELDS[i])).getText().toString());
		}
		assertEquals("500", ((EditText) reopened.findViewById(R.id.cashReceived)).getText().toString());
		// Index 2 on 601 reads back as "Average", index 4 on 605 as "Total Loss", and 603, never
		// set, stays at "Select".
		assertEquals("Average", ((Spinner) reopened.findViewById(601)).getSelectedItem());
		assertEquals("Select", ((Spinner) reopened.findViewById(603)).getSelectedItem());
		assertEquals("Total Loss", ((Spinner) reopened.findViewById(605)).getSelectedItem());
		assertEquals("Scratch on the left door", ((EditText) reopened.findViewById(607)).getText().toString());

		// The signature button opens DrawingActivity for the same claim.
		reopened.findViewById(R.id.sigtbutton).performClick();
		Intent sign = org.robolectric.Shadows.shadowOf(reopened).getNextStartedActivity();
		assertEquals(DrawingActivity.class.getName(), sign.getComponent().getClassName());
		assertEquals("100001", sign.getStringExtra("refId"));
	}

	@Test
	public void uploadSendsTheReportAndTheSignature() throws Exception {
		StandIn.copyAssets();
		folder.mkdirs();
		// These exact bytes must reach the service unchanged.
		final byte[] signature = { (byte) 0x89, 'P', 'N', 'G', 13, 10, 0, 7 };
		Files.write(new File(folder, "sig.png").toPath(), signature);
		ReportActivity report = openReport();
		// No service runs in this class yet, so both uploads fail with their own toasts.
		report.findViewById(R.id.upload).performClick();
		StandIn.waitFor(() -> ShadowToast.showedToast("Report Upload Failed") && ShadowToast.showedToast("Sign Upload Failed"));
		assertFalse(ShadowToast.showedToast("Report Uploaded") || ShadowToast.showedToast("Sign Uploaded"));
		StandIn.start();
		try {
			report.findViewById(R.id.upload).performClick();
			final File sent = new File(StandIn.folder, "100001");
			final long reportLength = new File(folder, "100001.txt").length();
			// Both files are waited on until they reach their full length before they are read, so
			// a write still in progress is not compared.
			StandIn.waitFor(() -> new File(sent, "sig.png").length() == signature.length
					&& new File(sent, "100001.txt").length() == reportLength);
			StandIn.waitFor(() -> ShadowToast.showedToast("Report Uploaded") && ShadowToast.showedToast("Sign Uploaded"));
			assertArrayEquals(signature, Files.readAllBytes(new File(sent, "sig.png").toPath()));
			assertArrayEquals(Files.readAllBytes(new File(folder, "100001.txt").toPath()),
					Files.readAllBytes(new File(sent, "100001.txt").toPath()));
		} finally {
			// Stopped in finally because the test started the service itself.
			StandIn.stop();
		}
	}

	/**
	 * Draws one horizontal stroke at height y, from x 20 through 120 to 200, as a down, a move and
	 * an up event.
	 */
	private static void stroke(DrawingActivity.SignatureView view, float y) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 120, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 200, y, 0));
	}

	@Test
	public void undoTakesBackTheLastStrokeAndSaveWritesTheSignature() throws Exception {
		Intent intent = new Intent().putExtra("refId", "100001").putExtra("userId", "SV01");
		DrawingActivity drawing = Robolectric.buildActivity(DrawingActivity.class, intent).setup().get();
		stroke(drawing.sigView, 40);
		stroke(drawing.sigView, 120);
		drawing.findViewById(R.id.undo).performClick();
		drawing.findViewById(R.id.save).performClick();
		byte[] png = Files.readAllBytes(new File(folder, "sig.png").toPath());
		Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
		// Point (100, 40) lies on the kept first stroke and is black. Point (100, 120) lies on the
		// undone stroke and shows the white background. Saving also closes the screen.
		assertEquals(Color.BLACK, saved.getPixel(100, 40));
		assertEquals(Color.WHITE, saved.getPixel(100, 120));
		assertEquals(true, drawing.isFinishing());
	}
}
