/*
 * Builds the menu for changing earlier privacy choices. Four buttons each ask the main activity to
 * switch to another screen: consent display, review, download or delete. A policy button opens the
 * activity's global privacy URL in a browser. That button is hidden when the URL is null or empty,
 * so its click handler only runs while a non-empty URL is available.
 */
package app.consent.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import net.garvilia.game.fenvitec.R;

public class ModifyFragment extends BaseFragment {

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gdpr_frag_modify,container,false);


        getMainActivity().setSubtitle(getString(R.string.gdpr_modify_bar));

        Button btnPPolicy = (Button) view.findViewById(R.id.btnPPolicy);
        btnPPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The URL is fetched again at click time; a failure from parsing it or starting
                // the intent, such as no browser being installed, lands in the catch and only
                // shows a toast.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse(getMainActivity().getGlobalPrivacyUrl()));
                    startActivity(i);
                }catch(Exception ex){
                    getMainActivity().showToast(getString(R.string.gdpr_toast_no_browser));
                }
            }
        });

        // the policy button is only shown when a policy URL is available
        if(getMainActivity().getGlobalPrivacyUrl()!=null && !getMainActivity().getGlobalPrivacyUrl().isEmpty()){
            btnPPolicy.setVisibility(View.VISIBLE);
        }else{
            btnPPolicy.setVisibility(View.GONE);
        }

        Button btnView = (Button)view.findViewById(R.id.btnView);
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each navigation button hands the whole switch to the activity; this fragment
                // keeps no state of its own.
                getMainActivity().showConsentDisplayFragment();
            }
        });

        Button btnModify = (Button)view.findViewById(R.id.btnModify);
        btnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().showReviewFragment();
            }
        });

        Button btnDownload = (Button)view.findViewById(R.id.btnDownload);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().showDownloadFragment();
            }
        });

        Button btnDelete = (Button)view.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().showDeleteFragment();
            }
        });

        return view;
    }


}
