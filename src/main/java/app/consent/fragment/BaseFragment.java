/*
 * Base for the consent screens; it returns the hosting activity cast to GDPRMainActivity.
 */
package app.consent.fragment;

import androidx.fragment.app.Fragment;

import net.garvilia.lib.gdprlib.activity.GDPRMainActivity;

public class BaseFragment extends Fragment {

    public GDPRMainActivity getMainActivity() {
        return (GDPRMainActivity) getActivity();
    }
}
