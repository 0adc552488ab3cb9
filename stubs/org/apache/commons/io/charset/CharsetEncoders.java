/*
 * Stands in for commons-io's CharsetEncoders: only its supplier of a default encoder.
 */
package org.apache.commons.io.charset;

import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public class CharsetEncoders {

    /** A new encoder for the platform's default charset. */
    public static CharsetEncoder a() {
        return Charset.defaultCharset().newEncoder();
    }
}
