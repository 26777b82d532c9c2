/*
 * Reads the saved language pack back as UTF-8 text. The code here only reads the file and never
 * writes it.
 */
package cn.calsaza.function.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The language pack that the wider app downloads is saved as the file "multi_language.json" in
 * the app's files directory (context.getFilesDir()).
 */
public class MultiLanguageUtils {

    public static final String FILE_NAME = "multi_language.json";

    /**
     * The saved language pack JSON, or null when none is saved.
     */
    public static String getMultiLanguageJson(Context context) {
        File file = new File(context.getFilesDir(), FILE_NAME);
        // isFile is false both for a missing path and for a directory of that name, so both cases
        // return null before any read.
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
