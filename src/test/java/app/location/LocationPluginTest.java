/*
 * Drives LocationPlugin under Robolectric the way the Flutter engine and the host activity would.
 * The tests check how it registers its channel handlers, binds to the shared
 * FlutterLocationService and hands the service's controller to those handlers. setUp creates the
 * service and makes the shadow application return the service's binder for that component, so the
 * plugin's bind succeeds and its connection callback runs once the main looper idles. The sink
 * collects stream events and error codes in one list, and the shadow LocationManager shows whether
 * location updates are registered. answer plays the user's reply to the most recent permission
 * request.
 */
package app.location;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.lyokone.location.FlutterLocationService;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
public class LocationPluginTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final BinaryMessenger messenger = new BinaryMessenger();
    private final LocationPlugin plugin = new LocationPlugin();
    /**
     * Successes and error codes land here in arrival order, so a test compares one list against
     * the whole sequence.
     */
    private final List<Object> events = new ArrayList<>();
    /**
     * An error records only its code and drops the message and details, which is why failures show
     * up as plain strings such as PERMISSION_DENIED.
     */
    private final EventChannel.EventSink sink = new EventChannel.EventSink() {
        public void success(Object event) { events.add(event); }
        public void error(String code, String message, Object details) { events.add(code); }
    };
    private ServiceController<FlutterLocationService> serviceController;
    private FlutterLocationService service;
    private Activity activity;
    private ActivityPluginBinding binding;

    @Before
    public void setUp() {
        serviceController = Robolectric.buildService(FlutterLocationService.class).create();
        service = serviceController.get();
        // This mapping lets the plugin's bindService find a service for the component and receive
        // the binder returned by service.onBind.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FlutterLocationService.class), service.onBind(null));
        // setup takes the activity through creation to a resumed state, so it can request
        // permissions.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The engine's part: attach to it and to the activity; the service then connects. */
    private void attach(LocationPlugin plugin, BinaryMessenger messenger) {
        plugin.onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(messenger));
        binding = new ActivityPluginBinding(activity);
        plugin.onAttachedToActivity(binding);
        // Idling the main looper delivers the queued service connection, and the plugin joins the
        // service only then. Assertions such as plugin.location being the service depend on this
        // step.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private EventChannel.StreamHandler stream() {
        // The handler is looked up by channel name on every call, so once the plugin detaches from
        // the engine this returns null.
        return (EventChannel.StreamHandler) messenger.getMessageHandler("lyokone/locationstream");
    }

    /** The user answers the last permission request. */
    private boolean answer(int grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Fails the test unless the plugin's last request was for fine location.
        assertEquals(ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // The shadow permission is granted before the result is delivered, so the app's permission
        // state matches the answer the listeners receive.
        if (grant == PERMISSION_GRANTED) shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        // The binding's return value is passed through so that tests can assert the result was
        // handled.
        return binding.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {grant});
    }

    private ShadowLocationManager locationManager() {
        // The listener count on this shadow shows whether updates are running: one after a
        // successful listen, none after a cancel or a denial, or once the service is destroyed.
        return shadowOf(service.getSystemService(LocationManager.class));
    }

    @Test
    public void engineAttachRegistersHandlersAndDetachRemovesThem() {
        FlutterPlugin.FlutterPluginBinding engine = new FlutterPlugin.FlutterPluginBinding(messenger);
        plugin.onAttachedToEngine(engine);
        assertSame(plugin.methodCallHandler, messenger.getMessageHandler("lyokone/location"));
        assertSame(plugin.streamHandler, stream());
        plugin.onDetachedFromEngine(engine);
        // The second detach runs with the handlers already removed; it must not throw and must
        // leave both channels cleared.
        plugin.onDetachedFromEngine(engine);
        assertNull(messenger.getMessageHandler("lyokone/location"));
        assertNull(stream());
    }

    @Test
    public void activityAttachJoinsTheServiceAndTeardownUndoesIt() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        attach(plugin, messenger);
        stream().onListen(null, sink);
        // Permission was granted before attaching, so listening starts updates at once and makes
        // no request.
        assertEquals(1, locationManager().getLocationUpdateListeners().size());
        assertSame(service, plugin.location);
        // List equality checks order: the service registers as a permission listener before its
        // controller, and only the controller registers for activity results.
        assertEquals(List.of(service, service.controller), binding.permissionListeners);
        assertEquals(List.of(service.controller), binding.activityResultListeners);
        assertSame(activity, service.controller.activity);
        assertSame(service.controller, plugin.streamHandler.controller);
        assertSame(service, plugin.methodCallHandler.context);
        assertSame(activity, plugin.methodCallHandler.activity);

        plugin.onDetachedFromActivity();
        assertNull(plugin.location);
        assertTrue(binding.permissionListeners.isEmpty() && binding.activityResultListeners.isEmpty());
        assertNull(service.controller.activity);
        assertNull(plugin.streamHandler.controller);
        assertNull(plugin.methodCallHandler.activity);
        // Teardown unbinds exactly once, through the plugin's own connection.
        assertEquals(List.of(plugin.serviceConnection), shadowOf(app).getUnboundServiceConnections());
        serviceController.destroy(); // the last client is gone, so the system destroys the service
        // Destroying the service removes the update listener that the earlier listen registered.
        assertTrue(locationManager().getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void listeningWithNoActivityGivesNoActivity() {
        // Two engines share the one service; the other one's teardown takes its activity away.
        LocationPlugin other = new LocationPlugin();
        attach(other, new BinaryMessenger());
        attach(plugin, messenger);
        // The other plugin detaches after this plugin attached, so it clears the activity on the
        // controller the two plugins share. This plugin's listen then finds no activity.
        other.onDetachedFromActivity();
        stream().onListen(null, sink);
        // The failure arrives as a single error code through the sink, and nothing else is
        // emitted.
        assertEquals(List.of("NO_ACTIVITY"), events);
    }

    @Test
    public void withoutPermissionListeningAsksAndTheGrantStartsUpdates() {
        attach(plugin, messenger);
        stream().onListen(null, sink);
        // The plugin still handles a denial: the pending listen ends with PERMISSION_DENIED and no
        // updates start.
        assertTrue(answer(PERMISSION_DENIED));
        assertEquals(List.of("PERMISSION_DENIED"), events);
        assertTrue(locationManager().getLocationUpdateListeners().isEmpty());

        // After a denial the stream can be listened to again, and a grant this time starts
        // updates.
        stream().onListen(null, sink);
        assertTrue(answer(PERMISSION_GRANTED));
        assertEquals(1, locationManager().getLocationUpdateListeners().size());
    }

    @Test
    public void withPermissionLocationsReachTheSinkUntilCancel() {
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION);
        attach(plugin, messenger);
        stream().onListen(null, sink);
        for (double latitude : new double[] {10, 20}) {
            Location location = new Location(LocationManager.GPS_PROVIDER);
            location.setLatitude(latitude);
            location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            locationManager().simulateLocation(location);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the requested interval
        }
        // Each simulated fix yields one map event carrying its latitude, so for 10 and 20 the sink
        // receives exactly two maps, in that order.
        assertEquals(2, events.size());
        assertEquals(10.0, ((Map<?, ?>) events.get(0)).get("latitude"));
        assertEquals(20.0, ((Map<?, ?>) events.get(1)).get("latitude"));

        // Cancelling the stream removes the update listener.
        stream().onCancel(null);
        assertTrue(locationManager().getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void methodChannelAnswersPermissionCalls() {
        attach(plugin, messenger);
        MethodChannel.MethodCallHandler handler =
                (MethodChannel.MethodCallHandler) messenger.getMessageHandler("lyokone/location");
        List<Object> answers = new ArrayList<>();
        MethodChannel.Result result = new MethodChannel.Result() {
            public void success(Object answer) { answers.add(answer); }
            public void notImplemented() { answers.add("notImplemented"); }
        };
        handler.onMethodCall(new MethodCall("hasPermission"), result);
        handler.onMethodCall(new MethodCall("requestPermission"), result);
        answer(PERMISSION_DENIED);
        handler.onMethodCall(new MethodCall("requestPermission"), result);
        answer(PERMISSION_GRANTED);
        handler.onMethodCall(new MethodCall("hasPermission"), result);
        handler.onMethodCall(new MethodCall("requestPermission"), result);
        handler.onMethodCall(new MethodCall("getLocation"), result);
        // Traced in call order: hasPermission gives 0 before any grant. requestPermission gives 0
        // once the denial is answered, and 1 once the grant is answered. hasPermission then gives
        // 1. The last requestPermission gives 1 with no answer at all, because permission is
        // already granted. getLocation is not implemented.
        assertEquals(List.of(0, 0, 1, 1, 1, "notImplemented"), answers);
    }
}
