/*
 * Stands in for commons-io's IOFileFilter: a filter of files.
 */
package org.apache.commons.io.filefilter;

import java.io.FileFilter;

public interface IOFileFilter extends FileFilter {
}
