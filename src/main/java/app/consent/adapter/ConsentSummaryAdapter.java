/*
 * Shows each consent item as a short row with its icon, title and body text, with no buttons and
 * no status. RecyclerView inflates rows and caches their views in onCreateViewHolder, then fills
 * them for each position in onBindViewHolder.
 */
package app.consent.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import net.garvilia.game.fenvitec.R;

import java.util.ArrayList;

import net.garvilia.lib.gdprlib.consent.GDPRConsentItem;

public class ConsentSummaryAdapter extends RecyclerView.Adapter<ConsentSummaryAdapter.SummaryViewHolder> {
    public ArrayList<GDPRConsentItem> items = new ArrayList<GDPRConsentItem>();

    public ConsentSummaryAdapter(ArrayList<GDPRConsentItem> items) {
        // Keeps the caller's list, not a copy, so getItemCount follows its current size.
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull SummaryViewHolder holder, int position) {
        // Positions run from zero to getItemCount minus one, so each one indexes the list
        // directly.
        GDPRConsentItem consentItem = this.items.get(position);

        holder.iconView.setImageResource(consentItem.iconId);
        holder.nameView.setText(consentItem.title);
        // Shows body, while the item adapter shows label and the status adapter shows the agree or
        // disagree description.
        holder.descView.setText(consentItem.body);
    }

    @NonNull
    @Override
    public SummaryViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.gdpr_ci_row, parent, false);
        return new SummaryViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    /**
     * Looks up the three views once for each inflated row, so binding only sets their contents.
     */
    public class SummaryViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView;
        public TextView nameView, descView;

        public SummaryViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.gdpr_ci_icon);
            nameView = itemView.findViewById(R.id.gdpr_ci_name);
            descView = itemView.findViewById(R.id.gdpr_ci_desc);
        }
    }
}
