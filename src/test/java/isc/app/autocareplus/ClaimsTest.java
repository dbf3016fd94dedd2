/*
 * Robolectric tests for the claim list, the claim screen, upload and sync, and the insurer master,
 * all run against the web service process that StandIn starts once for the class. Each test signs
 * in through StandIn.signedIn, which copies the assets and stores one user row, and adds its
 * claims straight into mm_data. The screens are then opened with intents carrying userId, comp_id
 * and refId. The Status column drives what the screens show: "0" shows as Pending, upload turns it
 * into "1" shown as Complete, and a sync that the service accepts turns it into "2" shown as
 * Complete/Uploaded.
 */
package isc.app.autocareplus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClaimsTest {

	/**
	 * The service is started once for all tests in the class, and the upload test stops and
	 * restarts it in the middle.
	 */
	@BeforeClass
	public static void startWebService() throws Exception {
		StandIn.start();
	}

	@AfterClass
	public static void stopWebService() throws Exception {
		StandIn.stop();
	}

	/**
	 * The userId passed here is carried on to every screen the list opens. A locationReq of "Yes"
	 * is what makes the list send the device location, as
	 * theLocationIsSentOnlyWhenTheUserAsksForIt shows.
	 */
	private static ListViewMainActivity openList(String userId, String locationReq) {
		Intent intent = new Intent().putExtra("userId", userId).putExtra("comp_id", "C01")
				.putExtra("mobileno", "9876543210").putExtra("locationReq", locationReq);
		return Robolectric.buildActivity(ListViewMainActivity.class, intent).setup().get();
	}

	/**
	 * Reads the text of one TextView inside a list row.
	 */
	private static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void theListShowsClaimsNewestFirstAndOpensThem() {
		// "No" keeps the list from reading or sending a location.
		SQLiteDatabase db = StandIn.signedIn("No");
		StandIn.addClaim(db, "100001", "MH12AB1234", "Meera Shah", "0");
		StandIn.addClaim(db, "100002", "MH14CD5678", "Arun Rao", "2");
		// SV02 differs from the stored user SV01, so the intents asserted below prove that userId
		// comes from the intent, not from mm_user.
		ListViewMainActivity list = openList("SV02", "No");
		ListView claims = (ListView) list.findViewById(R.id.claimList);
		assertEquals(2, claims.getAdapter().getCount());
		// Row 0 holds claim 100002, which was added after 100001.
		android.view.View first = claims.getAdapter().getView(0, null, claims);
		assertEquals("100002|MH14CD5678|Arun Rao|Complete/Uploaded", text(first, R.id.Spot_ID) + "|"
				+ text(first, R.id.Veh_No) + "|" + text(first, R.id.Insured) + "|" + text(first, R.id.status));
		assertEquals("Pending", text(claims.getAdapter().getView(1, null, claims), R.id.status));

		// A tap opens ClaimActivity for that row. location_string stays empty because no location
		// was asked for.
		claims.performItemClick(first, 0, 0);
		Intent claim = shadowOf(list).getNextStartedActivity();
		assertEquals(ClaimActivity.class.getName(), claim.getComponent().getClassName());
		assertEquals("100002|SV02|C01|", claim.getStringExtra("refId") + "|" + claim.getStringExtra("userId") + "|"
				+ claim.getStringExtra("comp_id") + "|" + claim.getStringExtra("location_string"));

		// A long press opens NewCallActivity to edit the claim at position 1, which is 100001.
		claims.getOnItemLongClickListener().onItemLongClick(claims, first, 1, 1);
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(NewCallActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("100001", edit.getStringExtra("refId"));

		// The new-claim button passes refId "0", which NewCallActivity treats as a blank form.
		list.findViewById(R.id.newClaim).performClick();
		Intent newClaim = shadowOf(list).getNextStartedActivity();
		assertEquals("0|SV02|C01", newClaim.getStringExtra("refId") + "|" + newClaim.getStringExtra("userId") + "|"
				+ newClaim.getStringExtra("comp_id"));
	}

	@Test
	public void theUsersNotificationsArePostedWhenTheListOpens() throws Exception {
		StandIn.signedIn("No");
		openList("SV01", "No");
		final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notifications arrive from the service on another thread, so the test polls until
		// both are posted. The text asserted below names claim 100001, although this test stores
		// no claims.
		StandIn.waitFor(() -> shadowOf(manager).size() == 2);
		assertEquals("Survey report due today for claim 100001",
				shadowOf(shadowOf(manager).getNotification(2)).getContentText().toString());
	}

	@Test
	public void theLocationIsSentOnlyWhenTheUserAsksForIt() throws Exception {
		// The stored user has locationReq "Yes", yet the intent extra still decides, as the first
		// opening below shows.
		StandIn.addClaim(StandIn.signedIn("Yes"), "100003", "MH01EF9012", "Ira Sen", "0");
		StandIn.grantPermissions();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(18.5);
		here.setLongitude(73.75);
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Without a granted permission and a last known GPS fix, there would be no location to
		// send.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// The service appends each location it receives to this file in its folder.
		final File locations = new File(StandIn.folder, "locations.tsv");

		openList("SV02", "No");
		// A fixed pause gives any background send time to happen, so the missing file shows that
		// nothing was sent.
		Thread.sleep(1000);
		assertFalse(locations.exists());

		ListViewMainActivity list = openList("SV02", "Yes");
		StandIn.waitFor(() -> locations.exists());
		// One line per send: the mobile number, a tab, then latitude and longitude joined by a
		// comma.
		assertEquals("9876543210\t18.5,73.75\n", new String(Files.readAllBytes(locations.toPath())));
		((ListView) list.findViewById(R.id.claimList)).performItemClick(null, 0, 0);
		assertEquals("18.5,73.75", shadowOf(list).getNextStartedActivity().getStringExtra("location_string"));
	}

	/**
	 * Opens claim 100001 as user SV01.
	 */
	private static ClaimActivity openClaim() {
		Intent intent = new Intent().putExtra("refId", "100001").putExtra("userId", "SV01").putExtra("comp_id", "C01");
		return Robolectric.buildActivity(ClaimActivity.class, intent).setup().get();
	}

	/**
	 * Reads the stored status of claim 100001. The row must exist, or getString fails on the empty
	 * cursor.
	 */
	private static String status(SQLiteDatabase db) {
		android.database.Cursor c = db.rawQuery("SELECT Status FROM mm_data WHERE Spot_ID='100001'", null);
		c.moveToFirst();
		return c.getString(0);
	}

	@Test
	public void theClaimScreenShowsTheClaimAndOpensPhotosReportAndList() {
		StandIn.addClaim(StandIn.signedIn("No"), "100001", "MH12AB1234", "Meera Shah", "2");
		ClaimActivity claim = openClaim();
		assertEquals("MH12AB1234", ((TextView) claim.findViewById(R.id.Veh_No)).getText().toString());
		assertEquals("Complete/Uploaded", ((TextView) claim.findViewById(R.id.status)).getText().toString());
		// The buttons and screens pair up by index, and each screen must receive the userId.
		int[] buttons = { R.id.photobutton, R.id.reportbutton, R.id.Closebutton };
		Class<?>[] screens = { AndroidCustomGalleryActivity.class, ReportActivity.class, ListViewMainActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			claim.findViewById(buttons[i]).performClick();
			Intent next = shadowOf(claim).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals("SV01", next.getStringExtra("userId"));
		}
		claim.db.close();
	}

	@Test
	public void uploadMarksTheClaimCompleteAndTheSyncSendsItsFiles() throws Exception {
		final SQLiteDatabase db = StandIn.signedIn("No");
		StandIn.addClaim(db, "100001", "MH12AB1234", "Meera Shah", "0");
		// Claim files live under iscData/<Spot_ID> on external storage: photos plus the report
		// text named after the claim.
		File folder = new File(Environment.getExternalStorageDirectory(), "iscData/100001");
		folder.mkdirs();
		Files.write(new File(folder, "Photo_1.jpg").toPath(), new byte[] { 1, 2, 3, 4 });
		Files.write(new File(folder, "100001.txt").toPath(), "MH12AB1234~~".getBytes());

		ClaimActivity claim = openClaim();
		assertEquals("Pending", ((TextView) claim.findViewById(R.id.status)).getText().toString());
		// Upload only marks the claim locally as "1" (Complete). Sending the files is left to the
		// sync that runs when a claim screen opens.
		claim.findViewById(R.id.Uploadbutton).performClick();
		assertEquals("Complete", ((TextView) claim.findViewById(R.id.status)).getText().toString());
		assertEquals("1", status(db));

		// With the service down, opening the claim must leave the status at "1".
		StandIn.stop();
		try {
			ClaimActivity offline = openClaim();
			Thread.sleep(2000);
			StandIn.waitFor(() -> true);
			assertEquals("1", status(db));
			offline.db.close();
		} finally {
			// Restarted in finally so that the later tests still have a service.
			StandIn.start();
		}

		ClaimActivity online = openClaim();
		// Once the service is back, the sync sends the folder and sets the status to "2". The
		// service keeps each file under its folder as <Spot_ID>/<name>, byte for byte.
		StandIn.waitFor(() -> "2".equals(status(db)));
		assertArrayEquals(new byte[] { 1, 2, 3, 4 },
				Files.readAllBytes(new File(StandIn.folder, "100001/Photo_1.jpg").toPath()));
		assertEquals("MH12AB1234~~", new String(Files.readAllBytes(new File(StandIn.folder, "100001/100001.txt").toPath())));
		claim.db.close();
		online.db.close();
	}

	@Test
	public void aFileTheServiceDoesNotTakeLeavesTheClaimToSyncAgain() throws Exception {
		SQLiteDatabase db = StandIn.signedIn("No");
		// Status "1" marks the claim as waiting for sync.
		StandIn.addClaim(db, "100004", "MH12AB1234", "Meera Shah", "1");
		File folder = new File(Environment.getExternalStorageDirectory(), "iscData/100004");
		folder.mkdirs();
		Files.write(new File(folder, "Photo_1.jpg").toPath(), new byte[] { 1, 2, 3, 4 });
		// A file where the service keeps the claim's folder: it answers the upload with an error.
		assertTrue(new File(StandIn.folder, "100004").createNewFile());
		// SyncData is driven directly: its fields are set first, then sqlData runs, and the
		// asserts right after show that it has finished by the time it returns.
		SyncData sync = new SyncData();
		sync.webserviceurl = RuntimeEnvironment.getApplication().getString(R.string.WebServiceURL);
		sync.db = db;
		sync.userId = "SV01";
		sync.comp_id = "C01";
		sync.clocation = "";
		sync.sqlData();
		// The expected "1|0" means the claim stays at "1" so a later sync retries it, and no
		// mm_photo row is stored for the refused file.
		android.database.Cursor c = db.rawQuery("SELECT Status, (SELECT count(*) FROM mm_photo) FROM mm_data", null);
		c.moveToFirst();
		assertEquals("1|0", c.getString(0) + "|" + c.getString(1));
	}

	@Test
	public void anAddedInsurerIsListedAndOfferedForNewClaims() {
		StandIn.signedIn("No");
		SetMaster master = Robolectric.buildActivity(SetMaster.class).setup().get();
		ListView insurers = (ListView) master.findViewById(R.id.insurerList);
		// The copied assets give four insurers.
		assertEquals(4, insurers.getAdapter().getCount());
		master.findViewById(R.id.addInsurer).performClick();
		// An empty name is refused with this toast and adds nothing.
		assertEquals("Enter Insurer Name", ShadowToast.getTextOfLatestToast());
		((EditText) master.findViewById(R.id.insName)).setText("Zenith General");
		master.findViewById(R.id.addInsurer).performClick();
		insurers = (ListView) master.findViewById(R.id.insurerList);
		assertEquals(5, insurers.getAdapter().getCount());
		// The added insurer goes to the end of the list, at index 4.
		assertEquals("Zenith General", insurers.getAdapter().getItem(4));

		Intent intent = new Intent().putExtra("refId", "0").putExtra("userId", "SV01").putExtra("comp_id", "C01");
		NewCallActivity form = Robolectric.buildActivity(NewCallActivity.class, intent).setup().get();
		// The form's list has one entry more than the master (5 against 4 in
		// LogInAndNewClaimTest), so the master's index 4 appears here at 5.
		assertEquals("Zenith General", ((AutoCompleteTextView) form.findViewById(R.id.Insurers)).getAdapter().getItem(5));
	}
}
