/*
 * The location plug-in's bound service: makes its LocationController on create and stops its
 * updates on destroy, and answers the method channel's pending permission request when the result
 * comes in.
 */
package com.lyokone.location;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;

import app.location.LocationController;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

public class FlutterLocationService extends Service implements PluginRegistry.RequestPermissionsResultListener {
    /** Hands the service itself to a client in the same process. */
    public final class LocalBinder extends Binder {
        public FlutterLocationService getService() {
            return FlutterLocationService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    public LocationController controller;
    /** The method channel's requestPermission answer, waiting for the permission result. */
    public MethodChannel.Result permissionResult;

    @Override
    public void onCreate() {
        super.onCreate();
        controller = new LocationController(this);
    }

    @Override
    public void onDestroy() {
        controller.fusedLocationClient.removeLocationUpdates(controller.locationCallback);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /** Gives the attached activity (null when detached) to the controller. */
    public void setActivity(Activity activity) {
        controller.activity = activity;
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != LocationController.REQUEST_PERMISSIONS_CODE || permissionResult == null) return false;
        permissionResult.success(
                grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ? 1 : 0);
        permissionResult = null;
        return true;
    }
}
