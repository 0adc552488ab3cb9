/*
 * Holds a long with a flag and precomputes its division by ten with Java's truncating / and %, so
 * for -17 the quotient is -1 and the remainder -7.
 */
package app.numeric;

/**
 * Value object that holds a value with a flag, together with the quotient and remainder of the
 * value divided by ten.
 */
public final class ScaledLong {
    /**
     * For this value the quotient is 461168601842738790 and the remainder 3.
     */
    public static final ScaledLong LARGE = new ScaledLong(4611686018427387903L, true);

    public final long value;
    public final long quotient;
    public final long remainder;
    public final boolean flag;

    public ScaledLong(long value, boolean flag) {
        this.value = value;
        this.flag = flag;
        this.quotient = value / 10;
        this.remainder = value % 10;
    }
}
