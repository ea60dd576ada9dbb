/*
 * Activity that shows a grid of other games, each opening its store link when tapped. At start it
 * either sends a version request to the update server or rebuilds the list from what UpdateManager
 * has stored. Replies arrive through the ListCallback methods: a version reply may lead to an item
 * request, which may lead to icon downloads, one at a time, before the list is saved and shown.
 * Every path that ends a chain notifies the grid's adapter on the UI thread, and onStop or the
 * back button cancels the client's requests.
 */
package net.garvilia.game.fenvitec;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import app.updater.AppItem;
import app.updater.ListCallback;
import app.updater.UpdateListClient;
import app.updater.UpdateManager;
import app.updater.UpdateScheduler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MoreGames extends Activity implements ListCallback {

    public UpdateManager updateManager;
    public GameAdapter adapter;
    /**
     * onCreate makes this the same list object as updateManager.displayedItems, so the grid shows
     * in-place changes to that list after a data-set-changed notice.
     */
    public ArrayList<AppItem> games = new ArrayList<>();

    public UpdateListClient downloader;

    /**
     * Holds the item reply while its icons download, so onIconLoaded can save that reply after the
     * last icon.
     */
    public JSONObject pendingResponse = null;


    /**
     * Each open...Page method opens a store page through a view intent; if no activity can handle
     * it, the exception is caught and only logged.
     */
    public void openBriscolaPage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.example.game.briscola")));
        } catch (Exception ex) {
            Log.e("ERR", "Briscola");
        }
    }

    public void openFenvitecPage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.example.game.fenvitec")));
        } catch (Exception ex) {
            Log.e("ERR", "Fenvitec");
        }
    }

    public void openTressettePage() {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=com.example.game.tressette")));
        } catch (Exception ex) {
            Log.e("ERR", "Tressette");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mg);

        // The base URL falls back to the fixed default when the preference is unset.
        downloader = new UpdateListClient(this);
        // The server address is the setting "server_url" of the "updater" preferences.
        downloader.setBaseUrl(getSharedPreferences("updater", MODE_PRIVATE)
                .getString("server_url", "https://203.0.113.10/"));

        Button btn = (Button) findViewById(R.id.mgBtn1);
        btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Cancels pending requests and drops the client before leaving; onStop checks for
                // null, so it does not cancel a second time.
                if (downloader != null) {
                    downloader.cancelAll();
                }
                downloader = null;
                finish();
            }
        });

        updateManager = new UpdateManager(this);

        // A new-message badge or the launch schedule starts a network check with the version
        // request (reply tag 0). Otherwise the grid is built from the stored list, with no network
        // call.
        if (UpdateScheduler.hasNewBadge(this) ||
                UpdateScheduler.shouldCheckOnLaunch(this)) {
            downloader.requestVersion(String.valueOf(2), this);
        } else {
            updateManager.refreshDisplayList();
        }

        games = updateManager.displayedItems;

        adapter = new GameAdapter(this, R.layout.mggitem, games);
        GridView gview = (GridView) findViewById(R.id.gridView1);
        gview.setAdapter(adapter);

        gview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // position indexes games, the list the adapter draws, so a tap opens the link of
                // the tile shown; a link no activity can open is only logged.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse(games.get(position).appLink)));
                } catch (Exception ex) {
                    Log.e("ERR", "Briscola");
                }
            }
        });

    }

    @Override
    public void onStop() {
        // Cancels requests still in flight when the screen stops, and nulls the field so the
        // back-button handler skips a second cancel.
        if (downloader != null) {
            downloader.cancelAll();
            downloader = null;
        }
        super.onStop();
    }

    /**
     * Grid adapter that draws each AppItem as a label, an icon and a corner sticker, reusing
     * recycled rows through a ViewHolder kept in the row's tag.
     */
    public class GameAdapter extends ArrayAdapter<AppItem> {

        public ViewHolder holder;
        public Context context;

        public List<AppItem> items;
        public int layoutResId;

        public class ViewHolder {
            public TextView label;
            public ImageView icon;
            public ImageView sticker;
        }

        public GameAdapter(Context context, int layoutResourceId, ArrayList<AppItem> data) {
            super(context, layoutResourceId, data);
            this.items = data;
            this.context = context;
            this.layoutResId = layoutResourceId;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;

            // A new row is inflated and its three views are looked up once; a recycled row gets
            // them back from its tag, which saves findViewById calls on every scroll.
            if (row == null) {
                LayoutInflater inflater = ((MoreGames) context).getLayoutInflater();
                holder = new ViewHolder();
                row = inflater.inflate(layoutResId, parent, false);
                holder.label = (TextView) row.findViewById(R.id.grid_item_text);
                holder.icon = (ImageView) row.findViewById(R.id.grid_item_image);
                holder.sticker = (ImageView) row.findViewById(R.id.grid_item_image_sticker);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            AppItem item = items.get(position);

            // Fenvitec.isItalian chooses which of the two name fields is shown.
            if (Fenvitec.isItalian) {
                holder.label.setText(item.appNameIt);
            } else {
                holder.label.setText(item.appName);
            }
            // The sticker is reset first because a recycled row still shows the previous item's
            // sticker. An update mark wins over a new mark when both are set, and with neither the
            // sticker stays transparent.
            holder.sticker.setImageResource(R.drawable.badge_transp);

            if (item.updRelease)
                holder.sticker.setImageResource(R.drawable.badge_update);
            else if (item.newRelease)
                holder.sticker.setImageResource(R.drawable.badge_new);

            Drawable picture = item.icon;

            // Items with no loaded icon get the transparent image, which also clears a recycled
            // row's old icon.
            if (picture == null) {
                holder.icon.setImageResource(R.drawable.badge_transp);
            } else {
                holder.icon.setImageDrawable(picture);
            }

            return row;
        }
    }

    @Override
    public void onItemsResponse(JSONObject response, int requestTag) {
        // 0: version check reply, 1: item list reply
        switch (requestTag) {
            case 0:
                // Version reply: a newer version leads to the item request (reply tag 1).
                // Otherwise the stored list is shown and the badge is cleared.
                if (updateManager.parseNewerVersion(response)) {
                    downloader.requestItems(String.valueOf(2), this);
                } else {
                    updateManager.refreshDisplayList();
                    UpdateScheduler.clearNewBadge(this);
                    // notifyDataSetChanged is posted through runOnUiThread, so the grid redraws on
                    // the UI thread whichever thread delivers this callback.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                break;
            case 1:
                if (updateManager.parseNetworkItems(response)) {
                    // Icons are fetched one at a time. The file name is the URL's last path
                    // segment, so a/b/icon.png gives icon.png, and the reply waits in
                    // pendingResponse until onIconLoaded has fetched them all.
                    if (updateManager.hasPendingIcons()) {
                        String url = updateManager.nextPendingIconName();
                        String[] pieces = url.split("/");
                        String fileName = pieces[pieces.length - 1];
                        downloader.downloadIcon(url, fileName, this);
                        pendingResponse = response;
                    } else {
                        // With no icons to fetch, the reply is saved at once. On success the
                        // network list is shown and the launch tracking and badge are reset; on
                        // failure the stored list is used.
                        if (updateManager.saveUpdateList(response)) {
                            updateManager.showNetworkList();
                            UpdateScheduler.resetLaunchTracking(this);
                            UpdateScheduler.clearNewBadge(this);
                        } else {
                            updateManager.refreshDisplayList();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.notifyDataSetChanged();
                            }
                        });
                    }
                } else {
                    // A reply that does not parse falls back to the stored list.
                    updateManager.refreshDisplayList();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onIconFailed(String url, String fileName, int requestTag) {
        // A failed icon ends the chain: pendingResponse is not saved and the stored list is shown.
        updateManager.refreshDisplayList();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onIconLoaded(String url, String fileName, int requestTag) {
        // Starts the next icon download, which calls back here again. After the last icon, the
        // held reply is saved and its icons are loaded before the network list is shown.
        if (updateManager.hasNextPendingIcon()) {
            String iconUrl = updateManager.nextPendingIconName();
            String[] parts = iconUrl.split("/");
            String iconFileName = parts[parts.length - 1];
            downloader.downloadIcon(iconUrl, iconFileName, this);
        } else {
            if (updateManager.saveUpdateList(pendingResponse)) {
                updateManager.loadNetworkIcons();
                updateManager.showNetworkList();
                UpdateScheduler.resetLaunchTracking(this);
                UpdateScheduler.clearNewBadge(this);
            } else {
                updateManager.refreshDisplayList();
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void onError(int requestTag) {
        // A request error falls back to the stored list, the same as a failed icon.
        updateManager.refreshDisplayList();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onFailure(int requestTag) {
    }
}
