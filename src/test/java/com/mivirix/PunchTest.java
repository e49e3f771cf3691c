/*
 * Tests the punch path from the dashboard to the photo screen under Robolectric: PunchIn's range
 * check against the office, the camera permission and capture, and the upload of a punch to
 * PunchService. Before each test, phone() grants permissions, enables the network provider and
 * registers a fake media scanner. at() places the phone by latitude alone, and photoTaken()
 * carries a test to the point where a photo is in place. What a punch stored is read back from the
 * service's punches and the preferences.
 */
package com.mivirix;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

public class PunchTest extends AppTest {

    /**
     * Test positions are offsets from this point along the meridian, so a step in latitude alone
     * sets the distance.
     */
    static final double OFFICE_LATITUDE = 12.9716, OFFICE_LONGITUDE = 77.5946;
    ShadowLocationManager locations;

    @Before
    public void phone() {
        // Granted up front so the screens take their allowed paths; cameraOpensOnceItIsAllowed
        // takes CAMERA away again itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION, ACCESS_FINE_LOCATION, CAMERA, WRITE_EXTERNAL_STORAGE);
        locations = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
        // Turning this provider off later is how punchButtonChecksTheOfficeRange reaches the
        // Enable Location Service dialog.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // Registers MediaScanner under the MediaStore authority, so the app's calls there reach
        // the class below.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** The phone's media scanner, which hands an app of target SDK 28 a URI for the photo file it names. */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return scanned;
        }

        public boolean onCreate() { return true; }
        /**
         * The other operations go unused in these tests and answer with nothing.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Moves only the latitude; by distanceIsInMetres one degree is 111195 m, so 0.0001 degrees is
     * about 11 m.
     */
    void at(double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(OFFICE_LONGITUDE);
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    @Test
    public void punchButtonChecksTheOfficeRange() throws Exception {
        PunchIn dashboard = LoginTest.logIn("asha", "asha123");
        // 0.01 degrees is about 1112 m, outside asha's 200 m range, so the dashboard refuses the
        // punch.
        at(OFFICE_LATITUDE + 0.01);
        dashboard.btpunchin.performClick();
        assertTrue(dialogText().contains("Not in office"));

        // 0.0005 × 111195 = 55.6 m, which arrives as 56.0: the distance is rounded to whole metres
        // before it goes into the intent.
        at(OFFICE_LATITUDE + 0.0005);
        dashboard.btpunchin.performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(PunchINOUT.class.getName(), started.getComponent().getClassName());
        assertEquals(56.0, started.getDoubleExtra("Distance", -1), 0);

        // With the network provider off, the dashboard asks for location to be enabled instead of
        // measuring.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        dashboard.btpunchin.performClick();
        assertTrue(dialogText().contains("Enable Location Service"));
    }

    @Test
    public void otherEmployeesPunchFromAnywhere() throws Exception {
        // ravi is not held to a range: with no fix set the photo screen still opens, and Distance
        // is put as the int 0, unlike the double that asha's punches carry.
        PunchIn dashboard = LoginTest.logIn("ravi", "ravi123");
        dashboard.btpunchin.performClick();
        Intent started = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(PunchINOUT.class.getName(), started.getComponent().getClassName());
        assertEquals(0, started.getIntExtra("Distance", -1));
    }

    @Test
    public void distanceIsInMetres() {
        // A bare instance is enough here, since the method uses no activity state.
        PunchIn dashboard = new PunchIn();
        // One degree of latitude gives 111195.0 m, which fits a sphere of about 6371 km radius,
        // rounded to whole metres.
        assertEquals(111195.0, dashboard.calculateDistanceInMeter(1, 0, 0, 0), 0);
        // 0.0018 degrees is 200.15 m, which rounds to 200.0, right at asha's range.
        assertEquals(200.0, dashboard.calculateDistanceInMeter(OFFICE_LATITUDE + 0.0018, OFFICE_LONGITUDE, OFFICE_LATITUDE, OFFICE_LONGITUDE), 0);
    }

    /** Logs in, opens the photo screen from the dashboard and answers the camera with a photo. */
    PunchINOUT photoTaken() throws Exception {
        PunchIn dashboard = LoginTest.logIn("asha", "asha123");
        // 0.0001 degrees is about 11 m from the office, well inside the range.
        at(OFFICE_LATITUDE + 0.0001);
        dashboard.btpunchin.performClick();
        PunchINOUT screen = next(dashboard, PunchINOUT.class);
        // The photo screen launches the camera for a result, with EXTRA_OUTPUT naming the file it
        // will read back.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Acts as the camera: copies a real PNG from the app's resources to the promised path,
        // relative to the working directory, before reporting RESULT_OK.
        Files.copy(new File("src/main/res/drawable/punchin.png").toPath(), new File(photo.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // A drawable in the view shows that the screen read the file back and decoded it.
        assertNotNull(screen.imgPhoto.getDrawable());
        return screen;
    }

    @Test
    public void cameraOpensOnceItIsAllowed() throws Exception {
        // Denied before login, so the photo screen finds CAMERA missing when it starts.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(CAMERA);
        PunchIn dashboard = LoginTest.logIn("ravi", "ravi123");
        at(OFFICE_LATITUDE);
        dashboard.btpunchin.performClick();
        PunchINOUT screen = next(dashboard, PunchINOUT.class);
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(CAMERA, request.requestedPermissions[0]);
        // Robolectric records the permission request as a started activity; taking it here leaves
        // the camera intent as the next one.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        // The shadow is granted first, so any recheck the screen makes agrees with the result
        // handed to it.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(screen).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void punchInSendsThePhotoAndPosition() throws Exception {
        PunchINOUT screen = photoTaken();
        // Before today's first punch only the IN button shows.
        assertEquals(View.VISIBLE, screen.btpunchin.getVisibility());
        assertEquals(View.GONE, screen.btpunchout.getVisibility());
        screen.btpunchin.performClick();
        settle();
        assertTrue(dialogText().contains("Punch In Success"));
        assertEquals("PunchIn", prefs().getString("PunchMode", ""));
        // The service keeps the parameters of each accepted punch as they were sent, plus a date;
        // index 0 is this test's only punch.
        Map<String, String> punch = service.punches.get(0);
        assertEquals("IN", punch.get("punchtype"));
        // The latitude travels as Double's text, so the expected value is built the same way.
        assertEquals("" + (OFFICE_LATITUDE + 0.0001), punch.get("latitude"));
        assertTrue(punch.get("img").length() > 0);

        // A fresh dashboard now learns IN from getStatus and offers Punch OUT.
        assertEquals("Punch OUT", LoginTest.reopen().btpunchin.getText().toString());
        // The up arrow finishes the photo screen.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void failedPunchStoresNothing() throws Exception {
        PunchINOUT screen = photoTaken();
        // 99 is not in the employee list, so doPunch answers 0, which the screen reports the same
        // way as a network error.
        prefs().edit().putInt("UserId", 99).commit();
        screen.btpunchin.performClick();
        settle();
        assertTrue(dialogText().contains("Error in network connection. Please try again later"));

        prefs().edit().putInt("UserId", 1).commit();
        // With the service stopped, the call fails at the proxy port.
        service.stop();
        screen.btpunchin.performClick();
        settle();
        assertTrue(dialogText().contains("Error in network connection. Please try again later"));
        assertTrue(service.punches.isEmpty());
        // Neither failure was recorded: PunchMode keeps the value Sleeping.
        assertEquals("Sleeping", prefs().getString("PunchMode", ""));
    }
}
