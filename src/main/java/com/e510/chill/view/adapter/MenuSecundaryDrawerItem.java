/*
 * A secondary drawer entry that keeps the library's secondary item type and colours but uses the
 * app's own layout. The text colour comes from the item's custom text colour, or else the
 * secondary-text theme attribute or its default. When the item is disabled, the hint-text colour
 * is used instead.
 */
package com.e510.chill.view.adapter;

import android.content.Context;

import com.mikepenz.materialdrawer.R;
import com.mikepenz.materialdrawer.holder.ColorHolder;
import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;

public class MenuSecundaryDrawerItem extends AbstractBadgeableDrawerItem<SecondaryDrawerItem> {
    @Override
    public int getType() {
        return R.id.material_drawer_item_secondary;
    }

    @Override
    public int getLayoutRes() {
        return com.e510.chill.R.layout.material_drawer_item_secondary;
    }

    @Override
    protected int getColor(Context ctx) {
        return isEnabled() ? ColorHolder.color(getTextColor(), ctx, R.attr.material_drawer_secondary_text, R.color.material_drawer_secondary_text) : ColorHolder.color(getDisabledTextColor(), ctx, R.attr.material_drawer_hint_text, R.color.material_drawer_hint_text);
    }
}
