/*
 * Tests the adapter classes here, most of which take an integer code as their last constructor
 * argument, by applying them to real files in a temporary folder and to writers, streams and
 * observers. The cases cover directory listing and filtering, date comparisons between files and
 * instants, copying and walking paths, actions on files and closeables, buffer and value
 * factories, conversions, array factories and character predicates. The last test checks that an
 * argument of the wrong type fails with ClassCastException and that a missing path fails with
 * NoSuchFileException. One case runs Exit in a child JVM, so the deletion it schedules has
 * happened by the time the test looks.
 */
package org.apache.commons.io;

import static org.junit.Assert.*;

import java.io.*;
import java.nio.file.*;
import java.time.Instant;
import java.util.*;
import java.util.concurrent.atomic.AtomicReference;
import org.apache.commons.io.file.AccumulatorPathVisitor;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.input.ObservableInputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class IoAdaptersTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    /** Run in a child JVM: schedules args[0] for deletion on exit. */
    public static class Exit {
        public static void main(String[] args) throws IOException {
            // The deletion happens only when this child process exits.
            new IOActionConsumer(0).accept(new File(args[0]));
        }
    }

    private File file(String path, long modified) throws IOException {
        File file = new File(tmp.getRoot(), path);
        file.getParentFile().mkdirs();
        // Each file's content is its own relative path, so a copy can be recognised by reading it.
        Files.write(file.toPath(), path.getBytes());
        // These millisecond timestamps drive the date checks below: 1,000,000 for a, 2,000,000 for
        // b, 3,000,000 for c.
        file.setLastModified(modified);
        return file;
    }

    @Test
    public void defersFileOperations() throws IOException {
        File a = file("a.txt", 1_000_000L), b = file("sub/b.txt", 2_000_000L), c = file("sub/c.md", 3_000_000L);
        File root = tmp.getRoot();
        // Code 0 returns a list. With recursion on and only txt allowed, it finds a and sub/b but
        // not sub/c.md.
        assertEquals(Set.of(a, b), new HashSet<>((List<?>) new DirectoryListingSupplier(root, true, new String[] {"txt"}, 0).get()));
        // Code 1 returns an iterator. Without recursion and with null extensions, only the
        // top-level a.txt is found.
        assertEquals(List.of(a), toList((Iterator<?>) new DirectoryListingSupplier(root, false, null, 1).get()));
        IOFileFilter notMd = f -> !f.getName().endsWith(".md");
        // The second filter decides which directories to enter: accepting all finds a and b, and
        // rejecting all leaves only a.
        assertEquals(Set.of(a, b), new HashSet<>((List<?>) new FileFilterFunction(notMd, d -> true, 0).apply(root)));
        assertEquals(List.of(a), toList((Iterator<?>) new FileFilterFunction(notMd, d -> false, 1).apply(root)));
        // c was modified after b; for that pair, code 0 answers true and code 1 answers false.
        assertEquals(true, new FilePairSupplier(c, b, 0).get());
        assertEquals(false, new FilePairSupplier(c, b, 1).get());
        // b's 2,000,000 is after the 1,500,000 instant; code 0 answers true and code 1 false.
        assertEquals(true, new FileInstantSupplier(b, Instant.ofEpochMilli(1_500_000L), 0).get());
        assertEquals(false, new FileInstantSupplier(b, Instant.ofEpochMilli(1_500_000L), 1).get());
    }

    private static List<Object> toList(Iterator<?> iterator) {
        List<Object> list = new ArrayList<>();
        iterator.forEachRemaining(list::add);
        return list;
    }

    @Test
    public void copiesAndWalksPaths() throws IOException {
        Path a = file("a.txt", 0).toPath(), copy = tmp.getRoot().toPath().resolve("sub/copy.txt");
        // Creating sub first gives the copy a directory to land in.
        copy.getParent().toFile().mkdir();
        PathHelpers.copyPath(a, copy, new CopyOption[0]);
        assertEquals("a.txt", Files.readString(copy));
        AccumulatorPathVisitor visitor = new AccumulatorPathVisitor();
        Path root = tmp.getRoot().toPath();
        // An unbounded depth collects the root and sub as directories and both files as files.
        PathHelpers.walkTree(root, new HashSet<>(), Integer.MAX_VALUE, visitor);
        assertEquals(Set.of(root, copy.getParent()), new HashSet<>(visitor.getDirList()));
        assertEquals(Set.of(a, copy), new HashSet<>(visitor.getFileList()));
        AccumulatorPathVisitor shallow = new AccumulatorPathVisitor();
        // At depth 0 the root itself is reported as a file, and nothing below it is visited.
        PathHelpers.walkTree(root, new HashSet<>(), 0, shallow);
        assertEquals(List.of(root), shallow.getFileList());
        assertEquals(List.of(), shallow.getDirList());
    }

    @Test
    public void consumesFilesStreamsAndObservers() throws Exception {
        File sub = file("sub/b.txt", 0).getParentFile();
        // Code 1 deletes at once, including a directory that still holds b.txt.
        new IOActionConsumer(1).accept(sub);
        assertFalse(sub.exists());
        File kept = file("kept/k.txt", 0);
        // The link points at kept's directory, so deleting it in the child shows whether the
        // contents survive.
        File later = Files.createSymbolicLink(tmp.getRoot().toPath().resolve("later"), kept.getParentFile().toPath()).toFile();
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        // The child reuses this JVM's java binary and classpath and inherits its console; exit
        // status 0 means Exit ran without throwing.
        Process child = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"), Exit.class.getName(),
                later.getPath()).inheritIO().start();
        assertEquals(0, child.waitFor());
        // NOFOLLOW_LINKS checks the link itself rather than the directory it points to.
        assertFalse(Files.exists(later.toPath(), LinkOption.NOFOLLOW_LINKS));
        assertTrue(kept.exists()); // the link goes, not its target's contents

        StringWriter target = new StringWriter();
        BufferedWriter writer = new BufferedWriter(target);
        writer.write("x");
        // Code 7 flushes, so the buffered x reaches the StringWriter only now.
        new IOActionConsumer(7).accept(writer);
        assertEquals("x", target.toString());
        // Code 6 closes the writer, so a later write throws IOException.
        new IOActionConsumer(6).accept(writer);
        assertThrows(IOException.class, () -> writer.write("y"));
        // close sets count to -1, so available, computed as count minus pos with pos at 0, reports
        // -1 and proves close was called.
        ByteArrayInputStream closeable = new ByteArrayInputStream(new byte[0]) {
            @Override public void close() { count = -1; }
        };
        new IOActionConsumer(2).accept(closeable);
        assertEquals(-1, closeable.available());

        List<String> hooks = new ArrayList<>();
        ObservableInputStream.Observer observer = new ObservableInputStream.Observer() {
            @Override public void finished() { hooks.add("finished"); }
            @Override public void closed() { hooks.add("closed"); }
        };
        // Codes 4 and 5 call finished and closed on the observer, in that order.
        new IOActionConsumer(4).accept(observer);
        new IOActionConsumer(5).accept(observer);
        assertEquals(List.of("finished", "closed"), hooks);
    }

    @Test
    public void suppliesBuffers() throws InterruptedException {
        // Code 0 hands out the same instance even from separate suppliers, while code 1 creates a
        // new object on every call.
        assertSame(new FactorySupplier(0).get(), new FactorySupplier(0).get());
        FactorySupplier bytes = new FactorySupplier(1);
        assertNotSame(bytes.get(), bytes.get());
        assertTrue(new FactorySupplier(2).get() instanceof char[]);
        assertTrue(new FactorySupplier(4).get() instanceof IOException);
        // Code 9 gives the java.io.tmpdir directory as a Path.
        assertEquals(Paths.get(System.getProperty("java.io.tmpdir")), new FactorySupplier(9).get());
        // The supplier passed here returns null, yet get still returns an object per thread: the
        // same one on repeated calls within a thread, and a byte array on another thread.
        ThreadLocalBuffer perThread = new ThreadLocalBuffer(() -> null, 0);
        Object mine = perThread.get();
        assertSame(mine, perThread.get());
        AtomicReference<Object> other = new AtomicReference<>();
        Thread thread = new Thread(() -> other.set(perThread.get()));
        thread.start();
        // join makes the other thread's value visible before it is checked.
        thread.join();
        assertTrue(other.get() instanceof byte[]);
        assertNotSame(mine, other.get());
    }

    @Test
    public void appliesFunctionsAndPredicates() {
        assertEquals(new File("x/y"), new ConversionFunction(0).apply("x/y"));
        IOFileFilter filter = File::isFile;
        assertSame(filter, new ConversionFunction(1).apply(filter));
        // Code 2 maps a byte order mark to its length; the three bytes given make 3.
        assertEquals(3, new ConversionFunction(2).apply(new ByteOrderMark("UTF-8", 0xEF, 0xBB, 0xBF)));
        // Codes 0, 1 and 7 create arrays of the requested length, code 0 a File array.
        assertEquals(4, ((File[]) new ArrayFactoryFunction(0).apply(4)).length);
        assertEquals(2, ((Object[]) new ArrayFactoryFunction(1).apply(2)).length);
        assertEquals(0, ((Object[]) new ArrayFactoryFunction(7).apply(0)).length);
        // With code 0 the answer depends on the file system: the predicate holds for ':' under
        // WINDOWS and not under LINUX.
        assertTrue(new CharacterPredicate(FileSystem.WINDOWS, 0).test(':'));
        assertFalse(new CharacterPredicate(FileSystem.LINUX, 0).test(':'));
        // Code 1 tests membership in a set of code points.
        assertTrue(new CharacterPredicate(Set.of((int) 'q'), 1).test('q'));
        assertFalse(new CharacterPredicate(Set.of((int) 'q'), 1).test('r'));
    }

    @Test
    public void failsOnWrongTypesMissingPathsAndFiles() {
        // A String where a File is expected fails with ClassCastException rather than being
        // converted.
        assertThrows(ClassCastException.class, () -> new FileFilterFunction(File::isFile, null, 0).apply("a"));
        assertThrows(ClassCastException.class, () -> new IOActionConsumer(6).accept(new File("a")));
        // Code 0 takes a file system, as above, so a set fails the cast.
        assertThrows(ClassCastException.class, () -> new CharacterPredicate(Set.of(), 0).test('a'));
        assertThrows(ClassCastException.class, () -> new ConversionFunction(2).apply("a"));
        File missing = new File(tmp.getRoot(), "missing");
        // Walking from a missing start path fails with NoSuchFileException, and so does deleting a
        // missing file with code 1.
        assertThrows(NoSuchFileException.class,
                () -> PathHelpers.walkTree(missing.toPath(), new HashSet<>(), 1, new AccumulatorPathVisitor()));
        assertThrows(NoSuchFileException.class, () -> new IOActionConsumer(1).accept(missing));
    }
}
