/*
 * Shows one claim record from the local SQLite table mm_data for the reference passed in the
 * launching intent. The screen lets the user open the photo gallery, mark the record complete or
 * go back to the list, and a background timer keeps uploading completed records. onCreate reads
 * the extras, sets up the action bar and buttons, opens the mmDB database, stores the photo count
 * of the record's folder, fills the views from its row and starts a 50-second timer. Each tick
 * looks for rows with status 1 and, while a network is connected, hands the shared database handle
 * and user details to SyncData.doUpload. A refresh path downloads an XML report to external
 * storage, lists it in the spinner and inserts any rows not yet stored.
 */
package isc.app.autocareplus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ClaimActivity extends AppCompatActivity {
	/**
	 * Opened by create_db in onCreate and shared by insert_data, setData_sql, count_photo, the
	 * upload button and the timer task, which also gives it to SyncData; it must be open before
	 * any of them run.
	 */
	SQLiteDatabase db;
	Button photoButton, reportButton, uploadButton, refreshButton, closeButton, sigButton;
	/**
	 * Filled from intent extras in onCreate and forwarded to the gallery, list and report screens,
	 * the download URL and SyncData; a missing extra stays null.
	 */
	public String refId, comp_id, userId;

	/**
	 * Shown by postData while the report downloads and dismissed on the UI thread once readxml has
	 * run.
	 */
	private ProgressDialog progress;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		userId = intent.getStringExtra("userId");
		comp_id = intent.getStringExtra("comp_id");
		refId = intent.getStringExtra("refId");
		location_string = intent.getStringExtra("location_string");

		// requestFeature must come before setContentView, or Android throws an
		// AndroidRuntimeException.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_claim);
		ActionBar actionBar = getSupportActionBar();
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.menubutton);
		BitmapDrawable d = new BitmapDrawable(getResources(), bmp);
		// Repeats the bitmap horizontally so it fills the whole width of the bar instead of
		// stretching.
		d.setTileModeX(android.graphics.Shader.TileMode.REPEAT);
		actionBar.setBackgroundDrawable(d);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(Html.fromHtml("<font color='#ffffff'><strong>"
				+ getString(R.string.app_name) + "- Claim Details</strong></font>"));
		progress = new ProgressDialog(this);
		// Button Click Listener
		addListenerOnButton();
		// Initializing database
		create_db();
		// Counting photos
		count_photo();
		// The buttons must be wired before this call, because setData_sql changes the visibility
		// of photoButton and uploadButton. The database must be open before count_photo and
		// setData_sql query it. If refId is null, String.valueOf turns it into the text "null" for
		// the lookup.
		setData_sql(refId);
		callAsynchronousTask();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_claim, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Settings opens SettingActivity and finishes this screen, so Back will not return here.
		// Exit finishes and then ends the whole process with System.exit(0). Home finishes with a
		// custom transition animation.
		switch (item.getItemId()) {
		case R.id.menu_setting:
			Intent settingsActivity = new Intent(this,
					SettingActivity.class);
			startActivity(settingsActivity);
			finish();
			return true;

		case R.id.menu_exit:
			finish();
			System.exit(0);
			return true;

		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.open_main, R.anim.close_next);

			return true;

		default:

			return super.onOptionsItemSelected(item);
		}

	}

	/* PRIVATE CONSTANTS FOR LOCATION-UPDATES */
	// the minimum distance to change for updates in meters
	private static final long MINIMUM_DISTANCE_CHANGE_FOR_UPDATES = 1; // in
																		// Meters

	// the minimum time interval for updates
	private static final long MINIMUM_TIME_BETWEEN_UPDATES = 1000; // in
																	// Milliseconds

	// string that will hold our location
	private String location_string;

	// our local location manager
	private LocationManager lm;

	/**
	 * Listener for the network provider: it reacts only when the provider is switched on, with a
	 * long toast, and ignores location, status and disable events.
	 */
	private class MyLocationListener_net implements LocationListener

	{
		@Override
		public void onLocationChanged(Location loc)

		{
		}

		@Override
		public void onProviderDisabled(String provider)

		{
		}

		@Override
		public void onProviderEnabled(String provider)

		{
			Toast.makeText(ClaimActivity.this,
					"Provider enabled by the user. Network turned on",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)

		{
		}

	}// MyLocationListener_net

	/**
	 * Same shape as the network listener, with a toast for the GPS provider being switched on.
	 */
	private class MyLocationListener implements LocationListener

	{
		@Override
		public void onLocationChanged(Location loc)

		{
		}

		@Override
		public void onProviderDisabled(String provider)

		{
		}

		@Override
		public void onProviderEnabled(String provider)

		{
			Toast.makeText(ClaimActivity.this,
					"Provider enabled by the user. GPS turned on",
					Toast.LENGTH_LONG).show();
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras)

		{
		}

	}// MyLocationListener

	/**
	 * Written only by onLocationChanged below.
	 */
	private double longitude, latitude;

	private String provider;

	protected LocationManager locationManager;
	protected LocationManager locationManager_net;

	/**
	 * These mirror the LocationListener callbacks on the activity itself; provider changes are
	 * logged with an empty tag.
	 */
	public void onStatusChanged(String s, int i, Bundle b) {

	}

	public void onProviderEnabled(String provider) {
		Log.w("", "PROVIDOR " + provider + " ENABLED!");
	}

	public void onProviderDisabled(String provider) {
		Log.w("", "PROVIDOR " + provider + " DISABLED!");
	}

	/**
	 * Keeps the latest fix in the longitude and latitude fields and logs both.
	 */
	public void onLocationChanged(Location newlocation) {
		this.longitude = newlocation.getLongitude();
		this.latitude = newlocation.getLatitude();
		Log.d("", "lat: " + this.latitude + " longi: " + this.longitude);

	}

	/**
	 * Asks Geocoder for at most one match and returns its sub-locality, which may be null. On an
	 * IOException it returns a single space. Only IOException is caught, so an empty result list
	 * throws from get(0) to the caller.
	 */
	public String getAddress(double lati, double longi) {
		Geocoder geocoder = new Geocoder(this, Locale.getDefault());
		try {
			Address obj = geocoder.getFromLocation(lati, longi, 1).get(0);
			return obj.getSubLocality();

		} catch (IOException e) {
			return " ";
		}
	}

	/**
	 * Needs setContentView to have run, since every findViewById here assumes the activity_claim
	 * layout.
	 */
	public void addListenerOnButton() {
		photoButton = (Button) findViewById(R.id.photobutton);
		photoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent Claimintent = new Intent(ClaimActivity.this,
						AndroidCustomGalleryActivity.class);
				TextView t9 = (TextView) findViewById(R.id.Spot_ID);
				// Sends the Spot_ID text shown on screen, not the refId field; setDataBlank never
				// clears that view.
				Claimintent.putExtra("refId", t9.getText());
				Claimintent.putExtra("userId", userId);

				Claimintent.putExtra("comp_id", comp_id);
				Claimintent.putExtra("location_string", location_string);

				startActivity(Claimintent);

			}
		});
		reportButton = (Button) findViewById(R.id.reportbutton);
		// Starts hidden, and setData_sql does not change it.
		reportButton.setVisibility(View.INVISIBLE);
		reportButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String mylocation = "";
				refId.substring(5, 6);
				Intent Reportintent = new Intent(ClaimActivity.this,
						ReportActivity.class);
				TextView t9 = (TextView) findViewById(R.id.Spot_ID);
				Reportintent.putExtra("refId", t9.getText());
				TextView t2 = (TextView) findViewById(R.id.Veh_No);
				Reportintent.putExtra("regNo", t2.getText());
				Reportintent.putExtra("repformat", "104");
				Reportintent.putExtra("userId", userId);
				Reportintent.putExtra("mylocation", mylocation);
				startActivity(Reportintent);

			}
		});
		refreshButton = (Button) findViewById(R.id.refresh);
		refreshButton.setVisibility(View.INVISIBLE);
		refreshButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// When online, postData downloads a fresh report and then parses it. When offline,
				// readxml parses whatever report_data.xml was saved earlier.
				if (isInternetOn() == true) {
					postData();
				} else {
					readxml("Drop");
				}

			}
		});

		uploadButton = (Button) findViewById(R.id.Uploadbutton);
		uploadButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Refreshes the pcount column from the photo folder before the record is marked.
				count_photo();
				String pcount = "0";
				if (pcount.equals("-")) {
					pcount = "0";
				}
				int photo_count = Integer.parseInt(pcount);
				if (photo_count >= 0) {
					// Looks up the row by the Spot_ID on screen. If it exists, status '1' queues
					// it for the timer task, which uploads rows with status 1.
					TextView t9 = (TextView) findViewById(R.id.Spot_ID);
					Cursor c = db.rawQuery("SELECT * FROM mm_data WHERE Spot_ID=?",
							new String[] { t9.getText().toString() });
					if (c.moveToFirst()) {
						db.execSQL("UPDATE mm_data SET status='1' WHERE Spot_ID=?",
								new Object[] { t9.getText().toString() });

						TextView t1 = (TextView) findViewById(R.id.status);
						String status = t1.getText().toString();
						// Only the "Pending" label changes to "Complete"; any other label is
						// written back unchanged.
						if (status.equals("Pending")) {
							status = "Complete";
							uploadButton.setVisibility(View.VISIBLE);
						}
						t1.setText(status);

					}
					c.close();
				
				
				}else{
						
						Toast.makeText(arg0.getContext(),
								"Minimum Photo Count Should be 9!" + 
								" Current Photo count is "  + pcount,
								Toast.LENGTH_LONG).show();
						
					}	

			}

		});
		closeButton = (Button) findViewById(R.id.Closebutton);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Returns to the list with the three ids and finishes, so this screen leaves the
				// back stack.
				Intent ListViewMain = new Intent(ClaimActivity.this,
						ListViewMainActivity.class);
				ListViewMain.putExtra("userId", userId);
				ListViewMain.putExtra("refId", refId);
				ListViewMain.putExtra("comp_id", comp_id);
				startActivity(ListViewMain);
				finish();
			}
		});

		Spinner sp1 = (Spinner) findViewById(R.id.spinner1);
		sp1.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// Position 0 is the "Select" placeholder that readxml adds, so only a real report
				// entry reveals the photo button.
				if (position > 0) {
					photoButton.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});

	}

	static final String KEY_SEGMENT = "Spot_ID";

	/**
	 * Shows an indeterminate spinner, then does the network work on a new thread, since Android
	 * rejects network calls on the main thread. After a 200 response it writes the whole body to
	 * external storage. IOExceptions are swallowed, so readxml still runs afterwards and parses
	 * whatever file is already there.
	 */
	public void postData() {
		progress.setMessage("Downloading.....) ");
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setIndeterminate(true);
		progress.show();
		new Thread(new Runnable() {
			public void run() {
				// Encoding URL
				String ecap_path = URLEncoder.encode(comp_id);

				String urlString = getString(R.string.WebServiceURL)
						+ "/report_data.aspx?userid=" + userId + "&cam_path="
						+ ecap_path;
				try {
					URL url = new URL(urlString);
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					connection.setRequestProperty("User-Agent", "");
					// POST with no request body; all parameters travel in the query string.
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					connection.connect();
					int responseCode = connection.getResponseCode();
					if (responseCode == HttpURLConnection.HTTP_OK) {
						BufferedReader br = new BufferedReader(
								new InputStreamReader(
										connection.getInputStream()));
						String line;
						StringBuilder sb = new StringBuilder();
						// readLine strips line endings, so each line gets "\n" back to keep the
						// document intact.
						while ((line = br.readLine()) != null) {
							sb.append(line);
							sb.append("\n");
						}
						String responseXml = sb.toString();
						// /// Creating xml file
						String filePath = Environment
								.getExternalStorageDirectory() + "/data/";
						File defPath = new File(filePath);
						File file = getBaseContext().getFileStreamPath(
								"report_data.xml");
						if (file.exists()) {
							file.delete();
						}
						File output_file = new File(defPath, "report_data.xml");
						FileOutputStream fos = new FileOutputStream(output_file);
						// FileOutputStream replaces any existing file; getBytes uses the platform
						// default charset.
						fos.write(responseXml.getBytes());
						fos.close();

						// /// Creating xml file
					}
				} catch (IOException e) {
				}

				// Views and the dialog may only be touched on the UI thread, so parsing and
				// dismissal are posted there.
				runOnUiThread(new Runnable() {
					public void run() {
						readxml("Drop");
						progress.dismiss();
					}
				});
			}
		}).start();
	}

	/**
	 * Each <refno> element becomes one spinner label and one insert_data call. For example, <refno
	 * no="R1"><reg_no>AB12</reg_no></refno> gives "R1 (AB12)", and an empty reg_no gives "R1 ( )".
	 * Any failure, such as a missing file or bad XML, only shows a toast with the exception
	 * message and leaves the spinner as it was.
	 */
	public void readxml(String readType) {
		try {
			String filePath = Environment.getExternalStorageDirectory()
					+ "/data/report_data.xml";
			File file = new File(filePath);

			// Parse the downloaded report file
			DocumentBuilderFactory docFactory = DocumentBuilderFactory
					.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
			Document doc = docBuilder.parse(file);

			NodeList items = doc.getDocumentElement().getElementsByTagName(
					"refno");

			Spinner sp1 = (Spinner) findViewById(R.id.spinner1);

			List<String> list = new ArrayList<String>();
			// Placeholder at position 0, matching the position > 0 check in the spinner listener.
			list.add("Select");
			String attvalue = "";
			for (int i = 0; i < items.getLength(); i++) {

				Node item = items.item(i);
				Element element = (Element) items.item(i);
				attvalue = element.getAttribute("no");
				String refNo = element.getAttribute("no");

				NodeList properties = item.getChildNodes();
				// Child nodes include whitespace text nodes; only elements named reg_no, in any
				// case, add to the label, and each such element appends its own bracket.
				for (int j = 0; j < properties.getLength(); j++) {
					Node property = properties.item(j);
					String name = property.getNodeName();
					if (name.equalsIgnoreCase("reg_no")) {
						if (property.hasChildNodes()) {
							String retText = property.getFirstChild()
									.getNodeValue();

							attvalue = attvalue + " (" + retText + ")";
						} else {
							attvalue = (attvalue + " ( )");
						}

					}
				}
				// Each entry is stored before its label is added, so a row the database rejects
				// still appears in the spinner.
				insert_data(item, refNo);
				list.add(attvalue);
			}

			ArrayAdapter<String> adp1 = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, list);
			adp1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			sp1.setAdapter(adp1);
		} catch (Exception e) {
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Gathers eight fields by case-insensitive child name, each defaulting to "" and taking its
	 * first child's text. Children with no child nodes, such as empty elements or whitespace, are
	 * skipped. A row is inserted only when its Spot_ID is new, so downloading again never
	 * overwrites a stored row or its status. Errors show as a long toast.
	 */
	public void insert_data(Node item, String refNo) {
		String bank_name = "";
		String reg_no = "";
		String dsa = "";
		String cont_no = "";
		String address = "";
		String make = "";
		String applicont = "";
		String rtype = "";
		try {
			NodeList properties = item.getChildNodes();

			for (int j = 0; j < properties.getLength(); j++) {
				Node property = properties.item(j);
				if (!property.hasChildNodes()) {
					continue;
				}
				String name = property.getNodeName();// Current field
				// elements
				if (name.equalsIgnoreCase("bank_name")) {
					bank_name = property.getFirstChild().getNodeValue();
				}
				if (name.equalsIgnoreCase("reg_no")) {
					reg_no = property.getFirstChild().getNodeValue();
				}
				if (name.equalsIgnoreCase("dsa")) {
					dsa = property.getFirstChild().getNodeValue();
				}
				if (name.equalsIgnoreCase("cont_no")) {
					cont_no = property.getFirstChild().getNodeValue();
				}
				if (name.equalsIgnoreCase("address")) {
					address = property.getFirstChild().getNodeValue();
				}
				if (name.equalsIgnoreCase("make")) {
					make = property.getFirstChild().getNodeValue();
				}
				if (name.equalsIgnoreCase("applicont")) {
					applicont = property.getFirstChild().getNodeValue();
				}
				if (name.equalsIgnoreCase("rtype")) {
					rtype = property.getFirstChild().getNodeValue();
				}
			}

			// Duplicate check: an existing Spot_ID leaves the stored row untouched.
			Cursor c = db.rawQuery("SELECT * FROM mm_data WHERE Spot_ID=?",
					new String[] { refNo });
			boolean found = c.moveToFirst();
			c.close();
			if (!found) {
				// A positional VALUES list with no column names needs mm_data to have exactly ten
				// columns in this order, with status second and set to '0'.
				db.execSQL("INSERT INTO mm_data VALUES(?,'0',?,?,?,?,?,?,?,?);",
						new Object[] { refNo, bank_name, reg_no, dsa, cont_no,
								address, make, applicont, rtype });
			}

		} catch (Exception e) {
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}

	/**
	 * Fills the detail views from the row for refId and maps its status code to a label. 0 becomes
	 * Pending and 1 becomes Complete, both with the upload button visible; 2 becomes
	 * Complete/Uploaded with the button hidden; any other code is shown as stored. If no row is
	 * found, it shows a toast and blanks the fields.
	 */
	public void setData_sql(String refId) {
		Cursor c = db.rawQuery("SELECT * FROM mm_data WHERE Spot_ID=?",
				new String[] { String.valueOf(refId) });
		if (c.moveToFirst()) {
			String status = c.getString(c.getColumnIndex("Status"));

			// SpotID
			String Spot_ID = c.getString(c.getColumnIndex("Spot_ID"));
			TextView vSpot_ID = (TextView) findViewById(R.id.Spot_ID);
			vSpot_ID.setText(Spot_ID);
			// Spot Date
			String lSpot_Date = c.getString(c.getColumnIndex("Spot_date"));
			TextView vSpot_Date = (TextView) findViewById(R.id.Spot_Date);
			vSpot_Date.setText(lSpot_Date);

			// Survey_No
			String Survey_No = c.getString(c.getColumnIndex("Survey_No"));
			TextView vSurvey_No = (TextView) findViewById(R.id.Survey_No);
			vSurvey_No.setText(Survey_No);

			// Veh_No
			String Veh_No = c.getString(c.getColumnIndex("Veh_No"));
			TextView vVeh_No = (TextView) findViewById(R.id.Veh_No);
			vVeh_No.setText(Veh_No);

			// Claim No
			String Claim_No = c.getString(c.getColumnIndex("Claim_No"));
			TextView vClaim_No = (TextView) findViewById(R.id.Claim_No);
			vClaim_No.setText(Claim_No);

			// Repairer name
			String repairer_name = c.getString(c.getColumnIndex("repairer_name"));
			TextView vrepairer_name = (TextView) findViewById(R.id.repairer_name);
			vrepairer_name.setText(repairer_name);

			// Make Model
			String Make_model = c.getString(c.getColumnIndex("Make_model"));
			TextView vMake_model = (TextView) findViewById(R.id.Make_model);
			vMake_model.setText(Make_model);

			// Insured
			String Insured = c.getString(c.getColumnIndex("Insured"));
			TextView vInsured = (TextView) findViewById(R.id.Insured);
			vInsured.setText(Insured);

			// Insurer
			String Insurers = c.getString(c.getColumnIndex("Insurers"));
			TextView vInsurers = (TextView) findViewById(R.id.Insurers);
			vInsurers.setText(Insurers);

			// Status
			TextView txtstatus = (TextView) findViewById(R.id.status);

			photoButton.setVisibility(View.VISIBLE);
			if (status.equals("0")) {
				status = "Pending";
				uploadButton.setVisibility(View.VISIBLE);
			} else if (status.equals("1")) {
				status = "Complete";
				uploadButton.setVisibility(View.VISIBLE);
			}

			// A separate test is enough, because labels already mapped above can no longer equal
			// "2". For example, "2" skips the first chain and ends as "Complete/Uploaded".
			if (status.equals("2")) {
				status = "Complete/Uploaded";
				uploadButton.setVisibility(View.INVISIBLE);
			}
			txtstatus.setText(status);

		} else {
			Toast.makeText(getBaseContext(), "Ref. No. Not Found",
					Toast.LENGTH_SHORT).show();
			setDataBlank();
		}
		c.close();

	}

	/**
	 * Clears every detail view and the status, but leaves the Spot_ID view as it was.
	 */
	public void setDataBlank() {
		String retText = "";

		// Spot Date
		TextView vSpot_Date = (TextView) findViewById(R.id.Spot_Date);
		vSpot_Date.setText(retText);

		// Survey_No
		TextView vSurvey_No = (TextView) findViewById(R.id.Survey_No);
		vSurvey_No.setText(retText);

		// Veh_No
		TextView vVeh_No = (TextView) findViewById(R.id.Veh_No);
		vVeh_No.setText(retText);

		// Claim No
		TextView vClaim_No = (TextView) findViewById(R.id.Claim_No);
		vClaim_No.setText(retText);

		// Repairer name
		TextView vrepairer_name = (TextView) findViewById(R.id.repairer_name);
		vrepairer_name.setText(retText);

		// Make Model
		TextView vMake_model = (TextView) findViewById(R.id.Make_model);
		vMake_model.setText(retText);

		// Insured
		TextView vInsured = (TextView) findViewById(R.id.Insured);
		vInsured.setText(retText);

		// Insurer
		TextView vInsurers = (TextView) findViewById(R.id.Insurers);
		vInsurers.setText(retText);

		TextView txtstatus = (TextView) findViewById(R.id.status);
		txtstatus.setText(retText);

	}

	public void create_db() {
		// Opens the app-private mmDB file, creating an empty database if absent; no table is
		// created here.
		db = openOrCreateDatabase("mmDB", MODE_PRIVATE, null);

	}

	public void callAsynchronousTask() {
		// The Handler is created on the UI thread in onCreate, so the Timer thread posts each
		// tick's work back to the main thread, where the database and toasts are used. Exceptions
		// in a tick are swallowed, so the app keeps running.
		final Handler handler = new Handler();
		Timer timer = new Timer();
		TimerTask doAsynchronousTask = new TimerTask() {
			@Override
			public void run() {
				handler.post(new Runnable() {
					public void run() {
						try {
							Cursor c = db.rawQuery(
									"SELECT * FROM mm_data WHERE status=1", null);
							if (c.moveToFirst()) {

								if (isInternetOn() == true) {
									SyncData syncdata = new SyncData();
									syncdata.webserviceurl = getString(R.string.WebServiceURL);
									syncdata.db = db;
									syncdata.userId = userId;
									syncdata.comp_id = comp_id;
									// A null location is sent as an empty string.
									syncdata.clocation = location_string == null ? "" : location_string;
									syncdata.doUpload();
								}
							}
							c.close();
						} catch (Exception e) {
						}
					}
				});
			}
		};
		// First run is immediate, then every 50 seconds.
		timer.schedule(doAsynchronousTask, 0, 50000); // execute in every 50000
														// ms
	}

	/**
	 * True only when an active network reports connected. It shows a long toast on every call,
	 * whichever way it answers.
	 */
	public final boolean isInternetOn() {
		ConnectivityManager connec = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// Check for network connections
		NetworkInfo networkInfo = connec.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
			
			Toast.makeText(this, " Connected ", Toast.LENGTH_LONG).show();
			return true;

			
		}
		Toast.makeText(this, " Not Connected ", Toast.LENGTH_LONG).show();
		return false;
	}

	/**
	 * Consumes the D-pad centre key so it does nothing; returning false lets every other key take
	 * its normal path.
	 */
	private static OnKeyListener Spinner_OnKey = new OnKeyListener() {
		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
				return (true);
			}
			return (false);
		}
	};

	/**
	 * Counts every entry in iscData/<refId> on external storage, files and subfolders alike, and
	 * stores the total as text in pcount; for example, 3 photos give '3'. Nothing is written if
	 * the folder is absent, and any exception, including a null from listFiles, is only printed.
	 */
	public void count_photo() {
		try {

			File myDirectory = new File(Environment
					.getExternalStorageDirectory()
					+ "/iscData/" + refId + "/");
			if (myDirectory.exists()) {
				int count = 0;
				for (File f : myDirectory.listFiles()) {
					count++;
				}

				db.execSQL("UPDATE mm_data SET pcount=? WHERE Spot_ID=?",
						new Object[] { String.valueOf(count), String.valueOf(refId) });
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returning true consumes every touch, so the view it is attached to never gets its normal
	 * touch handling; the getAction result is not used.
	 */
	private OnTouchListener Spinner_OnTouch = new OnTouchListener() {
		public boolean onTouch(View view, MotionEvent theMotion) {

			theMotion.getAction();
			return (true);
		}
	};

}
