package app.menu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;

import app.render.RecordingGLES20;
import net.garvilia.game.fenvitec.Fenvitec;
import net.garvilia.game.fenvitec.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingGLES20.class)
public class BluetoothLobbyTest {
    static void frames(Fenvitec game) {
        for (int i = 0; i < 120; i++) game.view.getRenderer().onDrawFrame(null);
    }

    static void tap(Fenvitec game, int x, int y) {
        game.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        frames(game);
    }

    @Test
    public void theBluetoothLobbyListsTheDevicesFoundWhileItIsShown() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://net.garvilia.game.fenvitec/" + R.raw.fal),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        Fenvitec game = Robolectric.buildActivity(Fenvitec.class).setup().get();
        game.getSharedPreferences("game", 0).edit().putBoolean("firstlaunch", false).commit();
        game.view.getRenderer().onSurfaceCreated(null, null);
        game.view.getRenderer().onSurfaceChanged(null, 900, 1600);
        frames(game);
        tap(game, 450, 510);
        tap(game, 520, 360);
        assertEquals(6, game.menu.currentPanel);

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName("Table phone");
        game.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        frames(game);
        assertEquals(1, game.menu.discoveredCount);
        assertEquals("Table phone", game.menu.btDeviceNames.get(0));
    }
}
