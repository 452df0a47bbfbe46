package standin;

import android.Manifest;
import android.app.Application;
import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;

import com.karumi.dexter.DexterActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
                // What the device's decoder would know of the file.
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(Integer.parseInt(f[4]), 0));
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

    private static Application servicesOwner;
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    /**
     * Delivers the intents that were sent with startService to their services, as the system
     * would: each service is created once and then gets every command. Returns the running
     * service of that class, or null.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T runStartedServices(Class<T> serviceClass) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (servicesOwner != app) {
            // A new test is a new app process: the last one's services end with their threads.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                for (String service : services.keySet()) {
                    if (thread.getClass().getName().startsWith(service + "$")) {
                        thread.interrupt();
                    }
                }
            }
            services.clear();
            servicesOwner = app;
        }
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            String name = next.getComponent().getClassName();
            ServiceController<? extends Service> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService((Class<? extends Service>) Class.forName(name), next).create();
                services.put(name, service);
            }
            service.withIntent(next).startCommand(0, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ServiceController<? extends Service> running = services.get(serviceClass.getName());
        return running == null ? null : (T) running.get();
    }

    static InputStream resource(String name) {
        return Device.class.getClassLoader().getResourceAsStream(name);
    }
}
