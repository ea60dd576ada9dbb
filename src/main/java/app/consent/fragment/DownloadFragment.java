/*
 * Shows the download screen and sets the activity subtitle. The done button leaves through the
 * activity's back handling, and tapping the privacy text opens a fixed account web page in a
 * browser.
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

import net.garvilia.game.fenvitec.R;

public class DownloadFragment extends BaseFragment {

    @Override
    public @Nullable View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gdpr_frag_download,container,false);

        final Button btnDone = (Button)view.findViewById(R.id.btnGDPRDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves by running the activity's own back handling rather than asking it for a
                // specific screen.
                getMainActivity().onBackPressed();
            }
        });

        getMainActivity().setSubtitle(getString(R.string.gdpr_download_bar));

        final TextView txtDownloadPrivacy = (TextView) view.findViewById(R.id.txtDownloadPrivacy);
        txtDownloadPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any exception from starting the view intent, such as no app being able to handle
                // it, is caught and reported with a toast instead of crashing.
                try {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://myaccount.google.com/"));
                    startActivity(i);
                }catch(Exception ex){
                    getMainActivity().showToast(getString(R.string.gdpr_toast_no_browser));
                }
            }
        });

        return view;
    }

}
