/*
 * Adapts one of two static int tests to IntPredicate: kind 0 passes target as a FileSystem to
 * FileSystem.b, and every other kind passes it as a Set to CharacterSetFilterReader.F. A target of
 * the wrong type for its kind fails with ClassCastException in test.
 */
package org.apache.commons.io;

import java.util.Set;
import java.util.function.IntPredicate;

import org.apache.commons.io.input.CharacterSetFilterReader;

public final class CharacterPredicate implements IntPredicate {

    public final int kind;
    public final Object target;

    public CharacterPredicate(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean test(int value) {
        return switch (this.kind) {
            case 0 -> FileSystem.b((FileSystem) this.target, value);
            default -> CharacterSetFilterReader.F((Set) this.target, value);
        };
    }
}
