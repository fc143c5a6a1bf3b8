/*
 * Tests Protocals' fetching and catalogue parsing under Robolectric with RangeServer and a
 * temporary folder. CATALOGUE holds two entries in tag form, and the server keeps it XOR-encoded
 * at /wp/a/index.xml, the same form the cache test writes to disk. The cases are text fetched with
 * CRLF line ends, text downloaded while an encoded copy is saved, bytes fetched and saved or
 * nothing saved on 404, categories read from the server and then from cache once it stops, an
 * empty list for a path outside the root, and categories read from a cached home folder.
 */
package com.sytelor.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProtocalsTest {
    private static final String CATALOGUE =
            "<Name>Nature</Name><Type>Fold</Type><CoverImg>nature.png</CoverImg><Category>nature</Category>\n"
            + "<Name>Cars</Name><Type>Image</Type><CoverImg>cars.png</CoverImg><Category>cars</Category>\n";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private RangeServer server;
    private final Protocals protocals = Protocals.getInstance();

    @Before
    public void serve() throws Exception {
        server = new RangeServer();
        server.files.put("/wp/a/index.xml", XMEnDecrypt.XMEncryptString(CATALOGUE.getBytes("utf-8")));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Type Fold gives bIcon true and Image gives false; Name, CoverImg and Category fill name,
     * image and category.
     */
    private static void assertAlbums(List albums) {
        assertEquals(2, albums.size());
        Protocals.Album fold = (Protocals.Album) albums.get(0);
        assertEquals("Nature", fold.name);
        assertTrue(fold.bIcon);
        assertEquals("nature.png", fold.image);
        assertEquals("nature", fold.category);
        assertFalse(((Protocals.Album) albums.get(1)).bIcon);
    }

    @Test
    public void getWebContentReturnsText() {
        server.files.put("/page", "one\ntwo".getBytes());
        // Each line comes back ending in CRLF, including the last, which had no newline in the
        // source.
        assertEquals("one\r\ntwo\r\n", protocals.getWebContent(server.url("/page")));
    }

    @Test
    public void downWebContentKeepsEncodedCopy() throws Exception {
        StringBuilder text = new StringBuilder();
        while (text.length() < 3000) {
            text.append(CATALOGUE);
        }
        server.files.put("/big.xml", text.toString().getBytes());
        String local = tmp.getRoot() + "/cache/big.xml";
        assertEquals(text.toString(), protocals.downWebContent(server.url("/big.xml"), local));
        // The saved copy is XOR-encoded while the returned string is plain text.
        byte[] copy = Files.readAllBytes(new File(local).toPath());
        assertEquals(text.toString(), new String(XMEnDecrypt.XMDecryptString(copy)));

        // The second call gets a reply with no Content-Length and must still return the whole
        // text.
        server.chunked = true;
        assertEquals(text.toString(), protocals.downWebContent(server.url("/big.xml"), local));
    }

    @Test
    public void getWebContentKeepsBytesOrNothingOn404() throws Exception {
        byte[] bytes = {1, 2, 3, 0, -1};
        server.files.put("/img.png", bytes);
        String local = tmp.getRoot() + "/cache/img.png";
        // The bytes include 0 and -1, so they must pass through unchanged as binary.
        assertArrayEquals(bytes, protocals.getWebContent(server.url("/img.png"), local));
        assertArrayEquals(bytes, Files.readAllBytes(new File(local).toPath()));

        String missing = tmp.getRoot() + "/cache/missing.png";
        // A 404 gives null and must not leave a file at the local path.
        assertNull(protocals.getWebContent(server.url("/missing.png"), missing));
        assertFalse(new File(missing).exists());
    }

    @Test
    public void getCategoriesFromServerThenCacheAndNotOutsideRoot() {
        String rootFold = tmp.getRoot() + "/home/";
        String rootURL = server.url("/wp/");
        // The second call, made after the server stops, must give the same albums, so the first
        // call must have cached the index under rootFold.
        assertAlbums(protocals.getCategories(rootURL + "a/", rootURL, rootFold));
        server.stop();
        assertAlbums(protocals.getCategories(rootURL + "a/", rootURL, rootFold));
        // A URL that climbs above rootURL with .. must give an empty list.
        assertTrue(protocals.getCategories(rootURL + "../../x/", rootURL, rootFold).isEmpty());
    }

    @Test
    public void getHomeCategoriesReadsCachedFolder() throws Exception {
        // The index is written encoded, as the server holds it.
        File index = tmp.newFile("index.xml");
        Files.write(index.toPath(), XMEnDecrypt.XMEncryptString(CATALOGUE.getBytes("utf-8")));
        assertAlbums(protocals.getHomeCategories(tmp.getRoot() + "/"));
    }
}
