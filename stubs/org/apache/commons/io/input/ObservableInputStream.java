/*
 * Stands in for commons-io's ObservableInputStream: only its Observer, whose hooks do nothing
 * until a subclass overrides them.
 */
package org.apache.commons.io.input;

import java.io.IOException;

public class ObservableInputStream {

    public abstract static class Observer {

        /** Called when the stream has reached its end. */
        public void finished() throws IOException {
        }

        /** Called when the stream has been closed. */
        public void closed() throws IOException {
        }
    }
}
