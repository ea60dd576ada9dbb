/*
 * Shows one achievement in a dialog. onCreate takes the entry at achievementIndex from the shared
 * AchievementManager and loads a drawable whose name comes from the entry's key. It then fills the
 * title and description in Italian or English, depending on Fenvitec.isItalian.
 * setAchievementIndex must be called before the dialog is shown, because onCreate reads the index
 * to fill the views.
 */
package app.menu;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import net.garvilia.game.fenvitec.R;
import net.garvilia.game.fenvitec.Fenvitec;

/**
 * @class AchievementDialog
 * Dialog to display the informations about a given achievement
 */
public class AchievementDialog extends Dialog {
    /**
     * Static, so every dialog instance shares the context of the one constructed last.
     */
    public static Context context;
    /**
     * Starts at -1. If it is left so, getAchievement(-1) passes its size check and the list lookup
     * throws IndexOutOfBoundsException in onCreate.
     */
    public int achievementIndex = -1;

    /**
     * Default constructor
     * @param c Context reference
     */
    public AchievementDialog(Context c) {
        super(c);
        context = c;

    }

    public void setAchievementIndex(int i) {
        achievementIndex = i;
    }

    /*
    * (non-Javadoc)
    * @see android.app.Dialog#onCreate(android.os.Bundle)
    */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.achievement);
        // Builds the drawable name by prefixing the entry's key with "ac" and looks it up among
        // this package's drawables. getIdentifier returns 0 when no drawable has that name.
        int id = context.getResources().getIdentifier("ac"+ AchievementManager.getInstance().getAchievement(achievementIndex).key, "drawable", context.getPackageName());

        ImageView logo = findViewById(R.id.achilogo_img);

        logo.setImageResource(id);


        TextView title = findViewById(R.id.achiname_text);
        // The language flag picks one of the two title fields; the description below makes the
        // same choice.
        if ( Fenvitec.isItalian ) {
            title.setText(AchievementManager.getInstance().getAchievement(achievementIndex).italianTitle);
        }
        else {
            title.setText(AchievementManager.getInstance().getAchievement(achievementIndex).englishTitle);
        }


        TextView desc = findViewById(R.id.achidesc_text);

        if ( Fenvitec.isItalian ) {
            desc.setText(AchievementManager.getInstance().getAchievement(achievementIndex).italianDescription);
        }
        else {
            desc.setText(AchievementManager.getInstance().getAchievement(achievementIndex).englishDescription);
        }



    }
}
