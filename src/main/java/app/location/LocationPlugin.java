/*
 * Connects a Flutter engine and activity to FlutterLocationService. Attaching to the engine
 * registers a MethodCallHandlerImpl on the "lyokone/location" method channel and a
 * StreamHandlerImpl on the "lyokone/locationstream" event channel, and detaching from the engine
 * unregisters both. Attaching or reattaching to an activity binds the service through the shared
 * serviceConnection. Both activity-detach callbacks run teardown, which clears the handlers'
 * links, removes listeners and unbinds, so each teardown needs an earlier attach.
 */
package app.location;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.lyokone.location.FlutterLocationService;

import connection.PluginServiceConnection;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

public class LocationPlugin implements FlutterPlugin, ActivityAware {

    /**
     * teardown dereferences it without a null check, so it must hold the bound service before any
     * activity detach.
     */
    public FlutterLocationService location;

    public MethodCallHandlerImpl methodCallHandler;
    public StreamHandlerImpl streamHandler;
    public ActivityPluginBinding activityBinding;

    /**
     * Detaches the handlers from the location service, removes its listeners and unbinds it.
     */
    public void teardown() {
        streamHandler.controller = null;
        methodCallHandler.context = null;
        methodCallHandler.activity = null;
        // Runs before activityBinding is cleared at the end, since removing the service and its
        // controller as permission-result listeners, and the controller as activity-result
        // listener, goes through the binding.
        activityBinding.removeRequestPermissionsResultListener(location);
        activityBinding.removeRequestPermissionsResultListener(location.controller);
        activityBinding.removeActivityResultListener(location.controller);
        location.setActivity(null);
        // Cleared only after the listener removals and setActivity(null) above, which both need it.
        location = null;
        // Needs the activity held by activityBinding, so it comes before the line that nulls the
        // binding.
        activityBinding.getActivity().unbindService(serviceConnection);
        activityBinding = null;
    }


    /**
     * Shared by every bindService and unbindService call: Android matches an unbind against the
     * exact ServiceConnection passed to bind, so this must stay one instance.
     */
    public final PluginServiceConnection serviceConnection = new PluginServiceConnection(this, 1);


    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        activityBinding = binding;
        // BIND_AUTO_CREATE creates the service if it is not already running; the binding is stored
        // first so teardown can reach the same activity to unbind.
        binding.getActivity().bindService(
                new Intent(binding.getActivity(), FlutterLocationService.class),
                serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
        // A configuration change is handled as a full detach, and
        // onReattachedToActivityForConfigChanges then binds again from scratch.
        teardown();
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        activityBinding = binding;
        binding.getActivity().bindService(
                new Intent(binding.getActivity(), FlutterLocationService.class),
                serviceConnection,
                Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDetachedFromActivity() {
        teardown();
    }


    @Override
    public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding binding) {
        MethodCallHandlerImpl methodCallHandler = new MethodCallHandlerImpl();
        this.methodCallHandler = methodCallHandler;
        BinaryMessenger messenger = binding.getBinaryMessenger();
        if (methodCallHandler.channel != null) {
            Log.wtf("MethodCallHandlerImpl", "Setting a method call handler before the last was disposed.");
            MethodChannel channel = methodCallHandler.channel;
            if (channel == null) {
                Log.d("MethodCallHandlerImpl", "Tried to stop listening when no MethodChannel had been initialized.");
            } else {
                channel.setMethodCallHandler(null);
                methodCallHandler.channel = null;
            }
        }
        // These channel names must match the ones the Dart side opens; each engine attach creates
        // new handler objects and replaces the fields.
        methodCallHandler.channel = new MethodChannel(messenger, "lyokone/location");
        methodCallHandler.channel.setMethodCallHandler(methodCallHandler);
        StreamHandlerImpl streamHandler = new StreamHandlerImpl();
        this.streamHandler = streamHandler;
        BinaryMessenger streamMessenger = binding.getBinaryMessenger();
        if (streamHandler.eventChannel != null) {
            Log.wtf("StreamHandlerImpl", "Setting a method call handler before the last was disposed.");
            EventChannel eventChannel = streamHandler.eventChannel;
            if (eventChannel == null) {
                Log.d("StreamHandlerImpl", "Tried to stop listening when no MethodChannel had been initialized.");
            } else {
                eventChannel.setStreamHandler(null);
                streamHandler.eventChannel = null;
            }
        }
        streamHandler.eventChannel = new EventChannel(streamMessenger, "lyokone/locationstream");
        streamHandler.eventChannel.setStreamHandler(streamHandler);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Each handler is checked for null, so a detach with no earlier attach, or a repeated
        // detach, leaves nothing to undo.
        if (methodCallHandler != null) {
            MethodChannel channel = methodCallHandler.channel;
            if (channel == null) {
                Log.d("MethodCallHandlerImpl", "Tried to stop listening when no MethodChannel had been initialized.");
            } else {
                channel.setMethodCallHandler(null);
                methodCallHandler.channel = null;
            }
            methodCallHandler = null;
        }
        if (streamHandler != null) {
            EventChannel eventChannel = streamHandler.eventChannel;
            if (eventChannel == null) {
                Log.d("StreamHandlerImpl", "Tried to stop listening when no MethodChannel had been initialized.");
            } else {
                eventChannel.setStreamHandler(null);
                streamHandler.eventChannel = null;
            }
            streamHandler = null;
        }
    }
}
