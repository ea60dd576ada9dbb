/*
 * One step of the first-run consent flow. It shows one item's icon, title, long description,
 * privacy link and the effects of agreeing or declining. setConsentItem must be called before the
 * view is created. Agree or decline only sets the item's state and asks the activity for the next
 * step; nothing goes through the consent manager here. The activity's updateNextStepSubtitle sets
 * the subtitle.
 */
package app.consent.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.garvilia.game.fenvitec.R;
import net.garvilia.lib.gdprlib.consent.GDPRConsentItem;

public class ConsentStepFragment extends BaseFragment {

    /**
     * Null until setConsentItem is called; onCreateView dereferences it without a check.
     */
    public GDPRConsentItem consentItem = null;

    public ConsentStepFragment() {

    }

    public void setConsentItem(GDPRConsentItem consentItem) {
        this.consentItem = consentItem;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gdpr_frag_consent_step, container, false);

        ((ImageView)view.findViewById(R.id.imgCIIcon))
                .setImageResource(consentItem.iconId);
        ((TextView)view.findViewById(R.id.txtCIName)).setText(consentItem.title);
        ((TextView)view.findViewById(R.id.txtCILongDesc))
                .setText(consentItem.longDescription);

        TextView learnMore = (TextView)view.findViewById(R.id.txtCILearnMore);
        // If the view intent cannot start, such as when no app handles the link, a no-browser
        // toast is shown instead of the screen crashing.
        learnMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
                    privacyIntent.setData(Uri.parse(consentItem.privacyUrl));
                    startActivity(privacyIntent);
                } catch (Exception e) {
                    getMainActivity().showToast(getString(R.string.gdpr_toast_no_browser));
                }
            }
        });

        ((TextView)view.findViewById(R.id.txtCIDescAgree))
                .setText(consentItem.agreeDescription);
        ((TextView)view.findViewById(R.id.txtCIDescDisagree))
                .setText(consentItem.disagreeDescription);

        Button agreeButton = (Button)view.findViewById(R.id.btnGDPRDoneStep);
        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the item's state is set here; no consent manager call is made before moving
                // to the next step.
                consentItem.setAgreed();
                getMainActivity().showNextStep();
            }
        });

        Button disagreeButton = (Button)view.findViewById(R.id.btnGDPRDoneStepDisagree);
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                consentItem.setDeclined();
                getMainActivity().showNextStep();
            }
        });

        getMainActivity().updateNextStepSubtitle();

        return view;
    }
}
