/*
 * Shows each consent item as a row with an icon, title, label, an optional link view and an
 * optional delete button, and reports taps on either button to a listener by the item's key.
 * RecyclerView calls onCreateViewHolder to inflate a row and cache its views in a holder, then
 * onBindViewHolder to fill that holder for a position, with getItemCount bounding the positions.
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

import net.garvilia.game.fenvitec.R;

import java.util.ArrayList;

import net.garvilia.lib.gdprlib.consent.GDPRConsentItem;

public class ConsentItemAdapter extends RecyclerView.Adapter<ConsentItemAdapter.ConsentViewHolder> {
    public ArrayList<GDPRConsentItem> items = new ArrayList<GDPRConsentItem>();
    public ConsentActionListener listener = null;

    public ConsentItemAdapter(ArrayList<GDPRConsentItem> items) {
        // getItemCount and binding read the caller's list itself, not a copy.
        this.items = items;
    }

    /**
     * Can be called before or after rows are bound, because the click handlers read this field
     * only when tapped; while it is null, taps do nothing.
     */
    public void setListener(ConsentActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(@NonNull ConsentViewHolder holder, int position) {
        GDPRConsentItem consentItem = this.items.get(position);
        // Captured as a final local so each click handler keeps the key of the item bound at that
        // moment.
        final String key = consentItem.key;
        holder.iconView.setImageResource(consentItem.iconId);
        holder.nameView.setText(consentItem.title);
        holder.descView.setText(consentItem.label);
        if (consentItem.hasMessage()) { holder.linkView.setVisibility(View.VISIBLE); }
        else { holder.linkView.setVisibility(View.GONE); }
        // The click handlers are replaced on every bind, so a recycled row never reports the key
        // of an item it showed before.
        holder.linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) { listener.onLearnMore(key); }
            }
        });

        if (consentItem.isEnabled()) { holder.deleteView.setVisibility(View.VISIBLE); } else { holder.deleteView.setVisibility(View.GONE); }
        holder.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) { listener.onConsentGiven(key); }
            }
        });
    }

    @NonNull
    @Override
    public ConsentViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.gdpr_ci_delete_row, parent, false);
        return new ConsentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public class ConsentViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView, descView, linkView;
        public Button deleteView;

        public ConsentViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.gdpr_ci_icon);
            nameView = itemView.findViewById(R.id.gdpr_ci_name);
            descView = itemView.findViewById(R.id.gdpr_ci_desc);
            linkView = itemView.findViewById(R.id.gdpr_ci_link);
            deleteView = itemView.findViewById(R.id.gdpr_ci_delete);
        }
    }
}
