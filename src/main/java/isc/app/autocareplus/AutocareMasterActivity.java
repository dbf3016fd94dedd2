/*
 * Start screen of the app. onCreate styles the action bar and asks for any of six runtime
 * permissions not yet granted; then, either at once or when the permission answer arrives,
 * proceedAfterPermission wires the views, seeds XML files from the assets into external storage,
 * makes an iscData folder and loads the stored user from the local mmDB database. usetelno fills
 * userId, comp_id, mobileno and locationReq from the first mm_user row, and the Start button
 * forwards those four values to ListViewMainActivity. When no user row exists, usetelno sends the
 * user to SettingActivity instead.
 */
package isc.app.autocareplus;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AutocareMasterActivity extends AppCompatActivity
{
	/**
	 * Taken from the dashboard column of mm_user and sent on as the locationReq extra.
	 */
	public String locationReq;
	/**
	 * Null until usetelno finds a user row.
	 */
	public String userId,comp_id;
	public String mobileno;
	/**
	 * Opened by usetelno and closed in its finally block on each call.
	 */
	SQLiteDatabase db;
    Button imageButton;boolean isTaskCompleted=false;
    private static final long MY_PERMISSIONS_REQUEST_READ_CONTACTS =10;
    private SharedPreferences permissionStatus;
    private boolean sentToSettings = false;
    private static final int REQUEST_PERMISSION_SETTING = 101;
    /**
     * Request code for the batched permission request; onRequestPermissionsResult matches against
     * it.
     */
    private static final int EXTERNAL_STORAGE_PERMISSION_CONSTANT = 100;

    @Override
        // The onCreate() method is called when the app is launched.
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // requestFeature must come before setContentView, or Android throws.
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
            setContentView(R.layout.autocare_master);

            ActionBar centeredActionBar = getSupportActionBar();
            // The menubutton bitmap tiles horizontally so it fills the action bar at any width.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.menubutton);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(), bmp);
            bitmapDrawable.setTileModeX(Shader.TileMode.REPEAT);
            centeredActionBar.setBackgroundDrawable(bitmapDrawable);
            centeredActionBar.setDisplayHomeAsUpEnabled(true);
            centeredActionBar.setHomeButtonEnabled(true);

            centeredActionBar.setDisplayShowTitleEnabled(false);
            
            // The later call wins, so the title is shown, rendered as bold white text through
            // HTML.
            centeredActionBar.setDisplayShowTitleEnabled(true);
            
            centeredActionBar.setTitle(Html.fromHtml("<font color='#ffffff'><strong>"+getString(R.string.app_name)+"</strong></font>"));


            permissionStatus = getSharedPreferences("permissionStatus", MODE_PRIVATE);

            // permissionsList gathers the permissions still denied; only this list goes into the
            // request.
            List<String> permissionsNeeded = new ArrayList<>();
            List<String> permissionsList = new ArrayList<>();
            // Each denied permission joins one batched request, in this fixed order.
            if (!addPermission(permissionsList, Manifest.permission.RECORD_AUDIO))
                permissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
            if (!addPermission(permissionsList, Manifest.permission.CAMERA))
                permissionsNeeded.add(Manifest.permission.CAMERA);
            if (!addPermission(permissionsList, Manifest.permission.ACCESS_FINE_LOCATION))
                permissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
            if (!addPermission(permissionsList, Manifest.permission.CALL_PHONE))
                permissionsNeeded.add(Manifest.permission.CALL_PHONE);
            if (!addPermission(permissionsList, Manifest.permission.READ_PHONE_STATE))
                permissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
            if (!addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                permissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // The request is asynchronous, so proceedAfterPermission runs once the user has
            // answered it, in onRequestPermissionsResult.
            if (!permissionsList.isEmpty()) {
                ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permissionsList.size()]),
                        EXTERNAL_STORAGE_PERMISSION_CONSTANT);
            } else {
                // With everything already granted, setup runs at once.
                proceedAfterPermission();
            }
}

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                // grantResults is not inspected, so setup runs whether or not the user granted
                // anything.
                if (requestCode == EXTERNAL_STORAGE_PERMISSION_CONSTANT) {
                    proceedAfterPermission();
                }
            }

            /**
             * Adds the permission only when it is not yet granted, and returns true in every case.
             */
            private boolean addPermission(List<String> permissionsList, String permission) {
                if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                    permissionsList.add(permission);
                }
                return true;
            }

