/*
 * Copies one file over another and deletes a file or a whole directory tree, reporting failure as
 * IOException.
 */
package app.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File helpers.
 */
public final class FileCopier {

    private FileCopier() {
    }

    /**
     * Copies the file's content to target, replacing what target held.
     */
    public static void copy(File source, File target) throws IOException {
        // Without REPLACE_EXISTING, Files.copy throws when target already exists.
        Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    public static void deleteRecursively(File file) throws IOException {
        // listFiles gives null for a plain file or a missing path, so the recursion ends there.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteRecursively(child);
            }
        }
        // Children go first because a directory must be empty to delete. A path that is already
        // gone counts as done.
        if (file.exists() && !file.delete()) {
            throw new IOException("Could not delete " + file);
        }
    }
}
