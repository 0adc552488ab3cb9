/*
 * Stands in for commons-io's FileSystem: file systems and the characters their file names can't hold.
 */
package org.apache.commons.io;

public enum FileSystem {
    LINUX("/"),
    MAC_OSX("/:"),
    WINDOWS("\"*/:<>?\\|");

    private final String illegalChars;

    FileSystem(String illegalChars) {
        this.illegalChars = illegalChars;
    }

    /** Whether c can't appear in a file name on fileSystem (NUL nowhere, control characters not on Windows). */
    public static boolean b(FileSystem fileSystem, int c) {
        return c == 0 || fileSystem == WINDOWS && c < 32 || fileSystem.illegalChars.indexOf(c) >= 0;
    }
}
