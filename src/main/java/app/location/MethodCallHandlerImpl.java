/*
 * Answers the "lyokone/location" method channel: 1 when the location permission is granted, else 0;
 * requestPermission first asks through the activity and the service answers with the result.
 */
package app.location;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.lyokone.location.FlutterLocationService;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public final class MethodCallHandlerImpl implements MethodChannel.MethodCallHandler {
    public MethodChannel channel;
    /** The bound service: permissions are checked in it, and a request's answer waits there. */
    public FlutterLocationService context;
    public Activity activity;

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        switch (call.method) {
            case "hasPermission":
                result.success(granted() ? 1 : 0);
                break;
            case "requestPermission":
                if (granted()) {
                    result.success(1);
                    break;
                }
                context.permissionResult = result;
                activity.requestPermissions(new String[] {LocationController.PERMISSION},
                        LocationController.REQUEST_PERMISSIONS_CODE);
                break;
            default:
                result.notImplemented();
        }
    }

    private boolean granted() {
        return context.checkSelfPermission(LocationController.PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }
}
