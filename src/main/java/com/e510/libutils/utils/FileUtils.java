package com.e510.libutils.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Local file cache helpers (the chat's media files).
 */
public class FileUtils {

    /**
     * Copies src over dst.
     */
    public static void copy(File src, File dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    /**
     * Creates dir if it does not exist; with parents true also the missing directories above it.
     */
    public static void createDirectory(File dir, boolean parents) {
        if (!dir.exists()) {
            if (parents) {
                dir.mkdirs();
            } else {
                dir.mkdir();
            }
        }
    }

    /**
     * Deletes dir with everything in it.
     */
    public static void removeDirectory(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                removeDirectory(child);
            }
        }
        dir.delete();
    }
}
