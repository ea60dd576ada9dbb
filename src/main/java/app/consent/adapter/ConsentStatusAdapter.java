/*
 * Shows each consent item as a row with its icon, its title, a text chosen by whether the user
 * agreed, the time of the consent in long date and time form, and a status icon. RecyclerView
 * creates rows through onCreateViewHolder, which caches each row's views in a holder, and fills
 * them in onBindViewHolder for each position.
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

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

import net.garvilia.lib.gdprlib.consent.GDPRConsentItem;

/**
 * Displays the consent status of the user.
 */
public class ConsentStatusAdapter extends RecyclerView.Adapter<ConsentStatusAdapter.StatusViewHolder> {
    public ArrayList<GDPRConsentItem> items = new ArrayList<GDPRConsentItem>();

    /**
     * Stores the given list itself, so the adapter sees later changes to it rather than a copy.
     */
    public ConsentStatusAdapter(ArrayList<GDPRConsentItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(@NonNull StatusViewHolder holder, int position) {
        GDPRConsentItem consentItem = this.items.get(position);

        holder.iconView.setImageResource(consentItem.iconId);
        holder.nameView.setText(consentItem.title);
        // if agreed
        if (consentItem.isAgreed()) { holder.descView.setText(consentItem.agreeDescription); }
        else { holder.descView.setText(consentItem.disagreeDescription); }
        // Formats in the locale of the view's own configuration, so the date text follows the
        // language set for the app's resources.
        DateFormat dateFmt = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, holder.timeView.getContext().getResources().getConfiguration().locale);
        // Any exception while building or formatting the date leaves the row showing the error
        // text instead of a time.
        try {
            // The timestamp is read as seconds and converted to milliseconds; the L suffix makes
            // the product a long, so 3,000,000 seconds becomes 3,000,000,000 ms without
            // overflowing an int.
            Date itemDate = new Date(consentItem.timestamp*1000L);
            holder.timeView.setText(holder.timeView.getContext().getString(R.string.gdpr_view_time) + " " + dateFmt.format(itemDate));
        } catch (Exception ex) { holder.timeView.setText(holder.timeView.getContext().getString(R.string.gdpr_view_time_error)); }

        // Status icon: agreed, needs consent, or disabled.
        if (consentItem.isAgreed()) { holder.statusView.setImageResource(R.drawable.gdpr_enabled); }
        else if (consentItem.needsConsent()) { holder.statusView.setImageResource(R.drawable.gdpr_warning); }
        else { holder.statusView.setImageResource(R.drawable.gdpr_disabled); }
    }

    @NonNull
    @Override
    public StatusViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.gdpr_ci_display_row, parent, false);
        return new StatusViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    public class StatusViewHolder extends RecyclerView.ViewHolder {
        public ImageView iconView, statusView;
        public TextView nameView, descView, timeView;

        public StatusViewHolder(View itemView) {
            super(itemView);

            iconView = itemView.findViewById(R.id.gdpr_ci_icon);
            nameView = itemView.findViewById(R.id.gdpr_ci_name);
            descView = itemView.findViewById(R.id.gdpr_ci_desc);
            timeView = itemView.findViewById(R.id.gdpr_ci_time);
            statusView = itemView.findViewById(R.id.gdpr_ci_enabled);
        }
    }
}
