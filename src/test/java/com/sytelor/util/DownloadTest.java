/*
 * Tests MultiDownloadNew and Download against a local RangeServer that serves seeded random bytes
 * at /f.bin. A fresh server is started before each test and stopped after it, and TemporaryFolder
 * holds destination and part files. The cases are a three-part download joined into one file, a
 * stop requested before start, threads that end without a joined file when the URL is unusable,
 * the length is unknown or the file is gone, single range and whole-file downloads, the intercept
 * and stop switches, and the flag cleared when no connection can be made.
 */
package com.sytelor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Random;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private RangeServer server;
    /**
     * 5003 divided by 3 leaves 2, so the three parts in the join test cannot all be the same size.
     */
    private final byte[] data = new byte[5003];

    @Before
    public void serve() throws Exception {
        // Seed 7 gives the same content on every run, so a failure can be repeated.
        new Random(7).nextBytes(data);
        server = new RangeServer();
        server.files.put("/f.bin", data);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    /** Whether this process still holds a descriptor on path (Linux's /proc/self/fd). */
    private static boolean isOpen(String path) throws Exception {
        // toRealPath resolves links in the temporary path so it can equal the targets read from
        // /proc; it throws if the file does not exist.
        Path file = new File(path).toPath().toRealPath();
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.anyMatch(fd -> {
                // A descriptor can close between listing and reading its link, so any error counts
                // as no match.
                try {
                    return Files.readSymbolicLink(fd).equals(file);
                } catch (Exception e) {
                    return false;
                }
            });
        }
    }

    @Test
    public void multiDownloadJoinsThePartsIntoTheFile() throws Exception {
        String dest = tmp.getRoot() + "/out/f.bin";
        // Join waits at most 20 seconds, so a hang fails the assertions instead of blocking the
        // run.
        MultiDownloadNew download = new MultiDownloadNew(3, server.url("/f.bin"), dest, tmp.getRoot() + "/parts/");
        download.start();
        download.join(20000);
        assertEquals(100, download.getPercntInt());
        assertEquals(data.length, download.getFileTotalSize());
        assertArrayEquals(data, read(dest));
    }

    @Test
    public void multiDownloadStopsOnRequest() throws Exception {
        String dest = tmp.getRoot() + "/out/f.bin";
        MultiDownloadNew download = new MultiDownloadNew(server.url("/f.bin"), dest);
        // stopRun comes before start, and the test expects the thread to end below 100 percent
        // with no destination file.
        download.stopRun();
        download.start();
        download.join(20000);
        assertNotEquals(100, download.getPercntInt());
        assertFalse(new File(dest).exists());
    }

    @Test
    public void multiDownloadEndsWithoutJoiningWhenItCannotFinish() throws Exception {
        String dest = tmp.getRoot() + "/out/f.bin";
        // An unknown protocol; run is called on this thread, so it must return rather than throw
        // for the test to go on.
        MultiDownloadNew noParts = new MultiDownloadNew("nohttp://127.0.0.1/f.bin", dest);
        noParts.run();

        // Each download is built under different server settings: noLength while replies lack
        // Content-Length, gone while the file is still served. The file is removed before either
        // starts, so their later requests get 404.
        server.chunked = true;
        MultiDownloadNew noLength = new MultiDownloadNew(server.url("/f.bin"), dest);
        server.chunked = false;
        MultiDownloadNew gone = new MultiDownloadNew(server.url("/f.bin"), dest);
        server.files.clear();
        noLength.start();
        gone.start();
        noLength.join(20000);
        gone.join(20000);
        // Both threads must end within the timeout, and neither may leave the destination file.
        assertFalse(noLength.isAlive());
        assertFalse(gone.isAlive());
        assertNotEquals(100, gone.getPercntInt());
        assertFalse(new File(dest).exists());
    }

    @Test
    public void rangeAndWholeFileDownloads() throws Exception {
        String part = tmp.getRoot() + "/part.x";
        // Bytes 10 to 1209 inclusive are 1200 bytes, matching data from index 10 up to but not
        // including 1210.
        Download range = new Download(1, 10, 1209, server.url("/f.bin"), part);
        range.run();
        assertArrayEquals(Arrays.copyOfRange(data, 10, 1210), read(part));
        assertEquals(100, range.getPercent(), 0);
        // The part file must be closed once run returns; this check reads /proc, so it needs
        // Linux.
        assertFalse(isOpen(part));

        String whole = tmp.getRoot() + "/whole.bin";
        // The constructor without a range fetches the whole file.
        new Download(1, server.url("/f.bin"), whole).run();
        assertArrayEquals(data, read(whole));
    }

    @Test
    public void interceptResumesAndStopEnds() throws Exception {
        String whole = tmp.getRoot() + "/whole.bin";
        Download intercepted = new Download(1, server.url("/f.bin"), whole);
        intercepted.runIntercept(true);
        intercepted.run();
        assertTrue(intercepted.isFlag());
        assertEquals(data.length, intercepted.getBytesum());
        assertArrayEquals(data, read(whole));

        Download stopped = new Download(1, server.url("/f.bin"), whole);
        // The file written just above is reused, so length 0 shows it was truncated and nothing
        // was written after the stop.
        stopped.runStop(true);
        stopped.run();
        assertFalse(stopped.isFlag());
        assertEquals(0, read(whole).length);
    }

    @Test
    public void unreachableOrUnopenedUrlClearsFlag() throws Exception {
        String url = server.url("/f.bin");
        // Stopping the server first makes the connection fail.
        server.stop();
        Download download = new Download(1, url, tmp.getRoot() + "/none.bin");
        download.run();
        assertFalse(download.isFlag());

        Download unopened = new Download(1, 0, 9, url, tmp.getRoot() + "/unopened.bin");
        // The handler throws on openConnection, so the failure comes before any connection exists;
        // url has to be writable from this package.
        unopened.url = new URL(null, url, new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) throws IOException {
                throw new IOException("cannot open " + u);
            }
        });
        unopened.run();
        assertFalse(unopened.isFlag());
    }
}
