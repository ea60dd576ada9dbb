/*
 * Read-only screen that lists every consent item with its status. It also shows a label followed
 * by the device's Settings.Secure ANDROID_ID. The OK button navigates back.
 */
package app.consent.fragment;

import android.os.Bundle;
import android.provider.Settings;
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
import app.consent.adapter.ConsentStatusAdapter;

public class ConsentViewFragment extends BaseFragment {

    public RecyclerView consentList;
    public RecyclerView.Adapter adapter;
    public RecyclerView.LayoutManager layoutManager;

    public ConsentViewFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gdpr_frag_consent_view, container, false);

        consentList = (RecyclerView)view.findViewById(R.id.viewConsentList);
        adapter = new ConsentStatusAdapter(getMainActivity().getConsentItems());
        layoutManager = new LinearLayoutManager(getContext());

        consentList.setLayoutManager(layoutManager);
        consentList.setItemAnimator(new DefaultItemAnimator());
        consentList.setAdapter(adapter);
        consentList.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        adapter.notifyDataSetChanged();

        getMainActivity().setSubtitle(getString(R.string.gdpr_view_bar));

        TextView txtViewDevice = (TextView)view.findViewById(R.id.txtViewDevice);
        // Settings.Secure.getString may return null. Java string concatenation then shows the text
        // "null" after the label.
        String viewDevice = getString(R.string.gdpr_view_device) + " "
                + Settings.Secure.getString(getContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        txtViewDevice.setText(viewDevice);

        Button okButton = (Button)view.findViewById(R.id.btnGDPROK);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigates back and does not finish the activity, so the user returns to the
                // screen that opened this view.
                getMainActivity().onBackPressed();
            }
        });

        return view;
    }
}
