/*
 * Declares typed lookups of child views by integer resource id, so callers receive a Button,
 * TextView, layout, list or RecyclerView directly instead of casting a plain View themselves.
 */
package lib.widget.recyclerview.basic;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

public  interface IGetViewHelper {

    /**
     * The one lookup that returns the plain View type; use it when none of the typed methods below
     * fits the widget.
     */
    public  View                    getView (int viewID) ;

    public  Button                  getButton (int buttonID) ;

    public  ImageView               getImageView (int imageViewID) ;

    public  ImageButton             getImageButton (int imageButtonID) ;

    public  TextView                getTextView (int textViewID) ;

    public  LinearLayout            getLinearLayout (int linearLayoutID) ;

    public  RelativeLayout          getRelativeLayout (int relativeLayoutID) ;

    public  FrameLayout             getFrameLayout (int frameLayoutID) ;

    public  ListView                getListView (int listViewID) ;

    public  RadioButton             getRadioButton (int radioButtonID) ;

    /**
     * RecyclerView here is the support-library class.
     */
    public  RecyclerView            getRecyclerView (int recyclerViewID) ;
}
