/*
 * Tests for signing in through SettingActivity and for saving a claim through NewCallActivity,
 * both against the web service that StandIn runs for the class. The service checks the credentials
 * and supplies the user's company. For a new claim it hands out the Spot_ID, from which the survey
 * number "SV/" plus that id is formed. Both flows finish on a background thread, so the tests poll
 * with StandIn.waitFor before they assert.
 */
package isc.app.autocareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LogInAndNewClaimTest {

	@BeforeClass
	public static void startWebService() throws Exception {
		StandIn.start();
	}

	@AfterClass
	public static void stopWebService() throws Exception {
		StandIn.stop();
	}

	/**
	 * The assets are copied first so the settings screen finds its database. editText1 to
	 * editText3 take the user name, password and mobile number, and locationTxt becomes the stored
	 * dashboard value.
	 */
	private static SettingActivity logIn(String password) {
		StandIn.copyAssets();
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		((TextView) settings.findViewById(R.id.editText1)).setText("surveyor");
		((TextView) settings.findViewById(R.id.editText2)).setText(password);
		((TextView) settings.findViewById(R.id.editText3)).setText("9876543210");
		((TextView) settings.findViewById(R.id.locationTxt)).setText("No");
		// Submitting starts the credential check on another thread, so callers must wait for its
		// outcome.
		settings.findViewById(R.id.settingsubmit).performClick();
		return settings;
	}

	@Test
	public void logInStoresTheUserAndReturnsToTheStartScreen() throws Exception {
		final SettingActivity settings = logIn("secret");
		// peekNextStartedActivity leaves the intent queued, so the assert below can still take it.
		StandIn.waitFor(() -> shadowOf(settings).peekNextStartedActivity() != null);
		assertEquals(AutocareMasterActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		Cursor c = settings.db.rawQuery("SELECT userId, mobileno, companyName, comp_id, dashboard FROM mm_user", null);
		c.moveToFirst();
		// userId, company name and comp_id come from the service's answer. The mobile number and
		// "No" come from the form.
		assertEquals("SV01|9876543210|Road Claims Surveyors|C01|No",
				c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4));
	}

	@Test
	public void aWrongPasswordStoresNothing() throws Exception {
		SettingActivity settings = logIn("wrong");
		StandIn.waitFor(() -> "Invalid User Name or Password Try Again".equals(ShadowToast.getTextOfLatestToast()));
		// A refused login leaves mm_user empty and opens no screen.
		assertEquals(0, settings.db.rawQuery("SELECT * FROM mm_user", null).getCount());
		assertNull(shadowOf(settings).getNextStartedActivity());
	}

	/**
	 * refId "0" opens a blank form. A Spot_ID loads that claim's stored fields.
	 */
	private static NewCallActivity newCall(String refId) {
		Intent intent = new Intent().putExtra("refId", refId).putExtra("userId", "SV01").putExtra("comp_id", "C01");
		return Robolectric.buildActivity(NewCallActivity.class, intent).setup().get();
	}

	/**
	 * Fills every field and submits. surveyType must be one of the form's listed types to be
	 * accepted.
	 */
	private static void fill(NewCallActivity form, String surveyType) {
		((TextView) form.findViewById(R.id.Insurers)).setText("New India Assurance");
		((TextView) form.findViewById(R.id.Insured)).setText("Meera Shah");
		((TextView) form.findViewById(R.id.Veh_No)).setText("MH12AB1234");
		((TextView) form.findViewById(R.id.Claim_No)).setText("CL-77");
		((TextView) form.findViewById(R.id.Make_model)).setText("Swift VXI");
		((TextView) form.findViewById(R.id.survey_type)).setText(surveyType);
		((TextView) form.findViewById(R.id.contact_no)).setText("9000000000");
		form.findViewById(R.id.submit).performClick();
	}

	@Test
	public void aNewClaimIsStoredUnderTheServiceSpotId() throws Exception {
		SQLiteDatabase db = StandIn.signedIn("No");
		final NewCallActivity form = newCall("0");
		ListAdapter insurers = ((AutoCompleteTextView) form.findViewById(R.id.Insurers)).getAdapter();
		// Five entries are offered, with the second one at index 1.
		assertEquals(5, insurers.getCount());
		assertEquals("National Insurance", insurers.getItem(1));
		fill(form, "Final");
		// Saving goes through the service, so the test waits until the form opens the list.
		StandIn.waitFor(() -> shadowOf(form).peekNextStartedActivity() != null);
		assertEquals(ListViewMainActivity.class.getName(),
				shadowOf(form).getNextStartedActivity().getComponent().getClassName());
		// The service gave Spot_ID 100001, and the toast shows the survey number built from it.
		assertEquals("New Survey No is SV/100001", ShadowToast.getTextOfLatestToast());
		Cursor c = db.rawQuery("SELECT Survey_No, Veh_No, Insured, Insurers, Status FROM mm_data WHERE Spot_ID='100001'", null);
		c.moveToFirst();
		// A new claim is stored with status "0", which is Pending.
		assertEquals("SV/100001|MH12AB1234|Meera Shah|New India Assurance|0",
				c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2) + "|" + c.getString(3) + "|" + c.getString(4));

		// Reopening with the new Spot_ID loads the stored values back into the form.
		NewCallActivity edit = newCall("100001");
		assertEquals("MH12AB1234", ((TextView) edit.findViewById(R.id.Veh_No)).getText().toString());
		assertEquals("9000000000", ((TextView) edit.findViewById(R.id.contact_no)).getText().toString());
	}

	@Test
	public void aSurveyTypeOffTheListIsRefused() throws Exception {
		SQLiteDatabase db = StandIn.signedIn("No");
		NewCallActivity form = newCall("0");
		fill(form, "Other");
		// A short pause lets any background work show. The refusal must store no row and open no
		// screen.
		Thread.sleep(500);
		assertEquals("Select Survey Type From List", ShadowToast.getTextOfLatestToast());
		assertFalse(db.rawQuery("SELECT * FROM mm_data", null).moveToFirst());
		assertNull(shadowOf(form).getNextStartedActivity());
	}
}
