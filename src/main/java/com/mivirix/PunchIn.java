/*
 * A location-gated punch-in screen for an employee whose profile is kept in the default shared
 * preferences. On create it either runs a SOAP login whose JSON reply rewrites the stored profile
 * and office position (when the "CheckDetails" extra is "Yes"), or only fetches the server's punch
 * status. Status replies are stored as "PunchMode", and refreshLogin turns that mode plus the
 * stored "PunchDate" into the button label, a running elapsed-time display or a work-finished
 * dialog. A button tap checks location permissions and providers. For "Office" users it measures
 * the haversine distance to the office and opens PunchINOUT only when the user is inside the
 * stored range. The editor field, punchinmode, punchindate and todays are shared between the click
 * handler, both tasks, refreshLogin and the timer.
 */
package com.mivirix;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * Network calls run only inside the two AsyncTasks. Their onPostExecute results feed refreshLogin,
 * which onResume also calls, so the UI is rebuilt from preferences every time the screen returns.
 */
public class PunchIn extends AppCompatActivity {

    /**
     * These four constants target the checkLogin operation. getPunchStatus reuses NAMESPACE and
     * URL but declares its own local action and method name, which shadow these two.
     */
    private final String NAMESPACE = "http://www.punchservice.example/";
    private final String URL = "https://punchservice.example/AppWebService.asmx";
    private final String SOAP_ACTION = "http://www.punchservice.example/checkLogin";
    private final String METHOD_NAME = "checkLogin";
    String username;
    TextView txtdate;
    TextView txtusername,timetxt;
    Button btpunchin;
    Date todays;
    TextView welcomemsg;
    Date punchindate;
    /**
     * punchinmode mirrors the "PunchMode" preference. It starts as "" rather than null, so the
     * lifecycle methods can call equalsIgnoreCase on it before any status arrives.
     */
    String usertype,value,punchinmode;
    /**
     * Office coordinates and range are kept as the stored strings and parsed into the numeric
     * fields used by the distance check.
     */
    String ofclat,ofclong,distancestr = "",password = "";
    int userid = 0;
    /**
     * The allowed radius in whole meters, compared directly with the rounded result of
     * calculateDistanceInMeter.
     */
    int distanceallowed=0;
    Double ofclatitude,ofclongitude,latitude,longitude,longdiff,latdiff;
    /**
     * These are recomputed on every timer tick from the time elapsed since punchindate.
     */
    private long hours,seconds,minutes;
    CountDownTimer newtimer;
    /**
     * This editor is created in onCreate before either task starts. getStatusTask and refreshLogin
     * write through it, so both rely on onCreate having run first.
     */
    SharedPreferences.Editor editor ;
    String path = "";
    String loginuser = "";
    /**
     * The radius is in kilometres, so calculateDistanceInMeter scales its result by 1000 to get
     * meters.
     */
    public static final double AVERAGE_RADIUS_OF_EARTH_KM = 6371;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punch_in);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The launching intent must carry this extra, because it is compared below without a null
        // check.
        value = getIntent().getStringExtra("CheckDetails");
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        editor  = shared.edit();
        // The push registration id is read from a separate private preferences file. It is null
        // when nothing was saved, and is sent as RegID in the login call.
        String storedToken = getApplicationContext().getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).getString("regId", null);
        loginuser = shared.getString("UserIDName", "");
        userid = shared.getInt("UserId", 0);
        password = shared.getString("Password", "");
        todays = new java.util.Date();
        txtusername = findViewById(R.id.txtusername);
        timetxt = findViewById(R.id.timetxt);
        btpunchin = findViewById(R.id.btpunch);
        txtdate = findViewById(R.id.txtdate);
        java.util.Date currDate = new java.util.Date();
        // Pattern for a 12-hour clock with an AM/PM marker. It is shown once, at creation, and not
        // refreshed.
        DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy hh:mm aa");
        String strCurrDate = dateFormat.format(currDate);
        txtdate.setText(strCurrDate);
        username = shared.getString("Username", "");
        txtusername.setText(" Hello " + username + " ");
        usertype = shared.getString("UserType", "");
        punchinmode = shared.getString("PunchMode", "");
        // The "0" defaults let the parsing below succeed before any login has stored office data.
        // A non-numeric stored range or coordinate would make parseInt or parseDouble throw here.
        ofclat = shared.getString("Latitude", "0");
        ofclong = shared.getString("Longitude", "0");
        distancestr = shared.getString("PunchRange", "0");
        distanceallowed = Integer.parseInt(distancestr);
        ofclatitude = Double.parseDouble(ofclat);
        ofclongitude = Double.parseDouble(ofclong);
        //If user logged in from login page do async ws call to get details
        if(value.equalsIgnoreCase("Yes")) {
            // A full login both refreshes the stored profile and then starts a status fetch
            // itself, so this path also ends in getStatusTask.
            PunchIn.AsyncCallWS1 asun = new PunchIn.AsyncCallWS1(loginuser, password, storedToken);
            asun.execute();
        }
        // otherwise only fetch the current punch status from the server
        else{
            getStatusTask gst = new getStatusTask(userid);
            gst.execute();
        }

        btpunchin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Coarse and fine permissions are requested one at a time, with request codes 6
                // and 7. A tap only asks for permission, and the punch flow runs on a later tap
                // once both are granted.
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(PunchIn.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},6);
                } else if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(PunchIn.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},7);
                }
                else {
                    LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                    // Both the GPS and the network provider must be enabled. If either is off, the
                    // dialog below sends the user to the system location settings instead.
                    if(lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                        // Only "Office" users are held to the distance check. Every other user
                        // type goes straight to PunchINOUT with a distance of 0.
                        if (usertype.equalsIgnoreCase("Office")) {
                            GPSTracker gps = new GPSTracker(getApplicationContext());
                            if (gps.canGetLocation()) {
                                latitude = gps.getLatitude();
                                longitude = gps.getLongitude();
                                latdiff = ofclatitude - latitude;
                                longdiff = ofclongitude - longitude;
                                // Argument order is user position first, then office position. The
                                // haversine formula is symmetric, so the order does not change the
                                // result.
                                double distancemeter = calculateDistanceInMeter(latitude, longitude, ofclatitude, ofclongitude);
                                Log.i("distance meter", "" + distancemeter + distanceallowed);

                                // The comparison is strict. With a range of 100, a measured 100 m
                                // is rejected and 99 m is accepted, and a stored range of 0
                                // rejects every position.
                                if (distancemeter < distanceallowed) {
                                    Intent intent = new Intent(PunchIn.this, PunchINOUT.class);
                                    intent.putExtra("Distance", distancemeter);
                                    startActivity(intent);
                                } else {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(PunchIn.this);
                                    builder.setTitle("Not in office");
                                    builder.setMessage("Sorry !!! You are not in office premises to punch in. Please be in office");
                                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                        }
                                    });

                                    // Create the AlertDialog
                                    Dialog alertDialog = builder.create();
                                    // Touching outside the dialog does not close it, so the user
                                    // must press OK. Here that leaves the screen open.
                                    alertDialog.setCanceledOnTouchOutside(false);
                                    alertDialog.show();
                                }
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(PunchIn.this);
                                builder.setTitle("Location Not Found");
                                builder.setMessage("Sorry !!! we are not able to find your location. Please check your internet connection");
                                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // When no location can be obtained, OK closes this screen
                                        // entirely, unlike the out-of-range dialog.
                                        finish();
                                    }
                                });

                                // Create the AlertDialog
                                Dialog alertDialog = builder.create();
                                alertDialog.setCanceledOnTouchOutside(false);
                                alertDialog.show();
                            }
                        } else {
                            Intent intent = new Intent(PunchIn.this, PunchINOUT.class);
                            intent.putExtra("Distance", 0);
                            startActivity(intent);
                        }

                    }
                    else {
                        AlertDialog.Builder builder = new AlertDialog.Builder(PunchIn.this);
                        builder.setTitle("Enable Location Service");
                        builder.setMessage("Please enable Location Services and GPS first");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // After returning from the settings screen, onResume runs
                                // refreshLogin, but the user must tap the button again to retry.
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivity(intent);
                            }
                        });

                        // Create the AlertDialog
                        Dialog alertDialog = builder.create();
                        alertDialog.setCanceledOnTouchOutside(false);
                        alertDialog.show();
                    }
                }
            }
        });
    }
    /**
     * The timer must start after punchindate is set; refreshLogin sets it before calling here.
     * Cancelling any previous timer first ensures only one ticker updates timetxt.
     */
    public  void startTimer(){
        if(newtimer!=null){newtimer.cancel();}
        // A countdown of 1,000,000,000 ms (about 11.6 days) with a 1 s step works as an open-ended
        // once-per-second ticker.
        newtimer = new CountDownTimer(1000000000, 1000) {
            public void onTick(long millisUntilFinished) {


                todays = new java.util.Date();
                long diffInMillisec =  todays.getTime() - punchindate.getTime();
                // Elapsed seconds are split into h:m:s. For example, 3725 s gives seconds 5, then
                // 62 minutes gives minutes 2, then hours 1, shown as "1:2:5" without zero padding.
                // Hours wrap at 24.
                long diff = TimeUnit.MILLISECONDS.toSeconds(diffInMillisec);
                seconds = diff % 60;
                diff /= 60;
                minutes = diff % 60;
                diff /= 60;
                hours = diff % 24;
                Log.i("Date diff", "" + hours + ":" + minutes + ":" + seconds);
                timetxt.setText("" + hours + ":" + minutes + ":" + seconds);
            }

            public void onFinish() {
            }
        }.start();
    }

    /**
     * This does blocking network I/O, so it is only called from AsyncCallWS1.doInBackground. It
     * returns the text of the primitive SOAP response, or "" when the call or the cast fails, and
     * the caller treats "" as a failed login.
     */
    public String checkLogin(String user, String password,String regid) {
        String result = "";
        SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME);
        PropertyInfo strid=new PropertyInfo();
        strid.setName("username");
        strid.setValue(user);
        strid.setType(double.class);
        request.addProperty(strid);
        PropertyInfo pname=new PropertyInfo();
        pname.setName("password");
        pname.setValue(password);
        pname.setType(double.class);
        request.addProperty(pname);
        PropertyInfo pregid=new PropertyInfo();
        pregid.setName("RegID");
        pregid.setValue(regid);
        pregid.setType(double.class);
        request.addProperty(pregid);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // The .NET compatibility mode of ksoap2 matches the .asmx endpoint this request is sent
        // to.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        androidHttpTransport.debug = true;
        Log.i("Response", "" + androidHttpTransport.responseDump);
        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            result = response.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
    // Fetches the punch status of the given employee from the server.
    public String getPunchStatus(String userid)
    {
        // These locals shadow the class constants of the same name, so this request targets
        // getStatus while sharing the namespace and endpoint.
        final String SOAP_ACTION = "http://www.punchservice.example/getStatus";
        final String METHOD_NAME = "getStatus";
        String result = "";
        SoapObject request = new SoapObject(NAMESPACE,METHOD_NAME);
        PropertyInfo strid=new PropertyInfo();
        strid.setName("employeeid");
        strid.setValue(userid);
        strid.setType(double.class);
        request.addProperty(strid);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(request);
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        // Any failure, including a non-primitive response, leaves result as "". getStatusTask then
        // skips the status update.
        try {
            androidHttpTransport.call(SOAP_ACTION, envelope);
            SoapPrimitive response = (SoapPrimitive)envelope.getResponse();
            result = response.toString();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    /**
     * A modal progress dialog shows in onPreExecute, the status call runs on a background thread,
     * and onPostExecute maps the reply to a stored "PunchMode". It then commits and calls
     * refreshLogin so the screen follows the new mode.
     */
    private class getStatusTask extends AsyncTask<String, Void, String> {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(PunchIn.this);
        ProgressDialog pDialog = null;
        int id = 0;
        String password = "tt";
        public getStatusTask(int userid){
            this.id = userid;
        }

        /**
         * The numeric employee id is sent as its decimal string.
         */
        protected String doInBackground(String... params) {
            return getPunchStatus(  "" + id);
        }
        @Override
        protected void onPostExecute(String result1) {
            if (result1.trim().length() > 0) {
                String resultecho = result1.trim();
                Log.i("Log", resultecho);
                // The mapping is "No" to Sleeping, "IN" to PunchIN and "OUT" to PunchOut. Any
                // other non-empty reply leaves PunchMode unchanged but still commits and
                // refreshes.
                if (resultecho.equalsIgnoreCase("No")) {
                    editor.putString("PunchMode", "Sleeping");
                }
                else if (resultecho.equalsIgnoreCase("IN"))
                {
                    // Stored as "PunchIN", which still matches refreshLogin's and the lifecycle
                    // checks' case-insensitive test for "PunchIn".
                    editor.putString("PunchMode", "PunchIN");
                }
                else if(resultecho.equalsIgnoreCase("OUT"))
                {
                    editor.putString("PunchMode", "PunchOut");
                    // On "OUT" this dialog is shown, and refreshLogin may show a second
                    // work-finished dialog if the stored PunchDate is today. Either OK button
                    // finishes the activity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PunchIn.this);
                    builder.setTitle("Work finished");
                    builder.setMessage("Your todays working hours are finished");
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // User clicked OK button
                            finish();

                        }
                    });

                    // Create the AlertDialog
                    Dialog alertDialog = builder.create();
                    alertDialog.setCanceledOnTouchOutside(false);
                    alertDialog.show();
                }
                editor.commit();
                // refreshLogin must run after commit, because it rereads PunchMode from
                // preferences rather than from the editor.
                refreshLogin();

            } else {
                pDialog.dismiss();
            }
            pDialog.dismiss();
        }

        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(PunchIn.this);
            pDialog.setMessage("Please wait while loading");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            // Cancel only hides the dialog. The background call keeps running and onPostExecute
            // still applies its result.
            pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            pDialog.show();

        }

        protected void onProgressUpdate(Integer... progress) {

        }

    }
    @Override
    public void onDestroy(){
        super.onDestroy();
        // The timer is stopped only while the mode is PunchIn, matched case-insensitively. In
        // other modes refreshLogin has already cancelled it, and onResume restarts it through
        // refreshLogin.
        if (punchinmode.equalsIgnoreCase("PunchIn") && newtimer != null){
            newtimer.cancel();
        }
    }
    @Override
    public void onPause(){
        super.onPause();
        if (punchinmode.equalsIgnoreCase("PunchIn") && newtimer != null) {

            newtimer.cancel();
        }
    }
    @Override
    public void onResume(){
        super.onResume();
        refreshLogin();
    }
    /**
     * Decides the screen state from the stored PunchDate and PunchMode. Same day and PunchIn gives
     * the Punch OUT button and a running timer. Same day and PunchOut gives the finishing dialog.
     * Anything else gives Punch IN and resets the stored mode to Sleeping.
     */
    public void refreshLogin(){
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing PunchDate defaults to 0, the epoch date, which never matches today's date, so
        // the last branch is taken.
        long millis = shared.getLong("PunchDate", 0);
        punchindate = new Date(millis);
        punchinmode = shared.getString("PunchMode","");
        // Formatting both dates as yyyyMMdd in the default time zone compares calendar days and
        // ignores the time of day.
        SimpleDateFormat sdf= new SimpleDateFormat("yyyyMMdd");
        // todays is set in onCreate and re-set on every timer tick, so it is the current time only
        // as of the last of those.
        if (sdf.format(punchindate).equals(sdf.format(todays)) && punchinmode.equalsIgnoreCase("PunchIn")) {
            btpunchin.setText("Punch OUT");
            btpunchin.setBackgroundDrawable(getResources().getDrawable(R.drawable.punchout));
            startTimer();
        }else  if (sdf.format(punchindate).equals(sdf.format(todays)) && punchinmode.equalsIgnoreCase("PunchOut")) {
            AlertDialog.Builder builder = new AlertDialog.Builder(PunchIn.this);
            builder.setTitle("Work finished");
            builder.setMessage("Your todays working hours are finished");
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialogInterface, int i) {
                    // User clicked OK button
                    finish();

                }
            });

            // Create the AlertDialog
            Dialog alertDialog = builder.create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
        else {btpunchin.setText("Punch IN");
            btpunchin.setBackgroundDrawable(getResources().getDrawable(R.drawable.punchin));
            if(newtimer!=null){newtimer.cancel();}
            // Any mode other than a same-day PunchIn or PunchOut, such as a punch-in from an
            // earlier day, is overwritten with Sleeping.
            editor.putString("PunchMode", "Sleeping");
            editor.commit();
        }
    }
    /**
     * The login task sends the stored user name, password and push id. On a reply containing
     * "EmployeeID" it parses the JSON array into the profile, saves it, starts getStatusTask and
     * reloads the activity's fields from the saved values. An empty reply, a reply of two
     * characters or fewer, or "Duplicate" counts as failure and returns to MainActivity.
     */
    private class AsyncCallWS1 extends AsyncTask<String, Void, String> {
        SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(PunchIn.this);
        ProgressDialog pDialog = null;
        String id = "";
        String password = "";
        String regid = "";
        /**
         * These collect the parsed profile. The task's username and usertype fields shadow the
         * activity fields of the same name.
         */
        String starttime= "",endtime = "",punchinrange;
        int userid=0;
        String username= "";
        String usertype = "";
        String latitute = "",longitude="";
        public AsyncCallWS1(String userid, String password, String regid){
            this.id = userid;
            this.password = password;
            this.regid = regid;
        }
        protected String doInBackground(String... params) {
            return PunchIn.this.checkLogin(id, password, regid);
        }
        @Override
        protected void onPostExecute(String result) {
            Log.e("resut", result + "" + id);
            if (result.trim().length() > 0) {
                    String response = result.trim();
                    // Replies longer than two characters that neither contain "EmployeeID" nor
                    // equal "Duplicate" fall through with no toast or navigation; only the
                    // progress dialog is dismissed.
                    if(response.trim().length()>2) {

                        if (response.contains("EmployeeID")) {
                            try {
                                //Set JSONArray
                                JSONArray jsonObject = new JSONArray(response);

                                // Each array element overwrites the same fields, so with several
                                // entries the values of the last one are kept. A JSONException
                                // partway leaves the values gathered so far, and saving still goes
                                // ahead below.
                                for (int i = 0, size = jsonObject.length(); i < size; i++) {
                                    JSONObject json_obj = jsonObject.getJSONObject(i);
                                    userid = json_obj.getInt("EmployeeID");
                                    username = json_obj.getString("Name");
                                    usertype = json_obj.getString("UserType");
                                    starttime = json_obj.getString("StartTime");
                                    endtime = json_obj.getString("EndTime");
                                    latitute = json_obj.getString("Latitude");
                                    longitude = json_obj.getString("Longitude");
                                    punchinrange = json_obj.getString("PunchRange");
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }

                            Toast.makeText(getApplicationContext(), "Authentication Successful ", Toast.LENGTH_LONG).show();
                            SharedPreferences.Editor edit = shared.edit();
                            edit.putInt("UserId", userid);
                            edit.putString("UserIDName", id);
                            edit.putString("Password", password);
                            edit.putString("UserType", usertype);
                            edit.putString("Username", username);
                            edit.putString("StartTime", starttime);
                            edit.putString("EndTime", endtime);
                            edit.putString("Latitude",latitute);
                            edit.putString("Longitude", longitude);
                            edit.putString("PunchRange", punchinrange);
                            edit.commit();
                            // The status fetch is asynchronous, so the PunchMode read just below
                            // is the value stored before this reply. The status task's own
                            // refreshLogin applies the new value later.
                            PunchIn.getStatusTask gst = new PunchIn.getStatusTask(userid);
                            gst.execute();
                            long millis1 = shared.getLong("PunchDate", 0);
                            punchindate = new Date(millis1);
                            punchinmode = shared.getString("PunchMode", "");
                            Log.i("punchinmode",punchinmode+""+punchindate.compareTo(todays)+punchindate+todays);

                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

                            // This assigns the task's own username field, not the activity's.
                            username = shared.getString("Username", "");
                            txtusername.setText(" Hello " + username + " ");
                            // The explicit PunchIn.this is needed because the task's usertype
                            // field would otherwise shadow the activity field read by the click
                            // handler.
                            PunchIn.this.usertype = shared.getString("UserType", "");
                            punchinmode = shared.getString("PunchMode", "");
                            ofclat = shared.getString("Latitude", "");
                            ofclong = shared.getString("Longitude", "");
                            distancestr = shared.getString("PunchRange", "");
                            // The office values are reparsed so later taps use the freshly stored
                            // location. The "" defaults make missing or non-numeric values throw
                            // here.
                            distanceallowed = Integer.parseInt(distancestr);
                            ofclatitude = Double.parseDouble(ofclat);
                            ofclongitude = Double.parseDouble(ofclong);
                        }
                        else if (response.equalsIgnoreCase("Duplicate")) {
                            Toast.makeText(getApplicationContext(), "Login failed ", Toast.LENGTH_LONG).show();

                            Intent i = new Intent(PunchIn.this, MainActivity.class);
                            // finish only schedules this activity to close, so startActivity still
                            // runs and opens MainActivity.
                            finish();
                            startActivity(i);
                        }
                    }
                else{
                        Toast.makeText(getApplicationContext(), "Login failed ", Toast.LENGTH_LONG).show();

                        Intent i = new Intent(PunchIn.this, MainActivity.class);
                        finish();
                        startActivity(i);
                    }
            } else {
                Toast.makeText(getApplicationContext(), "Login failed ", Toast.LENGTH_LONG).show();

                Intent i = new Intent(PunchIn.this, MainActivity.class);
                finish();
                startActivity(i);
                pDialog.dismiss();
            }
            pDialog.dismiss();
        }
        @Override
        protected void onPreExecute() {
            pDialog = new ProgressDialog(PunchIn.this);
            pDialog.setMessage("Please wait while loading");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            pDialog.show();
        }

        protected void onProgressUpdate(Integer... progress) {

        }

    }
    /**
     * Haversine great-circle distance, returned in whole meters as a double. For two points 0.001°
     * apart in latitude on one meridian, latDistance is about 1.745e-5 rad, c is about 1.745e-5,
     * the result is about 0.1112 km, and the return is 111.
     */
    public double calculateDistanceInMeter(double userLat, double userLng,
                                               double venueLat, double venueLng) {

        double latDistance = Math.toRadians(userLat - venueLat);
        double lngDistance = Math.toRadians(userLng - venueLng);

        double a = Math.sin(latDistance / 2) * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(userLat)) * Math.cos(Math.toRadians(venueLat))
                * Math.sin(lngDistance / 2) * Math.sin(lngDistance / 2);

        // atan2 of sqrt(a) and sqrt(1 - a) gives the central angle. c times the radius is the arc
        // length in kilometres.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        double result = AVERAGE_RADIUS_OF_EARTH_KM * c;

        Log.i("distance double",""+result);

        // The kilometre result is scaled to meters and rounded to the nearest meter before the
        // range check uses it.
        return Math.round(result * 1000);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.dashboard, menu);
        // Returning true makes the inflated dashboard menu visible.
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The action_settings item works as logout. Confirming clears every key in the default
        // preferences, including the profile, PunchMode and PunchDate, and then opens
        // MainActivity.
        if (id == R.id.action_settings) {
            final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(PunchIn.this);
            builder.setMessage("Are you sure you want logout?")
                    .setCancelable(true)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences shared = PreferenceManager.getDefaultSharedPreferences(PunchIn.this);
                            final SharedPreferences.Editor edit = shared.edit();
                            edit.clear();
                            edit.commit();
                            Intent i = new Intent(PunchIn.this, MainActivity.class);
                            startActivity(i);
                            finish();
                        }
                    })
                    .setNegativeButton("No", null).show();
        }
        // True is returned for every item id, so the menu event is reported as handled whether or
        // not it matched.
        return true;
    }

}
