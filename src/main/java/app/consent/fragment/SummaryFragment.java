/*
 * Final screen of the consent flow. It lists every consent item with its status and decides how
 * the flow ends. If any item still needs consent, the texts switch to a warning and the button
 * becomes an exit that finishes with a decline. If nothing is pending, done saves consent
 * timestamps, marks setup done and finishes with agreement. A privacy link opens the activity's
 * global privacy URL and is shown only when that URL is non-empty.
 */
package app.consent.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.garvilia.game.fenvitec.R;
import app.consent.adapter.SummaryAdapter;
import net.garvilia.lib.gdprlib.consent.GDPRConsentItem;

public class SummaryFragment extends BaseFragment {

    public RecyclerView consentList;
    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    public Button doneButton;

    public SummaryFragment() {

    }

    /**
     * Checks the items in order and returns true at the first one that still needs consent. An
     * empty list gives false, which counts as everything settled.
     */
    private boolean hasWarningItems() {
        for(GDPRConsentItem item : getMainActivity().getConsentItems()) {
            if(item.needsConsent())
                return true;
        }

        return false;
    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gdpr_frag_consent_final, container, false);

        consentList = (RecyclerView)view.findViewById(R.id.viewConsentList);
        adapter = new SummaryAdapter(getMainActivity().getConsentItems());
        layoutManager = new LinearLayoutManager(getContext());

        consentList.setLayoutManager(layoutManager);
        consentList.setItemAnimator(new DefaultItemAnimator());
        consentList.setAdapter(adapter);
        consentList.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        adapter.notifyDataSetChanged();

        doneButton = (Button)view.findViewById(R.id.btnGDPRDone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Timestamps and completion are saved, and consent is returned, only when no
                // consent is pending. Otherwise the activity closes with a decline, without marking
                // the flow complete, so it can run again.
                if(!hasWarningItems()) {
                    getMainActivity().saveConsentTimestamps();
                    getMainActivity().getConsentManager().setSetupDone(true);
                    getMainActivity().finishWithAgree();
                    return;
                }

                getMainActivity().finishWithDecline();
            }
        });

        getMainActivity().setSubtitle(getString(R.string.gdpr_title_privacy_summary));

        TextView summaryTitle = (TextView)view.findViewById(R.id.txtSummaryTitle);
        TextView summaryDesc = (TextView)view.findViewById(R.id.txtSummaryDesc);

        // The check runs here and again when done is clicked, so the click follows the item states
        // at that moment. For example, one pending item gives the warning title and the exit
        // label, and the click finishes with a decline.
        if(!hasWarningItems()) {
            summaryTitle.setText(getString(R.string.gdpr_summary_title));
            summaryDesc.setText(getString(R.string.gdpr_summary_desc));
            doneButton.setText(getString(R.string.gdpr_done));
        }
        else {
            summaryTitle.setText(getString(R.string.gdpr_summary_warning_title));
            summaryDesc.setText(getString(R.string.gdpr_summary_warning_desc));
            doneButton.setText(getString(R.string.gdpr_exit));
        }

        TextView privacyText = (TextView)view.findViewById(R.id.txtReviewPrivacy);
        privacyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
                    // This runs only while the link is visible, and the link is visible only for a
                    // non-empty URL.
                    privacyIntent.setData(Uri.parse(getMainActivity().getGlobalPrivacyUrl()));
                    startActivity(privacyIntent);
                } catch (Exception e) {
                    getMainActivity().showToast(getString(R.string.gdpr_toast_no_browser));
                }
            }
        });

        // Visibility is set after the listener is attached, and both branches set it explicitly.
        if(getMainActivity().getGlobalPrivacyUrl() != null
                && !getMainActivity().getGlobalPrivacyUrl().isEmpty())
            privacyText.setVisibility(View.VISIBLE);
        else
            privacyText.setVisibility(View.GONE);

        return view;
    }
}
