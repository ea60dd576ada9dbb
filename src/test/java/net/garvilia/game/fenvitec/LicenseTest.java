/*
 * Builds the License activity with and without Play services available and reads its
 * txtOpenLicense text. Without them the text stays at two dashes and the mgBtnLicense button
 * finishes the activity. With them, the test installs both packages in Robolectric's package
 * manager, signed with a certificate read from the library by reflection, then polls the main
 * looper until the notice text replaces the dashes.
 */
package net.garvilia.game.fenvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtilLight;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenseTest {

    @Test
    public void withoutPlayServicesTheDashesStayAndTheButtonCloses() {
        // Here neither Play services nor the Play Store is installed: the library answers SERVICE_INVALID.
        assertNotEquals(ConnectionResult.SUCCESS, GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(RuntimeEnvironment.getApplication()));
        License license = Robolectric.buildActivity(License.class).setup().get();
        // Idling the main looper runs any work the activity has posted, so the dashes are checked
        // after it rather than before.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("--", ((TextView) license.findViewById(R.id.txtOpenLicense)).getText().toString());

        license.findViewById(R.id.mgBtnLicense).performClick();
        assertTrue(license.isFinishing());
    }

    @Test
    public void withPlayServicesTheNoticeIsShown() throws Exception {
        // The library trusts Play services and the Play Store only when signed with Google's key: both
        // packages are installed signed with the certificate the library itself holds.
        Field certs = Class.forName("com.google.android.gms.common.zzl").getDeclaredField("zza");
        // The field and method are not public, so setAccessible comes before the static array is
        // read; element 0 of it is the certificate used.
        certs.setAccessible(true);
        Object googleCert = ((Object[]) certs.get(null))[0];
        Method bytes = Class.forName("com.google.android.gms.common.zzi").getDeclaredMethod("zzc");
        bytes.setAccessible(true);
        Signature signature = new Signature((byte[]) bytes.invoke(googleCert));
        install("com.google.android.gms", signature);
        install("com.android.vending", signature);
        assertEquals(ConnectionResult.SUCCESS, GoogleApiAvailability.getInstance()
                .isGooglePlayServicesAvailable(RuntimeEnvironment.getApplication()));

        License license = Robolectric.buildActivity(License.class).setup().get();
        TextView status = license.findViewById(R.id.txtOpenLicense);
        // The notice can arrive after setup returns, so the loop idles the main looper every 10 ms
        // for up to 5 s and stops as soon as the text changes.
        long end = System.currentTimeMillis() + 5000;
        while (status.getText().toString().equals("--") && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("See Google open source software license.", status.getText().toString());
    }

    private static void install(String packageName, Signature signature) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // The package gets the library's own version code and an enabled application info, so it
        // reads as a current, usable install.
        info.versionCode = GooglePlayServicesUtilLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
        info.signatures = new Signature[] {signature};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.enabled = true;
        // installPackage registers the PackageInfo with Robolectric's package manager for this
        // test's run.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }
}
