/*
 * The plug-in's location logic, made by FlutterLocationService: checks and asks for the location
 * permission, and sends each location the fused client reports to the event sink as a map.
 */
package app.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

public class LocationController implements PluginRegistry.RequestPermissionsResultListener,
        PluginRegistry.ActivityResultListener {
    public static final String PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION;
    /** The request code of every permission request the plug-in makes. */
    public static final int REQUEST_PERMISSIONS_CODE = 34;

    private final Context context;
    public Activity activity;
    public EventChannel.EventSink eventSink;
    public final FusedLocationProviderClient fusedLocationClient;
    public final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult result) {
            Location location = result.getLastLocation();
            if (eventSink == null || location == null) return;
            Map<String, Object> map = new HashMap<>();
            map.put("latitude", location.getLatitude());
            map.put("longitude", location.getLongitude());
            map.put("accuracy", (double) location.getAccuracy());
            map.put("altitude", location.getAltitude());
            map.put("speed", (double) location.getSpeed());
            map.put("heading", (double) location.getBearing());
            map.put("time", (double) location.getTime());
            eventSink.success(map);
        }
    };

    public LocationController(Context context) {
        this.context = context;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
    }

    public boolean hasPermission() {
        return context.checkSelfPermission(PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermissions() {
        activity.requestPermissions(new String[] {PERMISSION}, REQUEST_PERMISSIONS_CODE);
    }

    public void startLocationUpdates() {
        fusedLocationClient.requestLocationUpdates(
                LocationRequest.create().setInterval(5000), locationCallback, Looper.getMainLooper());
    }

    /** Answers the plug-in's own request while a stream listener waits: starts updates, or tells the denial. */
    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_PERMISSIONS_CODE || eventSink == null) return false;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startLocationUpdates();
        } else {
            eventSink.error("PERMISSION_DENIED", "Location permission denied", null);
        }
        return true;
    }

    /** The controller starts no activity for a result, so it claims none. */
    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
