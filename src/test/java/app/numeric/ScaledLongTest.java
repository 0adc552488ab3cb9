/*
 * Checks that ScaledLong divides by ten with Java's truncation, so -17 gives quotient -1 and
 * remainder -7, not -2 and 3.
 */
package app.numeric;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ScaledLongTest {
    @Test
    public void dividesByTenWithJavaTruncation() {
        ScaledLong negative = new ScaledLong(-17, false);
        assertEquals(-1, negative.quotient);
        assertEquals(-7, negative.remainder);
        assertEquals(461168601842738790L, ScaledLong.LARGE.quotient);
        assertEquals(3, ScaledLong.LARGE.remainder);
    }
}
