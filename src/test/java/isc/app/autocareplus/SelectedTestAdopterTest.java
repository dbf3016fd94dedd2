/*
 * Checks that SelectedTestAdopter builds a row from the cursor row at the requested position and
 * that its count matches the number of cursor rows.
 */
package isc.app.autocareplus;

import static org.junit.Assert.assertEquals;

import android.database.MatrixCursor;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SelectedTestAdopterTest {

	@Test
	public void rendersTheCursorRow() {
		// The column names are the ones the adapter reads.
		MatrixCursor cursor = new MatrixCursor(new String[] { "testId", "testName", "testRate" });
		cursor.addRow(new Object[] { "T1", "Brake test", "250" });
		cursor.addRow(new Object[] { "T2", "Wheel alignment", "400" });
		SelectedTestAdopter adopter = new SelectedTestAdopter(RuntimeEnvironment.getApplication(), cursor);
		// Position 1 is the second row, T2, so a row bound to position 0 would fail these checks.
		View row = adopter.getView(1, null, new FrameLayout(RuntimeEnvironment.getApplication()));
		assertEquals(2, adopter.getCount());
		assertEquals("T2", ((TextView) row.findViewById(R.id.testID)).getText().toString());
		assertEquals("Wheel alignment", ((TextView) row.findViewById(R.id.testName)).getText().toString());
		assertEquals("400", ((TextView) row.findViewById(R.id.testRate)).getText().toString());
	}
}
