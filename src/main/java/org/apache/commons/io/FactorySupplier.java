/*
 * Wraps ten zero-argument factories in one Supplier class selected by kind, so they can be passed
 * where a Supplier is expected, such as a ThreadLocal's initial value or a lazy default. Each get
 * call invokes the factory again, and no result is cached here.
 */
package org.apache.commons.io;

import java.util.function.Supplier;

import org.apache.commons.io.charset.CharsetEncoders;
import org.apache.commons.io.file.PathUtils;
import org.apache.commons.io.input.BrokenInputStream;
import org.apache.commons.io.input.BrokenReader;
import org.apache.commons.io.input.ReadAheadInputStream;
import org.apache.commons.io.output.BrokenOutputStream;
import org.apache.commons.io.output.BrokenWriter;

public final class FactorySupplier implements Supplier {
    public final int kind;

    public FactorySupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object get() {
        return switch (this.kind) {
            case 0 -> IOUtils.getScratchByteArrayWriteOnly();
            case 1 -> IOUtils.byteArray();
            case 2 -> IOUtils.d();
            case 3 -> CharsetEncoders.a();
            case 4 -> BrokenInputStream.f0();
            case 5 -> BrokenReader.F();
            case 6 -> ReadAheadInputStream.f0();
            case 7 -> BrokenOutputStream.f0();
            case 8 -> BrokenWriter.f0();
            // Kind 9 and every other unlisted value, negatives included, return the temporary
            // directory from PathUtils.
            default -> PathUtils.getTempDirectory();
        };
    }
}
