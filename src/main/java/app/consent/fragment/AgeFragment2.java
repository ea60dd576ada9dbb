/*
 * Asks the user to pick a country from a spinner and, once one is picked, shows an age question
 * filled with that country's consent age, read from an integer array resource. Picking any entry
 * past the first stores in the activity's consent manager whether the user is an EU citizen, and
 * only spinner position 1 counts as EU. The OK button hands control to the activity's
 * age-confirmed step. The underage button first asks for confirmation in a dialog, then records
 * underage and setup-done and closes with a decline.
 */
package app.consent.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.garvilia.game.fenvitec.R;
import app.gdpr.dialog.GdprDialogs;

public class AgeFragment2 extends BaseFragment {


    public TextView ageQuestion;
    public Spinner countrySpinner;
    public View ageLayout;

    /**
     * Indexed by spinner position, so the array resource needs at least as many entries as the
     * spinner has items; entry 0 is never read because position 0 hides the question.
     */
    public int[] consentAges;

    //---------------------------------------------------------------------------------------------
    // private methods

    private void hideAgeLayout()
    {
        ageLayout.setVisibility(View.GONE);
    }

    private void showAgeLayout()
    {
        ageLayout.setVisibility(View.VISIBLE);
    }

    private void setAgeQuestionText(int idx)
    {
        // The age fills the format placeholder of the question string; for example, position 2
        // with an array whose third entry is 16 puts 16 into the text.
        ageQuestion.setText(String.format(getString(R.string.gdpr_age_question), consentAges[idx]));
    }

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gdpr_frag_age,container,false);

        Button btnOK = (Button)view.findViewById(R.id.btnGDPRAge);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The argument is the first consent step, always 0; the chosen country's age is
                // only shown in the question text.
                getMainActivity().onAgeConfirmed(0);
            }
        });

        Button btnUnderage = (Button)view.findViewById(R.id.btnGDPRUnderage);
        btnUnderage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GdprDialogs.showConsentDialog(getMainActivity(), getString(R.string.gdpr_underage_title),
                        getString(R.string.gdpr_underage_message),new GdprDialogs.AcceptListener() {
                    @Override
                    public void onAccepted() {
                        // Both flags are written before finishing, so the stored state marks setup
                        // as completed with the underage outcome.
                        getMainActivity().getConsentManager().setUnderage(true);
                        getMainActivity().getConsentManager().setSetupDone(true);
                        getMainActivity().finishWithDecline();
                    }
                });
            }
        });

        ageQuestion = (TextView)view.findViewById(R.id.gdpr_age_question);
        countrySpinner = (Spinner)view.findViewById(R.id.gdpr_country_spinner);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Position 0 acts as the no-country-yet entry: the age layout is hidden and no
                // citizenship is stored.
                if(i==0){
                    hideAgeLayout();
                }else{
                    getMainActivity().getConsentManager().setEuCitizen(i==1);
                    setAgeQuestionText(i);
                    showAgeLayout();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ageLayout = view.findViewById(R.id.gdpr_age_layout);
        // The age section stays hidden until a country other than position 0 is chosen.
        hideAgeLayout();

        // Read again on each view creation; setAgeQuestionText indexes into this array with the
        // selected position.
        consentAges = getResources().getIntArray(R.array.country_consent_age);

        getMainActivity().setSubtitle(getString(R.string.gdpr_title_privacy_age));

        return view;
    }


}
