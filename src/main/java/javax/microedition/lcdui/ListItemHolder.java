/*
 * Caches one row's child views together with the item and position last bound to it. The adapter
 * checks viewType and ratingBar to decide whether a recycled row can be reused.
 */
package javax.microedition.lcdui;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

class ListItemHolder {
    int itemId = -1;
    int viewType;
    MenuItemModel item;
    int position;
    TextView titleText;
    ImageView iconImage;
    TextView subtitleText;
    ImageView actionImage;
    RatingBar ratingBar;

    public ListItemHolder(MenuItemModel model, int position) {
        item = model;
        this.position = position;
    }
}
