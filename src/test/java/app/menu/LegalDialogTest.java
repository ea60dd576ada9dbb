/*
 * Shows LegalDialog over a bare Activity built by Robolectric. It checks the opening words and one
 * expected phrase of both its legal and info text views. Each assertion message is the whole text,
 * so a failure prints what was shown.
 */
package app.menu;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import net.garvilia.game.fenvitec.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LegalDialogTest {

    @Test
    public void showsTheLegalNotesAndTheGameInfo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LegalDialog dialog = new LegalDialog(activity);
        dialog.show();

        String legal = ((TextView) dialog.findViewById(R.id.legal_text)).getText().toString();
        String info = ((TextView) dialog.findViewById(R.id.info_text)).getText().toString();
        assertTrue(legal, legal.startsWith("Legal notes") && legal.contains("Apache License 2.0"));
        assertTrue(info, info.startsWith("Fenvitec") && info.contains("feedback@mail.example"));
    }
}
