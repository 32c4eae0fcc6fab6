package com.e510.chill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.view.SupportMenuInflater;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The layouts and menus hold the view types that the code casts their ids to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResourcesInflateTest {

    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    @Test
    public void mainLayoutHasTheViewsMainActivityCasts() {
        View main = LayoutInflater.from(context).inflate(R.layout.activity_main, null);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        assertTrue(toolbar.findViewById(R.id.toolbar_title) instanceof TextView);
        assertTrue(main.findViewById(R.id.floating_toolbar_button) instanceof FloatingActionButton);
        assertTrue(main.findViewById(R.id.layout_activity_main) instanceof RelativeLayout);
        assertTrue(main.findViewById(R.id.layout_notification) instanceof RelativeLayout);
        assertTrue(main.findViewById(R.id.fragment_container) != null);
    }

    @Test
    public void profileCardInflatesIntoItsCustomView() {
        RelativeLayout card = new RelativeLayout(context);
        LayoutInflater.from(context).inflate(R.layout.bottom_layout_appear, card, true);
        assertTrue(card.findViewById(R.id.bottom_layout_appear_parent_layout) instanceof RelativeLayout);
        assertTrue(card.findViewById(R.id.bottom_layout_appear_chat) instanceof FloatingActionButton);
        assertEquals(View.GONE, card.findViewById(R.id.bottom_layout_appear_pais_title2).getVisibility());
    }

    @Test
    public void menusGiveTheActionViewsTheFragmentsUse() {
        MenuBuilder menu = new MenuBuilder(context);
        new SupportMenuInflater(context).inflate(R.menu.menu_chills, menu);
        assertTrue(menu.findItem(R.id.action_search).getActionView() instanceof SearchView);

        menu = new MenuBuilder(context);
        new SupportMenuInflater(context).inflate(R.menu.menu_chiller_profile_detail, menu);
        View like = menu.findItem(R.id.action_like).getActionView();
        assertTrue(like.findViewById(R.id.cart_icon) instanceof ImageView);
        assertTrue(like.findViewById(R.id.txt_total) instanceof TextView);
        MenuItem gallery = menu.findItem(R.id.action_gallery);
        assertTrue(gallery.getActionView().findViewById(R.id.gallery_container_button) != null);
        assertTrue(menu.findItem(R.id.block_user) != null);
    }

    @Test
    public void formatStringsKeepThePlaceholdersTheCodeFills() {
        assertEquals("The minimum price is 10.", context.getString(R.string.price_collection_minim, "10"));
        String rate = context.getString(R.string.are_you_sure_add_valoration);
        assertTrue(rate.contains("%1") && rate.contains("%2"));
        assertTrue(context.getString(R.string.gallery_of).contains("%1"));
        assertEquals(" at", context.getString(R.string.chill_detail_at));
    }
}
