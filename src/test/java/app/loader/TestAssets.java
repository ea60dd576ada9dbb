package app.loader;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * A context whose assets are the test-resource folders given, packed as the assets/ of a zip the
 * AssetManager opens like an APK; the app's own assets are not included.
 */
public final class TestAssets {

    public static Context context(String... folders) throws IOException {
        File zip = File.createTempFile("assets", ".zip");
        zip.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String folder : folders) {
                File dir = new File(TestAssets.class.getResource("/" + folder).getFile());
                for (File file : dir.listFiles()) {
                    out.putNextEntry(new ZipEntry("assets/" + folder + "/" + file.getName()));
                    out.write(Files.readAllBytes(file.toPath()));
                    out.closeEntry();
                }
            }
        }
        final AssetManager assets = new AssetManager();
        assets.addAssetPath(zip.getPath());
        return new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }
}
