/*
 * Builds and then drives one shared Material Drawer navigation menu. buildMenu creates the drawer
 * with a sticky profile header and a red log-out footer, wires the header buttons, loads the
 * profile picture and fills the item list. The drawer, the context taken from the building
 * activity and the header callback all live on the single instance, so buildMenu or setDrawer must
 * run before the methods that use the drawer without a null check, such as disableDrawer,
 * updateNotifBadge and addMenuAdmin. Later calls select items, refresh badges, switch between the
 * hamburger and the back arrow, lock the drawer, and add or remove an admin entry whose presence a
 * flag tracks.
 */
package com.e510.chill.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.view.adapter.MenuDrawerItem;
import com.e510.libutils.utils.LogUtil;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialdrawer.model.SecondaryDrawerItem;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.List;

/**
 * Handles clicks on the four header controls itself and forwards them to the HeaderItemsEvent
 * passed to buildMenu.
 */
public class MenuManager implements View.OnClickListener {

    private static MenuManager INSTANCE;
    private static final String TAG = LogUtil.makeLogTag(MenuManager.class);

    private Drawer drawer;
    private View headerView;
    private HeaderItemsEvent headerItemsEvent;
    private SecondaryDrawerItem secondaryDrawerItem;
    private boolean addedMenuAdmin;

    private Context context;

    /**
     * Creates the instance on the first call and returns that same one afterwards, so fields such
     * as addedMenuAdmin carry over from one caller to the next.
     */
    public static MenuManager getInstance() {
        if (INSTANCE == null)
        {
            INSTANCE = new MenuManager();
        }

        return INSTANCE;
    }


    public Drawer buildMenu(Activity activity,
                            Toolbar toolBar,
                            final List<MenuDrawerItem> dataList,
                            Drawer.OnDrawerNavigationListener drawerListener,
                            Drawer.OnDrawerItemClickListener drawerItemClickListener,
                            HeaderItemsEvent headerItemsEvent)
    {
        // This base context is kept for later use by updateProfileBackgroundImg, addMenuAdmin and
        // the font setup at the end of this method.
        context = activity.getBaseContext();
        this.headerItemsEvent = headerItemsEvent;

        //initialize and create the Drawer
        drawer = new DrawerBuilder()
                .withActivity(activity)
                .withTranslucentStatusBar(false)
                .withActionBarDrawerToggle(true)
                .withActionBarDrawerToggleAnimated(true)
                .withToolbar(toolBar)
                .withDrawerWidthDp(270)
                .withStickyHeaderShadow(false)
                .withStickyHeader(R.layout.nav_header_main)
                .withStickyFooterShadow(false)
                .withHeaderDivider(false)
                .withFooterDivider(false)
                .withOnDrawerNavigationListener(drawerListener)
                .withOnDrawerItemClickListener(drawerItemClickListener)
                .withSliderBackgroundColor(activity.getResources().getColor(R.color.white))
                .build();

        // The log-out item is kept in a field so onLogoutClick can attach its listener later;
        // before buildMenu runs, the field is null and onLogoutClick does nothing.
        secondaryDrawerItem = new SecondaryDrawerItem()
                                .withName(R.string.log_out)
                                .withTextColorRes(R.color.white)
                                .withSelectedColor(Utils.getColor(activity, R.color.red_dark));
        drawer.addStickyFooterItem(secondaryDrawerItem);
        drawer.getStickyFooter().setBackgroundColor(Utils.getColor(activity, R.color.red_dark));
        // A transparent scrim leaves the screen behind the open drawer undimmed.
        drawer.getDrawerLayout().setScrimColor(Utils.getColor(activity, android.R.color.transparent));

        int headHeight = drawer.getStickyHeader().getHeight();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) drawer.getStickyHeader().getLayoutParams();
        // The header height is set from a dimension resource rather than left to the inflated
        // layout; the cast throws ClassCastException if the header's parent is not a
        // RelativeLayout.
        layoutParams.height = activity.getResources().getDimensionPixelOffset(R.dimen.menu_header_height);
        drawer.getStickyHeader().setLayoutParams(layoutParams);
        ViewCompat.setElevation(drawer.getStickyHeader(), 1);

        // This must come after build(), because it reads the sticky header; it also sets
        // headerView, which getHeaderView returns.
        registerHeaderLayoutEvents(drawer);

