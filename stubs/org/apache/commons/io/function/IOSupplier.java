/*
 * Stands in for commons-io's IOSupplier: a Supplier that may throw IOException.
 */
package org.apache.commons.io.function;

import java.io.IOException;

@FunctionalInterface
public interface IOSupplier<T> {
    T get() throws IOException;
}
