/*
 * A custom entry for a material drawer list that draws its own row layout. It holds a title, a
 * badge count, an optional icon resource and a selected flag, all set through constructors or
 * setters. bindView runs the library binding first and then overwrites the row: transparent
 * background, white title, a bold font when selected, the icon or none, and a badge shown only for
 * counts above zero. The setters only change fields, so a new value appears on the next bind.
 */
package com.e510.chill.view.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.e510.chill.R;
import com.e510.chill.utils.FontUtils;
import com.e510.libutils.utils.Utils;
import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem;
import com.mikepenz.materialdrawer.model.PrimaryDrawerItem;

import java.util.List;

public class MenuDrawerItem extends PrimaryDrawerItem {

    /**
     * -1 is a sentinel meaning the row shows no icon.
     */
    public static final int WITHOUT_ICON = -1;

    private Context context;
    private String titleRow;
    private int numBadgeRow;
    private int resourceIcon;
    private boolean isSelected;

    /**
     * Defaults to a badge count of 0, which hides the badge, and no icon.
     */
    public MenuDrawerItem(final Context context, final String titleRow) {
        this(context, titleRow, 0);
    }

    public MenuDrawerItem(final Context context, final String titleRow, int numBadgeRow) {
        this(context, titleRow, numBadgeRow, WITHOUT_ICON);
    }

    /**
     * Only sets this item's own flag and does not trigger a redraw.
     */
    public void selected() {
        this.isSelected = true;
    }

    public void unselected() {
        this.isSelected = false;
    }

    public MenuDrawerItem(final Context context, final String titleRow, int numBadgeRow, int resourceIcon) {
        this.context = context;
        this.titleRow = titleRow;
        this.resourceIcon = resourceIcon;
        this.numBadgeRow = numBadgeRow;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.row_menu;
    }


    @Override
    public int getType() {
        // This id serves as the view type, so rows of this class are recycled only among
        // themselves.
        return R.id.id_row_menu;
    }

    @Override
    public void bindView(AbstractBadgeableDrawerItem.ViewHolder viewHolder, List payloads) {
        // The library binding must run first, because every line after it overrides what super set
        // on the same views.
        super.bindView(viewHolder, payloads);

        viewHolder.itemView.getContext();

        TextView numBadge = (TextView) viewHolder.itemView.findViewById(R.id.notification_num);

        RelativeLayout notificationLayout = (RelativeLayout) viewHolder.itemView.findViewById(R.id.notification_layout);

        viewHolder.itemView.setBackgroundColor(Utils.getColor(this.context,
                android.R.color.transparent));

        // White is passed for both states, so the title colour does not change between selected
        // and unselected.
        ColorStateList textColorStateList = getTextColorStateList(Utils.getColor(this.context, R.color.white),
                Utils.getColor(this.context, R.color.white));

        TextView menuTitle = (TextView) viewHolder.itemView.findViewById(R.id.menu_title);
        menuTitle.setTextColor(textColorStateList);

        if (isSelected()) {
            FontUtils.setTypeValueText(menuTitle, "VAGRounded-Bold.otf", this.context);
        } else {
            FontUtils.setStandarTypeValueText(menuTitle, this.context);
        }

        menuTitle.setText(this.titleRow);

        final ImageView menuIcon = (ImageView) viewHolder.itemView.findViewById(R.id.menu_icon);
        // The icon is cleared when WITHOUT_ICON is set, so a recycled row does not keep another
        // item's icon.
        if (isWithResourceIcon(resourceIcon)) {
            menuIcon.setImageResource(this.resourceIcon);
        } else {
            menuIcon.setImageDrawable(null);
        }

        // A count of 3 shows the badge with "3". A count of 0 or below hides it completely.
        if (numBadgeRow > 0) {
            notificationLayout.setVisibility(View.VISIBLE);
            numBadge.setText("" + numBadgeRow);
        } else {
            notificationLayout.setVisibility(View.GONE);
        }

        // Calls the library's post-bind hook last so it sees the fully configured row.
        onPostBindView(this, viewHolder.itemView);
    }

    private boolean isWithResourceIcon(int drawable) {
        return drawable != WITHOUT_ICON;
    }

    /**
     * Only stores the count. The badge changes on the next bindView.
     */
    public void updateNumBadgeRow(int numBadgeRow) {
        this.numBadgeRow = numBadgeRow;
    }
}
