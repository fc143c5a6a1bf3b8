package com.sytelor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DownloadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private RangeServer server;
    private final byte[] data = new byte[5003];

    @Before
    public void serve() throws Exception {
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

    @Test
    public void multiDownloadJoinsThePartsIntoTheFile() throws Exception {
        String dest = tmp.getRoot() + "/out/f.bin";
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
        download.stopRun();
        download.start();
        download.join(20000);
        assertNotEquals(100, download.getPercntInt());
        assertFalse(new File(dest).exists());
    }

    @Test
    public void rangeAndWholeFileDownloads() throws Exception {
        String part = tmp.getRoot() + "/part.x";
        Download range = new Download(1, 10, 1209, server.url("/f.bin"), part);
        range.run();
        assertArrayEquals(Arrays.copyOfRange(data, 10, 1210), read(part));
        assertEquals(100, range.getPercent(), 0);

        String whole = tmp.getRoot() + "/whole.bin";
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
        stopped.runStop(true);
        stopped.run();
        assertFalse(stopped.isFlag());
        assertEquals(0, read(whole).length);
    }

    @Test
    public void unreachableUrlClearsFlag() throws Exception {
        String url = server.url("/f.bin");
        server.stop();
        Download download = new Download(1, url, tmp.getRoot() + "/none.bin");
        download.run();
        assertFalse(download.isFlag());
    }
}
