/*
 * Lets a user record a punch in or a punch out with a photo and the device's position, sent to a
 * SOAP web service. onCreate reads the user name, punch mode and office coordinates from the
 * default shared preferences, gets the position, checks camera then storage permission and
 * launches the camera to write a full-size photo to a fixed file. onActivityResult decodes that
 * file into a downscaled bitmap, shows it and reveals one punch button. A click runs attachimage,
 * which Base64-encodes the shown bitmap into the shared encodedString field and then starts
 * MakePunch, which calls doPunch and, on a positive numeric reply, saves the new punch mode and
 * time and closes the screen.
 */
package com.mivirix;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class PunchINOUT extends AppCompatActivity
{

    Button btpunchin,btpunchout,btcapture;
    String username,punchinmode;
    /**
     * latitude and longitude are set in onCreate only when the tracker can get a location, and
     * MakePunch reads them later to send the device position.
     */
    Double latitude,longitude,latdiff,longdiff;

    /**
     * Office coordinates come from preferences as text and are parsed into the Double fields below
     * in onCreate.
     */
    String ofclat,ofclong;
    Double ofclatitude,ofclongitude;
    TextView welcomemsg;
    /**
     * Written by convertimage on the background thread and read in attachimage.onPostExecute,
     * which AsyncTask runs only after doInBackground has returned.
     */
    String encodedString;
    Bitmap bitmap;
    ImageView imgPhoto;

    /**
     * Mean Earth radius in kilometres, which turns the central angle from the haversine formula
     * into a distance.
     */
    public static final double AVERAGE_RADIUS_OF_EARTH_KM = 6371;

    /**
     * onActivityResult matches this code to recognise the photo coming back from the camera app.
     */
    static final int CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE = 5555;
    public static final int RECORD_PERMISSION_REQUEST_CODE = 1;
    /**
     * These two codes are passed to requestPermissions; onRequestPermissionsResult treats every
     * code the same way.
     */
    public static final int EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE = 2;
    public static final int CAMERA_PERMISSION_REQUEST_CODE = 3;
    private static final int REQUEST_PICK_IMAGE = 10011;
    private static final int REQUEST_SAF_PICK_IMAGE = 10012;

    /**
     * SOAP namespace, endpoint, action and method for the punch call; the action is the namespace
     * followed by the method name, the form ASMX services expect.
     */
    private final String NAMESPACE = "http://www.punchservice.example/";
    private final String URL = "https://punchservice.example/AppWebService.asmx";
    private final String SOAP_ACTION = "http://www.punchservice.example/doPunch";
    private final String METHOD_NAME = "doPunch";

    /**
     * path holds the file the camera was told to write; imgflag becomes "Yes" or "No" depending on
     * whether the photo encoded to any text.
     */
    String path = "";
    String imgflag = "";
    /**
     * distanceinmeter comes from the "Distance" intent extra, and its truncated int copy is what
     * MakePunch sends.
     */
    double distanceinmeter=0;
    int distance=0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_punch_inout);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Extras are null when the activity is started without any; Bundle.getDouble returns 0.0
        // if the key is absent.
        Bundle extra=getIntent().getExtras();
        if (extra!=null) {
            distanceinmeter=extra.getDouble("Distance");
        }else{
            distanceinmeter=0;
        }


        // The cast truncates toward zero, so 152.8 metres becomes 152.
        distance=(int)distanceinmeter;


        MarshMallowPermission checkper = new MarshMallowPermission(this);

        SharedPreferences shared = PreferenceManager
                .getDefaultSharedPreferences(PunchINOUT.this);
        // All four reads default to an empty string when the key was never stored.
        username =shared.getString("Username", "");
        punchinmode= shared.getString("PunchMode", "");
        ofclat=shared.getString("Latitude","");
        ofclong=shared.getString("Longitude","");

        // An empty or non-numeric stored coordinate makes parseDouble throw NumberFormatException
        // here, ending onCreate.
        ofclatitude=Double.parseDouble(ofclat);
        ofclongitude=Double.parseDouble(ofclong);

        // The position is used only when the tracker reports it can get one; otherwise a dialog is
        // shown whose OK button closes the screen.
        GPSTracker gps= new GPSTracker(getApplicationContext());
        if(gps.canGetLocation())
        {
            latitude=gps.getLatitude();
            longitude=gps.getLongitude();

            latdiff=ofclatitude-latitude;
            longdiff=ofclongitude-longitude;

            // Only one permission is requested per pass; granting it makes
            // onRequestPermissionsResult recreate the activity, so onCreate runs again and reaches
            // the next check or the camera launch.
            if (!checkper.checkPermissionForCamera())
            {
                requestPermissionForCamera();
            }
            else if (!checkper.checkPermissionForExternalStorage())
            {
                requestPermissionForExternalStorage();
            }
            else if (Environment.getExternalStorageState().equals(
                    Environment.MEDIA_MOUNTED))
            {
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With storage mounted, the photo goes to image.jpg at the root of external
                // storage, overwriting any earlier capture.
                File imagessdcard = new File(Environment.getExternalStorageDirectory() + File.separator + "image.jpg");
                path = Environment.getExternalStorageDirectory() + File.separator + "image.jpg";
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imagessdcard));
                startActivityForResult(cameraIntent, CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE);
            }
            else
            {
                // When external storage is not mounted, the photo goes to image.jpg in the
                // app-private "Vigilance" directory, which getDir creates if needed;
                // onActivityResult rebuilds this same path, so both places must agree.
                ContextWrapper cw = new ContextWrapper(PunchINOUT.this);
                File imagessdcard = new File(cw.getDir("Vigilance", Context.MODE_PRIVATE) + File.separator + "image.jpg");
                path = cw.getDir("Vigilance", Context.MODE_PRIVATE) + File.separator + "image.jpg";
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(imagessdcard));
                startActivityForResult(intent, CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE);
            }


        }
        else{
            AlertDialog.Builder builder = new AlertDialog.Builder(PunchINOUT.this);
            builder.setTitle("Location Not Found");
            builder.setMessage("Sorry !!! we are not able to find your location. Please check your internet connection");
            builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });

            Dialog dialog = builder.create();
            // Touching outside cannot dismiss the dialog, so the user must press OK, which
            // finishes the activity.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }


        // The view setup below still runs after the camera launch or the dialog, because neither
        // call blocks onCreate.
        welcomemsg = findViewById(R.id.welcomemsg);
        welcomemsg.setText("Hello "+ username + " , ");


        btpunchin = findViewById(R.id.btpunchin);
        btpunchout = findViewById(R.id.btpunchout);
        imgPhoto = findViewById(R.id.imageView);


        // Both buttons stay hidden until onActivityResult shows a captured photo, so a punch
        // cannot be sent before one exists.
        btpunchin.setVisibility(View.GONE);
        btpunchout.setVisibility(View.GONE);

        btpunchin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The cast relies on the ImageView holding a BitmapDrawable, which setImageBitmap
                // in onActivityResult provides.
                bitmap =((BitmapDrawable) imgPhoto.getDrawable()).getBitmap();

                // MakePunch treats "IN", compared case-insensitively, as punch in and any other
                // type as punch out.
                attachimage ai=new attachimage(bitmap,"IN");
                ai.execute();
            }
        });

        btpunchout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                bitmap =((BitmapDrawable) imgPhoto.getDrawable()).getBitmap();

                attachimage ai=new attachimage(bitmap,"OUT");
                ai.execute();
            }
        });


    }
    /**
     * When the system says a rationale should be shown, only a toast appears and no request is
     * made, so the user must grant storage in settings.
     */
    public void requestPermissionForExternalStorage()
    {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            Toast.makeText(this, "External Storage permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        }
        else
        {
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, EXTERNAL_STORAGE_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Same flow as the storage request: a toast instead of a request when a rationale is due.
     */
    public void requestPermissionForCamera(){
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
            Toast.makeText(this, "Camera permission needed. Please allow in App Settings for additional functionality.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA},
                    CAMERA_PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked because each request asks for a single permission;
        // recreate restarts the activity so onCreate repeats the checks, while a denial leaves the
        // screen with hidden buttons.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            recreate();
        }
    }

    /**
     * PNG is lossless, so the quality value 50 is ignored by compress; Base64.DEFAULT inserts line
     * breaks into the output. A null bitmap yields an empty string, and the result is stored in
     * encodedString as well as returned.
     */
    public String convertimage(Bitmap bm){

        if(bm!= null){
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 50, baos);
            byte[] arr = baos.toByteArray();
            this.encodedString = Base64.encodeToString(arr, Base64.DEFAULT);
        }else{
            this.encodedString = "";
        }

        return this.encodedString;
    }


    /**
     * Haversine distance rounded to whole kilometres; for example, two points 0.01 degrees of
     * latitude apart give a central angle of about 0.0001745 radians, 6371 times that is about
     * 1.112, and the method returns 1.
     */
    public int calculateDistanceInKilometer(double userLat, double userLng,
                                            double venueLat, double venueLng) {

        double latDistance = Math.toRadians(userLat - venueLat);
        double lngDistance = Math.toRadians(userLng - venueLng);

        double a = Math.sin(latDistance / 2)
                * Math.sin(latDistance / 2)
                + Math.cos(Math.toRadians(userLat))
                * Math.cos(Math.toRadians(venueLat))
                * Math.sin(lngDistance / 2)
                * Math.sin(lngDistance / 2);

        // c is the central angle between the two points in radians.
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));

        return (int) (Math.round(AVERAGE_RADIUS_OF_EARTH_KM * c));
    }

    /**
     * Builds a request with seven named parameters and returns the reply text, or an empty string
     * if the call or the cast throws, which MakePunch treats as a failure.
     */
    public String doPunch(int employeeid, String image, Double latitude, Double longitude, int latdiff, int longdiff,String punchtype) {

        String result = "";
        // Property names must match the service method's parameter names; every value except
        // employeeid is sent as text made by string concatenation, such as 12.5 becoming "12.5".
        SoapObject Request = new SoapObject(NAMESPACE, METHOD_NAME);
        PropertyInfo pname = null;

        PropertyInfo strid = new PropertyInfo();
        strid.setName("employeeid");
        strid.setValue(employeeid);
        strid.setType(int.class);
        Request.addProperty(strid);

        pname = new PropertyInfo();
        pname.setName("img");
        pname.setValue(image);
        pname.setType(double.class);
        Request.addProperty(pname);

        PropertyInfo pregid = new PropertyInfo();
        pregid.setName("latitude");
        pregid.setValue(latitude+"");
        pregid.setType(double.class);
        Request.addProperty(pregid);

        PropertyInfo plong = new PropertyInfo();
        plong.setName("longitude");
        plong.setValue(longitude+"");
        plong.setType(double.class);
        Request.addProperty(plong);

        PropertyInfo platdiff = new PropertyInfo();
        platdiff.setName("latdiff");
        platdiff.setValue(latdiff+"");
        platdiff.setType(double.class);
        Request.addProperty(platdiff);

        PropertyInfo plongdiff = new PropertyInfo();
        plongdiff.setName("longdiff");
        plongdiff.setValue(longdiff+"");
        plongdiff.setType(double.class);
        Request.addProperty(plongdiff);

        PropertyInfo ptype = new PropertyInfo();
        ptype.setName("punchtype");
        ptype.setValue(punchtype+"");
        ptype.setType(double.class);
        Request.addProperty(ptype);


        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                SoapEnvelope.VER11);
        // Set for .NET ASMX services; it changes how ksoap2 namespaces the parameter elements it
        // writes.
        envelope.dotNet = true;
        envelope.setOutputSoapObject(Request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
        // debug keeps the raw request and response dumps on the transport object.
        androidHttpTransport.debug = true;
        Log.i("Response",androidHttpTransport.responseDump+"");

        try
        {
            // A blocking network call, so it must run off the main thread, as it does from
            // MakePunch.doInBackground.
            androidHttpTransport.call(SOAP_ACTION, envelope);
            // The cast expects a single primitive reply; any other reply type throws
            // ClassCastException, which the catch absorbs, leaving result empty.
            SoapPrimitive response = (SoapPrimitive) envelope.getResponse();
            result = response.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Sends one punch in the background, then on the main thread updates the buttons and the saved
     * punch state, or shows an error.
     */
    private class MakePunch extends AsyncTask <String, Void, String> {
        SharedPreferences shared = PreferenceManager
                .getDefaultSharedPreferences(PunchINOUT.this);
        ProgressDialog pDialog = null;
        String image = "";
        String punchtype="";
        int employeeid = 0;
        String starttime = "";
        String endtime = "";
        String userid = "";
        String username = "";
        String usertype = "";
        String latitute ="";
        public MakePunch(String image, String punchtype){
            super();


            // The employee id is the "UserId" int preference, or 0 when it was never stored.
            this.employeeid = shared.getInt("UserId", 0);
            this.image = image;
            this.punchtype = punchtype;

        }
        @Override
        protected String doInBackground(String... params) {

            // Sends the activity's current position and the truncated intent distance in both the
            // latdiff and longdiff parameters.
            return doPunch(employeeid,image,latitude,longitude,distance,distance,punchtype);

        }

        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(String result) {
            Log.e("resut",result);

            // Trimming lets a reply like " 42 " parse to 42 and count as success; an empty,
            // non-numeric, zero or negative reply counts as failure.
            result=result.trim();
            Date d = new Date();
            int result1;
            try {
                result1 = Integer.parseInt(result);
            } catch (NumberFormatException e) {
                // an empty or malformed reply is treated as a failed request
                result1 = 0;
            }
            if(result1>0)
            {
                Log.i("punch result",result1+"");
                SharedPreferences.Editor edit = shared.edit();
                // commit writes the new mode and the current epoch milliseconds synchronously;
                // "PunchIn" matches the case-insensitive "PunchIN" test in onActivityResult, so
                // the next visit offers only punch out.
                if(punchtype.equalsIgnoreCase("IN"))
                {
                    btpunchin.setVisibility(View.GONE);
                    btpunchout.setVisibility(View.VISIBLE);
                    edit.putString("PunchMode","PunchIn");
                    edit.putLong("PunchDate",d.getTime());
                    edit.commit();

                    // The OK button finishes the activity, returning the user to the previous
                    // screen.
                    AlertDialog.Builder builder = new AlertDialog.Builder(PunchINOUT.this);
                    builder.setTitle("Punch In Success");
                    builder.setMessage("Thank you!! You have successfully punched in");
                    builder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });

                    Dialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                else
                {
                    btpunchin.setVisibility(View.VISIBLE);
                    btpunchout.setVisibility(View.GONE);
                    edit.putString("PunchMode","PunchOut");
                    edit.putLong("PunchDate",d.getTime());
                    edit.commit();

                    AlertDialog.Builder builder = new AlertDialog.Builder(PunchINOUT.this);
                    builder.setTitle("Punch Out Success");
                    builder.setMessage("Thank you!! You have successfully punched out");
                    builder.setPositiveButton("OK",
                            new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            });

                    Dialog dialog = builder.create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }

            }
            else
            {
                // Ok only closes this dialog, leaving the punch button visible so the user can try
                // again.
                new AlertDialog.Builder(PunchINOUT.this).setMessage("Error in network connection. Please try again later").setCancelable(false).setNegativeButton("Ok",null).show();
                pDialog.dismiss();
            }

            pDialog.dismiss();
        }


        @Override
        protected void onPreExecute() {
            // Shown before doInBackground starts; its Cancel button only closes the dialog and
            // does not stop the request.
            pDialog = new ProgressDialog(PunchINOUT.this);
            pDialog.setMessage("Please wait while loading");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();

                }
            });
            pDialog.show();
        }

    }

    /**
     * Handles only a successful camera result; a cancelled capture leaves both punch buttons
     * hidden.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {


        super.onActivityResult(requestCode, resultCode, data);
        Bitmap bitmap = null;


        if (resultCode == RESULT_OK)
        {

            if (requestCode == CAPTURE_IMAGE_FULLSIZE_ACTIVITY_REQUEST_CODE)
            {

                // Rechecks the storage state to pick the same file location that onCreate chose
                // when launching the camera.
                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED))
                {

                    File imgFile = new File(Environment
                            .getExternalStorageDirectory()
                            + File.separator + "image.jpg");

                    BitmapFactory.Options btmapOptions = new BitmapFactory.Options();

                    BitmapFactory.decodeFile(imgFile.getAbsolutePath(),
                            btmapOptions);
                    // Decodes the photo scaled down to roughly 500 pixels so it fits memory and
                    // keeps the encoded upload smaller.
                    bitmap = decodeSampledBitmapFromFile(imgFile.getAbsolutePath(),
                            500, 500);
                    try {
                        ExifInterface ei = new ExifInterface(
                                imgFile.getAbsolutePath());

                        int orientation = ei.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION,
                                ExifInterface.ORIENTATION_NORMAL);

                        int rotate = 0;
                        switch (orientation) {

                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate -= 90;
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate -= 90;
                                break;

                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate -= 90;
                                break;

                        }

                    } catch (IOException e) {
                    }


                }
                else
                {

                    ContextWrapper cw = new ContextWrapper(PunchINOUT.this);
                    File imgFile = new File(cw.getDir("Vigilance",
                            Context.MODE_PRIVATE)
                            + File.separator + "image.jpg");
                    BitmapFactory.Options btmapOptions = new BitmapFactory.Options();

                    BitmapFactory.decodeFile(imgFile.getAbsolutePath(),
                            btmapOptions);
                    bitmap = decodeSampledBitmapFromFile(imgFile.getAbsolutePath(),
                            500, 500);

                }


                // If the file could not be decoded, bitmap is null and the ImageView is left
                // without a drawable.
                imgPhoto.setImageBitmap(bitmap);

                // A saved "PunchIn" mode offers punch out; any other mode, including the empty
                // default, offers punch in.
                if (punchinmode.equalsIgnoreCase("PunchIN"))
                {
                    btpunchout.setVisibility(View.VISIBLE);
                    btpunchin.setVisibility(View.GONE);
                }
                else{
                    btpunchout.setVisibility(View.GONE);
                    btpunchin.setVisibility(View.VISIBLE);
                }


            }
        }
    }

    /**
     * Decodes a file in two passes, first reading only its size and then decoding with a sample
     * size chosen against the limits. For 4000x3000 with 500x500, the height gives
     * round(3000/500)=6, 4000/6=666 still exceeds 500, so width gives round(4000/500)=8 and the
     * result is about 500x375. Returns null if the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFile(String path,

                                                     int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        final int height = options.outHeight;
        final int width = options.outWidth;
        // RGB_565 uses two bytes per pixel and drops alpha, halving memory against ARGB_8888.
        options.inPreferredConfig = Bitmap.Config.RGB_565;

        int inSampleSize = 1;
        if (height > reqHeight) {
            inSampleSize = Math.round((float) height / (float) reqHeight);
        }
        int expectedWidth = width / inSampleSize;
        if (expectedWidth > reqWidth) {

            inSampleSize = Math.round((float) width / (float) reqWidth);
        }
        // BitmapFactory rounds a sample size down to a power of two, so 6 would act as 4, while 8
        // stays 8.
        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean returnVal = true;

        switch (item.getItemId())
        {
            // The up arrow enabled in onCreate closes this screen.
            case android.R.id.home:
                finish();
                returnVal = true;
                break;

            default:
                returnVal = super.onOptionsItemSelected(item);
                break;
        }

        return returnVal;
    }

    /**
     * Encodes the chosen bitmap off the main thread and then starts MakePunch from onPostExecute,
     * so the punch is sent only after encodedString has been written.
     */
    private class attachimage extends AsyncTask <String, Void, String>
    {

        ProgressDialog pDialog;
        String punchtype ="";
        Bitmap bm;

        public  attachimage (Bitmap bm,String punchtype)
        {
            this.bm=bm;
            this.punchtype=punchtype;

        }
        @Override
        protected void onPreExecute()
        {
            pDialog = new ProgressDialog(PunchINOUT.this);
            pDialog.setMessage("Please wait while attaching image");
            pDialog.setCancelable(false);
            pDialog.setCanceledOnTouchOutside(false);
            pDialog.setButton(Dialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    dialog.dismiss();
                }
            });
            pDialog.show();
        }

        @Override
        protected String doInBackground(String... params)
        {
            // The return value is not needed because convertimage leaves the encoded image in
            // encodedString.
            convertimage(this.bm);
            return null;
        }

        @Override
        protected void onPostExecute(String params)
        {
            super.onPostExecute(params);
            // This dialog is closed before MakePunch shows its own.
            pDialog.dismiss();

            imgflag = "";
            if(encodedString.length()<=0){
                imgflag = "No";
            }else if(encodedString.length() >0){
                imgflag = "Yes";
            }

            // The punch is sent even when the image string is empty.
            MakePunch mp = new MakePunch(encodedString,punchtype);
            mp.execute();


        }
    }


}
