/*
 * Tests for taking document photos in AndroidCustomGalleryActivity and for the tabbed viewer
 * PhotoMainActivity, both working on the claim folder iscData/100001. Each saved file carries a
 * type prefix in its name, such as Document_, and the viewer's tab pages list files by that
 * prefix. These tests need no web service.
 */
package isc.app.autocareplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PhotosTest {
	private final File folder = new File(Environment.getExternalStorageDirectory(), "iscData/100001");
	private final Intent claim = new Intent().putExtra("refId", "100001").putExtra("userId", "SV01").putExtra("comp_id", "C01");

	@Test
	public void aCapturedDocumentIsSavedInTheClaimsFolderAndShown() {
		AndroidCustomGalleryActivity gallery = Robolectric.buildActivity(AndroidCustomGalleryActivity.class, claim).setup().get();
		((Spinner) gallery.findViewById(R.id.photoType)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();

		gallery.findViewById(R.id.capture).performClick();
		Intent camera = shadowOf(gallery).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A cancelled capture saves nothing, so the folder is not even created and list() returns
		// null.
		shadowOf(gallery).receiveResult(camera, Activity.RESULT_CANCELED, null);
		assertEquals(null, folder.list());

		gallery.findViewById(R.id.capture).performClick();
		camera = shadowOf(gallery).getNextStartedActivity();
		// The picture comes back in the "data" extra, which is where the gallery reads it.
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		String[] saved = folder.list();
		assertEquals(1, saved.length);
		// One file named Document_<something>.jpg is saved, and the grid shows it.
		assertTrue(saved[0], saved[0].startsWith("Document_") && saved[0].endsWith(".jpg"));
		assertEquals(1, ((GridView) gallery.findViewById(R.id.PhoneImageGrid)).getAdapter().getCount());

		gallery.findViewById(R.id.view).performClick();
		Intent viewer = shadowOf(gallery).getNextStartedActivity();
		assertEquals(PhotoMainActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("100001", viewer.getStringExtra("refId"));
	}

	@Test
	public void theViewersDocumentTabListsJustTheDocuments() throws Exception {
		folder.mkdirs();
		// Of the five files, only the two with the Document_ prefix belong on tab 1.
		for (String name : new String[] { "Photo_1.jpg", "Document_1.jpg", "Document_2.jpg", "KO_1.jpg", "100001.txt" }) {
			Files.write(new File(folder, name).toPath(), new byte[] { 1 });
		}
		ActivityController<PhotoMainActivity> controller = Robolectric.buildActivity(PhotoMainActivity.class, claim).setup();
		TabLayout tabs = (TabLayout) controller.get().findViewById(R.id.tabLayout);
		tabs.getTabAt(1).select();
		// Idling lets the pager build the selected page before it is searched.
		shadowOf(Looper.getMainLooper()).idle();
		Photo1 documents = documents(controller.get());
		assertEquals(2, documents.imagegrid.getAdapter().getCount());
		assertEquals("Document_1.jpg", ((File) documents.imageAdapter.getItem(0)).getName());
		assertEquals("Document_2.jpg", ((File) documents.imageAdapter.getItem(1)).getName());

		// A swiped page selects its tab, and the pages keep their types when the screen is made again.
		((ViewPager) controller.get().findViewById(R.id.pager)).setCurrentItem(2);
		assertEquals(2, tabs.getSelectedTabPosition());
		// Recreating rebuilds the activity and its fragments. The page at position 1 must still
		// list two documents.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, documents(controller.get()).imagegrid.getAdapter().getCount());
	}

	/**
	 * Finds the viewer page whose position field is 1. Every fragment is cast to Photo1, and null
	 * is returned when none matches.
	 */
	private static Photo1 documents(PhotoMainActivity viewer) {
		for (Fragment fragment : viewer.getSupportFragmentManager().getFragments()) {
			if (((Photo1) fragment).position == 1) {
				return (Photo1) fragment;
			}
		}
		return null;
	}
}
