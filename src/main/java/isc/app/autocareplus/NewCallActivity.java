/*
 * Collects a claim's details on a form, sends them to a web service, and keeps a copy in the local
 * SQLite table mm_data. onCreate opens the database "mmDB" and fills the survey type and insurer
 * lists. It then loads the stored row for the intent's refId, or, when refId is "0", proposes the
 * next Spot_ID. Submit copies the form into fields, checks the survey type and connectivity, and
 * runs JSONParse. On a reply, JSONParse takes Spot_ID and Survey_No from the "data" array, writes
 * the row through insert_data and returns to ListViewMainActivity. The db handle is shared by
 * every query method and closed in onDestroy, so those methods must run between onCreate and
 * onDestroy.
 */
package isc.app.autocareplus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCallActivity extends AppCompatActivity {

	private static final String TAG_DATA = "data";
	private static final String TAG_SURVEY_NO = "Survey_No";
	private static final String TAG_ID = "Spot_ID";
	private static final String BOUNDRY = " ";
	private static final String LINE_END = "\r\n";
	private static final String LINE_START = "--";
	private SSLSocketFactory defaultSSLSocketFactory = null;
	private HostnameVerifier defaultHostnameVerifier = null;

	private String refId;
	private String userId;
	private String survey_status;
	private String Insurers;
	private String Insured;
	private String Veh_No;
	private String Claim_No;
	private String Make_model;
	private String contactNo;
	private String comp_id;
	private String company_code;

	/**
	 * The two values here are the only survey types the submit handler accepts, and it compares
	 * them ignoring case.
	 */
	String[] survey_type = { "Final", "Spot" };
	String[] lgender = { "Male", "Female" };
	String[] lmode = { "Cash", "Card", "NEFT" };

	Cursor cursor;
	TextView name1, uid, gender1, address1, age1, email1, pmobileno;
	Button closeButton;
	Button Btngetdata;
	Button printButton;
	Button sigButton;
	ListView selectedTestviwe;
	SelectedTestAdopter vselectedTest;
	SQLiteDatabase db;
	String urlString;
	private String veh_no;
	private String refdoc;
	private String regNo;
	private String repformat;
	private String mobileno;
	private String address;
	private String age;
	private String email;
	private String gender;
	private String patientname;
	private String paymode;
	private String paidamt;
	private String labno;
	private String testname;
	private String discountamt;
	private String jobno;
	private String totalamt;
	private String billamt;
	private String fees;
	private ProgressDialog progress;

	static Context context;

	String Head_data = "";
	String SystemId = "";
	private String mylocation;
	String onlineId = "";
	String docHdId = "";

	private Rect r = new Rect();

	JSONArray Claim_data = null;
	JSONArray patientData = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, so this call has
		// to stay ahead of the layout inflation.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_newcall);
		ActionBar actionBar = getSupportActionBar();
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.menubutton);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bmp);
		bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
		actionBar.setBackgroundDrawable(bitmapDrawable);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setTitle(Html.fromHtml("<font color='#ffffff'><strong>"
				+ getString(R.string.app_name) + "- New Claim</strong></font>"));
		// These three extras are passed on unchanged to ListViewMainActivity when the screen is
		// closed or after a successful submit. The intent must carry refId, because it is compared
		// with "0" below.
		refId = getIntent().getStringExtra("refId");
		userId = getIntent().getStringExtra("userId");
		comp_id = getIntent().getStringExtra("comp_id");
		TextView t9 = (TextView) findViewById(R.id.Spot_ID);
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		String currentDateandTime = sdf.format(new Date());
		TextView vspot_date = (TextView) findViewById(R.id.Spot_Date);
		vspot_date.setText(currentDateandTime);
		context = this;
		progress = new ProgressDialog(this);
		// The Spot_ID view shows the incoming refId until show_data or gen_ref_no overwrites it.
		t9.setText(refId);
		// The database must be open before fill_data, show_data and gen_ref_no run, since all
		// three query it.
		db = openOrCreateDatabase("mmDB", Context.MODE_PRIVATE, null);
		fill_dropdown(survey_type, "survey_type");
		fill_data("SELECT * FROM mm_insurer ORDER BY insName;", "insName",
				"Insurers");
		// "0" marks a new claim, which gets a proposed Spot_ID; any other value is looked up as an
		// existing row.
		if (!refId.equals("0")) {
			show_data(refId);
		} else {
			gen_ref_no();
		}
		addListenerOnButton();
	}

	@Override
	protected void onDestroy() {
		db.close();
		super.onDestroy();
	}

	/**
	 * Wires the three buttons. Submit does the network work, close goes back to the list, and
	 * print is hidden and only finishes the activity.
	 */
	public void addListenerOnButton() {
		Button submitButton = (Button) findViewById(R.id.submit);

		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The form is copied into fields rather than read later because
				// JSONParse.doInBackground runs off the UI thread and reads these fields, not the
				// views.
				TextView vInsurers = (TextView) findViewById(R.id.Insurers);
				Insurers = vInsurers.getText().toString();
				TextView vInsured = (TextView) findViewById(R.id.Insured);
				Insured = vInsured.getText().toString();
				TextView vVeh_No = (TextView) findViewById(R.id.Veh_No);
				Veh_No = vVeh_No.getText().toString();
				TextView vClaim_No = (TextView) findViewById(R.id.Claim_No);
				Claim_No = vClaim_No.getText().toString();
				TextView vsurvey_type = (TextView) findViewById(R.id.survey_type);
				survey_status = vsurvey_type.getText().toString();
				TextView vMake_model = (TextView) findViewById(R.id.Make_model);
				Make_model = vMake_model.getText().toString();
				TextView vcontactNo = (TextView) findViewById(R.id.contact_no);
				contactNo = vcontactNo.getText().toString();
				
				// Only "Final" or "Spot" in any letter case passes. For example, "spot" is
				// accepted, while "Spot " with a trailing space or the empty default is rejected
				// with a toast.
				if (!survey_status.equalsIgnoreCase("FINAL") && !survey_status.equalsIgnoreCase("SPOT")) {
					Toast.makeText(getBaseContext(), "Select Survey Type From List",
							Toast.LENGTH_LONG).show();

				} else {
					// When offline, isInternetOn has already shown its own toast, so nothing more
					// happens here.
					if (isInternetOn()) {
						new JSONParse().execute();
					}

				}

			}
		});
		closeButton = (Button) findViewById(R.id.close);
		closeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Close returns to the list with the same extras, and finish removes this screen
				// so Back does not return to it.
				Intent ListViewMain = new Intent(NewCallActivity.this,
						ListViewMainActivity.class);
				ListViewMain.putExtra("userId", userId);
				ListViewMain.putExtra("refId", refId);
				ListViewMain.putExtra("comp_id", comp_id);
				startActivity(ListViewMain);
				finish();
			}
		});
		printButton = (Button) findViewById(R.id.print);
		printButton.setVisibility(View.INVISIBLE);
		printButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}

	/**
	 * Returns true only when there is an active network that reports itself connected; a null
	 * NetworkInfo counts as offline.
	 */
	public final boolean isInternetOn() {
		ConnectivityManager connec = (ConnectivityManager) this
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connec.getActiveNetworkInfo();

		// Check if wifi or mobile network is available or not. If any of them
		// is
		// available or connected then it will return true, otherwise false;
		if (networkInfo != null && networkInfo.isConnected()) {
			return true;
		} else {
			Toast.makeText(this, " Not Connected ", Toast.LENGTH_LONG).show();
		}

		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_setting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		// The Up button finishes the activity and plays the open_main/close_next transition
		// instead of the default one.
		case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.open_main, R.anim.close_next);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Shows the server-assigned Spot_ID and Survey_No on the form, then saves the form's current
	 * values to mm_data, updating the row with that Spot_ID or inserting a new one. The locals
	 * shadow the fields of the same names, so it reads the views again rather than using the
	 * values copied at submit. Any SQLite error is shown as a toast and nothing is written.
	 */
	public void insert_data(String Spot_ID, String Survey_No) {
		TextView vSpot_ID = (TextView) findViewById(R.id.Spot_ID);
		vSpot_ID.setText(Spot_ID);
		TextView vSurvey_No = (TextView) findViewById(R.id.Survey_No);
		vSurvey_No.setText(Survey_No);
		TextView vInsurers = (TextView) findViewById(R.id.Insurers);
		String Insurers = vInsurers.getText().toString();
		TextView vInsured = (TextView) findViewById(R.id.Insured);
		String Insured = vInsured.getText().toString();
		TextView vVeh_No = (TextView) findViewById(R.id.Veh_No);
		String Veh_No = vVeh_No.getText().toString();
		TextView vClaim_No = (TextView) findViewById(R.id.Claim_No);
		String Claim_No = vClaim_No.getText().toString();
		TextView vsurvey_type = (TextView) findViewById(R.id.survey_type);
		String survey_type = vsurvey_type.getText().toString();
		TextView vMake_model = (TextView) findViewById(R.id.Make_model);
		String Make_model = vMake_model.getText().toString();
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
		String currentDateandTime = sdf.format(new Date());
		TextView vcontactNo = (TextView) findViewById(R.id.contact_no);
		String contactNo = vcontactNo.getText().toString();
		try {
			// The lookup only decides between update and insert. The cursor is closed before the
			// write so it is not left open.
			Cursor cursor = db.rawQuery("SELECT * FROM mm_data where Spot_ID=?;",
					new String[] { Spot_ID });
			boolean found = cursor.moveToFirst();
			cursor.close();
			if (found) {
				// The update leaves Spot_date and Survey_No as they were stored. The survey type is
				// kept in the repairer_name column, where the insert below puts it.
				db.execSQL("Update mm_data set Insurers=?,"
						+ "Insured=?," + "Veh_No=?,"
						+ "Claim_No=?," + "Make_model=?,"
						+ "repairer_name=?," + "contactNo=?"
						+ " where Spot_ID=?;",
						new Object[] { Insurers, Insured, Veh_No, Claim_No,
								Make_model, survey_type, contactNo, Spot_ID });
			} else {
				// The insert is positional, so this array's order must match the table's column
				// order. The literal '0' fills the tenth column, and contactNo goes last.
				db.execSQL("INSERT INTO mm_data VALUES(?,?,?,?,?,?,?,?,?,'0',?);",
						new Object[] { Spot_ID, currentDateandTime, Survey_No,
								Veh_No, Claim_No, survey_type, Make_model,
								Insured, Insurers, contactNo });
			}
		} catch (Exception e) {
			// The toast shows the exception message and the method returns normally, so the caller
			// still moves on to the list screen.
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_LONG)
					.show();

		}
	}

	/**
	 * Fills the form from the mm_data row whose Spot_ID equals refId, reading each column by name.
	 * The survey type stored in repairer_name is shown in the repairer_name view. If no row
	 * matches, a toast is shown and the form keeps the values set in onCreate.
	 */
	public void show_data(String refId) {
		Cursor myCursor = db.rawQuery("SELECT * FROM mm_data WHERE Spot_ID=?",
				new String[] { refId });
		if (myCursor.moveToFirst()) {
			String status = myCursor.getString(myCursor.getColumnIndex("Status"));
			String Spot_ID = myCursor.getString(myCursor
					.getColumnIndex("Spot_ID"));
			TextView vSpot_ID = (TextView) findViewById(R.id.Spot_ID);
			vSpot_ID.setText(Spot_ID);
			String lSpot_Date = myCursor.getString(myCursor
					.getColumnIndex("Spot_date"));
			TextView vSpot_Date = (TextView) findViewById(R.id.Spot_Date);
			vSpot_Date.setText(lSpot_Date);
			String Survey_No = myCursor.getString(myCursor
					.getColumnIndex("Survey_No"));
			TextView vSurvey_No = (TextView) findViewById(R.id.Survey_No);
			vSurvey_No.setText(Survey_No);
			String Veh_No = myCursor.getString(myCursor
					.getColumnIndex("Veh_No"));
			TextView vVeh_No = (TextView) findViewById(R.id.Veh_No);
			vVeh_No.setText(Veh_No);
			String Claim_No = myCursor.getString(myCursor
					.getColumnIndex("Claim_No"));
			TextView vClaim_No = (TextView) findViewById(R.id.Claim_No);
			vClaim_No.setText(Claim_No);
			String repairer_name = myCursor.getString(myCursor
					.getColumnIndex("repairer_name"));
			TextView vrepairer_name = (TextView) findViewById(R.id.repairer_name);
			vrepairer_name.setText(repairer_name);
			String Make_model = myCursor.getString(myCursor
					.getColumnIndex("Make_model"));
			TextView vMake_model = (TextView) findViewById(R.id.Make_model);
			vMake_model.setText(Make_model);
			String Insured = myCursor.getString(myCursor
					.getColumnIndex("Insured"));
			TextView vInsured = (TextView) findViewById(R.id.Insured);
			vInsured.setText(Insured);
			String Insurers = myCursor.getString(myCursor
					.getColumnIndex("Insurers"));
			TextView vInsurers = (TextView) findViewById(R.id.Insurers);
			vInsurers.setText(Insurers);
			String ContactNo = myCursor.getString(myCursor
					.getColumnIndex("contactNo"));
			TextView vContactNo = (TextView) findViewById(R.id.contact_no);
			vContactNo.setText(ContactNo);
		} else {
			Toast.makeText(getBaseContext(), "Ref. No. Not Found",
					Toast.LENGTH_SHORT).show();

		}
		myCursor.close();

	}

	private void gen_ref_no() {
		// Proposes one more than the Spot_ID of the first row in descending order. For example, a
		// top row of "41" yields 42, and an empty table yields 1. A Spot_ID that is not an integer
		// makes parseInt throw, and this method does not catch it.
		Cursor cursor2 = db.rawQuery("SELECT * FROM mm_data ORDER BY Spot_ID DESC;", null);
		int i_Spot_ID = 1;
		if (cursor2.moveToFirst()) {
			String Spot_ID = cursor2.getString(cursor2
					.getColumnIndex("Spot_ID"));
			i_Spot_ID = Integer.parseInt(Spot_ID) + 1;
		}
		cursor2.close();
		TextView vSpot_ID = (TextView) findViewById(R.id.Spot_ID);
		vSpot_ID.setText(String.valueOf(i_Spot_ID));
	}

	/**
	 * Builds a list with "Select" first, then the field_name column of every row returned by sub,
	 * in query order. Only the fill_type "Insurers" picks a view to attach it to.
	 */
	private void fill_data(String sub, String field_name, String fill_type) {
		List<String> list4 = new ArrayList<String>();
		list4.add("Select");
		Cursor cursor4 = db.rawQuery(sub, null);
		if (cursor4.moveToFirst()) {

			do {
				list4.add(cursor4.getString(cursor4.getColumnIndex(field_name)));

			} while (cursor4.moveToNext());

		}

		cursor4.close();
		ArrayAdapter<String> adp1 = new ArrayAdapter<String>(this,
				R.layout.autocompdropdown, list4);
		AutoCompleteTextView text1 = null;
		if (fill_type.equals("Insurers"))
			text1 = (AutoCompleteTextView) findViewById(R.id.Insurers);
		text1.setAdapter(adp1);
	}

	/**
	 * Attaches a fixed string array as the suggestion list of the view named by fill_type. Only
	 * "survey_type" is mapped.
	 */
	private void fill_dropdown(String[] starray, String fill_type) {
		ArrayAdapter<String> adapter;
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, starray);
		AutoCompleteTextView text1 = null;
		if (fill_type.equals("survey_type"))
			text1 = (AutoCompleteTextView) findViewById(R.id.survey_type);
		text1.setAdapter(adapter);
	}

	/**
	 * Parses the text as a double and returns 0 when it is not a number. For example, "12.5" gives
	 * 12.5 and "abc" gives 0. A null argument throws a NullPointerException, which is not caught
	 * here.
	 */
	public static double isNumeric(String str) {
		try {
			return Double.parseDouble(str);
		} catch (NumberFormatException nfe) {
			return 0;
		}
	}

	/**
	 * Sends the form fields copied at submit to the new_data service off the UI thread, and shows
	 * a progress dialog while the request runs.
	 */
	private class JSONParse extends AsyncTask<String, String, JSONObject> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(NewCallActivity.this);
			pDialog.setMessage("Updating Data ...");
			pDialog.setIndeterminate(false);
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONParser jParser = new JSONParser();
			// The endpoint is the configured base URL plus the fixed path
			// "/jsondata.asmx/new_data".
			String url = getString(R.string.WebServiceURL) + "/jsondata.asmx/new_data";

			// Getting JSON from URL
			JSONObject json = jParser.getJSONFromUrl_new(url, Insurers, Insured,
					Veh_No, Claim_No, Make_model, survey_status, userId,
					comp_id,contactNo);
			// The parser returns a JSONObject, and onPostExecute treats a null result as a failed
			// call.
			return json;

		}

		@Override
		protected void onPostExecute(JSONObject json) {
			String survey_no = "";
			// The dialog is dismissed before any check so it closes on every outcome.
			pDialog.dismiss();
			// A null reply does nothing more: no toast appears and the form stays as it was.
			if (json != null) {
				try {
					Claim_data = json.getJSONArray(TAG_DATA);

					String Spot_ID = "";
					// Only the last element's values survive the loop. An empty array leaves both
					// values as "", which are then passed to insert_data.
					for (int i = 0; i < Claim_data.length(); i++) {
						JSONObject c = Claim_data.getJSONObject(i);
						Spot_ID = c.getString(TAG_ID);
						survey_no = c.getString(TAG_SURVEY_NO);
					}

					// The local row is written before navigating away, using the server's IDs as
					// its key.
					insert_data(Spot_ID, survey_no);
					Toast.makeText(getBaseContext(),
							"New Survey No is " + survey_no,
							Toast.LENGTH_LONG).show();
					Intent ListViewMain = new Intent(NewCallActivity.this,
							ListViewMainActivity.class);
					ListViewMain.putExtra("userId", userId);
					ListViewMain.putExtra("refId", refId);
					ListViewMain.putExtra("comp_id", comp_id);
					startActivity(ListViewMain);
					finish();
				} catch (JSONException e) {

					// A missing "data", "Spot_ID" or "Survey_No" key ends up here. The toast shows
					// the message and the user stays on the form.
					e.printStackTrace();
					Toast.makeText(getBaseContext(), e.getMessage(),
							Toast.LENGTH_LONG).show();
				}

			}
		}
	}

}
