/*
 * Shows consent items in a RecyclerView, one row per item, each with an icon, title, body and
 * status icon. The adapter keeps the caller's list by reference, and getItemCount and every bind
 * read it directly, so a caller that changes the list must notify the adapter. Rows for required
 * items hide the change button and show a mandatory label. Other rows pass a change-button tap, as
 * the bound position, to the PositionClickListener set through setItemClickListener.
 */
package app.consent.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.garvilia.game.fenvitec.R;
import net.garvilia.lib.gdprlib.consent.GDPRConsentItem;

public class ReviewAdapter extends RecyclerView.Adapter<ReviewAdapter.ReviewHolder> {

    /**
     * The constructor replaces this field, so the empty list here is not the one the adapter
     * reads.
     */
    public ArrayList<GDPRConsentItem> items = new ArrayList<>();
    public PositionClickListener listener = null;

    public ReviewAdapter(ArrayList<GDPRConsentItem> items) {
        this.items = items;
    }

    public void setItemClickListener(PositionClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ReviewAdapter.ReviewHolder viewHolder, final int i) {
        GDPRConsentItem item = items.get(i);
        viewHolder.icon.setImageResource(item.iconId);
        viewHolder.nameText.setText(item.title);
        viewHolder.descText.setText(item.body);

        // Agreed is checked before needs-consent, so an item that is both shows the enabled icon.
        // An item that is neither shows the disabled icon.
        if(item.isAgreed())
            viewHolder.enabledIcon.setImageResource(R.drawable.gdpr_enabled);
        else if(item.needsConsent())
            viewHolder.enabledIcon.setImageResource(R.drawable.gdpr_warning);
        else
            viewHolder.enabledIcon.setImageResource(R.drawable.gdpr_disabled);

        // Both branches set both views because a recycled holder keeps the visibility left by the
        // row it showed before.
        if(item.isRequired()) {
            viewHolder.changeButton.setVisibility(View.GONE);
            viewHolder.mandatoryText.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.changeButton.setVisibility(View.VISIBLE);
            viewHolder.mandatoryText.setVisibility(View.GONE);
        }

        // A new listener is set on every bind so that a recycled button reports the position of
        // the current row. With no listener set, the tap does nothing.
        viewHolder.changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(listener != null)
                    listener.onItemClick(i);
            }
        });
    }

    @NonNull
    @Override
    public ReviewAdapter.ReviewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View itemView = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.gdpr_ci_review_row, viewGroup, false);
        return new ReviewHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class ReviewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameText;
        public TextView descText;
        public ImageView enabledIcon;
        public TextView mandatoryText;
        public Button changeButton;

        public ReviewHolder(View view) {
            super(view);

            icon = (ImageView)view.findViewById(R.id.gdpr_ci_icon);
            nameText = (TextView) view.findViewById(R.id.gdpr_ci_name);
            descText = (TextView) view.findViewById(R.id.gdpr_ci_desc);
            enabledIcon = (ImageView) view.findViewById(R.id.gdpr_ci_enabled);
            mandatoryText = (TextView) view.findViewById(R.id.gdpr_ci_mandatory);
            changeButton = (Button) view.findViewById(R.id.gdpr_ci_change);
        }
    }
}
