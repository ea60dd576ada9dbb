/*
 * Shows all consent items in one list with a single agree checkbox. The done button starts hidden
 * and is visible only while the checkbox is checked. Tapping done marks setup done on the consent
 * manager and finishes the activity with agreement.
 */
package app.consent.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.garvilia.game.fenvitec.R;
import app.consent.adapter.ConsentSummaryAdapter;

public class ConsentFragment extends BaseFragment {

    public RecyclerView consentList;
    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    public CheckBox agreeCheckBox;
    public Button doneButton;

    public ConsentFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gdpr_frag_consent, container, false);

        consentList = (RecyclerView)view.findViewById(R.id.viewConsentList);
        adapter = new ConsentSummaryAdapter(getMainActivity().getConsentItems());
        layoutManager = new LinearLayoutManager(getContext());

        consentList.setLayoutManager(layoutManager);
        consentList.setItemAnimator(new DefaultItemAnimator());
        consentList.setAdapter(adapter);
        consentList.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        adapter.notifyDataSetChanged();

        agreeCheckBox = (CheckBox)view.findViewById(R.id.chkGDPRAgree);
        // The callback refers to doneButton, which is assigned below. This works because a check
        // change can fire only after onCreateView has returned.
        agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b)
                    doneButton.setVisibility(View.VISIBLE);
                else
                    doneButton.setVisibility(View.GONE);
            }
        });

        doneButton = (Button)view.findViewById(R.id.btnGDPRDone);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checked state is tested again on click as a guard, even though the button is
                // hidden while the box is unchecked.
                if(agreeCheckBox.isChecked()) {
                    getMainActivity().getConsentManager().setSetupDone(true);
                    getMainActivity().finishWithAgree();
                }
            }
        });
        // The button is hidden at the start so that agreeing needs an explicit check. The checkbox
        // listener reacts only to later changes.
        doneButton.setVisibility(View.GONE);

        return view;
    }
}
