/*
 * Builds a vertical list of tappable rows, one for each added ActionItem, each showing an icon, a
 * label and the item's click listener. Callers add items first and then call render(). Each call
 * to render() appends rows for every stored item, so items added after a call appear only on a
 * later call.
 */
package com.melterio.fileBrowser.itemInfo;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import pt.ptempresas.android.dvirtual360.R;

public class BottomMenu extends LinearLayout {

    /**
     * Kept in insertion order, which is also the order of the rows on screen.
     */
    private ArrayList<ActionItem> items = new ArrayList<>();
    private Context context;

    public BottomMenu(Context context) {
        super(context);
        this.setOrientation(VERTICAL);
        this.context = context;
    }

    public void render() {
        for (ActionItem item : items) {
            // Inflated with no parent, so layout params from the row layout's root are not
            // applied; the row joins this menu only through addView below.
            View childView = inflate(context, R.layout.bottom_menu_item, null);
            ImageView itemIcon = childView.findViewById(R.id.bottom_menu_item_icon);
            itemIcon.setImageResource(item.iconRes);
            // Icon tint is applied only on Lollipop and later. Earlier versions show the
            // drawable's own colours. The row's own copy takes it, not the other users of the picture.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                itemIcon.getDrawable().mutate().setTint(context.getResources().getColor(R.color.itemActionsColor));
            }

            TextView itemText = childView.findViewById(R.id.bottom_menu_item_text);
            itemText.setText(item.textRes);
            // The listener is null if setClickListener was never called for this item.
            childView.setOnClickListener(item.clickListener);
            this.addView(childView);
        }
    }

    public void addItem(ActionItem item) {
        items.add(item);
    }

    /**
     * Callers check this so that a menu with no rows is neither rendered nor attached.
     */
    public boolean isEmpty() {
        return items.size() == 0;
    }

    public static class ActionItem {
        public int iconRes;
        public int textRes;
        private View.OnClickListener clickListener;

        public ActionItem(int iconRes, int textRes) {
            this.iconRes = iconRes;
            this.textRes = textRes;
        }

        public void setClickListener(View.OnClickListener clickListener) {
            this.clickListener = clickListener;
        }
    }

}
