/*
 * Stands in for commons-io's CompositeFileComparator: only its array factory for comparators.
 */
package org.apache.commons.io.comparator;

import java.util.Comparator;

public class CompositeFileComparator {

    /** A new array of size comparators. */
    public static Comparator<?>[] b(int size) {
        return new Comparator<?>[size];
    }
}
