/*
 * Reads a whole file into memory at once, so the file has to fit in the heap. A null path, a
 * missing file or any read error all give null.
 */
package cn.calsaza.nativeui.helper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileKit {

    /**
     * The whole content of the file at path, or null when it can't be read.
     */
    public static byte[] fileToStream(String path) {
        if (path == null) {
            return null;
        }
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
    }
}
