/*
 * Drives the main screen for a MainActivity: the navigation drawer, its header and the app's
 * reactions to posted events. The constructor connects a chat-lookup callback to E510Firebase,
 * installs the toolbar, builds the drawer through the MenuManager singleton, fills the header,
 * records the toolbar's first laid-out height, hooks logout and queues a fetch of the support
 * chiller. Drawer and header clicks replace the root fragment and keep the shown entry in
 * lastSelectedMenuIdentifier, so a click on that same entry does nothing. The onMessageEvent
 * methods switch on event sender codes to update badges, header counts, open chat fragments,
 * payment alerts and the cached supportChiller that the Support entry depends on.
 */
package com.e510.chill.presenter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobGetChillerSupport;
import com.e510.chill.manager.jobs.backend.JobLogOut;
import com.e510.chill.manager.jobs.backend.JobSavePayment;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.PaymentResult;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.HeaderItemsEvent;
import com.e510.chill.utils.ImageUtils;
import com.e510.chill.utils.MenuManager;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.activity.SubscriptionActivity;
import com.e510.chill.view.activity.SubscriptionNewActivity;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.chill.view.fragment.about.AboutFragment;
import com.e510.chill.view.fragment.chats.ChatFragment;
import com.e510.chill.view.fragment.chats.ChatsListFragment;
import com.e510.chill.view.fragment.chillers.ChillerDetailFragment;
import com.e510.chill.view.fragment.chillers.ChillersFragment;
import com.e510.chill.view.fragment.chillers.ClubsFragment;
import com.e510.chill.view.fragment.chillers.PartnersFragment;
import com.e510.chill.view.fragment.chills.ChillsFragment;
import com.e510.chill.view.fragment.club.ClubFragment;
import com.e510.chill.view.fragment.followsfollowers.FollowsFollowersFragment;
import com.e510.chill.view.fragment.mychills.MyChillsFragment;
import com.e510.chill.view.fragment.notifications.NotificationsFragment;
import com.e510.chill.view.fragment.photocall.PhotocallFragment;
import com.e510.chill.view.fragment.privacity.PrivacityFragment;
import com.e510.chill.view.fragment.profile.ProfileHistoryFragment;
import com.e510.chill.view.fragment.webview.WebViewFragment;
import com.e510.libfirebase.E510Firebase;
import com.e510.libfirebase.E510FirebaseListener;
import com.e510.libfirebase.domain.Chat;
import com.e510.libfirebase.manager.database.LocalDataConnector;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.EventCode;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.fragment.FragmentAnimation;
import com.e510.libutils.manager.VXBannerManager;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.ScreenUtils;
import com.e510.libutils.utils.ShareUtils;
import com.e510.libutils.utils.TopImageSpan;
import com.e510.libutils.utils.Utils;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;

import java.util.ArrayList;
import java.util.List;

public class MainActivityPresenter {

    /**
     * Identifiers shared by drawer items and header positions: they are passed to MenuManager as
     * item identifiers and compared with drawerItem.getIdentifier() and
     * lastSelectedMenuIdentifier, so each value must stay unique.
     */
    public static final int MENU_CHILLS = 1;
    public static final int MENU_MY_CHILLS = 2;
    public static final int MENU_MY_CHATS = 3;
    public static final int MENU_CHILLERS = 4;
    public static final int MENU_CLUBS = 5;
    public static final int MENU_PARTNERS = 6;
    public static final int MENU_NOTIFICATIONS = 7;
    public static final int MENU_INVITE_CHILLERS = 8;
    public static final int MENU_FOLLOWERS = 9;
    public static final int MENU_FOLLOWS = 10;
    public static final int MENU_EDIT_PROFILE = 11;
    public static final int MENU_PRIVACITY = 12;
    public static final int MENU_SUPPORT = 13;
    public static final int MENU_ABOUT_US = 14;
    public static final int MENU_ADMINISTRAR = 15;
    public static final int MENU_PREMIUM = 16;
    public static final int MENU_PHOTOCALL = 17;
    public static final int MENU_MIS_COMPRAS = 18;
    public static final int MENU_PROFILE_HISTORY = 19;

    private static final String TAG = LogUtil.makeLogTag(MainActivity.class);

    /**
     * Container id where every root fragment chosen from the drawer or the header is shown.
     */
    private static int ID_LAYOUT = R.id.fragment_container;
    public static int EMPTY_IMAGE = 0;

    private MainActivity mainActivity;
    /**
     * Identifier of the entry whose fragment is on screen. It starts at 0, which no MENU_ constant
     * uses, so the first click on any entry passes the "different selection" check.
     */
    private int lastSelectedMenuIdentifier = 0;
    /**
     * Toolbar height in pixels taken at its first layout. It stays 0 until then, and the drawer
     * click handler only resets the toolbar height once this is above 0.
     */
    private int toolbarInitHeight;

    /**
     * Runs the whole setup inside the constructor, so the activity's toolbar and views must
     * already exist when the presenter is created.
     */
    public MainActivityPresenter(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
        init();
    }

    public int getToolbarInitHeight() {
        return toolbarInitHeight;
    }

