package isc.app.autocareplus;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers: the web service stand-in of stubs/ as a process on the port of
 * R.string.WebServiceURL, a signed-in database, and waiting for work on real threads.
 */
final class StandIn {
	static Process process;
	static File folder;

	static void start() throws Exception {
		folder = Files.createTempDirectory("webservice").toFile();
		process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/WebService.java",
				"8089", folder.getPath()).redirectErrorStream(true)
				.redirectOutput(new File("target/webservice.log")).start();
		for (int i = 0; i < 300; i++) {
			try (Socket socket = new Socket("localhost", 8089)) {
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("the web service stand-in did not start");
	}

	static void stop() throws Exception {
		process.destroy();
		process.waitFor();
	}

	/** Runs the main looper until the condition holds, 15 s at most. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 150 && !condition.getAsBoolean(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	static void grantPermissions() {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
				Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * The start screen, its permissions granted, on an empty database copies the assets; what it
	 * opens is dropped.
	 */
	static void copyAssets() {
		grantPermissions();
		Robolectric.buildActivity(AutocareMasterActivity.class).setup();
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	/** Settings makes the tables from the copied assets; then a user row is stored. */
	static SQLiteDatabase signedIn(String locationReq) {
		copyAssets();
		Robolectric.buildActivity(SettingActivity.class).setup();
		SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("mmDB", Context.MODE_PRIVATE, null);
		db.execSQL("INSERT INTO mm_user VALUES('SV01','9876543210','Road Claims Surveyors','C01','surveyor','Pune','ravi@example.com',?)",
				new Object[] { locationReq });
		return db;
	}

	static void addClaim(SQLiteDatabase db, String spotId, String vehNo, String insured, String status) {
		db.execSQL("INSERT INTO mm_data VALUES(?,'17/12/2026 10:00','SV/'||?,?,'CL-1','Final','Swift',?,'National Insurance',?,'9000000000')",
				new Object[] { spotId, spotId, vehNo, insured, status });
	}
}
