/*
 * Checks FileStorage's size sum and recursive removal on a temporary tree: log.1 (10 bytes),
 * data.bin (100 bytes) and logs/a.txt (5 bytes).
 */
package com.yahoo.mobile.client.share.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileStorageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sizesMatchingFilesAndRemovesTheTree() throws Exception {
        File root = tmp.newFolder("cache");
        Files.write(new File(root, "log.1").toPath(), new byte[10]);
        Files.write(new File(root, "data.bin").toPath(), new byte[100]);
        File logs = new File(root, "logs");
        logs.mkdir();
        Files.write(new File(logs, "a.txt").toPath(), new byte[5]);

        // 15 is log.1's 10 bytes plus the 5 bytes of a.txt under logs; a null pattern counts all
        // three files, 115 bytes.
        assertEquals(15, FileStorage.getMatchingFilesSize(root, Pattern.compile("log.*")));
        assertEquals(115, FileStorage.getMatchingFilesSize(root, null));
        // Given a plain file rather than a directory, removeDirectory returns false.
        assertFalse(FileStorage.removeDirectory(new File(root, "log.1")));
        assertTrue(FileStorage.removeDirectory(root));
        assertFalse(root.exists());
    }
}
