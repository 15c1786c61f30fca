package app.api;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageUtils {

    /**
     * Root paths of the mounted storage volumes, primary first. An app files dir exists on each
     * volume (null where one is not available); its root is the part before /Android/data/.
     */
    public static List<String> getStoragePaths(Context context) {
        ArrayList<String> paths = new ArrayList<String>();
        for (File dir : context.getExternalFilesDirs(null)) {
            if (dir != null && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState(dir))) {
                String path = dir.getAbsolutePath();
                int i = path.indexOf("/Android/data/");
                paths.add(i > 0 ? path.substring(0, i) : path);
            }
        }
        return paths;
    }
}
