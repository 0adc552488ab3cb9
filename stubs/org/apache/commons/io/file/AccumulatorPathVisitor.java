/*
 * Stands in for commons-io's AccumulatorPathVisitor: a file visitor that collects the directories
 * and files it visits.
 */
package org.apache.commons.io.file;

import java.nio.file.FileVisitResult;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;

public class AccumulatorPathVisitor extends SimpleFileVisitor<Path> {

    private final List<Path> dirList = new ArrayList<>();
    private final List<Path> fileList = new ArrayList<>();

    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attributes) {
        // This stub adds a directory before its contents, while commons-io's visitor adds a
        // directory after visiting its contents.
        dirList.add(dir);
        return FileVisitResult.CONTINUE;
    }

    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) {
        fileList.add(file);
        return FileVisitResult.CONTINUE;
    }

    public List<Path> getDirList() {
        return dirList;
    }

    public List<Path> getFileList() {
        return fileList;
    }
}
