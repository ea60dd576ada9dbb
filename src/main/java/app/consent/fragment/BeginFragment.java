/*
 * Opening screen of the consent flow. Its start button leads to the age question, and it sets the
 * subtitle. When the activity supplies a non-empty app package or app name, it shows that app's
 * icon in place of the default image and shows the name.
 */
package app.consent.fragment;

import android.graphics.drawable.Drawable;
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

public class BeginFragment extends BaseFragment {

    public BeginFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gdpr_frag_begin, container, false);

        Button button = (Button)view.findViewById(R.id.btnGDPRStart);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().showAgeFragment();
            }
        });

        getMainActivity().setSubtitle(getString(R.string.gdpr_title_privacy));

        // A null or empty package leaves the layout's default image in place.
        if(getMainActivity().getAppPackage() != null
                && !getMainActivity().getAppPackage().isEmpty()) {
            ImageView mainImage = (ImageView)view.findViewById(R.id.imgMainView);

            // PackageManager.getApplicationIcon throws when the package is not installed. The
            // exception is swallowed so the screen still opens with the default image.
            try {
                Drawable icon = getMainActivity().getPackageManager()
                        .getApplicationIcon(getMainActivity().getAppPackage());
                mainImage.setImageDrawable(icon);
            }catch(Exception e) {
                // Keep the default image if the app icon can't be loaded
            }
        }

        // The name text keeps its layout default unless the name is non-empty.
        if(getMainActivity().getAppName() != null && !getMainActivity().getAppName().isEmpty()) {
            TextView appNameText = (TextView)view.findViewById(R.id.txtAppName);
            appNameText.setText(getMainActivity().getAppName());
        }
        return view;
    }
}
