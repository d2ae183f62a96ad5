/*
 * Builds small zip archives and checks that ZipUtils extracts them into a named folder or beside
 * the archive, and that an entry whose path climbs out with "../" is not written outside the
 * target. The test ends by deleting one extraction tree recursively and checking that the other
 * tree remains.
 */
package com.talridex.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.talridex.io.FileUtils;
import com.talridex.stubs.AppRun;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Entries ending in "/" become directories; every other entry's content is its own name, so
     * each extracted file can be checked against its path.
     */
    private File zip(File file, String... entries) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file));
        for (String entry : entries) {
            out.putNextEntry(new ZipEntry(entry));
            if (!entry.endsWith("/")) {
                out.write(entry.getBytes("UTF-8"));
            }
            out.closeEntry();
        }
        out.close();
        return file;
    }

    @Test
    public void unzipsIntoAFolderAndIntoItsOwnFolderSkippingEntriesOutside() throws IOException {
        AppRun.start();
        File root = tmp.newFolder("root");
        File zip = zip(new File(root, "app.zip"), "web/", "web/a/index.html", "../outside.txt");

        ZipUtils.unzipToDir(zip.getPath(), new File(root, "to/dir").getPath());
        assertEquals("web/a/index.html", new String(Files.readAllBytes(
                new File(root, "to/dir/web/a/index.html").toPath()), "UTF-8"));
        // "../outside.txt" would resolve to root/to/outside.txt.
        assertFalse(new File(root, "to/outside.txt").exists());

        // With no target given, the archive is extracted into its own folder, root, so the
        // escaping entry would land in the temporary root.
        ZipUtils.unzip(zip.getPath());
        assertTrue(new File(root, "web/a/index.html").isFile());
        assertFalse(new File(tmp.getRoot(), "outside.txt").exists());

        FileUtils.deleteFileRecursively(new File(root, "to"));
        assertFalse(new File(root, "to").exists());
        assertTrue(new File(root, "web").exists());
    }
}
