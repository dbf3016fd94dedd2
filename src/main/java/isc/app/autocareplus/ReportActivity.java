/*
 * Shows, saves and uploads an inspection report for one reference number. onCreate fills the
 * header from Intent extras. report_data_master then builds one table row per item of the chosen
 * format in report_master.xml and refills answers from a saved <refId>.txt. writedata joins the
 * header fields and the generated widgets (ids 601 to 899) into one '~'-separated line, and
 * generateFile writes it under iscData/<refId>. readdata splits that line back in the same order,
 * so the two must change together. The upload button saves first, then upload and upload_sig POST
 * the text file and sig.png on background threads.
 */
package isc.app.autocareplus;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ReportActivity extends AppCompatActivity {
	/**
	 * Values taken from the launching Intent. refId also names the storage folder and the saved
	 * .txt file, and repformat picks which a<repformat> element of report_master.xml is shown.
	 */
	private String refId,userId,regNo,mylocation;
	private String repformat;
	Button sigButton,closeButton;
	/**
	 * Pieces of the closing multipart delimiter that upload and upload_sig append after the raw
	 * file bytes; BOUNDRY also goes into the Content-Type header.
	 */
	private static final String BOUNDRY = " ";
	private static final String LINE_END = "\r\n";
	private static final String LINE_START = "--";
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		 // Window features must be requested before setContentView adds content, so this call has
		 // to stay above it.
		 getWindow().requestFeature (Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_report);
       
       
        
        ActionBar actionBar = getSupportActionBar();  
        // The menubutton image is tiled along X so it fills the action bar at any width.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),  
				R.drawable.menubutton);
		BitmapDrawable background = new BitmapDrawable(getResources(), bitmap);
		background.setTileModeX(Shader.TileMode.REPEAT);
		actionBar.setBackgroundDrawable(background);
        actionBar.setDisplayHomeAsUpEnabled(true);  
        actionBar.setHomeButtonEnabled(true);  
        actionBar.setDisplayShowTitleEnabled(false);  
        actionBar.setDisplayShowTitleEnabled(true);  
        // Html.fromHtml renders the font and strong tags, giving a white bold title made of the
        // app name followed by -Report.
        actionBar.setTitle(Html.fromHtml("<font color='#ffffff'><strong>"+getString(R.string.app_name)+"-Report</strong></font>"));
        refId = getIntent().getStringExtra("refId");	
		regNo = getIntent().getStringExtra("regNo");
        repformat= getIntent().getStringExtra("repformat");
        userId=getIntent().getStringExtra("userId");
        mylocation= getIntent().getStringExtra("mylocation");
        TextView refIdView = (TextView) findViewById(R.id.refId);
		refIdView.setText(refId);
		TextView vehcileNo = (TextView) findViewById(R.id.vehcileNo);
		vehcileNo.setText(regNo);
		TextView placeName = (TextView) findViewById(R.id.place);
		placeName.setText(mylocation);
        // report_data_master builds the rows and restores saved answers before any button handler
        // can run writedata over them.
        report_data_master();
        addListenerOnButton();
		}
	  public void addListenerOnButton() {  
		     
		  //  button click event  
		  Button submitButton = (Button) findViewById(R.id.submit);
	        submitButton.setOnClickListener(new View.OnClickListener() {
	   
	          @Override
	          public void onClick(View arg0) {
	        	  // generateFile shows its own toast on either outcome; this extra toast is added
	        	  // only when the write returned true.
	        	  if (writedata()) {
	        		  Toast.makeText(getBaseContext(), "Data Saved", Toast.LENGTH_SHORT).show();
	        	  }
	        	
	          }
	        });
	        Button uploadButton =(Button) findViewById(R.id.upload);
	        uploadButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v){
					
					// Saving first makes the uploaded <refId>.txt match what is on screen. The
					// result of writedata is not checked, so the uploads start even after a failed
					// save.
					writedata();
					// upload and upload_sig return a status text at once while their threads keep
					// running, and each outcome arrives later as a separate toast from
					// showMessage. The two threads run side by side, so their results can appear
					// in either order.
					String Message=upload();
					  Toast.makeText(getBaseContext(),Message, Toast.LENGTH_SHORT).show();
					  
					  Message=upload_sig();
					  Toast.makeText(getBaseContext(),Message, Toast.LENGTH_SHORT).show();
				}
			});
	        sigButton =(Button) findViewById(R.id.sigtbutton);
	        sigButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v)
				{
					
					// Hands refId and userId to DrawingActivity and finishes this screen; values
					// not yet written by writedata are not kept when it closes.
					Intent sigintent = new Intent(ReportActivity.this, DrawingActivity.class);
		     		sigintent.putExtra("refId",refId);
		     		sigintent.putExtra("userId", userId);
					startActivity(sigintent);
					finish();
				}
			});
	        
	        closeButton =(Button) findViewById(R.id.close);
	        closeButton.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v){
					
					// Goes back to ClaimActivity with the same userId and refId and finishes this
					// screen.
					Intent Claimintent = new Intent(ReportActivity.this, ClaimActivity.class);
					Claimintent.putExtra("userId", userId);
		     		Claimintent.putExtra("refId",refId);
					startActivity(Claimintent);
					finish();
					
				}
			});
	        
	       
	  }
	
	   
	  @Override  
	    public boolean onCreateOptionsMenu(Menu menu) {  
	        // Inflate the menu; this adds items to the action bar if it is present.  
	        getMenuInflater().inflate(R.menu.activity_claim, menu);  
	        return true;  
	    }  
	  @Override  
	    public boolean onOptionsItemSelected(MenuItem item) {  
		 Intent intent;
		 // Settings opens SettingActivity and closes this screen. Exit finishes and then ends the
		 // whole process with System.exit. The action bar's home arrow finishes with the
		 // open_main/close_next animation.
		 switch (item.getItemId()) {
		 	
	        case R.id.menu_setting:  
	        	 intent = new Intent(this, SettingActivity.class);  
		         startActivity(intent); 
		 		ReportActivity.this.finish();
	            return true; 
	            case R.id.menu_exit:
	            	
	            	this.finish();
				System.exit(0);
				return true;
	        case android.R.id.home:   
	        	this.finish();  
			    overridePendingTransition(R.anim.open_main, R.anim.close_next);  
			    return true;  
		 }
		 return super.onOptionsItemSelected(item);  
	}
	  
	public void report_data_master(){
		String reportNo,strName = "";
		try{
		
		 // refId needs at least six characters; otherwise substring throws, and the catch at the
		 // end shows the exception text instead of building the table.
		 reportNo = refId.substring(5, 6);
		String report_file="report_master.xml";
		// The template path is <external storage>/data/report_master.xml; parse throws into the
		// catch if the file is missing or is not well-formed XML.
		String filePath = Environment.getExternalStorageDirectory() + "/data/" + report_file;
		File file = new File(filePath);
    	DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
    	DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
    	
    	Document doc = docBuilder.parse(file);
    	Element root = doc.getDocumentElement();
        // The format element is named a followed by repformat, e.g. repformat 3 selects <a3>. Only
        // the first such element is used; if none exists, item is null and the next line throws
        // into the catch.
        NodeList items = root.getElementsByTagName("a"+repformat);
    	Node item = items.item(0);
    	NodeList sItems = item.getChildNodes();
    	int j = 1,i;
    	// i counts every child node of the format element, text nodes included, and i+600 becomes
    	// the row's widget id, so ids follow child positions and can have gaps.
    	for(i=0;i<sItems.getLength();i++) {
    	    // each row starts without a label of its own
    	    strName = "";
    	    NodeList properties = sItems.item(i).getChildNodes();
	    	List<String> lValues = new ArrayList<String>();
	    	TableLayout reportTable = (TableLayout) findViewById(R.id.tableLayout1);
	    	// Starting at 1 and stepping by 2 visits only odd child positions, which are the
	    	// elements when each one is preceded by a whitespace text node. For example, children
	    	// [text, name, text, v1, text, v2, text] give j = 1, 3, 5, which are name, v1 and v2.
	    	// An empty element has no first child, and its NullPointerException ends the whole
	    	// build in the catch.
	    	for(j=1;j<properties.getLength();j=j+2) {
    	    	 Node property = properties.item(j);
    	    	 String name = property.getNodeName();
    	    	 // A name element sets the row label, v1 to v5 each add one choice in document
    	    	 // order, and any other element name is ignored.
    	    	 if (name.equalsIgnoreCase("name")) {
    	    		 strName = property.getFirstChild().getNodeValue();
    	    	 } 
    	    	 else if (name.equalsIgnoreCase("v1")) {
    	    	     String retText = property.getFirstChild().getNodeValue();
    	    	     lValues.add(retText);
    	    	 }
    	         else if (name.equalsIgnoreCase("v2")) {
    	        	 String retText = property.getFirstChild().getNodeValue();
        	    	 lValues.add(retText);
        	     }
    	         else if (name.equalsIgnoreCase("v3")) {
    	        	 String retText = property.getFirstChild().getNodeValue();
        	    	 lValues.add(retText);
        	     }
    	         else if (name.equalsIgnoreCase("v4")) {
    	        	 String retText = property.getFirstChild().getNodeValue();
        	    	 lValues.add(retText);
        	     }
    	         else if (name.equalsIgnoreCase("v5")) {
    	        	 String retText = property.getFirstChild().getNodeValue();
        	    	 lValues.add(retText);
        	     }
    	   } 
	    	 // Items with no v values get no row. One value gives a prefilled EditText and several
	    	 // give a Spinner (see createTableRow).
	    	 if(lValues.size()>=1)
	    	 {
	    	 createTableRow(reportTable,strName,lValues,i+600);
	    	 }
	    	
    	 }
    	 // Saved answers are read only after all rows exist, because readdata finds the widgets by
    	 // id; a missing file yields an empty string and nothing is restored.
    	 String filename=refId+".txt";
		String txtdata=readFile(filename);
		readdata(txtdata);
		
		}
       
		catch(Exception e){
			Toast.makeText(getBaseContext(), e.getMessage(), Toast.LENGTH_SHORT).show(); 
		}
        
    
	}
	/**
	 * The label goes in a fixed-width TextView on the left. A one-element list becomes an EditText
	 * holding that value, and a longer list becomes a Spinner over it. Only the widget added to
	 * the row gets Idno, the id that writedata and readdata look for.
	 */
	public void createTableRow(TableLayout tableLayout, String Label, List<String> list,int Idno) {
		TableRow row1 = new TableRow(this);

		TableRow.LayoutParams params1 = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT);

		// The width 100 is in pixels, since LayoutParams takes raw pixel sizes.
		TableRow.LayoutParams params = new TableRow.LayoutParams(100,
				TableRow.LayoutParams.WRAP_CONTENT);

		row1.setLayoutParams(params1);

		TextView tvLeft = new TextView(this);
		tvLeft.setLayoutParams(params);
		tvLeft.setText(Label);
		Spinner dynamicSpinner = new Spinner(this);
		EditText myEditText = new EditText(this);
		dynamicSpinner.setLayoutParams(params1);
		dynamicSpinner.setFocusable(true);
		dynamicSpinner.setFocusableInTouchMode(true);
		dynamicSpinner.requestFocus(); 
		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dynamicSpinner.setAdapter(dataAdapter);
		row1.addView(tvLeft);
		
		if(list.size()==1){
				myEditText.setId(Idno);
				myEditText.setText(list.get(0));
				row1.addView(myEditText);
		}else{
			dynamicSpinner.setId(Idno);
			row1.addView(dynamicSpinner);
		}
		tableLayout.addView(row1, new TableLayout.LayoutParams(
				TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));
		
	}
	/**
	 * Builds one line in this order: six vehicle fields, then one value per generated widget in id
	 * order, then place, ourKm and cashReceived, joined by '~'. It saves the line as <refId>.txt.
	 * Example: vehicle fields A to F, a Spinner on Good and an EditText reading Select give
	 * A~B~C~D~E~F~Good~-~place~km~cash.
	 */
	public boolean writedata() {
		// The file name comes from the text shown in the refId view, which onCreate set from the
		// refId extra; this local hides the field of the same name.
		TextView refId = (TextView) findViewById(R.id.refId);
		EditText vehcileNo = (EditText) findViewById(R.id.vehcileNo);
		EditText chassis = (EditText) findViewById(R.id.chassis);
		EditText engNo = (EditText) findViewById(R.id.engNo);
		EditText make = (EditText) findViewById(R.id.make);
		EditText Vehcolour = (EditText) findViewById(R.id.Vehcolour);
		EditText VehKM = (EditText) findViewById(R.id.VehKM);
		EditText place = (EditText) findViewById(R.id.place);
		EditText ourKm = (EditText) findViewById(R.id.ourKm);
		EditText cashReceived = (EditText) findViewById(R.id.cashReceived);

		String result = vehcileNo.getText().toString() + "~"
				+ chassis.getText().toString() + "~"
				+ engNo.getText().toString() + "~" + make.getText().toString()
				+ "~" + Vehcolour.getText().toString() + "~"
				+ VehKM.getText().toString() + "~";
		// Scans ids 601 through 899 in ascending order, matching readdata's loop. Ids with no
		// view, or with a view of another type, add nothing, so the number of middle fields equals
		// the number of generated widgets in that range.
		for (int i = 601; i < (600 + 300); i++) {
			if (findViewById(i) instanceof Spinner) {
				Spinner spinner = (Spinner) findViewById(i);
				if (spinner != null) { 
					String text = spinner.getSelectedItem().toString();
					// The word Select, in any letter case, is stored as '-'.
					if (text.equalsIgnoreCase("Select")) {
						result = result + "-" + "~";
					} else {
						result = result + text + "~";
					}
				}
			}
			if (findViewById(i) instanceof EditText) {
				EditText editTextField = (EditText) findViewById(i);
				if (editTextField != null) {
					String text = editTextField.getText().toString();
					if (text.equalsIgnoreCase("Select")) {
						result = result + "-" + "~";
					} else {
						result = result + text + "~";
					}
				}
			}
		}

		// No '~' follows cashReceived, so the line ends with its text.
		result = result + place.getText().toString() + "~"
				+ ourKm.getText().toString() + "~"
				+ cashReceived.getText().toString();
		
		return generateFile(refId.getText().toString() + ".txt", result);

	}
			
		/**
		 * Reverses writedata. Fields 0 to 5 fill the vehicle views, then counter walks the same id
		 * range and hands one field to each generated widget, and the last three fields go to
		 * place, ourKm and cashReceived. An empty string skips everything. Too few fields make an
		 * index throw, which report_data_master's catch turns into a toast.
		 */
		public void readdata(String fileData) {
		    if (!fileData.equalsIgnoreCase("")) {
				// split drops trailing empty strings, so a line ending in empty fields gives a
				// shorter array than the widget count implies.
				String[] readData = fileData.split("~");
				EditText vehcileNo = (EditText) findViewById(R.id.vehcileNo);
				vehcileNo.setText(readData[0]);
				EditText chassis = (EditText) findViewById(R.id.chassis);
				chassis.setText(readData[1]);
				EditText engNo = (EditText) findViewById(R.id.engNo);
				engNo.setText(readData[2]);
				EditText make = (EditText) findViewById(R.id.make);
				make.setText(readData[3]);
				EditText Vehcolour = (EditText) findViewById(R.id.Vehcolour);
				Vehcolour.setText(readData[4]);
				EditText VehKM = (EditText) findViewById(R.id.VehKM);
				VehKM.setText(readData[5]);
				int counter = 6;
				for (int i = 601; i < (600 + 300); i++) {
					if (findViewById(i) instanceof Spinner) {
						Spinner spinner = (Spinner) findViewById(i);
						if (spinner != null) {
							ArrayAdapter<String> myAdap = (ArrayAdapter<String>) spinner
									.getAdapter(); 
							// A Spinner is restored by matching the stored text against the
							// ArrayAdapter items set in createTableRow; getPosition gives -1 when
							// the text is not among them.
							int spinnerPosition = myAdap.getPosition(readData[counter]);
							spinner.setSelection(spinnerPosition);
							counter++;
						}
					}
					if (findViewById(i) instanceof EditText) {
						EditText editTextField = (EditText) findViewById(i);
						if (editTextField != null) {
							editTextField.setText(readData[counter]);
							counter++;
						}  
					}
				}
				EditText place = (EditText) findViewById(R.id.place);
				place.setText(readData[counter]);
				counter++;
				EditText ourKm = (EditText) findViewById(R.id.ourKm);
				ourKm.setText(readData[counter]);
				counter++;
				EditText cashReceived = (EditText) findViewById(R.id.cashReceived);
				cashReceived.setText(readData[counter]);
			}
		}
	/**
	 * Writes filedata as the whole content of fileName inside <external storage>/iscData/<refId>,
	 * creating the folder when needed and replacing any existing file. It shows a toast on either
	 * outcome and returns true only when the write and the close both succeeded.
	 */
	public boolean generateFile(String fileName, String filedata) {
		try {
			
			// The folder name uses the refId field, while writedata takes the file name from the
			// refId view; both come from the same extra.
			File root = new File(Environment.getExternalStorageDirectory(), "iscData/" + refId);
			if (!root.exists()) {
				root.mkdirs();
			}
			File outputFile = new File(root, fileName);
			FileWriter writer = new FileWriter(outputFile);
			try {
				writer.append(filedata);
				writer.flush();
			} finally {
				writer.close();
			}
			Toast.makeText(this, "Data Saved", Toast.LENGTH_SHORT).show();
			return true;
		} catch (IOException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
		return false;

	}	
		/**
		 * Returns the file's lines joined with '\n' and without a final newline, e.g. lines a and
		 * b give "a\nb". A missing file gives an empty string. After a read error it toasts and
		 * returns whatever was collected so far.
		 */
		public String readFile(String fileStr) {

			File sdcard = new File(Environment.getExternalStorageDirectory(), "iscData/" + refId);
			File file = new File(sdcard, fileStr);
			if (file.exists()) {
				StringBuilder text = new StringBuilder();
				try {
					BufferedReader br = new BufferedReader(new FileReader(file));
					String line;
					while ((line = br.readLine()) != null) {
						text.append(line);
						text.append('\n');
					}
					br.close();
					// Drops the newline appended after the last line; Math.max keeps an empty file
					// at length 0.
					text.setLength(Math.max(0, text.length() - 1));
				} catch (IOException e) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT)
					.show();
				}
				return text.toString();
			}
			return "";
		}
	/**
	 * Holds the default SSL socket factory that trustAllHosts replaces.
	 */
	private SSLSocketFactory defaultSSLSocketFactory = null;
	/**
	 * Delegates every check to the platform's default hostname verifier, so hostnames are checked
	 * as on a plain HttpsURLConnection.
	 */
	static final HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
	    public boolean verify(String hostname, SSLSession session) {
	        return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
	    }
	};
	/**
	 * Set to the connection's own verifier just before DO_NOT_VERIFY replaces it on that
	 * connection.
	 */
	private HostnameVerifier defaultHostnameVerifier = null;
	/**
	 * Saves the current default socket factory, then installs one from a new TLS context built
	 * with null key and trust managers, which means the platform defaults. The change is
	 * process-wide and applies to every later HttpsURLConnection; failures are only printed.
	 */
	private void trustAllHosts() {
	    
	    try {
	    	defaultSSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
	    	SSLContext sc = SSLContext.getInstance("TLS");
	        sc.init(null, null, new SecureRandom());
	        HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	/**
	 * Starts a thread that POSTs <refId>.txt to the service's image_data.aspx with fpath=refId and
	 * fname=<refId>.txt, and returns Uploading Report at once. The thread sets Report Uploaded
	 * only on HTTP 200 with a body equal to success, ignoring case. At the end of run it posts the
	 * message through showMessage.
	 */
	protected String upload() {
		 
		 new Thread(new Runnable() {
	         public void run() 
	         {
				HttpURLConnection conn =null;
				String message = "Report Upload Failed";
				boolean trustEveryone=false; 
	
	            	   try{
	      				// The path must match where generateFile wrote the file. If the file is
	      				// missing, FileInputStream throws and conn stays null. The response step's
	      				// NullPointerException is then caught, and the failure message is shown.
	      				String uploadPath= Environment.getExternalStorageDirectory()+"/iscData/"+refId+"/"+refId+".txt";
	      				String fName=refId+".txt";
	      				URL url = new URL(getString(R.string.WebServiceURL)+"/image_data.aspx?fpath="+refId+"&fname="+fName);
	      				File pdf = new File(uploadPath);
	      				InputStream fis = new FileInputStream(pdf);
	                    
	      				// https URLs get an HttpsURLConnection. With trustEveryone false this is a
	      				// plain cast; the other branch installs trustAllHosts' factory and
	      				// DO_NOT_VERIFY on the connection.
	      				if (url.getProtocol().toLowerCase().equals("https")) {
	      					if (!trustEveryone)
	      					{
	      						conn = (HttpsURLConnection) url.openConnection();
	      					}
	      					else
		      				{
	      						ReportActivity.this.trustAllHosts();
		      					HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
		      					defaultHostnameVerifier = https.getHostnameVerifier();
		      					https.setHostnameVerifier(DO_NOT_VERIFY);
		      					conn = https;
		      				}
	      				} else {
	      					conn = (HttpURLConnection) url.openConnection();
	      				}
	                    // Output must be enabled before getOutputStream is called, and POST with
	                    // caching off sends the body anew on each upload.
	                    conn.setDoInput(true); // Allow Inputs
	                    conn.setDoOutput(true);
	                    conn.setUseCaches(false); // Don't use cached copy
	                    conn.setRequestMethod("POST");
	                    conn.setRequestProperty("Connection", "Keep-Alive");
	                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDRY);
	                    DataOutputStream dos = new DataOutputStream( conn.getOutputStream() );
	                    // Chunks are at most 8096 bytes, sized from fis.available(). When nothing
	                    // is left, the next read asks for 0 bytes, returns 0 and ends the loop.
	                    // Example: a 10000-byte file is sent as 8096 and then 1904 bytes.
	                    int bytesAvailable = fis.available();
	                    int maxBufferSize = 8096;
	                    int bufferSize = Math.min(bytesAvailable, maxBufferSize);
	                    byte[] buffer = new byte[bufferSize]; // create buffer using new bytes
	                    //read file and write it into form...
	                    int bytesRead = fis.read(buffer, 0, bufferSize);
	                    long total=0;
	                    while (bytesRead > 0)
	                    {
	                        total += bytesRead;
	                        dos.write(buffer, 0, bufferSize);
	                        bytesAvailable = fis.available();
	                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
	                        bytesRead = fis.read(buffer, 0, bufferSize); // read next chunk
	                    }
	
	                    // The body is the file bytes followed by CRLF and the closing delimiter
	                    // made of --, BOUNDRY, -- and CRLF.
	                    dos.writeBytes(LINE_END);
	                    dos.writeBytes(LINE_START + BOUNDRY + LINE_START + LINE_END);
	
	                    fis.close(); 
	                    dos.flush(); 
	                    dos.close(); // close DataOutputStream
	                   	                    
	                    
				 }catch(Exception e)  
				 {
					  e.printStackTrace();
				 }
	               
	            try
	            {  
	            	// getResponseCode completes the request. The body is read line by line with
	            	// the line breaks dropped, then compared with success ignoring case.
	            	if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
	            		try
	            		{
	            			DataInputStream inStream = new DataInputStream(conn.getInputStream() );
	            			String str;
	            			StringBuffer strBuffer = new StringBuffer("");
	            			while (( str = inStream.readLine()) != null)
	            			{
	            				strBuffer.append(str);
	            			}
	            			inStream.close();
	            			if(strBuffer.toString().equalsIgnoreCase("success")){
	            				message = "Report Uploaded";

	            			}else{    
	            				          				
	            			}

	            		}catch(Exception e)
	            		{
	            			e.printStackTrace();
	            		}
	            	}
	            	conn.disconnect();
	            }
	            catch(Exception e)
	            {
	            	  e.printStackTrace();
	            }
	            // This runs on the worker thread, so showMessage posts the toast to the UI thread.
	            showMessage(message);
	          }
		 }).start();
		return "Uploading Report";
	}
	/**
	 * Same flow as upload, for <external storage>/iscData/<refId>/sig.png sent with fname=sig.png
	 * and fcaption=SIGN. It returns Uploading Sign at once and later shows Sign Uploaded or Sign
	 * Upload Failed.
	 */
	protected String upload_sig() {
		 
		 new Thread(new Runnable() {
	         public void run() 
	         {
				HttpURLConnection conn =null;
				String message = "Sign Upload Failed";
				boolean trustEveryone=false; 
	
	             	   try{
	      				String uploadPath= Environment.getExternalStorageDirectory()+"/iscData/"+refId+"/sig.png";
	      				String fName="sig.png";
	      				URL url = new URL(getString(R.string.WebServiceURL)+"/image_data.aspx?fpath="+refId+"&fname="+fName+"&fcaption=SIGN");
	      				File pdf = new File(uploadPath);
	      				InputStream fis = new FileInputStream(pdf);
	      				
	      				if (url.getProtocol().toLowerCase().equals("https")) {
	      					if (!trustEveryone)
	      					{
	      						conn = (HttpsURLConnection) url.openConnection();
	      					}
	      					else
		      				{
		      					trustAllHosts();
		      					HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
		      					defaultHostnameVerifier = https.getHostnameVerifier();
		      					https.setHostnameVerifier(DO_NOT_VERIFY);
		      					conn = https;
		      				}
	      				} else {
	      					conn = (HttpURLConnection) url.openConnection();
	      				}
	                    conn.setDoInput(true); // Allow Inputs
	                    conn.setDoOutput(true);
	                    conn.setUseCaches(false); // Don't use cached copy
	                    conn.setRequestMethod("POST");
	                    conn.setRequestProperty("Connection", "Keep-Alive");
	                    conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDRY);
	                    DataOutputStream dos = new DataOutputStream( conn.getOutputStream() );
	                    int bytesAvailable = fis.available();
	                    int maxBufferSize = 8096;
	                    int bufferSize = Math.min(bytesAvailable, maxBufferSize);
	                    byte[] buffer = new byte[bufferSize]; // create buffer using new bytes
	                    //read file and write it into form...
	                    int bytesRead = fis.read(buffer, 0, bufferSize);
	                    long total=0;
	                    while (bytesRead > 0)
	                    {
	                        total += bytesRead;
	                        dos.write(buffer, 0, bufferSize);
	                        bytesAvailable = fis.available();
	                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
	                        bytesRead = fis.read(buffer, 0, bufferSize); // read next chunk
	                    }
	
	                    dos.writeBytes(LINE_END);
	                    dos.writeBytes(LINE_START + BOUNDRY + LINE_START + LINE_END);
	
	                    fis.close(); 
	                    dos.flush(); 
	                    dos.close(); // close DataOutputStream
	                   	                    
	                    
				 }catch(Exception e)  
				 {
					  e.printStackTrace();
				 }
	               
	            try
	            {  
	            	if(conn.getResponseCode()==HttpURLConnection.HTTP_OK){
	            		try
	            		{
	            			DataInputStream inStream = new DataInputStream(conn.getInputStream() );
	            			String str;
	            			StringBuffer strBuffer = new StringBuffer("");
	            			while (( str = inStream.readLine()) != null)
	            			{
	            				strBuffer.append(str);
	            			}
	            			inStream.close();
	            			if(strBuffer.toString().equalsIgnoreCase("success")){
	            				message = "Sign Uploaded";

	            			}else{    
	            				          				
	            			}

	            		}catch(Exception e)
	            		{
	            			e.printStackTrace();
	            		}
	            	}
	            	conn.disconnect();
	            }
	            catch(Exception e)
	            {
	            	  e.printStackTrace();
	            }
	            showMessage(message);
	          }
		 }).start();
		return "Uploading Sign";
	}
	/**
	 * A Toast must be shown from the UI thread. runOnUiThread posts it there when called from the
	 * upload threads, and runs it directly when already on that thread.
	 */
	private void showMessage(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	
	
	

}
