/*
 * Read-only form of the review list. It binds each consent item's icon, title, body and status
 * icon into a summary row, with no buttons and no click handling. The list passed in is kept by
 * reference and read directly for the count and for each bind.
 */
package app.consent.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import net.garvilia.game.fenvitec.R;
import net.garvilia.lib.gdprlib.consent.GDPRConsentItem;

public class SummaryAdapter extends RecyclerView.Adapter<SummaryAdapter.SummaryHolder> {

    public ArrayList<GDPRConsentItem> items = new ArrayList<>();

    public SummaryAdapter(ArrayList<GDPRConsentItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull SummaryHolder viewHolder, final int i) {
        GDPRConsentItem item = items.get(i);
        viewHolder.icon.setImageResource(item.iconId);
        viewHolder.nameText.setText(item.title);
        viewHolder.descText.setText(item.body);

        // Agreed wins over needs-consent, and an item that is neither shows the disabled icon. The
        // status icon is set on every bind so a recycled row never keeps the status of an earlier
        // item.
        if(item.isAgreed())
            viewHolder.enabledIcon.setImageResource(R.drawable.gdpr_enabled);
        else if(item.needsConsent())
            viewHolder.enabledIcon.setImageResource(R.drawable.gdpr_warning);
        else
            viewHolder.enabledIcon.setImageResource(R.drawable.gdpr_disabled);
    }

    @NonNull
    @Override
    public SummaryAdapter.SummaryHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.gdpr_ci_summary_row, viewGroup, false);
        return new SummaryHolder(itemView);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class SummaryHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView nameText;
        public TextView descText;
        public ImageView enabledIcon;

        public SummaryHolder(View view) {
            super(view);

            icon = (ImageView)view.findViewById(R.id.gdpr_ci_icon);
            nameText = (TextView) view.findViewById(R.id.gdpr_ci_name);
            descText = (TextView) view.findViewById(R.id.gdpr_ci_desc);
            enabledIcon = (ImageView) view.findViewById(R.id.gdpr_ci_enabled);
        }
    }
}
