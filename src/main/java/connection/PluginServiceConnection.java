/*
 * LocationPlugin's connection to FlutterLocationService. On connect it does what
 * LocationPlugin.teardown undoes: it joins the bound service and its controller to the activity
 * binding and to both channel handlers.
 */
package connection;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.location.LocationPlugin;

import com.lyokone.location.FlutterLocationService;

import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

public final class PluginServiceConnection implements ServiceConnection {
    private final LocationPlugin plugin;
    /** Which plug-in's connection this is (LocationPlugin's is 1). */
    public final int kind;

    public PluginServiceConnection(LocationPlugin plugin, int kind) {
        this.plugin = plugin;
        this.kind = kind;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        FlutterLocationService location = ((FlutterLocationService.LocalBinder) service).getService();
        ActivityPluginBinding binding = plugin.activityBinding;
        Activity activity = binding.getActivity();
        plugin.location = location;
        location.setActivity(activity);
        binding.addRequestPermissionsResultListener(location);
        binding.addRequestPermissionsResultListener(location.controller);
        binding.addActivityResultListener(location.controller);
        plugin.streamHandler.controller = location.controller;
        plugin.methodCallHandler.context = location;
        plugin.methodCallHandler.activity = activity;
    }

    /** Android calls this only when the service's process dies; it runs in the app's own, so teardown does the undoing. */
    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
