/*
 * Checks that ResourceManager.findResource resolves a name either from the assets prepared by
 * TestAssets or from a file under the manager's storagePath, and yields null when neither has it.
 * The manager comes from an Engine whose modules have been created, and each kind of resource must
 * report its own ResourceType.
 */
package app.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.os.Environment;

import app.core.Engine;
import app.loader.TestAssets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ResourceManagerTest {

    @Test
    public void aResourceIsFoundByNameInTheAssetsOrOnExternalStorage() throws Exception {
        // External storage is reported as mounted for the whole test, including the save.txt
        // lookup further down.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = TestAssets.context("scene");
        Engine engine = new Engine(context);
        engine.createModules(context);
        ResourceManager manager = engine.getResourceManager();

        Resource asset = engine.loadTexture("scene/room.xml");
        assertEquals(ResourceManager.ResourceType.RESOURCE_TYPE_ASSET, asset.getType());
        byte[] expected = Files.readAllBytes(
                new File(getClass().getResource("/scene/room.xml").getFile()).toPath());
        assertArrayEquals(expected, asset.readBytes());
        // A name lookup returns the very Resource instance loaded before, and reading it a second
        // time still yields the full bytes.
        assertSame(asset, manager.findResource("scene/room.xml"));
        assertArrayEquals(expected, asset.readBytes());

        File saved = new File(manager.storagePath + "save.txt");
        Files.write(saved.toPath(), "level 3".getBytes(StandardCharsets.UTF_8));
        Resource external = manager.findResource("save.txt");
        assertEquals(ResourceManager.ResourceType.RESOURCE_TYPE_EXTSTORAGE, external.getType());
        assertEquals("level 3", new String(external.readBytes(), StandardCharsets.UTF_8));
        // A fresh lookup of save.txt reads the same text, so the external file can be found again
        // after its first use.
        assertEquals("level 3", new String(manager.findResource("save.txt").readBytes(), StandardCharsets.UTF_8));

        assertNull(manager.findResource("nowhere.bin"));
    }
}