/**
 * Order: listeners, then the data folder with its seeded XML files, then the iscData folder, then
 * the user details from the database.
 */
private void proceedAfterPermission() { 
addListenerOnButton();
      checkFsWritable();

// mkdirs also creates parents; its false result when the folder already exists is ignored.
File myDirectory = new File(Environment.getExternalStorageDirectory() + "/iscData/");  
myDirectory.mkdirs();

    usetelno();		

}
          
  	
    /**
     * Must run after setContentView, because it looks up views by id.
     */
    public void addListenerOnButton()
    {

    	Button startButton = (Button) findViewById(R.id.startButton);
    	startButton.setOnClickListener(new View.OnClickListener() {

    		public void onClick(View arg0) {

    			// Reloads the user row on every tap, so changes made in SettingActivity are picked
    			// up before the extras are read.
    			usetelno();
				Intent Claimintent = new Intent(AutocareMasterActivity.this, ListViewMainActivity.class);
				
				// Each of these extras is null when no user row has been found.
				Claimintent.putExtra("userId", userId);
				Claimintent.putExtra("comp_id", comp_id);
				Claimintent.putExtra("mobileno", mobileno);
				Claimintent.putExtra("locationReq", locationReq);
				startActivity(Claimintent);

    		}

    	});
    	
    	TextView useridView = (TextView) findViewById(R.id.userid);
    	// Tapping the user id opens the settings screen.
    	useridView.setOnClickListener(new View.OnClickListener() {

    		public void onClick(View arg0) {
    			Intent intent = new Intent(AutocareMasterActivity.this, SettingActivity.class);
    			startActivity(intent);
    		}

    	});

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

			// Inflates the activity_claim menu, whose items onOptionsItemSelected handles.
			this.getMenuInflater().inflate(R.menu.activity_claim, menu);

			return true;
		}


	public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
        	   case android.R.id.home:
                  
      finish();                  
                   // overridePendingTransition must directly follow finish for the custom exit
                   // animation to apply.
                   overridePendingTransition(R.anim.open_main, R.anim.close_next);
                   return true;
            case R.id.menu_exit:
            	 finish();
				// System.exit ends the whole process, not just this Activity.
				System.exit(0);
                return true;
            	
            case R.id.menu_setting:
                    Intent intent = new Intent(this, SettingActivity.class);
                    startActivity(intent);

                return true;
            
            case R.id.menu_master:
                Intent intentMaster = new Intent(this, SetMaster.class);
                startActivity(intentMaster);

            return true;
               
            default:
                    return super.onOptionsItemSelected(item);
        }
    }



		/**
		 * Opens or creates mmDB and the mm_user table on every call, so on a first run the table
		 * is empty and the user lands in SettingActivity.
		 */
		public void usetelno() {
			try {
			db= openOrCreateDatabase("mmDB", Context.MODE_PRIVATE, null);

				
			   db.execSQL("CREATE TABLE IF NOT EXISTS mm_user(userId VARCHAR,mobileno VARCHAR,companyName VARCHAR, comp_id VARCHAR,username VARCHAR, address VARCHAR, email_id VARCHAR, dashboard VARCHAR);");

		
				// Only the first row is read; any further rows are ignored.
				Cursor c = db.rawQuery("SELECT * FROM mm_user ", null);
				if (c.moveToFirst()) {
					// Columns are read by name, so their order in the table does not matter.
					userId= c.getString(c.getColumnIndex("userId"));
					comp_id=c.getString(c.getColumnIndex("comp_id"));	
								
				
					TextView vuserID = (TextView) findViewById(R.id.userid);
					vuserID.setText(userId);
					
					String companyName= c.getString(c.getColumnIndex("companyName"));
					

					TextView vcompanyName = (TextView) findViewById(R.id.company_name);
					vcompanyName.setText(companyName);
					
					mobileno=c.getString(c.getColumnIndex("mobileno"));	
					locationReq=c.getString(c.getColumnIndex("dashboard"));	
					c.close();
					
					

					TextView vmobile = (TextView) findViewById(R.id.mobileno);
					vmobile.setText("Mobile No.:"+ mobileno);
					// Adds contactNo to mm_data; if SQLite throws here, for example because the
					// column already exists, the catch below absorbs it after the views are
					// already filled.
					db.execSQL("ALTER TABLE mm_data ADD COLUMN contactNo VARCHAR;");
				} else {

					c.close();
					// No stored user: a toast warns and settings opens on top of this screen,
					// which stays open underneath.
					Toast.makeText(getBaseContext(),"Invalid User Details", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(this, SettingActivity.class);
                    startActivity(intent);

				}

			} catch (Exception e) {
				

			} finally {
				// Closes the database on every path, so each call reopens it.
				db.close();
			}

		}




	   /**
	    * Makes the data folder under external storage if needed and seeds it; returns false only
	    * when the folder cannot be made, otherwise whether it is writable. proceedAfterPermission
	    * ignores the result.
	    */
	   private boolean checkFsWritable() {
		     
		       //Create a new folder in SDCARD Directory
		     
		       String directoryName = Environment.getExternalStorageDirectory().toString()+"/data";
		     
		       File directory = new File(directoryName);
		     
		       if (!directory.isDirectory()) {
		     
		           if (!directory.mkdirs()) return false;
		     
		   // Seeding runs in both branches, once the folder exists.
		   checkFileexist();
		      
		       }else
		     
		     {
		      
		      checkFileexist();
		      
		     }
		       return directory.canWrite();
   
   
 }
	/**
	 * Copying happens only while pi_data1.xml is missing from the data folder; the three copied
	 * files then overwrite any existing copies.
	 */
	private void checkFileexist() {
   
		        String fileName = Environment.getExternalStorageDirectory().toString()+"/data/pi_data1.xml";
		     
		       File file = new File(fileName);
		     
		       if(!file.isFile()){
		  
		      
		           copyAssets("report_data.xml");
		     
		           copyAssets("report_master.xml");
		     
		           copyAssets("master.xml");
		      
		       }
   
		      }
	  /**
	   * Copies the named asset into the data folder, replacing any file already there; failures
	   * are only logged.
	   */
	  public void copyAssets(String filename) {
  	   AssetManager assetManager = getAssets();
  	   try {
  	       // Lists the asset root; the result is unused, and only an IOException is logged.
  	       assetManager.list("");
  	   } catch (IOException e) {
  	       Log.e("tag", e.getMessage());
  	   }
  	       InputStream in = null;
  	       OutputStream out = null;
  	       try {
  	     in = assetManager.open(filename);
  	     File outFile = new File(Environment.getExternalStorageDirectory().toString()+ "/data/"+filename);
  	     out = new FileOutputStream(outFile);
  	     copyFile(in, out);
  	     // The streams are closed only on success; an exception skips these closes.
  	     in.close();
  	     out.flush();
  	     out.close();
  	 } catch(Exception e) {
  	     Log.e("tag", e.getMessage());
  	 }       
  	}

  	private void copyFile(InputStream in, OutputStream out) throws IOException {
  	    // Copies in 1 KB chunks: read returns -1 at end of stream, and only the bytes actually
  	    // read are written, so a 2500-byte asset goes out as 1024 + 1024 + 452.
  	    byte[] buffer = new byte[1024];
  	    int read;
  	    while((read = in.read(buffer)) != -1){
  	      out.write(buffer, 0, read);
  	    }
  	}


  	public void toCallAsynchronous() {
        // The Handler binds to the calling thread's Looper, so the posted Runnables run on that
        // thread, not on the Timer thread.
        final Handler handler = new Handler();
        Timer timer = new Timer();
        TimerTask doAsynchronousTask = new TimerTask() {
            // count lives in the TimerTask and is shared by every posted Runnable, so it keeps
            // rising across runs.
            int count = 0;
            @Override
            public void run() {
                handler.post(new Runnable() {
                    public void run() {
                        try {
                        	System.out.println("sdgdsfgadfgfd"+count);
                            count++;
                        } catch (Exception e) {
                        }
                    }
                });
            }
        };
        // The first run is immediate, and later runs follow every 5000 ms.
        timer.schedule(doAsynchronousTask, 0, 5000); //execute every 5000 ms
    }
  
  	public final boolean  isInternetOn() {
  	    
  	    ConnectivityManager connec = (ConnectivityManager) 
  	    getSystemService(Context.CONNECTIVITY_SERVICE);
  	 
  	    // True only when an active network exists and reports itself connected; otherwise a long
  	    // toast is shown and false is returned.
  	    NetworkInfo ni=connec.getActiveNetworkInfo();
  	    if (ni != null && ni.isConnected()) {
  	       
  	        // if connected with internet 
  	 
  	        return true ;
  	    } else {
  	    	Toast.makeText(this, " Not Connected ", Toast.LENGTH_LONG).show();
  	        // not connected with the internet
  	         
  	    }
  	        return false ;
  	}

}
