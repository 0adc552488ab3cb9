/*
 * Bundles three unrelated conversions behind one Function, chosen by kind. Kind 0 passes a String
 * to FileUtils.n, kind 1 returns the IOFileFilter itself after a null check, and any other kind
 * returns a ByteOrderMark's length.
 */
package org.apache.commons.io;

import java.util.Objects;
import java.util.function.Function;

import org.apache.commons.io.filefilter.IOFileFilter;

public final class ConversionFunction implements Function {

    public final int kind;

    public ConversionFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object value) {
        return switch (this.kind) {
            case 0 -> {
                String path = (String) value;
                yield FileUtils.n(path);
            }
            case 1 -> {
                IOFileFilter filter = (IOFileFilter) value;
                // A null filter throws NullPointerException here instead of being returned.
                Objects.requireNonNull(filter);
                yield filter;
            }
            default -> {
                ByteOrderMark byteOrderMark = (ByteOrderMark) value;
                // The int result is boxed to Integer because apply returns Object.
                yield byteOrderMark.length();
            }
        };
    }
}
