/*
 * Checks that GameSettings.load reads exactly the keys that saveDefaults writes, except the
 * first-launch flag, and that the loaded fields hold the saved values. The defaults are written
 * with the isItalian flag set. Load then runs on a dynamic proxy over the same preferences, and
 * the proxy records the key passed to each getter before forwarding the call.
 */
package app.menu;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.garvilia.game.fenvitec.Fenvitec;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameSettingsTest {

    @Test
    public void loadReadsBackEveryKeySaveDefaultsWrites() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("game", 0);
        // The static flag is reset in finally, so a failing saveDefaults cannot leave it set for
        // later tests in the same run.
        Fenvitec.isItalian = true;
        try {
            new GameSettings().saveDefaults(prefs, context);
        } finally {
            Fenvitec.isItalian = false;
        }
        Map<String, ?> saved = prefs.getAll();

        // Record the keys load asks for.
        final Set<String> read = new HashSet<>();
        SharedPreferences recording = (SharedPreferences) Proxy.newProxyInstance(
                SharedPreferences.class.getClassLoader(), new Class<?>[] {SharedPreferences.class},
                (proxy, method, args) -> {
                    // Each keyed getter takes the key as its first argument. For calls with no
                    // arguments, such as getAll, args is null, so they are skipped.
                    if (method.getName().startsWith("get") && args != null) {
                        read.add((String) args[0]);
                    }
                    return method.invoke(prefs, args);
                });
        GameSettings settings = new GameSettings();
        settings.load(recording);

        Set<String> written = new HashSet<>(saved.keySet());
        written.remove("firstlaunch"); // read by the menu to tell a first start
        assertEquals(written, read);

        assertEquals(saved.get("scopaver"), settings.fenvitecVersion);
        assertEquals(saved.get("pl_gender"), settings.playerGender);
        assertEquals(saved.get("pl_avatar"), settings.playerAvatar);
        assertEquals(saved.get("opp_gender"), settings.opponentGender);
        assertEquals(saved.get("opp_avatar"), settings.opponentAvatar);
        assertEquals(saved.get("mul_gender"), settings.multiplayerGender);
        assertEquals(saved.get("mul_avatar"), settings.multiplayerAvatar);
        // Name, flag and card type are checked against fixed strings, not against the saved map.
        assertEquals("us", settings.playerFlag);
        assertEquals("Anonimo", settings.playerName);
        assertEquals("poker", settings.cardTypeName);
        assertEquals(false, saved.get("firstlaunch"));
    }
}
