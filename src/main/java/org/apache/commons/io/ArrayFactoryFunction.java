/*
 * Adapts three static int-taking methods to IntFunction by kind: 0 calls FileUtils.s, 1 calls
 * CompositeFileComparator.b, and every other value, negatives included, calls
 * FileAlterationObserver.g, always with the int passed unchanged.
 */
package org.apache.commons.io;

import java.util.function.IntFunction;

import org.apache.commons.io.comparator.CompositeFileComparator;
import org.apache.commons.io.monitor.FileAlterationObserver;

public final class ArrayFactoryFunction implements IntFunction {
    public final int kind;

    public ArrayFactoryFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(int value) {
        return switch (this.kind) {
            case 0 -> {
                yield FileUtils.s(value);
            }
            case 1 -> {
                yield CompositeFileComparator.b(value);
            }
            default -> {
                yield FileAlterationObserver.g(value);
            }
        };
    }
}
