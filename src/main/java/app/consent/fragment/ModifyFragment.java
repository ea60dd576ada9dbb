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

import gdpr.consent.AppResources;

/**
 * Menu for changing an earlier choice; each button hands off to the activity, which owns the flow.
 */
public class ModifyFragment extends BaseFragment {

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(AppResources.LayoutRes.gdpr_frag_modify,container,false);


        getMainActivity().setBarTitle(getString(AppResources.StringRes.gdpr_modify_bar));

        Button btnPPolicy = (Button) view.findViewById(AppResources.IdRes.btnPPolicy);
        btnPPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting the intent throws when no browser exists or the URL cannot be opened,
                // so the catch reports it as a toast.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // The URL is read again on every click rather than captured at view creation.
                    i.setData(Uri.parse(getMainActivity().getPrivacyPolicyUrl()));
                    startActivity(i);
                }catch(Exception ex){
                    getMainActivity().showToast(getString(AppResources.StringRes.gdpr_toast_no_browser));
                }
            }
        });

        // the policy button is only shown when a policy URL is available
        if(getMainActivity().getPrivacyPolicyUrl()!=null && !getMainActivity().getPrivacyPolicyUrl().isEmpty()){
            // A null or empty URL hides the button, so the click handler above is only reached
            // with a non-empty value.
            btnPPolicy.setVisibility(View.VISIBLE);
        }else{
            btnPPolicy.setVisibility(View.GONE);
        }

        Button btnView = (Button)view.findViewById(AppResources.IdRes.btnView);
        btnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().viewConsents();
            }
        });

        Button btnModify = (Button)view.findViewById(AppResources.IdRes.btnModify);
        btnModify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().modifyConsents();
            }
        });

        Button btnDownload = (Button)view.findViewById(AppResources.IdRes.btnDownload);
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().downloadData();
            }
        });

        Button btnDelete = (Button)view.findViewById(AppResources.IdRes.btnDelete);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().deleteData();
            }
        });

        return view;
    }


}
