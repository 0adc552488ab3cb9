/*
 * Maps kind to one closing, flushing, deleting or notifying action, so a single IOConsumer class
 * serves many call sites. accept casts its argument to the type that kind expects, so a mismatched
 * argument fails with ClassCastException before any action runs.
 */
package org.apache.commons.io;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.Writer;

import org.apache.commons.io.function.IOConsumer;
import org.apache.commons.io.input.ObservableInputStream;
import org.apache.commons.io.output.ThresholdingOutputStream;

public final class IOActionConsumer implements IOConsumer {

    public final int kind;

    public IOActionConsumer(int kind) {
        this.kind = kind;
    }

    @Override
    public final void accept(Object obj) throws IOException {
        switch (this.kind) {
            case 0:
                // Only schedules deletion for when the JVM exits; kind 1 deletes at once and
                // throws IOException if that fails.
                FileUtils.forceDeleteOnExit((File) obj);
                break;
            case 1:
                FileUtils.forceDelete((File) obj);
                break;
            case 2:
                IOUtils.close((Closeable) obj);
                break;
            case 3:
                IOUtils.c((ThresholdingOutputStream) obj);
                break;
            case 4:
                ((ObservableInputStream.Observer) obj).finished();
                break;
            case 5:
                ((ObservableInputStream.Observer) obj).closed();
                break;
            case 6:
                ((Writer) obj).close();
                break;
            // Every kind not listed, 7 and above or negative, flushes the Writer without closing
            // it.
            default:
                ((Writer) obj).flush();
                break;
        }
    }
}
