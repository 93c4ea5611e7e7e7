/*
 * Builds paths under the app's external files directory and picks file names that don't yet exist
 * in a given directory, stripping characters outside a small allowed set.
 */
package compat;

import android.content.Context;

import java.io.File;
import java.util.regex.Pattern;


public final class FileHelper {
    /**
     * Matches any run of characters other than space, letters, digits, underscore, dot,
     * parentheses and hyphen; matches are removed, not replaced.
     */
    public static final Pattern invalidCharsPattern = Pattern.compile("[^ A-Za-z0-9_.()-]+");
    public final Context context;

    public FileHelper(Context context) {
        this.context = context;
    }

    /**
     * Joins the external files dir, MyCarTracks and each subdir with the separator, so subdir
     * "gpx" gives .../MyCarTracks/gpx. Nothing is created on disk here.
     */
    public final String getTrackDirectory(String... subdirs) {
        StringBuilder dirPath = new StringBuilder();
        dirPath.append(this.context.getExternalFilesDir(null).getAbsolutePath());
        dirPath.append(File.separatorChar);
        dirPath.append("MyCarTracks");
        for (String subdir : subdirs) {
            dirPath.append(File.separatorChar);
            dirPath.append(subdir);
        }
        return dirPath.toString();
    }

    /**
     * True when the path is already a directory, otherwise the result of mkdirs, which is false if
     * creation fails.
     */
    public static boolean ensureDirectory(File directory) {
        if (!directory.exists() || !directory.isDirectory()) {
            return directory.mkdirs();
        }
        return true;
    }

    /**
     * Tries "name.ext" for id 0, then "name (1).ext", "name (2).ext" and so on, recursing until
     * the cleaned name is free.
     */
    public static String uniqueFileName(File directory, String baseName, String extension, int id) {
        String name = baseName;
        if (id > 0) {
            name = new StringBuilder(baseName).append(" (").append(Integer.toString(id)).append(")").toString();
        }
        String fileName = name + "." + extension;
        String validFileName = FileHelper.invalidCharsPattern.matcher(fileName).replaceAll("");
        // Cutting to 260 characters shortens the base name and keeps the "(n)" suffix and the extension.
        if (validFileName.length() > 260) {
            // The tail is the " (n)" suffix plus the extension, cleaned the same way, so its
            // length is what must survive the cut.
            String tail = FileHelper.invalidCharsPattern.matcher(fileName.substring(baseName.length())).replaceAll("");
            validFileName = validFileName.substring(0, Math.max(0, 260 - tail.length())) + tail;
        }
        File file = new File(directory, validFileName);
        return !file.exists() ? validFileName : uniqueFileName(directory, baseName, extension, id + 1);
    }
}
