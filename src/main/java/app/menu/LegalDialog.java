package app.menu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import net.garvilia.game.fenvitec.R;

/**
 * @class LegalDialog
 * Dialog that shows the legal notes and the game info
 */
public class LegalDialog extends Dialog {
    /**
     * Static and overwritten by each new dialog; readRawResource uses whichever context was set
     * last.
     */
    public static Context context;

    /**
     * Default constructor
     * @param c Context
     */
    public LegalDialog(Context c) {
        super(c);
        context = c;
    }

    /**
     * Method to read a raw resource
     * @param id Resource id
     * @return String, or null if reading fails
     */
    public static String readRawResource(int id){
        // Needs context set by a constructor first, otherwise this dereferences null.
        InputStream is = context.getResources().openRawResource(id);
        InputStreamReader isr = new InputStreamReader(is);
        BufferedReader br = new BufferedReader(isr);
        StringBuilder sb = new StringBuilder();
        String i = null;
        try {
            // Line breaks are dropped when lines are joined, which is fine for HTML where newlines
            // are whitespace.
            while ((i = br.readLine()) !=null){
                sb.append(i);
            }
        } catch (IOException e) {
            return null;
        } finally {
            try {
                br.close();
            } catch (IOException e) {
                // ignore close failure
            }
        }

        return sb.toString();
    }

    /*
    * (non-Javadoc)
    * @see android.app.Dialog#onCreate(android.os.Bundle)
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.about);
        TextView tx = findViewById(R.id.legal_text);
        // Html.fromHtml receives whatever readRawResource returns, including null when reading
        // fails.
        tx.setText(Html.fromHtml(readRawResource(R.raw.legal)));
        tx.setLinkTextColor(Color.RED);
        Linkify.addLinks(tx, Linkify.ALL);
        tx = findViewById(R.id.info_text);
        tx.setText(Html.fromHtml(readRawResource(R.raw.info)));
        tx.setLinkTextColor(Color.RED);
        Linkify.addLinks(tx, Linkify.ALL);
    }
}
