// Replacement for the download library mathe.asdlibs, which no registry serves.
package mathe.asdlibs.Utils.helper;

import java.io.File;

public class FileUtils {

    public static boolean delete(String folder, String name) {
        return new File(folder, name).delete();
    }
}
