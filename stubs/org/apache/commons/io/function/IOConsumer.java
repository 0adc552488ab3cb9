/*
 * Stands in for commons-io's IOConsumer: a Consumer that may throw IOException.
 */
package org.apache.commons.io.function;

import java.io.IOException;

@FunctionalInterface
public interface IOConsumer<T> {
    void accept(T value) throws IOException;
}
