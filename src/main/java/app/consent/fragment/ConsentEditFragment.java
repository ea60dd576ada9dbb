/*
 * Lets the user change one consent item after setup. It shows the item's icon, title, long
 * description, privacy link and what agreeing or declining means. setConsentItem must be called
 * before the view is created, because onCreateView reads the item's fields without a check. Agree
 * or decline updates the item, records the decision through the activity's consent manager at
 * once, and navigates back.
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

public class ConsentEditFragment extends BaseFragment {

    /**
     * Stays null until setConsentItem is called; if it is still null, onCreateView throws on its
     * first field read.
     */
    public GDPRConsentItem consentItem = null;

    public ConsentEditFragment() {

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

        // Opens the item's privacy URL with ACTION_VIEW. If starting the intent fails, for example
        // because no app handles it, a no-browser toast is shown.
        TextView learnMore = (TextView)view.findViewById(R.id.txtCILearnMore);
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
                // Unlike the first-run step screen, the choice is passed to the consent manager
                // here and not only set on the item.
                consentItem.setAgreed();
                consentItem.recordDecision(getMainActivity().getConsentManager());
                // Back navigation returns to the screen that opened this editor.
                getMainActivity().onBackPressed();
            }
        });

        Button disagreeButton = (Button)view.findViewById(R.id.btnGDPRDoneStepDisagree);
        disagreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                consentItem.setDeclined();
                consentItem.recordDecision(getMainActivity().getConsentManager());
                getMainActivity().onBackPressed();
            }
        });

        getMainActivity().setSubtitle(getString(R.string.gdpr_edit_bar));

        return view;
    }
}
