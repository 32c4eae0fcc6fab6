package com.e510.chill.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.mikepenz.materialdrawer.model.AbstractBadgeableDrawerItem;

import com.e510.chill.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.kyleduo.switchbutton.SwitchButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import de.hdodenhof.circleimageview.CircleImageView;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class RowLayoutsTest {

    private final ContextThemeWrapper context =
            new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final FrameLayout parent = new FrameLayout(context);

    private View inflate(int layout) {
        return LayoutInflater.from(context).inflate(layout, parent, false);
    }

    @Test
    public void secondaryDrawerRowBindsThroughTheLibraryViewHolder() {
        // the library's ViewHolder looks up its own views in the app's layout; an item without
        // description, icon and badge hides them
        MenuSecundaryDrawerItem item = new MenuSecundaryDrawerItem();
        AbstractBadgeableDrawerItem.ViewHolder holder = item.getViewHolder(parent);
        item.bindView(holder, new ArrayList<>());

        View row = holder.itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.material_drawer_name).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.material_drawer_description).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.material_drawer_icon).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.material_drawer_badge_container).getVisibility());
    }

    @Test
    public void rowsHoldTheViewTypesTheAdaptersCast() {
        View notification = inflate(R.layout.row_notification);
        assertTrue(notification.findViewById(R.id.notification_accept_button) instanceof FloatingActionButton);
        assertTrue(notification.findViewById(R.id.notification_img) instanceof CircleImageView);
        assertTrue(notification.findViewById(R.id.layout_actions) instanceof RelativeLayout);
        assertTrue(notification.findViewById(R.id.btnDeleteNotification) instanceof ImageButton);

        assertTrue(inflate(R.layout.row_notifications_settings).findViewById(R.id.enabledSwitch) instanceof SwitchButton);
        assertTrue(inflate(R.layout.row_permissions).findViewById(R.id.action_permission_layout) instanceof RelativeLayout);

        // ChillersDetailGridAdapter moves the premium mark with RelativeLayout rules
        View detail = inflate(R.layout.row_chills_detail);
        assertTrue(detail.findViewById(R.id.chiller_premium).getLayoutParams() instanceof RelativeLayout.LayoutParams);
    }
}
