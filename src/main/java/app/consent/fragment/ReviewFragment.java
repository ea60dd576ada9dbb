/*
 * Lists the activity's consent items in a vertical RecyclerView with dividers. Taps reach
 * itemClickListener through the adapter, and only items not marked required open the edit screen,
 * chosen by list position, so required items cannot be changed here. The done button leaves
 * through the activity's back handling.
 */
package app.consent.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import net.garvilia.game.fenvitec.R;
import app.consent.adapter.PositionClickListener;
import app.consent.adapter.ReviewAdapter;
import net.garvilia.lib.gdprlib.consent.GDPRConsentItem;

public class ReviewFragment extends BaseFragment {

    // UI-related
    public RecyclerView consentList;
    public ReviewAdapter consentAdapter;
    public RecyclerView.LayoutManager layoutManager;
    public PositionClickListener itemClickListener = new PositionClickListener() {
        @Override
        public void onItemClick(int position) {

            // The position indexes the same list the adapter was built from, so both must stay
            // aligned; the item is read at click time rather than kept from binding.
            GDPRConsentItem item = getMainActivity().getConsentItems().get(position);

            // Taps on required items are ignored.
            if(!item.isRequired()) {

                getMainActivity().showEditFragment(position);
            }

        }
    };


    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gdpr_frag_review,container,false);

        consentList = (RecyclerView)view.findViewById(R.id.viewConsentList);
        // The adapter receives the activity's item list directly, so edits made elsewhere show
        // once the adapter is notified.
        consentAdapter = new ReviewAdapter(getMainActivity().getConsentItems());
        layoutManager = new LinearLayoutManager(getContext());
        consentList.setLayoutManager(layoutManager);
        consentList.setItemAnimator(new DefaultItemAnimator());
        consentList.setAdapter(consentAdapter);
        consentList.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        consentAdapter.setItemClickListener(itemClickListener);
        // Requests a full rebind now that the adapter and its click listener are both in place.
        consentAdapter.notifyDataSetChanged();

        getMainActivity().setSubtitle(getString(R.string.gdpr_review_bar));

        Button btnDone = (Button)view.findViewById(R.id.btnGDPRDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getMainActivity().onBackPressed();
            }
        });

        return view;
    }

}
