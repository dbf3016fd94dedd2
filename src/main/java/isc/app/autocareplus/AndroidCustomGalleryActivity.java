/*
 * The claim reference and user come in as intent extras, and the grid adapter is filled from the
 * claim's folder for the spinner's type. A capture asks the camera app for a thumbnail, which
 * onActivityResult writes as a JPEG whose name starts with the current type and then re-reads the
 * folder. The view button passes the same extras on to PhotoMainActivity.
 */
package isc.app.autocareplus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;

/**
 * A claim's photos: take a photo of the chosen type into iscData/<refId>/, see that type's photos
 * in a grid, and open the tabbed viewer.
 */
public class AndroidCustomGalleryActivity extends AppCompatActivity {
	/**
	 * Request code sent with the camera intent, so onActivityResult can tell its result from any
	 * other.
	 */
	private static final int CAMERA_REQUEST = 1888;
	private String refId, userId, comp_id;
	ImageAdapter imageAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The action bar feature has to be requested before setContentView adds content, or the
		// window throws.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_gallery);
		ActionBar actionBar = getSupportActionBar();
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.menubutton);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bmp);
		// Repeating the image horizontally stretches the menu button graphic across the full bar
		// width.
		bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
		actionBar.setBackgroundDrawable(bitmapDrawable);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(Html.fromHtml("<font color='#ffffff'><strong>"
				+ getString(R.string.app_name) + "- Photos</strong></font>"));
		refId = getIntent().getStringExtra("refId");
		userId = getIntent().getStringExtra("userId");
		comp_id = getIntent().getStringExtra("comp_id");

		// The ids must be set before initialize, which builds the folder path from refId and
		// filters by imgType, which starts at 0, the Photo type.
		imageAdapter = new ImageAdapter(this);
		imageAdapter.refId = refId;
		imageAdapter.userId = userId;
		imageAdapter.comp_id = comp_id;
		imageAdapter.initialize();
		((GridView) findViewById(R.id.PhoneImageGrid)).setAdapter(imageAdapter);

		Spinner photoType = (Spinner) findViewById(R.id.photoType);
		// Spinner positions are the indices of TYPES, so a chosen position can be used directly as
		// the adapter's imgType.
		photoType.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, ImageAdapter.TYPES));
		photoType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
				imageAdapter.imgType = position;
				// Re-reads the folder for the new type and tells the grid to redraw.
				imageAdapter.checkForNewImages();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		Button captureButton = (Button) findViewById(R.id.capture);
		captureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no output location in the intent, the camera app returns only a small
				// thumbnail Bitmap in the "data" extra, which onActivityResult reads.
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), CAMERA_REQUEST);
			}
		});
		Button viewButton = (Button) findViewById(R.id.view);
		viewButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent viewer = new Intent(AndroidCustomGalleryActivity.this, PhotoMainActivity.class);
				viewer.putExtra("refId", refId);
				viewer.putExtra("userId", userId);
				viewer.putExtra("comp_id", comp_id);
				startActivity(viewer);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture or one with no data is ignored.
		if (requestCode == CAMERA_REQUEST && resultCode == RESULT_OK && data != null) {
			try {
				Bitmap photo = (Bitmap) data.getExtras().get("data");
				File root = new File(Environment.getExternalStorageDirectory(), "iscData/" + refId);
				root.mkdirs();
				// The type prefix plus underscore is what ImageAdapter filters on, so a capture
				// made under Document is saved as Document_<milliseconds>.jpg and appears only in
				// that type's grid.
				File file = new File(root, ImageAdapter.TYPES[imageAdapter.imgType] + "_" + System.currentTimeMillis() + ".jpg");
				FileOutputStream out = new FileOutputStream(file);
				photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
				// The stream is closed before checkForNewImages so the listed file is complete.
				out.close();
				imageAdapter.checkForNewImages();
				Toast.makeText(this, "Photo Saved", Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