    /**
     * The order matters: inflateViews installs the toolbar before prepareDrawer passes it to
     * MenuManager.buildMenu, and the drawer must exist before putTextInHeaderItems reads its
     * header view.
     */
    private void init() {
        setE510FirebaseListener();
        inflateViews();
        prepareDrawer();
        putTextInHeaderItems();
        // A view's height is 0 before layout. This one-shot listener stores the height after the
        // first layout and then removes itself, so later layouts never overwrite the base value.
        mainActivity.getToolbar().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                toolbarInitHeight = mainActivity.getToolbar().getHeight();
                mainActivity.getToolbar().getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Registers the logout action. The support fetch queued next answers later as a
        // GET_CHILLER_SUPPORT event, which onMessageEvent stores in supportChiller.
        logoutConfigure();

        //get chiller support
        E510Utils.getJobManager().addJobInBackground(new JobGetChillerSupport("GET_CHILLER_SUPPORT"));
    }

    /**
     * Gives the Firebase library a way to ask whether a chat is open on screen. The answer comes
     * from isCurrentChat's back-stack search, which the message events below also use.
     */
    private void setE510FirebaseListener() {
        E510FirebaseListener e510FirebaseListener = new E510FirebaseListener() {
            @Override
            public void onImageSended(boolean status) {
            }

            // Returns true only when a ChatFragment showing a chat with the same uid is on the
            // fragment back stack.
            @Override
            public boolean isInChat(Chat chat) {
                boolean isInChat = false;
                if (isCurrentChat(chat) != null) {
                    isInChat = true;
                }
                return isInChat;
            }
        };

        E510Firebase.INSTANCE.setE510Firebaselistener(e510FirebaseListener);
    }

