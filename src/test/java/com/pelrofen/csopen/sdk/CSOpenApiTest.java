/*
 * Runs the scanner API under Robolectric against a test activity. It covers the factory refusing
 * an empty key, scanImage refusing bad sources or a missing scanner app, and, once a scanner
 * package is installed, the launched intent and the routing of activity results to the handler.
 */
package com.pelrofen.csopen.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CSOpenApiTest {
	Activity activity;
	CSOpenAPI api;
	File image, result;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// The API used by the tests gets key-1 as its key and null as the third argument.
		api = CSOpenApiFactory.createCSOpenApi(activity, "key-1", null);
		image = new File(activity.getFilesDir(), "claim.jpg");
		result = new File(activity.getFilesDir(), "scanned.jpg");
	}

	@Test
	public void noApiForAnEmptyKey() {
		assertNull(CSOpenApiFactory.createCSOpenApi(activity, "", "user"));
	}

	@Test
	public void scanImageRefusesBadSourcesAndAMissingScanner() throws Exception {
		// Refusal cases in turn: an empty source path, a file that does not exist, an empty file,
		// then a non-empty file while no scanner package is installed.
		assertFalse(api.scanImage(activity, 5, new CSOpenAPIParam("", result.getPath(), null, null, 0)));
		assertFalse(api.scanImage(activity, 5, new CSOpenAPIParam(image.getPath(), result.getPath(), null, null, 0)));
		Files.write(image.toPath(), new byte[0]);
		assertFalse(api.scanImage(activity, 5, new CSOpenAPIParam(image.getPath(), result.getPath(), null, null, 0)));
		Files.write(image.toPath(), new byte[] { 1, 2, 3 });
		assertFalse(api.isCamScannerInstalled());
		assertFalse(api.scanImage(activity, 5, new CSOpenAPIParam(image.getPath(), result.getPath(), null, null, 0)));
		// None of the refused calls started an activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void scanStartsTheScannerAndTheResultReachesTheHandler() throws Exception {
		Files.write(image.toPath(), new byte[] { 1, 2, 3 });
		PackageInfo scanner = new PackageInfo();
		scanner.packageName = "com.pelrofen.camscanner";
		// Registering the package with the shadow package manager is what makes the scanner count
		// as installed.
		shadowOf(activity.getPackageManager()).installPackage(scanner);

		// Request code 7 is the one the later results must match.
		assertTrue(api.scanImage(activity, 7, new CSOpenAPIParam(image.getPath(), result.getPath(), null, null, 0)));
		Intent scan = shadowOf(activity).getNextStartedActivity();
		// The scan intent carries the key, the source file as a file Uri stream and the result
		// path as the scanned_image extra.
		assertEquals("com.pelrofen.camscanner.ACTION_SCAN", scan.getAction());
		assertEquals("key-1", scan.getStringExtra("app_key"));
		assertEquals(Uri.fromFile(image), scan.getParcelableExtra("android.intent.extra.STREAM"));
		assertEquals(result.getPath(), scan.getStringExtra("scanned_image"));

		final StringBuilder calls = new StringBuilder();
		CSOpenApiHandler handler = new CSOpenApiHandler() {
			public void onSuccess() {
				calls.append("success;");
			}

			public void onError(int errorCode) {
				calls.append("error ").append(errorCode).append(';');
			}

			public void onCancel() {
				calls.append("cancel;");
			}
		};
		// A result for request code 6 is not taken and reaches no handler method.
		assertFalse(api.handleResult(6, Activity.RESULT_OK, new Intent(), handler));
		assertTrue(api.handleResult(7, Activity.RESULT_OK, new Intent(), handler));
		// Result code 1 with a RESPONSE_CODE extra reaches onError with that code.
		assertTrue(api.handleResult(7, 1, new Intent().putExtra("RESPONSE_CODE", 4004), handler));
		assertTrue(api.handleResult(7, Activity.RESULT_CANCELED, new Intent(), handler));
		// The handler saw exactly success, error 4004 and cancel, in that order.
		assertEquals("success;error 4004;cancel;", calls.toString());
	}
}
