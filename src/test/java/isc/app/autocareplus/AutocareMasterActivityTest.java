/*
 * Drives AutocareMasterActivity under Robolectric. With no stored user, answering the permission
 * request leads to a toast, the settings screen and the data assets being copied; with a stored
 * user, the start button, menu items and user id open the expected screens with the user's extras.
 */
package isc.app.autocareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AutocareMasterActivityTest {

	@Test
	public void withNoUserItAsksForLogInAndCopiesTheAssetsOnceThePermissionsAreAnswered() {
		AutocareMasterActivity start = Robolectric.buildActivity(AutocareMasterActivity.class).setup().get();
		// The activity has requested permissions by the end of setup.
		ShadowActivity.PermissionsRequest asked = shadowOf(start).getLastRequestedPermission();
		// Before the answer nothing is copied and no toast is shown.
		assertFalse(new File(Environment.getExternalStorageDirectory(), "data").exists());
		assertNull(ShadowToast.getTextOfLatestToast());
		StandIn.grantPermissions();
		// A zeroed result array means every permission is granted, since PERMISSION_GRANTED is 0.
		start.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
				new int[asked.requestedPermissions.length]);
		// With no stored user the activity reports invalid details and opens settings.
		assertEquals("Invalid User Details", ShadowToast.getTextOfLatestToast());
		assertEquals(SettingActivity.class.getName(), lastStarted(start).getComponent().getClassName());
		// Each of the three XML assets must arrive non-empty in the data folder, and the iscData
		// folder must exist.
		for (String name : new String[] { "master.xml", "report_master.xml", "report_data.xml" }) {
			assertTrue(name, new File(Environment.getExternalStorageDirectory(), "data/" + name).length() > 0);
		}
		assertTrue(new File(Environment.getExternalStorageDirectory(), "iscData").isDirectory());
	}

	@Test
	public void showsTheStoredUserAndStartOpensTheClaims() {
		StandIn.signedIn("Yes");
		AutocareMasterActivity start = Robolectric.buildActivity(AutocareMasterActivity.class).setup().get();
		// The stored user's id, company and mobile number are shown, the number after its label.
		assertEquals("SV01", ((TextView) start.findViewById(R.id.userid)).getText().toString());
		assertEquals("Road Claims Surveyors", ((TextView) start.findViewById(R.id.company_name)).getText().toString());
		assertEquals("Mobile No.:9876543210", ((TextView) start.findViewById(R.id.mobileno)).getText().toString());

		start.findViewById(R.id.startButton).performClick();
		Intent claims = lastStarted(start);
		// Start opens the claims list with the user's ids, mobile number and location setting as
		// extras.
		assertEquals(ListViewMainActivity.class.getName(), claims.getComponent().getClassName());
		assertEquals("SV01", claims.getStringExtra("userId"));
		assertEquals("C01", claims.getStringExtra("comp_id"));
		assertEquals("9876543210", claims.getStringExtra("mobileno"));
		assertEquals("Yes", claims.getStringExtra("locationReq"));

		// The setting and master menu items open SettingActivity and SetMaster in turn.
		shadowOf(start).clickMenuItem(R.id.menu_setting);
		assertEquals(SettingActivity.class.getName(), lastStarted(start).getComponent().getClassName());
		shadowOf(start).clickMenuItem(R.id.menu_master);
		assertEquals(SetMaster.class.getName(), lastStarted(start).getComponent().getClassName());
		// Tapping the user id also opens settings.
		start.findViewById(R.id.userid).performClick();
		assertEquals(SettingActivity.class.getName(), lastStarted(start).getComponent().getClassName());
	}

	/**
	 * getNextStartedActivity takes the oldest unread started intent from a queue, so each call
	 * after one action returns that action's intent.
	 */
	static Intent lastStarted(android.app.Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}
}
