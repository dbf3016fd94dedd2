/*
 * Lets the user enter credentials, a mobile number and a Yes/No choice, fetches that user's record
 * from a web service, stores it locally and then moves on to AutocareMasterActivity. onCreate
 * styles the action bar and resets the SQLite database "mmDB" by dropping and recreating its four
 * tables. It then fills the Yes/No dropdown, loads insurers from master.xml on external storage
 * into mm_insurer, and wires the submit button. On submit, the form values are copied into fields
 * that the background JSONParse task reads. Its onPostExecute replaces the mm_user rows with the
 * returned rows. The db field opened in onCreate is shared by updateMaster and the task.
 */
package isc.app.autocareplus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SettingActivity extends AppCompatActivity {
	/**
	 * Holds the "data" array of the latest non-null response and is replaced on each one.
	 */
	JSONArray user = null;
	/**
	 * Form values captured on submit; JSONParse reads them in doInBackground and onPostExecute, so
	 * they are set before execute() is called. locationTxt defaults to "Yes" and is stored in the
	 * dashboard column.
	 */
	private String username="",password="",MobileNo="",locationTxt="Yes";
	private ProgressDialog pDialog;
	/**
	 * JSON keys looked up in the response and in each object of its "data" array.
	 */
	private static final String TAG_DATA = "data";
    private static final String TAG_comp_id = "comp_id";
    private static final String TAG_companyName = "co_name";
	private static final String TAG_userId = "UserLoginId";
	private static final String TAG_mobileno = "Mobile";
	private static final String TAG_UserName = "UserName";
	private static final String TAG_address = "Address";
	private static final String TAG_Email_Id = "Email_Id";
    private static final String TAG_dashboard = "dashboard";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature is requested before setContentView, as Android requires.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_setting);
		ActionBar ab = getSupportActionBar();
		Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.menubutton);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),bmp);
		// Tiling on X repeats the bitmap across the whole width of the bar.
		bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
		ab.setBackgroundDrawable(bitmapDrawable);
		
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setHomeButtonEnabled(true);
		ab.setDisplayShowTitleEnabled(false);
		ab.setDisplayShowTitleEnabled(true);
		// HTML markup renders the app name as white bold text.
		ab.setTitle(Html.fromHtml("<font color='#ffffff'><strong>"+getString(R.string.app_name)+"</strong></font>"));

		// Every time this screen is created, all four tables are dropped, so stored claims, photo
		// records, insurers and user rows are discarded. The CREATE statements that follow rebuild
		// them empty.
		db = openOrCreateDatabase("mmDB", MODE_PRIVATE, null);
		db.execSQL("DROP TABLE IF EXISTS mm_data");
		db.execSQL("DROP TABLE IF EXISTS mm_photo");
		db.execSQL("DROP TABLE IF EXISTS mm_insurer");
		db.execSQL("DROP TABLE IF EXISTS mm_user");
		// Column order must match the positional eight-value INSERT in JSONParse.onPostExecute.
		db.execSQL("CREATE TABLE IF NOT EXISTS mm_user(userId VARCHAR,mobileno VARCHAR,companyName VARCHAR, comp_id VARCHAR,"
		+ "username VARCHAR, address VARCHAR, email_id VARCHAR, dashboard VARCHAR);");
		db.execSQL("CREATE TABLE IF NOT EXISTS mm_data(Spot_ID VARCHAR,Spot_date VARCHAR, Survey_No VARCHAR,Veh_No VARCHAR, "
		+ "Claim_No VARCHAR,repairer_name VARCHAR, Make_model VARCHAR, Insured VARCHAR, Insurers VARCHAR, Status VARCHAR, contactNo VARCHAR);");
		db.execSQL("CREATE TABLE IF NOT EXISTS mm_photo(refno VARCHAR,File_name VARCHAR);");
		db.execSQL("CREATE TABLE IF NOT EXISTS mm_insurer(insId VARCHAR,insName VARCHAR);");
		// Runs after setContentView because it looks up the dropdown view.
		fill_dropdown(printLocation,"printLocation");

		// Depends on db being open and mm_insurer existing, both set up just above.
		updateMaster();
		addListenerOnButton();
	}
	String[] printLocation = {"Yes","No"};
	/**
	 * Binds the string array as suggestions for an AutoCompleteTextView; the view is resolved only
	 * for the "printLocation" type.
	 */
	private void fill_dropdown(String starray[],String fill_type) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
			android.R.layout.simple_list_item_1, starray);
		AutoCompleteTextView text1 = null;
		if(fill_type.equals("printLocation"))
		  text1 = (AutoCompleteTextView) findViewById(R.id.locationTxt);
		text1.setAdapter(adapter);
	}

	public void addListenerOnButton() {
		Button submitButton = (Button) findViewById(R.id.settingsubmit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The four field values are read on the UI thread before the task starts, because
				// the task reads them later.
				if(isInternetOn())
				{
					TextView vusername = (TextView) findViewById(R.id.editText1);
					username=vusername.getText().toString();
					TextView vpassword = (TextView) findViewById(R.id.editText2);
					password=vpassword.getText().toString();
					TextView vmobile = (TextView) findViewById(R.id.editText3);
					MobileNo=vmobile.getText().toString();
					TextView vlocation = (TextView) findViewById(R.id.locationTxt);
					locationTxt=vlocation.getText().toString();
					new JSONParse().execute();
					// The toast appears as soon as the task is started, before the server's answer
					// is known.
					Toast.makeText(getBaseContext(), "User Details Updated!",Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(getBaseContext(), "Net Connection issue",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}	


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_setting, menu);
		return true;
	}

	@Override    
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// The Up button closes this screen, and the custom transition is applied right after
			// finish().
			case android.R.id.home:
			finish();
			overridePendingTransition(R.anim.open_main, R.anim.close_next);
			return true;
			default:
			return super.onOptionsItemSelected(item);
		}
		
	}
    SQLiteDatabase db;
	/**
	 * Returns true only when an active network exists and reports connected; otherwise it shows
	 * its own toast, so a failed submit shows two toasts.
	 */
	public final boolean isInternetOn() {

		// get Connectivity Manager object to check connection
		ConnectivityManager connec =  (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

		// Check for network connections
		if (connec.getActiveNetworkInfo() != null
			&& connec.getActiveNetworkInfo().isConnected() ) {

			return true;

		}

		Toast.makeText(SettingActivity.this, " Not Connected ", Toast.LENGTH_LONG).show();
		return false;
	}
	/**
	 * Puts the first mm_user row into the form: userId into editText1 and mobileno into editText2.
	 * It opens db itself, and any exception is shown as a toast.
	 */
	public void readxml() {
		try{
		  db = openOrCreateDatabase("mmDB", MODE_PRIVATE, null);
		  db.execSQL("CREATE TABLE IF NOT EXISTS mm_user(userId VARCHAR,mobileno VARCHAR,companyName VARCHAR,"
					   + " cop_id VARCHAR,username VARCHAR, address VARCHAR, email_id VARCHAR, dashboard VARCHAR);");

		  Cursor c = db.rawQuery("SELECT * FROM mm_user ", null);
		  if (c.moveToFirst()) {
				String userId = c.getString(c.getColumnIndex("userId"));
				EditText t2 = (EditText) findViewById(R.id.editText1);				
				t2.setText(userId);

				String mobileno = c.getString(c.getColumnIndex("mobileno"));
				EditText t1 = (EditText) findViewById(R.id.editText2);
				t1.setText(mobileno);
		  }
		}
		catch(Exception e)
			{Toast.makeText(getBaseContext(), e.getMessage(),Toast.LENGTH_SHORT).show();}
	}
	/**
	 * Replaces the text of the first owner element in report_data.xml with editText2, a space,
	 * then editText1. With fields "A" and "B", the result is "B A". It saves the indented XML over
	 * the same file, then opens AutocareMasterActivity and finishes. A missing file, a missing
	 * owner element, or an owner with no child node throws, and the exception message is shown as
	 * a toast.
	 */
	public void writexml() {
		try{
			String filePath = Environment.getExternalStorageDirectory() + "/data/report_data.xml";
			File file = new File(filePath);

			DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = docFactory.newDocumentBuilder();

			//parse the XML file and create a Document from it
			Document doc = docBuilder.parse(file);
			Element root = doc.getDocumentElement();
			NodeList nodes = root.getElementsByTagName("owner");
			Node elem_node = nodes.item(0);
			String elem_name = elem_node.getNodeName();
			if(elem_name.equalsIgnoreCase("owner")) {
				elem_node.getFirstChild().getNodeValue();
				nodes = doc.getElementsByTagName("owner");
				Node fstNm = nodes.item(0); 
				EditText t2 = (EditText) findViewById(R.id.editText2);				
				EditText t1 = (EditText) findViewById(R.id.editText1);
				fstNm.setTextContent(t2.getText().toString()+" "+t1.getText().toString());
			} 
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StreamResult result = new StreamResult(file);
			DOMSource source = new DOMSource(doc);
			transformer.transform(source, result);
			Toast.makeText(getBaseContext(), "Data Updated",Toast.LENGTH_SHORT).show();

			// Launch Next screen
			Intent Claimintent = new Intent(this,AutocareMasterActivity.class);
			startActivity(Claimintent);
			finish();
		}
		catch(Exception e)
			{Toast.makeText(getBaseContext(), e.getMessage(),Toast.LENGTH_SHORT).show();}
	}

	/**
	 * Reads the first insurer element of master.xml and treats each of its child nodes as one
	 * entry. Each entry's id and name children become one mm_insurer row. A missing file or
	 * insurer element ends the load with a toast.
	 */
	public void updateMaster() {
		try{
			String filePath = Environment.getExternalStorageDirectory() + "/data/master.xml";
			File file = new File(filePath);

			DocumentBuilderFactory  docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder  docBuilder = docFactory.newDocumentBuilder();

			//parse the XML file and create a Document from it
			Document doc = docBuilder.parse(file);
			Element root = doc.getDocumentElement();
			NodeList nodes = root.getElementsByTagName("insurer");
			Node elem_node = nodes.item(0);
			NodeList nds = elem_node.getChildNodes();
			NodeList nodei;
			// Whitespace text nodes between entries are also visited; they have no children, so
			// attrName stays empty and no row is inserted for them.
			for (int i = 0; i < nds.getLength(); i++) {
				Node s_node = nds.item(i);
				nodei = s_node.getChildNodes();
				List<String> list = new ArrayList<String>();
				String attrId="",attrName="";
				// element children sit at odd indexes between whitespace text nodes
				for (int ii = 1; ii < nodei.getLength(); ii+=2) {
					Node e_node = nodei.item(ii);
					String e_name = e_node.getNodeName();
					// The value is read from the element's first child node, so an empty id or
					// name element throws and stops the remaining entries.
					if(e_name.equalsIgnoreCase("id")) {
						attrId = e_node.getFirstChild().getNodeValue();
					} else
					if(e_name.equalsIgnoreCase("name")) {
						attrName = e_node.getFirstChild().getNodeValue();
					} 
				}
				// An entry without a name is skipped, even if it has an id.
				if(!attrName.equals("")) {
				  db.execSQL("INSERT INTO mm_insurer VALUES(?,?);", new Object[]{attrId, attrName});
				}
			} 
		}
		catch(Exception e)
			{Toast.makeText(getBaseContext(), e.getMessage(),Toast.LENGTH_SHORT).show();}
	}
	/**
	 * Sends the username and password with request type "UD" off the UI thread. A null result is
	 * treated as a failed login; otherwise mm_user is refilled from the "data" array. Its own
	 * pDialog hides the activity's field.
	 */
	private class JSONParse extends AsyncTask<String, String,JSONObject> {
		private ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SettingActivity.this);
			pDialog.setMessage("Getting Data ...");
			pDialog.setIndeterminate(false);
			// The user can dismiss the dialog, but the request keeps running.
			pDialog.setCancelable(true);
			pDialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... args) {
			JSONParser jParser = new JSONParser(); 	
			JSONObject json = jParser
				.getJSONFromUrl(getString(R.string.WebServiceURL)+"/jsondata.asmx/master_data","UD",username,password);
			return json;
		}
		@Override
		protected void onPostExecute(JSONObject json) {
			pDialog.dismiss();
			try {

				if(json!=null)
				{
					// Old user rows are deleted only once a response arrives, so a failed request
					// leaves the previous rows in place.
					db.execSQL("delete FROM mm_user");
					user = json.getJSONArray(TAG_DATA);
					String userId="",mobileno="",companyName="",comp_id="",username="",address="",email_id="",dashboard="";
					for(int i = 0; i < user.length(); i++){

						JSONObject c = user.getJSONObject(i);

						// Storing each json item in variable
						userId = c.getString(TAG_userId);
						// The mobile number and dashboard come from the form, not from the
						// response. getString throws JSONException on a missing key; the loop then
						// stops, keeping the rows already inserted.
						mobileno = MobileNo;
						companyName = c.getString(TAG_companyName);
                        comp_id = c.getString(TAG_comp_id);
						username  = c.getString(TAG_UserName);
						address = c.getString(TAG_address);
						email_id = c.getString(TAG_Email_Id);
                        dashboard = locationTxt;

						db.execSQL("INSERT INTO mm_user VALUES(?,?,?,?,?,?,?,?);",
							new Object[]{userId, mobileno, companyName, comp_id, username, address, email_id, dashboard});
					}
					// The activity is not finished here, so it stays on the back stack.
					Intent Claimintent = new Intent(SettingActivity.this,AutocareMasterActivity.class);
					startActivity(Claimintent);
				} else {
					Toast.makeText(getBaseContext(), "Invalid User Name or Password Try Again",Toast.LENGTH_LONG).show();
				}
			}catch (JSONException e) {
				Toast.makeText(getBaseContext(), e.getMessage(),Toast.LENGTH_SHORT).show();
			}
		}
	}
}
