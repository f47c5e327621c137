// Stand-in for the outside logging library's permission helper (not served by any registry).
package me.ele.trojan.helper;

import android.content.Context;

import java.io.File;

public class PermissionHelper {

    /**
     * The stand-in keeps its log files in the app's own files folder, where reading and writing
     * need no storage permission; what is checked is that the folder can be read and written.
     */
    public static boolean hasWriteAndReadStoragePermission(Context context) {
        if (context == null) {
            return false;
        }
        File dir = context.getFilesDir();
        return dir != null && dir.canRead() && dir.canWrite();
    }
}
