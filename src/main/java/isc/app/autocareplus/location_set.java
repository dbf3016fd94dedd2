/*
 * Posts mobileno and clocation with tag "LO" to the master_data endpoint on a background thread;
 * set both fields, call doUpload, then poll Tstatus.
 */
package isc.app.autocareplus;

public class location_set {

    public String mobileno;
    public String clocation;
    public String webserviceurl = "http://webservice.example";
    Thread t;
    public volatile String Tstatus = "End";

    public void doUpload(){
        // Set before the thread starts so a poller sees "Start" at once; the int that SyncfData
        // returns is not used here.
        Tstatus="Start";
        new Thread(new Runnable(){
            public void run(){
                SyncfData();
            }
        }).start();  }

    // Sends the current location for the mobile number; returns 1 on success, -1 on failure
    private int SyncfData(){
        int status = -1;
        try{
            JSONParser jParser = new JSONParser();
            String lsDeliveryURL = webserviceurl + "/jsondata.asmx/master_data";
            jParser.getJSONFromUrl(lsDeliveryURL, "LO", mobileno, clocation);
            status = 1;
            Tstatus="End";
        }catch(Exception e){
            e.printStackTrace();
            // getMessage can return null, so Tstatus may end as null rather than "End" after a
            // failure.
            Tstatus=e.getMessage();
        }
        return status;
    }

}
