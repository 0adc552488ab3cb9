/*
 * Stands in for commons-io's IOFunction: a Function that may throw IOException.
 */
package org.apache.commons.io.function;

import java.io.IOException;

@FunctionalInterface
public interface IOFunction<T, R> {
    R apply(T value) throws IOException;
}
