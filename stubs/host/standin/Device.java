package standin;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import com.karumi.dexter.DexterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * The parts of the device that the app relies on and Robolectric lacks or leaves to the user:
 * the media library, filled by a media scan of stubs/data/library.tsv, and the user's answer to
 * the storage permission prompt. Used by the start command and the tests.
 */
public final class Device {

    public static final String MUSIC_DIR = "/storage/emulated/0/Music";

    private Device() {
    }

    /**
     * Registers the media library stand-in for the "media" authority; with samples, it holds the
     * songs of library.tsv (album art copied from stubs/data into the app's cache, as a scan
     * would store it). Returns the scanned songs' paths.
     */
    public static List<String> installMediaLibrary(boolean samples) throws Exception {
        MediaStoreProvider provider = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        List<String> paths = new ArrayList<>();
        if (!samples) {
            return paths;
        }
        Application app = RuntimeEnvironment.getApplication();
        File artDir = new File(app.getCacheDir(), "albumart");
        artDir.mkdirs();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(resource("library.tsv"), StandardCharsets.UTF_8))) {
            reader.readLine();
            for (String line; (line = reader.readLine()) != null; ) {
                String[] f = line.split("\t", -1);
                String path = MUSIC_DIR + "/" + f[2] + "/" + f[1] + "/" + f[3] + " " + f[0] + ".mp3";
                ContentValues row = new ContentValues();
                row.put(MediaStore.Audio.Media.DATA, path);
                row.put(MediaStore.Audio.Media.TITLE, f[0]);
                row.put(MediaStore.Audio.Media.ALBUM, f[1]);
                row.put(MediaStore.Audio.Media.ARTIST, f[2]);
                row.put(MediaStore.Audio.Media.TRACK, Integer.parseInt(f[3]));
                row.put(MediaStore.Audio.Media.DURATION, Long.parseLong(f[4]));
                row.put(MediaStore.Audio.Media.YEAR, Integer.parseInt(f[5]));
                row.put(MediaStore.Audio.Media.BOOKMARK, 0);
                if (!f[6].isEmpty()) {
                    File art = new File(artDir, f[6]);
                    try (InputStream in = resource(f[6])) {
                        Files.copy(in, art.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    row.put(MediaStore.Audio.Albums.ALBUM_ART, art.getAbsolutePath());
                }
                provider.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, row);
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * Answers the storage prompt as the user would: grants the permissions and runs the
     * permission activity that Dexter started, so that its callbacks arrive.
     */
    public static void grantStoragePermission() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent next;
        while ((next = shadowOf(app).peekNextStartedActivity()) != null
                && DexterActivity.class.getName().equals(next.getComponent().getClassName())) {
            shadowOf(app).getNextStartedActivity();
            Robolectric.buildActivity(DexterActivity.class, next).setup();
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static InputStream resource(String name) {
        return Device.class.getClassLoader().getResourceAsStream(name);
    }
}
