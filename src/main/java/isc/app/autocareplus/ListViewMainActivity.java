/*
 * Claims are read from the local mm_data table into a cursor that the list adapter and the click
 * handlers share by position. A tap opens the claim, a long press or the new claim button opens
 * NewCallActivity, and the user's ids travel as extras. onCreate also fetches a location for the
 * claim screen and, when online, asks SyncData to check for notifications.
 */
package isc.app.autocareplus;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

/**
 * The claims of the local database, newest first. It checks the web service for notifications and,
 * when the user's location setting is Yes, sends the last known location.
 */
public class ListViewMainActivity extends AppCompatActivity {
	SQLiteDatabase db;
	ClaimAdopter claimAdopter;
	Cursor cursor;
	public String userId, comp_id, mobileno, locationReq;
	private String location_string = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_listview_main);
		ActionBar actionBar = getSupportActionBar();
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.menubutton);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bmp);
		bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
		actionBar.setBackgroundDrawable(bitmapDrawable);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(Html.fromHtml("<font color='#ffffff'><strong>"
				+ getString(R.string.app_name) + "- Claims</strong></font>"));
		userId = getIntent().getStringExtra("userId");
		comp_id = getIntent().getStringExtra("comp_id");
		mobileno = getIntent().getStringExtra("mobileno");
		locationReq = getIntent().getStringExtra("locationReq");

		// The same mmDB database is opened by SetMaster for the insurer table.
		db = openOrCreateDatabase("mmDB", MODE_PRIVATE, null);
		// The cursor stays open as a field because spotId and the adapter both read it by list
		// position.
		cursor = db.rawQuery("SELECT * FROM mm_data ORDER BY Spot_ID DESC", null);
		claimAdopter = new ClaimAdopter(this, cursor);
		ListView claimList = (ListView) findViewById(R.id.claimList);
		claimList.setAdapter(claimAdopter);
		claimList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent Claimintent = new Intent(ListViewMainActivity.this, ClaimActivity.class);
				// The claim is identified by the tapped row's Spot_ID.
				Claimintent.putExtra("refId", spotId(position));
				Claimintent.putExtra("userId", userId);
				Claimintent.putExtra("comp_id", comp_id);
				// Empty unless sendLocation found a location during onCreate.
				Claimintent.putExtra("location_string", location_string);
				startActivity(Claimintent);
			}
		});
		claimList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				openNewCall(spotId(position));
				return true;
			}
		});
		Button newClaimButton = (Button) findViewById(R.id.newClaim);
		newClaimButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The new claim button passes refId "0" in place of a Spot_ID.
				openNewCall("0");
			}
		});

		// Comparing from the literal handles a missing extra: null simply skips the location.
		if ("Yes".equals(locationReq)) {
			sendLocation();
		}
		// When offline the check shows a toast and the notification check is skipped.
		if (isInternetOn()) {
			SyncData syncdata = new SyncData();
			syncdata.webserviceurl = getString(R.string.WebServiceURL);
			syncdata.userId = userId;
			syncdata.comp_id = comp_id;
			// The service URL and ids are set on SyncData before the call that uses them.
			syncdata.checkNotification(this);
		}
	}

	private String spotId(int position) {
		cursor.moveToPosition(position);
		return cursor.getString(cursor.getColumnIndex("Spot_ID"));
	}

	private void openNewCall(String refId) {
		Intent intent = new Intent(this, NewCallActivity.class);
		intent.putExtra("refId", refId);
		intent.putExtra("userId", userId);
		intent.putExtra("comp_id", comp_id);
		startActivity(intent);
	}

	/**
	 * Sends the last known location, GPS first, else network, as "latitude,longitude".
	 */
	private void sendLocation() {
		// No permission request is made here; without fine location granted nothing is sent and
		// location_string stays empty.
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return;
		}
		LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
		// The last GPS fix is preferred; the network provider is asked only when GPS has none.
		Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		if (location == null) {
			location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}
		if (location != null) {
			// A latitude of 12.5 and a longitude of 77.25 become "12.5,77.25", the same string
			// later passed to ClaimActivity.
			location_string = location.getLatitude() + "," + location.getLongitude();
			location_set locationSet = new location_set();
			locationSet.mobileno = mobileno;
			locationSet.clocation = location_string;
			locationSet.webserviceurl = getString(R.string.WebServiceURL);
			// The upload runs only when some provider returned a location.
			locationSet.doUpload();
		}
	}

	public final boolean isInternetOn() {
		ConnectivityManager connec = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// No active network gives null, which counts as offline.
		NetworkInfo ni = connec.getActiveNetworkInfo();
		if (ni != null && ni.isConnected()) {
			return true;
		}
		Toast.makeText(this, " Not Connected ", Toast.LENGTH_LONG).show();
		return false;
	}
}
