/*
 * Lists only the consent items the user has agreed to and lets the user request deletion for each
 * one. The filtered list is built when the view is created. The adapter and the action listener
 * share it, and the listener looks items up in it by key. Learn-more opens a link taken from the
 * item. The consent action sends a delete request through the activity's consent manager and then
 * shows a success toast.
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.garvilia.game.fenvitec.R;
import app.consent.adapter.ConsentActionListener;
import app.consent.adapter.ConsentItemAdapter;
import net.garvilia.lib.gdprlib.consent.GDPRConsentItem;

public class DeleteFragment extends BaseFragment {

    public RecyclerView consentList;
    public ConsentItemAdapter adapter;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Null until onCreateView fills it, so the action listener's lookups require the view to have
     * been created first.
     */
    public ArrayList<GDPRConsentItem> deletableItems = null;

    public DeleteFragment() {

    }

    @Nullable
    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.gdpr_frag_delete, container, false);

        consentList = (RecyclerView)view.findViewById(R.id.viewConsentList);
        deletableItems = new ArrayList<>();
        // One-time filter: an item agreed to after this point appears only when the view is built
        // again.
        for(GDPRConsentItem item : getMainActivity().getConsentItems()) {
            if(item.isAgreed())
                deletableItems.add(item);
        }

        adapter = new ConsentItemAdapter(deletableItems);
        adapter.setListener(actionListener);
        layoutManager = new LinearLayoutManager(getContext());

        consentList.setLayoutManager(layoutManager);
        consentList.setItemAnimator(new DefaultItemAnimator());
        consentList.setAdapter(adapter);
        consentList.addItemDecoration(new DividerItemDecoration(getContext(), LinearLayoutManager.VERTICAL));
        adapter.notifyDataSetChanged();

        Button okButton = (Button)view.findViewById(R.id.btnGDPRDone);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().onBackPressed();
            }
        });

        getMainActivity().setSubtitle(getString(R.string.gdpr_delete_bar));

        return view;
    }

    /**
     * The field initializer runs before onCreateView, so the listener already exists when it is
     * passed to the adapter.
     */
    public ConsentActionListener actionListener = new ConsentActionListener() {
        @Override
        public void onLearnMore(String key) {
            GDPRConsentItem item = findItem(key);
            if(item == null)
                return;

            // If starting the intent fails, the failure becomes a no-browser toast.
            try {
                Intent privacyIntent = new Intent(Intent.ACTION_VIEW);
                privacyIntent.setData(Uri.parse(item.message));
                startActivity(privacyIntent);
            } catch (Exception e) {
                getMainActivity().showToast(getString(R.string.gdpr_toast_no_browser));
            }
        }

        @Override
        public void onConsentGiven(String key) {
            GDPRConsentItem item = findItem(key);
            if(item == null)
                return;

            // The success toast is shown once the request call returns. The item stays in the
            // list.
            item.requestDelete(getMainActivity().getConsentManager());
            getMainActivity().showToast(getString(R.string.gdpr_success));
        }

        public GDPRConsentItem findItem(String key) {
            for(GDPRConsentItem item : deletableItems) {
                // Keys match without regard to case, and the first match is returned, so a later
                // item with a duplicate key is never reached. When nothing matches, the result is
                // null and both callbacks do nothing.
                if(item.key.equalsIgnoreCase(key))
                    return item;
            }

            return null;
        }
    };
}
