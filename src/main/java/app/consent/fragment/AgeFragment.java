/*
 * Asks whether the user is of full age and branches the consent flow on the answer. The adult
 * button clears the underage flag on the activity's consent manager and moves to consent step 0.
 * The underage button acts only after the user accepts a confirmation dialog. The dialog then sets
 * the underage flag, marks setup done and finishes the activity with a decline.
 */
package app.consent.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.garvilia.game.fenvitec.R;
import app.gdpr.dialog.GdprDialogs;

public class AgeFragment extends BaseFragment {

    public View ageLayout;

    public AgeFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gdpr_frag_age, container, false);

        Button fullAgeButton = (Button)view.findViewById(R.id.btnGDPRAge);
        fullAgeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setup is not marked done on this path; the flow goes on to the first consent
                // step.
                getMainActivity().getConsentManager().setUnderage(false);
                getMainActivity().showConsentStep(0);
            }
        });

        Button minorButton = (Button)view.findViewById(R.id.btnGDPRUnderage);
        minorButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GdprDialogs.showConsentDialog(
                        getMainActivity(),
                        getString(R.string.gdpr_underage_title),
                        getString(R.string.gdpr_underage_message),
                        new GdprDialogs.AcceptListener() {
                            @Override
                            public void onAccepted() {
                                // Unlike the adult path, setup is marked done along with the
                                // underage flag, so the flow ends here with a decline.
                                getMainActivity().getConsentManager().setUnderage(true);
                                getMainActivity().getConsentManager().setSetupDone(true);
                                getMainActivity().finishWithDecline();
                            }
                        }
                );
            }
        });

        ageLayout = view.findViewById(R.id.gdpr_age_layout);
        getMainActivity().setSubtitle(getString(R.string.gdpr_title_privacy_age));

        return view;
    }
}
