/*
 * Serves six callback interfaces from one class, of which only construct and run look at kind.
 * apply, onActivityResult, get and sendMapLoadingError each forward their argument, or nothing, to one
 * fixed static method. A single instance can thus be handed to byte-array stream code, I/O
 * functions, map error and feature-state callbacks and an activity result callback alike.
 */
package org.apache.commons.io;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.mapbox.bindgen.Expected;
import com.mapbox.maps.FeatureStateOperationCallback;
import com.mapbox.maps.MapLoadingError;
import com.mapbox.maps.MapLoadingErrorDelegate;
import com.mapbox.maps.mapbox_maps.snapshot.SnapshotterInstanceManager;
import com.mapbox.maps.plugin.delegates.MapFeatureStateDelegate;
import com.valdano.intent.sdk.api.ppeInstruments.PhonePeUserAccount;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.apache.commons.io.function.IOFunction;
import org.apache.commons.io.function.IOSupplier;
import org.apache.commons.io.output.AbstractByteArrayOutputStream;
import org.apache.commons.io.output.ThresholdingOutputStream;
import org.apache.commons.io.output.UnsynchronizedByteArrayOutputStream;

public final class MultiCallback implements IOSupplier, AbstractByteArrayOutputStream.InputStreamConstructor, IOFunction, MapLoadingErrorDelegate, FeatureStateOperationCallback, ActivityResultCallback {
    public final int kind;

    public MultiCallback(final int kind) {
        this.kind = kind;
    }

    /**
     * Casts to ThresholdingOutputStream, so any other argument type fails with ClassCastException;
     * kind is not consulted.
     */
    public Object apply(final Object parameter) {
        return ThresholdingOutputStream.c((ThresholdingOutputStream) parameter);
    }

    public void onActivityResult(Object payload) {
        // The argument is cast to ActivityResult before forwarding, whatever kind is.
        PhonePeUserAccount.onActivityResult((ActivityResult) payload);
    }

    public InputStream construct(final byte[] byteArray, final int offset, final int length) {
        return switch (kind) {
            // The stream reads the slice of byteArray from offset to offset plus length directly,
            // without copying it, so later changes to the array show through.
            case 1 -> new ByteArrayInputStream(byteArray, offset, length);
            // The argument order here is offset, length, array, unlike the order construct itself
            // receives.
            default -> UnsynchronizedByteArrayOutputStream.c(offset, length, byteArray);
        };
    }

    @Override
    public final Object get() {
        return IOUtils.a();
    }

    @Override
    public void run(Expected expected) {
        // Kinds 5 and 6 pick the b and c helpers; every other kind, including those used for the
        // other interfaces, falls through to a.
        switch (kind) {
            case 5:
                MapFeatureStateDelegate.DefaultImpls.b(expected);
                break;
            case 6:
                MapFeatureStateDelegate.DefaultImpls.c(expected);
                break;
            default:
                MapFeatureStateDelegate.DefaultImpls.a(expected);
                break;
        }
    }

    @Override
    public void sendMapLoadingError(MapLoadingError mapLoadingError) {
        SnapshotterInstanceManager.a(mapLoadingError);
    }
}
