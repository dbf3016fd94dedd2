/*
 * Uploads the photo files kept per claim reference on external storage to a web service, records
 * progress in SQLite, and separately polls for notifications. Callers set db, userId, comp_id,
 * clocation and, for readxml, claimListAdapter before starting work. Each file is sent as a POST
 * to image_data.aspx with the reference, file name, file count, user and location in the query
 * string. A "success" reply records the file in mm_photo, and when mm_photo holds as many rows for
 * a reference as its folder has files, that mm_data row gets status 2. Tstatus goes to "Start"
 * when work begins and to "End" or an exception message when it stops.
 */
package isc.app.autocareplus;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class SyncData
{
	/**
	 * refId is set per reference by sqlData and readxml and read by SyncfData, so two runs at once
	 * would send files under the wrong reference.
	 */
	private String details,fees,jobno,refId, title, company_code,veh_no;
	private static final String TAG_DATA = "data";
	private static final String TAG_title = "title";
	private static final String TAG_details = "details";
	public  String userId,comp_id,clocation;
	public  String webserviceurl = "http://service.example";
	/**
	 * Volatile so a value written on a worker thread is seen by threads polling it.
	 */
	public volatile String Tstatus = "End";
	JSONArray notifications = null;
	NotificationHandler nHandler;
	public Context ncontext;
	public SQLiteDatabase db;
	Thread t;
	ClaimAdopter claimListAdapter;
	private SSLSocketFactory defaultSSLSocketFactory = null;
	private HostnameVerifier defaultHostnameVerifier = null;
	/**
	 * The closing line written after the file bytes is "--*****--\r\n".
	 */
	private static final String 
		BOUNDRY = "*****", LINE_START="--",LINE_END="\r\n";
	public SyncData() {
	}
	/**
	 * Runs sqlData on a new thread, so this call returns at once.
	 */
	public void doUpload() {
		Tstatus = "Start";
		new Thread(new Runnable() {
			public void run() {
				sqlData();
			}
		}).start();
	}
	public void checkNotification(Context acontext) {
		// Stored before the task starts because onPostExecute uses it to build notifications.
		ncontext = acontext;
		new Thread(new Runnable() {
			public void run() {
				Tstatus = "Start";
				new JSONParse().execute();
			}
		}).start();
	}

	/**
	 * For each mm_data row with status 1, uploads the files in /iscData/<Spot_ID>/ and stops that
	 * reference at the first failure. Example: with 3 files where the second fails, mm_photo holds
	 * 1 row, 1 < 3, and the row stays at status 1 for the next run. If all 3 upload, 3 >= 3, so
	 * status becomes '2' and those mm_photo rows are deleted.
	 */
	public void sqlData() {
		try{
			int pcount;
			Cursor c = db.rawQuery("SELECT * FROM mm_data WHERE status=1",null);
			String attvalue;
			while(c.moveToNext()) {
				// Column 0 is Spot_ID, given mm_data's column order.
				attvalue = c.getString(0);
				refId = attvalue;
				File myDirectory = new File(Environment.getExternalStorageDirectory()+ "/iscData/"+attvalue+"/");
				if(myDirectory.exists()) {
					File[] flist = myDirectory.listFiles();
					for(File f : flist) {
						if ( SyncfData(f.getAbsolutePath(),flist.length) != 1 ) {
							break;
						}
					}
					Cursor c1 = db.rawQuery("SELECT count(*) FROM mm_photo WHERE refno=?",new String[]{attvalue});
					if (c1.moveToFirst()) {
						pcount = Integer.parseInt(c1.getString(0));
						if (pcount >= flist.length) {
							db.execSQL("UPDATE mm_data SET status='2' WHERE Spot_ID=?", new Object[]{attvalue});
							db.execSQL("delete from mm_photo WHERE refno=?", new Object[]{attvalue});
						}
					}
					c1.close();
				}
			}
			c.close();
			Tstatus = "End";
		} catch (Exception e) {
			e.printStackTrace();
			Tstatus = e.getMessage();
		}
	}
	/**
	 * Uploads the folder of each refno element's "no" attribute from report_data.xml. Status
	 * changes only when every file in this run succeeded and mm_photo holds at least that many
	 * rows. After a change, the adapter is refreshed with all mm_data rows, highest Spot_ID first.
	 */
	public void readxml(String readType) {
		try{
			int pcount,count;
			String status="Pending";
			String filePath = Environment.getExternalStorageDirectory() + "/data/report_data.xml";
			File file = new File(filePath);
			DocumentBuilderFactory  docFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder  docBuilder = docFactory.newDocumentBuilder();

			Document doc = docBuilder.parse(file);
			Element root = doc.getDocumentElement();
			NodeList nodes = root.getElementsByTagName("refno");
			List<String> list = new ArrayList<String>();
			String attvalue="";
			for(int i=0;i<nodes.getLength();i++) {
				attvalue=((Element) nodes.item(i)).getAttribute("no");
				refId = attvalue;
				File myDirectory = new File(Environment.getExternalStorageDirectory()+ "/iscData/"+attvalue+"/");
				if(myDirectory.exists()) {
					count = 0;
					status="Pending";
					File[] flist = myDirectory.listFiles();
					for(File f : flist) {
						if ( SyncfData(f.getAbsolutePath(),flist.length) != 1 ) {
							status="Pending";
							break;
						} 
						status="Complete";
						count++;
					}
					if (status.equalsIgnoreCase("Complete")) {
						Cursor c = db.rawQuery("SELECT count(*) FROM mm_photo WHERE refno=?",new String[]{attvalue});
						if(c.moveToFirst()) {
							pcount = Integer.parseInt(c.getString(0));
							if(pcount >= count) {
								db.execSQL("UPDATE mm_data SET status='2' WHERE Spot_ID=?", new Object[]{attvalue});
								c = db.rawQuery("SELECT * FROM mm_data ORDER BY Spot_ID DESC",null);
								if (c.moveToFirst()) {
									claimListAdapter.updateResults(c);
								}
							} 
						}
					}
				}
			}
			Tstatus = "End";
		} catch (Exception e) {
			e.printStackTrace();
			Tstatus = e.getMessage();
		}
	}
	/**
	 * Returns 1 only for HTTP 200 with a body equal to "success", ignoring case. A send error or a
	 * different body gives -1; a non-200 code gives 0, or -1 if sending had already failed.
	 * Callers treat every value except 1 as failure.
	 */
	private int SyncfData(String uploadPath,int filecount){
		String fName,efName = null,erefId = null,euserId,currentLocation;
		URL url ;
		boolean trustEveryone=true;
		HttpURLConnection conn = null;
		int serverResponseCode = 0,result = 0;
		try{
			// The file name is the text after the last '/'. It is URL-encoded along with refId,
			// userId and clocation, and those encoded forms are what update_photo_count stores. A
			// null userId or clocation throws here and yields -1.
			fName = uploadPath.substring(uploadPath.lastIndexOf("/")+1);
			efName = URLEncoder.encode(fName);
			erefId = URLEncoder.encode(refId);
			euserId = URLEncoder.encode(userId);
			currentLocation = URLEncoder.encode(clocation);
			url= new URL(webserviceurl+"/image_data.aspx?fpath="+erefId+"&fname="+efName+"&fcaption=abc&filecount="+filecount+"&userid="+euserId+"&currentlocation="+currentLocation);
			File file =new File(uploadPath);
			InputStream fileInputStream =  new FileInputStream(file);
			// An https URL goes through installTrustManagers, which changes the default socket
			// factory for every later HTTPS connection in the process.
			if (url.getProtocol().toLowerCase().equals("https")) {

				if (!trustEveryone) {
					conn = (HttpsURLConnection) url.openConnection();
				} else {
					installTrustManagers();
					HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
					defaultHostnameVerifier = https.getHostnameVerifier();
					conn = https; 
				}
			} else {
				conn = (HttpURLConnection) url.openConnection(); 
			}

			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Connection", "Keep-Alive");
			conn.setRequestProperty("Content-Type","multipart/form-data;boundary="+BOUNDRY);
			DataOutputStream dos= new DataOutputStream(conn.getOutputStream());
			int bytesRead, bytesAvailable, bufferSize;
			byte[] buffer;
			int maxBufferSize=8096;
			bytesAvailable =fileInputStream.available();
			// Each chunk is sized from available() and capped at 8096 bytes.
			bufferSize = Math.min(bytesAvailable, maxBufferSize);
			buffer = new byte[bufferSize];

			long totalBytesRead = 0L;
			bytesRead =fileInputStream.read(buffer, 0, bufferSize);
			while (bytesRead > 0){
				totalBytesRead += bytesRead;
				dos.write(buffer, 0, bufferSize);
				bytesAvailable =fileInputStream.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead =fileInputStream.read(buffer, 0, bufferSize);
			} 
			dos.writeBytes(LINE_END);
			dos.writeBytes(LINE_START+BOUNDRY+LINE_START+LINE_END);
			fileInputStream.close();
			dos.flush();
			dos.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = -1;
		}
		try {
			// Kept in its own try so the reply is still read after a send error; if conn was never
			// opened, the exception is caught and result stays -1.
			serverResponseCode = conn.getResponseCode();
			if (serverResponseCode == HttpURLConnection.HTTP_OK) {
				try {
					DataInputStream inStream = new DataInputStream (conn.getInputStream());
					String str;
					StringBuffer responseString = new StringBuffer();

					// Lines are joined without separators, so a body of "success" followed by a
					// line break still matches.
					while ((str = inStream.readLine()) != null){
						responseString.append (str);
					}
					if(responseString.toString().equalsIgnoreCase("success")){
						result = 1;
						update_photo_count(erefId,efName);
					} else {
						result = -1;
					}
					inStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * Inserts the pair only if it is absent, so uploading the same file again never raises the
	 * count that sqlData and readxml compare against.
	 */
	private void update_photo_count(String refNo,String file_name){
		try{
			Cursor c = db.rawQuery("SELECT * FROM mm_photo WHERE refno=? and File_name=?",new String[]{refNo, file_name});
			if (!c.moveToFirst()) {
				db.execSQL("INSERT INTO mm_photo VALUES(?,?);", new Object[]{refNo, file_name});
			} 
			c.close();
		} catch(Exception e) {
			e.printStackTrace();
			Tstatus = e.getMessage();
		}
	}
	/**
	 * Keeps the previous default factory in defaultSSLSocketFactory, then installs a TLS context
	 * built from the default TrustManagerFactory. If this fails, the error is printed and the
	 * previous default stays.
	 */
	private void installTrustManagers() {
		try {
			defaultSSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
			// Server certificates are checked against the platform's trusted roots
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((KeyStore) null);
			TrustManager[] trustManagers = tmf.getTrustManagers();
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustManagers, new SecureRandom());
			HttpsURLConnection
				.setDefaultSSLSocketFactory(sc.getSocketFactory()); 
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Requests type "NT" with userId and comp_id, and turns each element's "details" into a
	 * notification numbered from 1. With three elements the numbers are 1, 2 and 3, so each poll
	 * reuses the same numbers. Tstatus becomes "End" even on a null response or a JSON error.
	 */
	private class JSONParse extends AsyncTask<String, String,JSONObject> {
		@Override
		protected JSONObject doInBackground(String... args) {
			JSONParser jParser = new JSONParser(); 	
			JSONObject json = jParser
					       .getJSONFromUrl(webserviceurl+"/jsondata.asmx/master_data","NT",userId,comp_id);
			return json;
		}
		@Override
		protected void onPostExecute(JSONObject json) {
			try {
				if(json!=null)
				{
					notifications = json.getJSONArray(TAG_DATA);
					nHandler = NotificationHandler.getInstance(ncontext);
					for(int i = 0; i < notifications.length(); i++){
						JSONObject c = notifications.getJSONObject(i);
						details = c.getString(TAG_details);

						int note_cont = i+1;
						nHandler.createSimpleNotification(ncontext,details,note_cont,userId,comp_id,webserviceurl);
 					}
				}
			}catch (JSONException e) {
				e.printStackTrace();
			}
			Tstatus = "End";
		}
	}
}