    /**
     * The click on the drawer's logout entry lets the activity log out first, then queues a
     * background JobLogOut tagged "LOGOUT".
     */
    public void logoutConfigure() {
        MenuManager.getInstance().onLogoutClick(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainActivity.logout();

                // Logout call
                E510Utils.getJobManager().addJobInBackground(new JobLogOut("LOGOUT"));
            }
        });
    }

    /**
     * Passes the height stored at first layout, which is still 0 if the toolbar has not been laid
     * out yet.
     */
    public void resizeToolbarToDefaultHeight() {
        setToolbarHeight(getToolbarInitHeight());
    }

    private void setToolbarHeight(int heightInPixels) {
    }

    /**
     * Adds the given pixels to the stored base height, not to the current height, so repeated
     * calls don't add up: a base of 56 with 20 gives 76 each time.
     */
    public void resizeToolbarSinceDefaultHeight(int heightInPixels) {
        setToolbarHeight(getToolbarInitHeight() + heightInPixels);
    }

    /**
     * Makes the activity's toolbar field its support action bar with the title hidden, then hands
     * it back through setToolbar. prepareDrawer passes the same field to the drawer builder.
     */
    public void inflateViews() {

        Toolbar toolbar = mainActivity.toolbar;

        mainActivity.setSupportActionBar(toolbar);
        mainActivity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        mainActivity.setToolbar(toolbar);
    }

    /**
     * Builds the drawer from getAppItems with the navigation, item and header listeners, then
     * picks the first selected entry. On a launch from a notification, a pending chat id selects
     * My Chats and pushes that chat, and a pending alert selects Notifications. Any other launch
     * starts on Photocall in the swinger variant and on Chills otherwise.
     */
    public void prepareDrawer() {

        MenuManager.getInstance().buildMenu(mainActivity, mainActivity.toolbar, getAppItems(mainActivity), getOnDrawerNavigationListener(), getOnDrawerItemClickListener(), getOnHeaderItemsEvent());

        // Select default item
        if (ChillApplication.INSTANCE.openAppFromNotification) {
            if (ChillApplication.INSTANCE.pushChatClicked != null) {
                MenuManager.getInstance().setSelectedMenuItem(MENU_MY_CHATS);

                // The chat is looked up in local data by the pushed id. If it isn't found, only
                // the My Chats selection happens.
                Chat chat = LocalDataConnector.getChat(ChillApplication.INSTANCE.pushChatClicked);
                if (chat != null) {
                    ChatFragment currentChat = isCurrentChat(chat);

                    // Checking the back stack first means a chat that is already open doesn't get
                    // a second ChatFragment stacked on it.
                    if (currentChat == null) {
                        currentChat = ChatFragment.newInstance(chat);
                        mainActivity.addFragment(currentChat, false, true);
                    }
                }

                // Clears the pending push markers after use so a later prepareDrawer call doesn't
                // reopen the same chat or alert. openAppFromNotification is reset at the end for
                // the same reason.
                ChillApplication.INSTANCE.pushChatClicked = null;

            } else if (ChillApplication.INSTANCE.pushNotifAlertClicked) {
                MenuManager.getInstance().setSelectedMenuItem(MENU_NOTIFICATIONS);

                ChillApplication.INSTANCE.pushNotifAlertClicked = false;

            } else if (ChillApplication.isSwingerApp()) {
                MenuManager.getInstance().setSelectedMenuItem(MENU_PHOTOCALL);
            } else {
                MenuManager.getInstance().setSelectedMenuItem(MENU_CHILLS);
            }
        } else {
            if (ChillApplication.isSwingerApp()) {
                MenuManager.getInstance().setSelectedMenuItem(MENU_PHOTOCALL);
            } else {
                MenuManager.getInstance().setSelectedMenuItem(MENU_CHILLS);
            }
        }

        ChillApplication.INSTANCE.openAppFromNotification = false;
    }

    /**
     * Fills the drawer header with the stored profile's nick and its follower and following
     * counts. With no stored profile it shows an empty name and two zero counts. It runs at setup
     * and again after notification and follow-count events.
     */
    private void putTextInHeaderItems() {
        // TextView && Button header items
        TextView bUser;
        TextView followersText;
        TextView FollowsText;

        View headerView = MenuManager.getInstance().getHeaderView();

        bUser = (TextView) headerView.findViewById(R.id.username);
        followersText = (TextView) headerView.findViewById(R.id.followers);
        FollowsText = (TextView) headerView.findViewById(R.id.follows);

        Chiller chiller = CAStorage.getProfile();

        if (chiller != null) {
            bUser.setText(chiller.nick);
            if (chiller.isPremium()) {

                // Outside the swinger variant, premium users get a verified badge. A space is
                // appended and an image span covers that last character: nick "ana" becomes "ana "
                // with the span over index 3 to 4.
                if (!ChillApplication.isSwingerApp()) {
                    // Set custom span for check
                    String nick = chiller.nick + " ";
                    Spannable profileNameSpannable = new SpannableString(nick);
                    int startIndex = nick.length() - 1;
                    Drawable d = ImageUtils.getDrawable(mainActivity, R.drawable.ic_verified);
                    // An image span draws nothing without drawable bounds, so the icon is given a
                    // 14dp square converted to pixels.
                    d.setBounds(0, 0, ScreenUtils.dpToPx(14), ScreenUtils.dpToPx(14));

                    TopImageSpan span = new TopImageSpan(d);
                    profileNameSpannable.setSpan(span, startIndex, startIndex + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                    bUser.setText(profileNameSpannable);
                }
            }

            // Each count is bolded through HTML and followed by a space and the localized label:
            // 12 followers becomes "<b>12</b> followers". BufferType.SPANNABLE keeps the bold
            // styling.
            followersText.setText(Html.fromHtml("<b>" + chiller.followers + "</b>" + Constants.SPACE + mainActivity.getString(R.string.followers)), TextView.BufferType.SPANNABLE);
            FollowsText.setText(Html.fromHtml("<b>" + chiller.following + "</b>" + Constants.SPACE + mainActivity.getString(R.string.followings)), TextView.BufferType.SPANNABLE);

        } else {
            bUser.setText("");
            followersText.setText(Html.fromHtml("<b>" + 0 + "</b>" + Constants.SPACE + mainActivity.getString(R.string.followers)), TextView.BufferType.SPANNABLE);
            FollowsText.setText(Html.fromHtml("<b>" + 0 + "</b>" + Constants.SPACE + mainActivity.getString(R.string.followings)), TextView.BufferType.SPANNABLE);
        }
    }

    /**
     * Resets the follower and follow header texts to white. Both click handlers call it before
     * opening anything.
     */
    private void changeToUnselectedColorTextHeaderView() {
        // TextView && Button header items
        TextView followersText;
        TextView FollowsText;

        View headerView = MenuManager.getInstance().getHeaderView();

        followersText = (TextView) headerView.findViewById(R.id.followers);
        FollowsText = (TextView) headerView.findViewById(R.id.follows);

        followersText.setTextColor(Utils.getColor(mainActivity, R.color.white));
        FollowsText.setTextColor(Utils.getColor(mainActivity, R.color.white));
    }

    /**
     * Handles clicks on header elements. The view id is mapped to a MENU_ position and the drawer
     * closes. If that position is not the one already shown, the selection is cleared and a
     * fragment is chosen. Selection and lastSelectedMenuIdentifier change only when a fragment
     * results, so a click that is refused or redirected keeps the previous value.
     */
    private HeaderItemsEvent getOnHeaderItemsEvent() {
        return new HeaderItemsEvent() {
            @Override
            public void onClickHeaderItemsEvent(final View v) {

                View headerView = MenuManager.getInstance().getHeaderView();

                int id = v.getId();
                int position = getPositionToMenu(id);

                int layoutContainerOfFragments = ID_LAYOUT;

                MenuManager.getInstance().getDrawer().closeDrawer();

                if (lastSelectedMenuIdentifier != position) {
                    // DESELECT Item
                    MenuManager.getInstance().setSelectedMenuItem(-1);
                    changeToUnselectedColorTextHeaderView();
                    CABaseFragment fragment = null;
                    switch (position) {

                        // Both header counts open the same follows/followers fragment, but only
                        // for a user with a verified profile. Otherwise the activity shows the
                        // not-verified alert or the create-profile dialog, and no fragment is set.
                        case MENU_FOLLOWS:
                        case MENU_FOLLOWERS:

                            if (mainActivity.hasUserProfile()) {
                                if (mainActivity.isUserWithVerifiedProfile()) {
                                    fragment = FollowsFollowersFragment.newInstance();
                                } else {
                                    mainActivity.showAlertProfileNotVerified();
                                }
                            } else {
                                mainActivity.showCreateProfileDialog();
                            }
                            break;
                        case MENU_PROFILE_HISTORY:
                            fragment = ProfileHistoryFragment.newInstance();
                            break;
                        case MENU_EDIT_PROFILE:
                            // Club and partner profiles are edited through ClubFragment and all
                            // other types through ChillerDetailFragment. With no profile, the
                            // activity is sent to profile creation and fragment stays null.
                            if (mainActivity.hasUserProfile()) {
                                Chiller chiller = CAStorage.getProfile();
                                if (chiller.tipo.intValue() == Constants.SEX_CLUB || chiller.tipo.intValue() == Constants.SEX_PARTNER) {
                                    fragment = ClubFragment.newInstance(chiller, false);
                                } else {
                                    fragment = ChillerDetailFragment.newInstanceFromEditProfile();
                                }
                            } else {
                                mainActivity.goToCreateProfile();
                            }
                            break;
                        default:
                            // Nothing
                            break;
                    }

                    if (fragment != null) {
                        lastSelectedMenuIdentifier = position;
                        mainActivity.showInitialFragment(fragment, layoutContainerOfFragments);
                        MenuManager.getInstance().setSelectedMenuItem(position);
                    }
                }

            }
        };
    }

    /**
     * Maps a header view id to its MENU_ constant and returns -1 for any other id. A -1 reaches
     * the default case in the header handler, so such a click only closes the drawer and clears
     * the selection.
     */
    private int getPositionToMenu(int id) {
        int position = -1;
        if (id == R.id.edit_profile_button) {
            position = MENU_EDIT_PROFILE;
        } else if (id == R.id.profileHistory_profile_button) {
            position = MENU_PROFILE_HISTORY;
        } else if (id == R.id.followers) {
            position = MENU_FOLLOWERS;
        } else if (id == R.id.follows) {
            position = MENU_FOLLOWS;
        }
        return position;
    }

    /**
     * Handles drawer item clicks; a click on the entry already shown is ignored. Entries that
     * produce a fragment replace the root fragment. Share and premium start external screens and
     * leave the current one in place. Support with no cached supportChiller queues the fetch again
     * and opens nothing.
     */
    private Drawer.OnDrawerItemClickListener getOnDrawerItemClickListener() {
        return new Drawer.OnDrawerItemClickListener() {
            @Override
            public boolean onItemClick(View view, int position, IDrawerItem drawerItem) {
                try {
                    BaseFragment fragment = null;
                    // The drawer library's identifier is a long, so it is narrowed to int to
                    // compare with lastSelectedMenuIdentifier and the MENU_ constants.
                    int selectedOption = (int) drawerItem.getIdentifier();
                    boolean showChatFragment = false;

                    if (lastSelectedMenuIdentifier != selectedOption) {

                        FragmentAnimation fragmentAnimation = FragmentAnimation.NONE;

                        changeToUnselectedColorTextHeaderView();

                        if (drawerItem.getIdentifier() == MENU_PHOTOCALL) {
                            fragment = PhotocallFragment.newInstance();

                        } else if (drawerItem.getIdentifier() == MENU_CHILLS) {
                            fragment = ChillsFragment.newInstance();

                        } else if (drawerItem.getIdentifier() == MENU_MY_CHILLS) {
                            fragment = MyChillsFragment.newInstance();

                        } else if (drawerItem.getIdentifier() == MENU_MY_CHATS) {
                            fragment = ChatsListFragment.newInstance();

                        } else if (drawerItem.getIdentifier() == MENU_CHILLERS) {
                            fragment = ChillersFragment.newInstance();

                        } else if (drawerItem.getIdentifier() == MENU_CLUBS) {
                            fragment = ClubsFragment.newInstance();

                        } else if (drawerItem.getIdentifier() == MENU_PARTNERS) {
                            fragment = PartnersFragment.newInstance();

                        } else if (drawerItem.getIdentifier() == MENU_NOTIFICATIONS) {
                            fragment = NotificationsFragment.newInstance();

                        } else if (drawerItem.getIdentifier() == MENU_MIS_COMPRAS) {
                            fragment = NotificationsFragment.newInstance(true);

                        } else if (drawerItem.getIdentifier() == MENU_INVITE_CHILLERS) {

                            // Opens the system share flow with the stored share text. fragment
                            // stays null, so the current screen remains underneath.
                            ShareUtils.shareText(mainActivity, CAStorage.getShareText());
                            fragment = null;

                        } else if (drawerItem.getIdentifier() == MENU_PREMIUM) {

                            // The swinger variant uses SubscriptionNewActivity and the other
                            // variant SubscriptionActivity. The same choice appears in the trial
                            // dialog further down.
                            if (ChillApplication.isSwingerApp()) {
                                Intent i = new Intent(mainActivity, SubscriptionNewActivity.class);
                                mainActivity.startActivity(i);
                            } else {
                                Intent i = new Intent(mainActivity, SubscriptionActivity.class);
                                mainActivity.startActivity(i);
                            }

                            fragment = null;

                        } else if (drawerItem.getIdentifier() == MENU_PRIVACITY) {
                            fragment = PrivacityFragment.newInstance();

                        } else if (drawerItem.getIdentifier() == MENU_SUPPORT) {
                            // Support shows the chat list as the root and then pushes a chat with
                            // the cached support chiller on top. If that chiller has not arrived
                            // yet, only a new fetch is queued.
                            if (supportChiller != null) {
                                showChatFragment = true;
                                fragment = ChatsListFragment.newInstance();
                            } else {
                                E510Utils.getJobManager().addJobInBackground(new JobGetChillerSupport("GET_CHILLER_SUPPORT"));
                            }

                        } else if (drawerItem.getIdentifier() == MENU_ABOUT_US) {
                            fragment = AboutFragment.newInstance();

                        } else if (drawerItem.getIdentifier() == MENU_ADMINISTRAR) {
                            // This entry exists only after a NOTIFICATION_IS_ADMIN event, because
                            // getAppItems never adds it. It loads the administration URL in a web
                            // view.
                            String manageChillAppUrl = Constants.getInstance().URL_ADMINISTER_CHILLAPP;
                            String title = mainActivity.getString(R.string.manage);
                            fragment = WebViewFragment.newInstanceInitPage(manageChillAppUrl, title);
                        }

                        if (fragment != null) {
                            // The height reset waits until the first layout has stored a base
                            // height.
                            if (toolbarInitHeight > 0) {
                                resizeToolbarToDefaultHeight();
                            }

                            mainActivity.setToolbarBackgroundColor(R.color.colorPrimary);
                            mainActivity.showInitialFragment(fragment, ID_LAYOUT);

                            // The support chat is added after showInitialFragment so it sits above
                            // the chat list, and going back returns to the list.
                            if (showChatFragment) {
                                BaseFragment currentChat = ChatFragment.newInstance(supportChiller, false);
                                mainActivity.addFragment(currentChat, false, true, FragmentAnimation.PUSH);
                            }
                        }

                        // Share and premium items keep the previous selection
                        if (drawerItem.getIdentifier() != MENU_INVITE_CHILLERS && drawerItem.getIdentifier() != MENU_PREMIUM) {
                            lastSelectedMenuIdentifier = selectedOption;
                            MenuManager.getInstance().setSelectedMenuItem(selectedOption);
                        } else {
                            // Re-highlights the entry that was shown before the share or premium
                            // tap. lastSelectedMenuIdentifier is left unchanged.
                            MenuManager.getInstance().setSelectedMenuItem(lastSelectedMenuIdentifier, false);
                        }
                    }
                } catch (Exception e) {
                    // An exception from a fragment factory or activity call is logged. Any
                    // selection changes made before it stay in place.
                    LogUtil.logE(TAG, e.getMessage(), e);
                }
                // Returning false leaves the click unconsumed, so the drawer library continues
                // with its default handling.
                return false;
            }
        };
    }

    /**
     * The floating button and its text label are hidden and shown together, and both methods do
     * nothing when the activity has no floating button.
     */
    public void hideFloatingToolbarButton() {
        if (mainActivity.getFloatingToolbarButton() != null) {
            mainActivity.getFloatingToolbarButton().setVisibility(View.GONE);
            mainActivity.getFloatingToolbarButtonText().setVisibility(View.GONE);
        }
    }

    public void showFloatingToolbarButton() {
        if (mainActivity.getFloatingToolbarButton() != null) {
            mainActivity.getFloatingToolbarButton().setVisibility(View.VISIBLE);
            mainActivity.getFloatingToolbarButtonText().setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wraps the given listener so it runs when the floating button is clicked. Nothing is set when
     * the activity has no such button.
     */
    public void setOnFloatingButtonClickListener(final View.OnClickListener onClickListener) {
        if (mainActivity.getFloatingToolbarButton() != null) {
            mainActivity.getFloatingToolbarButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickListener.onClick(v);

                }
            });
        }
    }

    public void setFloatingToolbarButtonIcon(int resource) {
        if (mainActivity.getFloatingToolbarButton() != null) {
            mainActivity.getFloatingToolbarButton().setImageResource(resource);
        }
    }

    public void setFloatingToolbarButtonText(String text) {
        mainActivity.getFloatingToolbarButtonText().setText(text);
    }

    /**
     * Handles taps on the toolbar navigation icon. While MenuManager reports no menu icon (the
     * arrow set by selectAndPutMenuIcon(true)), the tap closes the active fragment and returns
     * true to consume it. With the menu icon shown, it returns false and the drawer handles the
     * tap.
     */
    private Drawer.OnDrawerNavigationListener getOnDrawerNavigationListener() {
        return new Drawer.OnDrawerNavigationListener() {
            @Override
            public boolean onNavigationClickListener(View clickedView) {
                try {
                    //Action to back button
                    if (!MenuManager.getInstance().hasMenuIcon()) {
                        BaseFragment fragment = mainActivity.getActiveFragment();
                        if (fragment != null) {
                            fragment.closeThis();
                        }
                        return true;
                    }
                } catch (Exception e) {
                    LogUtil.logE(TAG, e.getMessage(), e);
                }
                return false;
            }
        };
    }

    /**
     * Builds the drawer entries in display order. Unread counts are stored as strings and parsed
     * to ints for the badges. The admin entry is never added here; setAddedMenuAdmin(false)
     * records that, and a NOTIFICATION_IS_ADMIN event adds it later.
     */
    private List getAppItems(Context ctx) {

        List items = new ArrayList();
        String numberNotification = CAStorage.getNumNotificationsUnread();
        String numberNotificationTickets = CAStorage.getNumNotificationsTicketsUnread();

        MenuManager menu = MenuManager.getInstance();
        // Photocall is listed in both variants, though only the swinger variant starts on it.
        items.add(menu.getMenuItem(ctx, MENU_PHOTOCALL, R.string.photocall));
        items.add(menu.getMenuItem(ctx, MENU_CHILLS, R.string.chills));
        items.add(menu.getMenuItem(ctx, MENU_MY_CHILLS, R.string.my_chills));
        items.add(menu.getMenuItem(ctx, MENU_MY_CHATS, R.string.my_chats));
        items.add(menu.getMenuItem(ctx, MENU_CHILLERS, R.string.chillers));

        // Clubs and Partners, and further down My Purchases with its ticket badge, appear only in
        // the swinger variant.
        if (ChillApplication.isSwingerApp()) {
            items.add(menu.getMenuItem(ctx, MENU_CLUBS, R.string.clubs));
            items.add(menu.getMenuItem(ctx, MENU_PARTNERS, R.string.partners));
        }

        items.add(menu.getMenuItem(ctx, MENU_NOTIFICATIONS, R.string.notifications, Integer.parseInt(numberNotification)));

        if (ChillApplication.isSwingerApp()) {
            items.add(menu.getMenuItem(ctx, MENU_MIS_COMPRAS, R.string.menu_mis_compras, Integer.parseInt(numberNotificationTickets)));
        }

        items.add(menu.getMenuItem(ctx, MENU_INVITE_CHILLERS, R.string.share_app));
        items.add(menu.getMenuItem(ctx, MENU_PREMIUM, R.string.premium));
        items.add(menu.getMenuItem(ctx, MENU_PRIVACITY, R.string.settings));
        items.add(menu.getMenuItem(ctx, MENU_SUPPORT, R.string.support));
        items.add(menu.getMenuItem(ctx, MENU_ABOUT_US, R.string.about_us));

        menu.setAddedMenuAdmin(false);

        return items;
    }

    /**
     * Showing the back arrow also disables the drawer, so the arrow tap goes to the navigation
     * listener and closes the active fragment. Showing the menu icon enables the drawer again.
     */
    public void selectAndPutMenuIcon(boolean showArrow) {
        if (showArrow) {
            MenuManager.getInstance().showDrawerArrowIcon(mainActivity);
            MenuManager.getInstance().disableDrawer();
        } else {
            MenuManager.getInstance().showDrawerMenuIcon(mainActivity);
            MenuManager.getInstance().enableDrawer();
        }
    }

    /**
     * After write permission is granted, Firebase checks its folders. All other codes are ignored.
     */
    public void onMessageEvent(EventCode event) {
        if (event != null && event == EventCode.PERMISSION_WRITE_GRANTED) {
            E510Firebase.INSTANCE.checkFolders();
        }
    }

    /**
     * Support chiller from a successful GET_CHILLER_SUPPORT event. It is null until then and is
     * read by the drawer's Support entry.
     */
    private Chiller supportChiller;

    // This method will be called when a MessageEvent is posted
    public void onMessageEvent(VXEventResponse event) {
        // Dispatches on event.senderCode; codes that match no branch are ignored. An exception in
        // any branch is logged and swallowed, so a malformed event doesn't stop later ones.
        if (event != null) {
            try {
                if ("LOAD_INIT_DATA".equals(event.senderCode)) {

                    // After the initial data loads, a stored update alert takes priority. The
                    // trial dialog is considered only when there is no update alert text.
                    String numAlertMsg = CAStorage.getAlertUpdateApp();
                    String alertMsg = CAStorage.getAlertUpdateAppText();
                    if (numAlertMsg != null && alertMsg != null && alertMsg.length() > 0) {

                        // User clicked OK button
                        DialogInterface.OnClickListener btnActionListener = new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                dialog.cancel();

                                final String appPackageName = mainActivity.getPackageName();
                                try {
                                    // The market: scheme opens the store app for this package. If
                                    // no activity handles it, the web store URL for the same
                                    // package id is opened instead.
                                    mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                        };
                        // A stored number of 0 shows the update alert with a cancel button, so the
                        // update can be skipped. Any other number shows only the update button.
                        if (Integer.parseInt(numAlertMsg) == 0) {

                            // User cancelled the dialog
                            DialogInterface.OnClickListener btnCancelListener = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    dialog.cancel();
                                }
                            };

                            mainActivity.showAlert(mainActivity.getString(R.string.app_name), alertMsg, mainActivity.getString(R.string.update), btnActionListener, btnCancelListener);
                        } else {
                            mainActivity.showAlert(mainActivity.getString(R.string.app_name), alertMsg, mainActivity.getString(R.string.update), btnActionListener);
                        }
                    } else {
                        Chiller profile = CAStorage.getProfile();
                        // The trial dialog appears only for a stored non-premium profile that has
                        // a free-trial time. It can't be cancelled by tapping outside, so the user
                        // must pick the premium screen or cancel.
                        if (profile != null && !profile.isPremium(false) && profile.getTimeFreePremium(mainActivity) != null) {
                            String timeFree = profile.getTimeFreePremium(mainActivity);
                            String alertMsgFree = mainActivity.getString(R.string.account_not_suscribe_trial_alert, timeFree);
                            AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity, com.e510.libutils.R.style.AlertCustomDialogStyle);
                            builder.setTitle(R.string.app_name);
                            builder.setMessage(alertMsgFree);
                            builder.setCancelable(false);
                            builder.setNeutralButton(mainActivity.getString(R.string.premium_title), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {

                                    if (ChillApplication.isSwingerApp()) {
                                        Intent intent = new Intent(mainActivity, SubscriptionNewActivity.class);
                                        mainActivity.startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(mainActivity, SubscriptionActivity.class);
                                        mainActivity.startActivity(intent);
                                    }

                                }
                            });
                            builder.setNegativeButton(com.e510.libutils.R.string.cancel, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialogInterface, int i) {

                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }

                } else if ("NOTIFICATION_UPDATED_NUM_NOTIF".equals(event.senderCode)) {
                    // Refreshes the header text, then resets both badges from the stored unread
                    // counts for notifications and tickets.
                    putTextInHeaderItems();

                    String numberNotification = CAStorage.getNumNotificationsUnread();
                    MenuManager menu = MenuManager.getInstance();
                    menu.updateNotifBadge(MENU_NOTIFICATIONS, Integer.parseInt(numberNotification));
                    String numberNotificationTickets = CAStorage.getNumNotificationsTicketsUnread();
                    menu.updateNotifBadge(MENU_MIS_COMPRAS, Integer.parseInt(numberNotificationTickets));

                } else if ("FOLLOWS_UPDATE_NUM".equals(event.senderCode) || "FOLLOWERS_UPDATE_NUM".equals(event.senderCode)) {
                    putTextInHeaderItems();
                } else if ("Firebase_FABRIC_MESSAGE".equals(event.senderCode)) {

                    // Chat error text is sent to Firebase Analytics as a "chat_error" event with
                    // an "info" parameter. A null message sends nothing.
                    String error = event.message;
                    if (error != null) {
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ChillApplication.INSTANCE);
                        Bundle bundle = new Bundle();
                        bundle.putString("info", error);
                        mFirebaseAnalytics.logEvent("chat_error", bundle);
                    }
                } else if ("Firebase_MESSAGE_RECEIVED".equals(event.senderCode)) {

                    // A new message refreshes the matching chat if it is open. Otherwise a banner
                    // appears only when the message's pushed flag is "0" and another user sent it.
                    // In the swinger variant, a stored non-premium profile gets banners only for
                    // the chat named CHILLAPP_ADMIN_CHILLER; with no stored profile, banners still
                    // show.
                    Chat chat = (Chat) event.object;
                    if (chat != null) {

                        ChatFragment currentChat = isCurrentChat(chat);

                        if (currentChat == null) {

                            // Not send push for my messages
                            if ("0".equals(chat.getUmPushed()) && !E510Firebase.INSTANCE.isMyMessage(chat.umSenderId)) {

                                // User premium and support chat
                                boolean showPush = true;
                                if (ChillApplication.isSwingerApp()) {
                                    Chiller chiller = CAStorage.getProfile();
                                    if (chiller != null) {
                                        if (!chiller.isPremium()) {
                                            if (chat.chatName == null || !chat.chatName.equals(Constants.getInstance().CHILLAPP_ADMIN_CHILLER)) {
                                                showPush = false;
                                            }
                                        }
                                    }
                                }

                                if (showPush) {
                                    // Tapping the banner clears the fragments above the
                                    // ChatFragment level and pushes a new ChatFragment for this
                                    // chat. Closing the banner does nothing.
                                    ImageView imgAvatar = VXBannerManager.getInstance().showNotification(mainActivity, chat.getChatName(), chat.getUmText(), new VXBannerManager.VXBannerListener() {
                                        @Override
                                        public void onBannerClicked() {
                                            //show
                                            mainActivity.cleanAllFragmentsUpperThan(ChatFragment.class.getName(), true);

                                            // Si obro una nueva instancia lo separo con una animacion
                                            BaseFragment menuPrincipalFragment = ChatFragment.newInstance(chat);
                                            mainActivity.addFragmentAnimated(menuPrincipalFragment);
                                        }

                                        @Override
                                        public void onBannerClosed() {

                                        }
                                    });

                                    // The avatar URL is the AWS avatar base plus the chat
                                    // thumbnail, with the default avatar as placeholder. With no
                                    // thumbnail, the banner keeps whatever image it already has.
                                    if (chat.getThumbnail() != null) {
                                        ImageUtils.loadImg(mainActivity, imgAvatar, Constants.getInstance().API_AWS_URL_AVATAR + chat.getThumbnail(), R.drawable.avatar_default);
                                    }
                                }
                            }
                        } else {
                            currentChat.refreshData();
                        }
                    }
                } else if ("Firebase_MESSAGE_UPDATED".equals(event.senderCode) || "Firebase_MESSAGE_OLD_RECEIVED".equals(event.senderCode)) {
                    Chat chat = (Chat) event.object;
                    // Older messages refresh the open chat with scrollToBootom true; updated
                    // messages refresh it with false. Nothing happens if the chat is not open.
                    boolean scrollToBootom = "Firebase_MESSAGE_OLD_RECEIVED".equals(event.senderCode);
                    ChatFragment currentChat = isCurrentChat(chat);
                    if (currentChat != null) {
                        currentChat.refreshData(scrollToBootom);

                    }
                } else if ("Firebase_NUM_MESSAGES_UNREAD_RECEIVED".equals(event.senderCode)) {
                    // The My Chats badge takes the total unread count from the Firebase library,
                    // not from storage.
                    MenuManager.getInstance().updateNotifBadge(MENU_MY_CHATS, E510Firebase.INSTANCE.getTotalMessagesUnread());
                } else if ("PAY_FINISHED_OK".equals(event.senderCode)) {

                    // A successful payment shows the progress HUD and queues JobSavePayment tagged
                    // "PAY_SAVE". Its reply arrives as a PAY_SAVE event, which hides the HUD.
                    PaymentResult paymentResult = (PaymentResult) event.object;
                    mainActivity.showHud();
                    E510Utils.getJobManager().addJobInBackground(new JobSavePayment("PAY_SAVE", paymentResult));

                } else if ("PAY_FINISHED_KO".equals(event.senderCode)) {
                    mainActivity.showAlert(mainActivity.getString(R.string.payment_ko));
                } else if ("PAY_SAVE".equals(event.senderCode)) {
                    mainActivity.hideHud();
                    // Code 0 from the save job means the payment was stored; any other code shows
                    // the same failure text as a declined payment.
                    if (event.code == 0) {
                        mainActivity.showAlert(mainActivity.getString(R.string.payment_ok));
                    } else {
                        mainActivity.showAlert(mainActivity.getString(R.string.payment_ko));
                    }
                } else if ("NOTIFICATION_IS_ADMIN".equals(event.senderCode)) {
                    // Being admin adds the admin drawer entry, sets the application flag and turns
                    // debug logging on. The non-admin branch removes the entry and clears the flag
                    // but leaves logging as it was.
                    MenuManager.getInstance().addMenuAdmin();
                    ChillApplication.INSTANCE.isAdmin = true;
                    LogUtil.setDebugEnabled(true);
                } else if ("NOTIFICATION_NOT_IS_ADMIN".equals(event.senderCode)) {
                    MenuManager.getInstance().removeMenuAdmin();
                    ChillApplication.INSTANCE.isAdmin = false;
                } else if ("Firebase_NOTIFICATION_CHAT_BLOCKED_UPDATED".equals(event.senderCode)) {
                    Chat chat = (Chat) event.object;
                    if (chat != null) {
                        // Status "-2" adds the chat name through addUsuariosBloqMe and "1" removes
                        // it through removeUsuariosBloqMe. Any other status changes nothing.
                        if ("-2".equals(chat.status)) {
                            CAStorage.addUsuariosBloqMe(chat.chatName);
                        } else if ("1".equals(chat.status)) {
                            CAStorage.removeUsuariosBloqMe(chat.chatName);
                        }
                    }
                } else if ("GET_CHILLER_SUPPORT".equals(event.senderCode) && event.code == 0 && event.object != null) {
                    // Only a successful reply that carries an object replaces the cached support
                    // chiller, so a failed fetch keeps the earlier value.
                    supportChiller = (Chiller) event.object;
                }
            } catch (Exception e) {
                LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
            }
        }
    }

    /**
     * Walks the back stack entries in order and looks up each fragment by the entry's name as its
     * tag. It returns the first ChatFragment whose chat uid equals the given one, or null. An
     * entry with no fragment under that tag gives null, which the instanceof check skips.
     */
    private ChatFragment isCurrentChat(Chat chat) {
        ChatFragment currentChat = null;

        for (int i = 0; i < mainActivity.getSupportFragmentManager().getBackStackEntryCount(); i++) {
            String tagName = mainActivity.getSupportFragmentManager().getBackStackEntryAt(i).getName();
            BaseFragment baseFragment = (BaseFragment) mainActivity.getSupportFragmentManager().findFragmentByTag(tagName);

            if (baseFragment instanceof ChatFragment) {
                ChatFragment chatFragment = (ChatFragment) baseFragment;

                Chat chatCurrent = ((ChatFragment) baseFragment).getChat();
                // Matching is by uid only: another Chat object with the same uid counts as the
                // open chat, and a fragment without a chat never matches.
                if (chatCurrent != null && chatCurrent.getUid().equals(chat.getUid())) {
                    currentChat = chatFragment;
                    break;
                }
            }
        }

        return currentChat;
    }
}