        updateProfileBackgroundImg();

        // insertItems clears the list and resets the admin flag, so after a rebuild any admin
        // entry has to be added again.
        insertItems(dataList);

        //apply the standard font to the footer, header and content.
        FontUtils.setStandarTypeValueText(drawer.getStickyFooter(), context);
        FontUtils.setStandarTypeValueText(drawer.getStickyHeader(), context);
        FontUtils.setStandarTypeValueText(drawer.getContent(), context);

        return drawer;
    }

    public void onLogoutClick(final View.OnClickListener clickListener)
    {
        if (secondaryDrawerItem != null)
        {
            // The wrapper passes the clicked view to the caller's listener and returns false, so
            // the event is not consumed and the drawer's own click handling still runs.
            secondaryDrawerItem.withOnDrawerItemClickListener(new Drawer.OnDrawerItemClickListener() {
                @Override
                public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                    clickListener.onClick(view);
                    return false;
                }
            });
        }
    }


    /**
     * With a stored profile, loads the avatar URL, built as API_AWS_URL_AVATAR followed by the
     * profile's foto, into the header background. Without a profile, only the isSwingerApp case
     * sets a default drawable, and it sets it on a different image view. Otherwise nothing
     * changes. It does nothing until a drawer exists.
     */
    public void updateProfileBackgroundImg()
    {
        if (drawer != null)
        {
            ImageView backgroundHeaderImg = drawer.getStickyHeader().findViewById(R.id.background_profile_img);

            if (CAStorage.getProfile() != null)
            {
                ImageUtils.loadImg(context, backgroundHeaderImg,
                        Constants.getInstance().API_AWS_URL_AVATAR + CAStorage.getProfile().foto);
            }
            else
            {
                if (ChillApplication.isSwingerApp()) {
                    ImageView defaultBackgroundHeaderImg = drawer.getStickyHeader().findViewById(R.id.background_profile_img_default);
                    defaultBackgroundHeaderImg.setImageDrawable(com.e510.libutils.utils.ImageUtils.getDrawable(context, R.drawable.avatar_female));
                }
            }
        }
    }

    public View getHeaderView()
    {
        return headerView;
    }

    private void registerHeaderLayoutEvents(Drawer drawer)
    {
        // When there is no drawer or no sticky header, no listeners are set and headerView keeps
        // its earlier value.
        if (drawer != null && drawer.getStickyHeader() != null)
        {
            headerView  = drawer.getStickyHeader();
            ImageView editProfileBtn    = headerView.findViewById(R.id.edit_profile_button);
            ImageView profileHistoryBtn = headerView.findViewById(R.id.profileHistory_profile_button);
            TextView followers          = headerView.findViewById(R.id.followers);
            TextView follows            = headerView.findViewById(R.id.follows);

            editProfileBtn.setOnClickListener(this);
            profileHistoryBtn.setOnClickListener(this);
            followers.setOnClickListener(this);
            follows.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only these four header ids are forwarded; clicks from any other view are ignored.
        switch (v.getId()) {
            case R.id.edit_profile_button:
            case R.id.followers:
            case R.id.follows:
            case R.id.profileHistory_profile_button:
                if (headerItemsEvent != null)
                {
                    headerItemsEvent.onClickHeaderItemsEvent(v);
                }
                break;
        }
    }

    /**
     * Replaces the held drawer without registering header listeners or adding the footer item that
     * buildMenu sets up.
     */
    public void setDrawer(Drawer drawer)
    {
        this.drawer = drawer;
    }

    public Drawer getDrawer() {
        return drawer;
    }

    private void insertItems(List<MenuDrawerItem> dataList)
    {
        getDrawer().removeAllItems();
        setAddedMenuAdmin(false);

        List<MenuDrawerItem> items = dataList;

        // Items are appended in list order; an empty list leaves the drawer with no items.
        for (int i = 0; i < items.size(); i++)
        {
            MenuDrawerItem item = items.get(i);
            getDrawer().addItem(item);
        }
    }

    public int getSelectedMenuItemIdentifier()
    {
        // Returns 0 when there is no drawer. If the lookup or the cast to MenuDrawerItem throws,
        // it logs the error and also returns 0. The long identifier is narrowed to int.
        int identifier = 0;

        try {
            if (drawer != null) {
                MenuDrawerItem item = (MenuDrawerItem) drawer.getDrawerItem(drawer.getCurrentSelectedPosition());
                identifier = (int) item.getIdentifier();
            }
        } catch (Exception e)
        {
            LogUtil.logE(TAG, e.getMessage(), e);
        }

        return identifier;
    }

    public void setSelectedMenuItem(int position)
    {
        // Passes fireOnClick as true, so the drawer's item click listener runs as if the user had
        // tapped the item.
        setSelectedMenuItem(position, true);
    }

    public void setSelectedMenuItem(int position, boolean fireOnClick)
    {
        if (drawer != null)
        {
            drawer.setSelection(position, fireOnClick);
        }
    }

    public MenuDrawerItem getMenuItem(Context context, int identifier, int stringRes)
    {
        return getMenuItem(context, identifier, stringRes, 0);
    }

    public MenuDrawerItem getMenuItem(Context context, int identifier, int stringRes, int numBadge)
    {
        // The identifier set here is what getSelectedMenuItemIdentifier reads back and what
        // removeItem matches, as in removeMenuAdmin.
        return (MenuDrawerItem) new MenuDrawerItem(context, context.getString(stringRes), numBadge)
                                    .withIdentifier(identifier);
    }

    public void showDrawerArrowIcon(Activity activity)
    {
        try {
            // The indicator is turned off before home-as-up is turned on, so the toggle shows the
            // back arrow in place of the hamburger. An exception, such as a null action bar, is
            // logged and ignored.
            getDrawer().getActionBarDrawerToggle().setDrawerIndicatorEnabled(false);

            if (activity instanceof AppCompatActivity)
            {
                ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            else
            {
                activity.getActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
        catch (Exception e)
        {
            LogUtil.logE(TAG, "showDrawerArrowIcon: "+e.getMessage());
        }
    }

    public void showDrawerMenuIcon(Activity activity)
    {
        try {
            if (activity instanceof AppCompatActivity)
            {
                ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            }
            else
            {
                activity.getActionBar().setDisplayHomeAsUpEnabled(false);
            }

            // This reverses showDrawerArrowIcon in the opposite order: home-as-up goes off first,
            // then the hamburger indicator comes back.
            getDrawer().getActionBarDrawerToggle().setDrawerIndicatorEnabled(true);
        }
        catch (Exception e)
        {
            LogUtil.logE(TAG, "showDrawerMenuIcon: "+e.getMessage());
        }
    }

    public boolean hasMenuIcon()
    {
        boolean hasIcon = false;

        try {
            // Stays false if the lookup throws, for example when no drawer has been set.
            hasIcon = getDrawer().getActionBarDrawerToggle().isDrawerIndicatorEnabled();
        }
        catch (Exception e)
        {
            LogUtil.logE(TAG, "hasMenuIcon: "+e.getMessage());
        }

        return hasIcon;
    }

    public void disableDrawer()
    {
        // LOCK_MODE_LOCKED_CLOSED keeps the drawer shut and blocks opening it by swipe.
        drawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void enableDrawer()
    {
        drawer.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void updateNotifBadge(int position, int numBadge)
    {
        // position goes straight to getDrawerItem, and the cast assumes a MenuDrawerItem;
        // updateItem then redraws the row with the new count.
        MenuDrawerItem item = (MenuDrawerItem) getDrawer().getDrawerItem(position);
        item.updateNumBadgeRow(numBadge);
        getDrawer().updateItem(item);
    }

    public boolean isAddedMenuAdmin() {
        return addedMenuAdmin;
    }

    public void setAddedMenuAdmin(boolean addedMenuAdmin) {
        this.addedMenuAdmin = addedMenuAdmin;
    }

    public void addMenuAdmin()
    {
        // The flag stops a second admin entry from being added; addItem appends it after the
        // existing items.
        if (!isAddedMenuAdmin())
        {
            int identifier = 15;
            int stringRes  = R.string.administrar_menu;


            MenuDrawerItem adminItem = getMenuItem(context, identifier, stringRes);
            drawer.addItem(adminItem);

            setAddedMenuAdmin(true);
        }
    }

    public void removeMenuAdmin()
    {
        if (isAddedMenuAdmin())
        {
            // Removes the entry by the same identifier that addMenuAdmin assigns, then clears the
            // flag so the entry can be added again.
            drawer.removeItem(15L);
            setAddedMenuAdmin(false);
        }
    }
}
