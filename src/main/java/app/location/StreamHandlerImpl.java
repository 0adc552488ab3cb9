/*
 * Feeds location updates from a LocationController to the Flutter event stream. Listening stores
 * the sink and then reports an error, asks for permission or starts updates; cancelling stops
 * updates and drops the sink.
 */
package app.location;

import io.flutter.plugin.common.EventChannel;

public final class StreamHandlerImpl implements EventChannel.StreamHandler {
    public EventChannel eventChannel;
    public LocationController controller;

    @Override
    public void onCancel(Object arguments) {
        controller.fusedLocationClient.removeLocationUpdates(controller.locationCallback);
        controller.eventSink = null;
    }

    @Override
    public void onListen(Object arguments, EventChannel.EventSink events) {
        // The sink is kept even on the error and permission paths below, so the controller always
        // holds the latest listener.
        controller.eventSink = events;
        if (controller.activity == null) {
            events.error("NO_ACTIVITY", null, null);
            return;
        }
        if (!controller.hasPermission()) {
            controller.requestPermissions();
            return;
        }
        controller.startLocationUpdates();
    }
}
