/*
 * Gives each thread its own lazily created object: ThreadLocal calls initialValue on the first get
 * in each thread, and kind picks IOUtils.byteArray, IOUtils.d or ReadAheadInputStream.f0 as the
 * source.
 */
package org.apache.commons.io;

import java.util.function.Supplier;

import org.apache.commons.io.input.ReadAheadInputStream;

public final class ThreadLocalBuffer extends ThreadLocal {
    public final Supplier supplier;
    public final int kind;

    public ThreadLocalBuffer(Supplier supplier, int kind) {
        super();
        this.kind = kind;
        this.supplier = supplier;
    }

    @Override
    public final Object initialValue() {
        return switch (this.kind) {
            case 0 -> {
                // getClass on a null supplier throws NullPointerException, so a missing supplier
                // surfaces on the first get in a thread rather than at construction; the value
                // itself comes from the call below, not from the supplier.
                this.supplier.getClass();
                yield IOUtils.byteArray();
            }
            case 1 -> {
                this.supplier.getClass();
                yield IOUtils.d();
            }
            default -> {
                this.supplier.getClass();
                yield ReadAheadInputStream.f0();
            }
        };
    }
}
