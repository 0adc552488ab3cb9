/*
 * Stands in for commons-io's CharacterSetFilterReader: only its test of a character against the
 * set of characters to skip.
 */
package org.apache.commons.io.input;

import java.util.Set;

public class CharacterSetFilterReader {

    /** Whether c is among the characters to skip. */
    public static boolean F(Set<?> skip, int c) {
        return skip.contains(c);
    }
}
