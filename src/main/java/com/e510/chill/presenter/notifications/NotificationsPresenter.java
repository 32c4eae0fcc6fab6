/*
 * Runs the notifications screen. It fills a RecyclerView from a background job, filters the list
 * from a search box, and turns taps on rows, buttons and a bottom-sheet menu into confirmation
 * dialogs, further background jobs or new fragments. Each job is queued with a sender tag. Results
 * come back through onMessageEvent, which matches the event's sender tag against those tags to
 * refresh the list or pass errors to the fragment. The fields actionClicked and
 * notificationToProcess carry a pending choice from a click, through the confirmation dialog, into
 * notificationManager.
 */
package com.e510.chill.presenter.notifications;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobDeleteAllNotification;
import com.e510.chill.manager.jobs.backend.JobDeleteNotification;
import com.e510.chill.manager.jobs.backend.JobGetMyNotifications;
import com.e510.chill.manager.jobs.backend.JobNotificationRead;
import com.e510.chill.manager.jobs.backend.JobNotificationReadAll;
import com.e510.chill.manager.jobs.backend.JobProcessNotif;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.Notification;
import com.e510.chill.view.adapter.NotificationRecyclerListAdapter;
import com.e510.chill.view.adapter.OnClickItem;
import com.e510.chill.view.fragment.chillers.ChillerDetailFragment;
import com.e510.chill.view.fragment.chillers.ChillerGalleryFragment;
import com.e510.chill.view.fragment.chillers.ValorationTextFragment;
import com.e510.chill.view.fragment.chills.ChillDetailFragment;
import com.e510.chill.view.fragment.notifications.NotificationsFragment;
import com.e510.chill.view.fragment.ticket.TicketFragment;
import com.e510.chill.view.fragment.wall.ChillMuroFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.Utils;
import com.e510.libutils.utils.VXArrayList;
import com.e510.libutils.view.bottomsheetdialog.BottomSheetItem;
import com.e510.libutils.view.bottomsheetdialog.MyBottomSheetDialog;
import com.e510.libutils.view.bottomsheetdialog.OnClickItemFromBottomSheetDialog;
import com.e510.libutils.view.decorator.SeparatorRecyclerViewDecorator;

import java.util.ArrayList;

/**
 * Acts as the click listener for both the list adapter and the bottom-sheet dialog, so every row,
 * button and menu tap arrives in the single onClick below.
 */
public class NotificationsPresenter implements OnClickItem, OnClickItemFromBottomSheetDialog {

    private static final String TAG = LogUtil.makeLogTag(NotificationsPresenter.class);

    private SearchView searchView;
    private NotificationsFragment notificationsFragment;
    private LinearLayoutManager layoutManager;
    private Context context;

    /**
     * This list instance is handed to the adapter in init and is never replaced afterwards.
     * Updates clear and refill it so the adapter keeps seeing the same object.
     */
    private VXArrayList notificationsArray;
    private NotificationRecyclerListAdapter notificationRecyclerListAdapter;
    private ArrayList<Notification> filterNotifications;
    /**
     * Holds the pending choice. It can be a view id from a row click, a bottom-sheet action code,
     * or a menu item id. notificationManager reads it after the user confirms, so it must be set
     * before the alert is shown.
     */
    private int actionClicked;
    private RecyclerView recyclerView;

    private MyBottomSheetDialog myBottomSheetDialog;
    /**
     * The notification picked by the last accept, refuse, delete or unread-row click. Later jobs
     * read it once the dialog is confirmed.
     */
    private Notification notificationToProcess;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * These three codes are the actions carried by the bottom-sheet items and compared against
     * actionClicked. Cancel (-1) matches no branch, so picking it only closes the sheet.
     */
    private static final int BOTTOM_SHEET_MARK_ALL_THAT_READED = 1;
    private static final int BOTTOM_SHEET_DELETE_ALL = 2;
    private static final int BOTTOM_SHEET_CANCEL = -1;
    private static float SEPARATOR_LINE_HEIGHT = 0.5f;

    public SearchView getSearchView() {
        return searchView;
    }

    /**
     * The fragment must already expose its list view, refresh layout and context, because init
     * reads them at once and then starts the first load.
     */
    public NotificationsPresenter(NotificationsFragment notificationsFragment)
    {
        this.notificationsFragment = notificationsFragment;
        init();
    }

    /**
     * Fills the swipeRefreshLayout field that onMessageEvent later reads. A pull loads data
     * without the HUD, since the swipe spinner already shows progress.
     */
    private void configureRefreshLayout() {
        swipeRefreshLayout = notificationsFragment.getSwipeRefreshLayout();
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        getData(false);
                    }
                }
        );
    }

    /**
     * Order matters here. The refresh layout is stored first, and the adapter is attached before
     * getData queues the job, so a result arriving through onMessageEvent finds every field ready.
     */
    public void init() {

        this.configureRefreshLayout();

        notificationsArray = new VXArrayList();
        recyclerView = notificationsFragment.getNotificationList();
        context = notificationsFragment.getContext();
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // The adapter is built on notificationsArray itself, which is why updateData refills that
        // list in place instead of assigning a new one.
        notificationRecyclerListAdapter = new NotificationRecyclerListAdapter(context, notificationsArray, this );
        notificationRecyclerListAdapter.setOnClickItem(this);

        SeparatorRecyclerViewDecorator dividerItemDecoration = new SeparatorRecyclerViewDecorator(
                context,
                Utils.getColor(context,R.color.grey_light),
                SEPARATOR_LINE_HEIGHT
        );
        recyclerView.addItemDecoration(dividerItemDecoration);
        recyclerView.setAdapter(notificationRecyclerListAdapter);

        // The first load shows the HUD. Later pull-to-refresh loads pass false instead.
        this.getData(true);
    }

    /**
     * Queues the fetch job under the tag "GET_NOTIFICATIONS", which onMessageEvent matches to hide
     * the HUD and stop the spinner. The fragment's only-tickets flag is passed through to the job.
     */
    private void getData(boolean showHud) {
        if (showHud) {
            notificationsFragment.showHud();
        }
        E510Utils.getJobManager().addJobInBackground( new JobGetMyNotifications("GET_NOTIFICATIONS",notificationsFragment.getOnlyTickets()));
    }

    /**
     * Expects the menu to hold both the search item and the notification_menu item. Both are
     * looked up by id, and searchView is taken from the search item's action view.
     */
    public void configureMenu(Menu menu) {
        final MenuItem item = menu.findItem(R.id.action_search);
        final MenuItem menuFilter = menu.findItem(R.id.notification_menu);

        searchView = (SearchView) item.getActionView();
        searchView.setMaxWidth(Integer.MAX_VALUE);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                // Filtering is skipped while the fragment reports it is loading. The query is
                // trimmed, so "  bob " filters the same as "bob". Returning false leaves the
                // default SearchView handling in place.
                if (!notificationsFragment.isLoading()) {
                notificationRecyclerListAdapter.applyQueryFilter(s.trim());
                }
                return false;
            }
        });

        // When the filter menu is shown, it is hidden while the search field is open and shown
        // again when the field closes, so the two never appear together.
        if (notificationsFragment.showFilter()) {
            searchView.setOnSearchClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuFilter.setVisible(false);
                }
            });

            searchView.setOnCloseListener(new SearchView.OnCloseListener() {
                @Override
                public boolean onClose() {
                    menuFilter.setVisible(true);
                    return false;
                }
            });
        }
    }

    /**
     * Used for the accept and refuse flows. notificationToProcess already carries the estado value
     * set in onClick when this job is queued.
     */
    private void processNotification() {
        notificationsFragment.showHud();
        E510Utils.getJobManager().addJobInBackground( new JobProcessNotif("PROCESS_NOTIFICATION", notificationToProcess));
    }

    /**
     * A null result leaves the list empty rather than unchanged. The adapter is notified after
     * every refill.
     */
    private void updateData(VXArrayList arrayNots) {
        notificationsArray.clear();
        if (arrayNots != null)
        {notificationsArray.addAll(arrayNots);}
        notificationRecyclerListAdapter.notifyDataSetChanged();
    }

    public void setActionClicked(int actionClicked) {
        this.actionClicked = actionClicked;
    }
    /**
     * Runs after the user confirms the alert. It does nothing at all when the fragment's mListener
     * is null. Dispatch follows actionClicked: the delete-button id deletes one item, 2 deletes
     * all, and 1 marks all read. Any other value falls through to processNotification. For
     * example, an accept tap leaves actionClicked equal to notification_accept_button, so
     * confirming queues JobProcessNotif.
     */
    private void notificationManager() {
        if (notificationsFragment.mListener != null) {
            if (actionClicked == R.id.btnDeleteNotification) {
                notificationsFragment.mListener.showHud();
                // Both this job and the read-all job below receive notificationsArray itself. On
                // success, onMessageEvent therefore only notifies the adapter instead of loading a
                // new list.
                E510Utils.getJobManager().addJobInBackground( new JobDeleteNotification("DELETE_NOTIFICATION", notificationToProcess, notificationsArray));
            } else {
                if (actionClicked == BOTTOM_SHEET_DELETE_ALL) {
                    notificationsFragment.mListener.showHud();
                    E510Utils.getJobManager().addJobInBackground( new JobDeleteAllNotification("DELETE_ALL_NOTIFICATION"));
                } else {
                    if (actionClicked == BOTTOM_SHEET_MARK_ALL_THAT_READED) {
                        notificationsFragment.mListener.showHud();
                        E510Utils.getJobManager().addJobInBackground( new JobNotificationReadAll("NOTIFICATION_READ_ALL", notificationsArray));
                    } else {
                        processNotification();
                    }
                }
            }
        }
    }

    /**
     * The first listener runs notificationManager and the second is empty. Dismissing through the
     * second leaves actionClicked and notificationToProcess as they are until the next click
     * overwrites them.
     */
    public void openAlertAndDoNotificationActions(String title, String messageText) {
        notificationsFragment.showAlert(
                title,
                messageText,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        notificationManager();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }
        );
    }

    @Override
    public void onClick(View view, Object object) {
        // actionClicked is overwritten on every click, so the value notificationManager later
        // reads always comes from the latest tap.
        this.actionClicked = view.getId();
        if (this.actionClicked == R.id.notification_accept_button) {
            Notification notification = (Notification) object;
            // estado is set to "1" for accept, or to "-1" on the refuse branch below, before the
            // dialog opens. The changed object is then what JobProcessNotif receives if the user
            // confirms.
            notification.estado = "1";
            notificationToProcess = notification;
            String title = notificationsFragment.getResources().getString(R.string.info);
            String messageText = notificationsFragment.getResources().getString(R.string.are_you_sure_accept_notif);
            openAlertAndDoNotificationActions(title, messageText);
        } else {
            if (this.actionClicked == R.id.notification_refuse_button) {
                Notification notification = (Notification) object;
                notification.estado = "-1";
                notificationToProcess = notification;
                String title = notificationsFragment.getResources().getString(R.string.info);
                String messageText = notificationsFragment.getResources().getString(R.string.are_you_sure_decline_notif);
                openAlertAndDoNotificationActions(title, messageText);
            } else {
                if (this.actionClicked == R.id.notification_container) {
                    Notification notification = (Notification) object;
                    // Only unread items, where leida is "0", are marked read and sent to
                    // JobNotificationRead. Navigation below happens whether or not the item was
                    // unread.
                    if ("0".equals(notification.leida)) {
                        notificationToProcess = notification;
                        notification.leida = "1"; //esto es para quitar la puntica azul
                        notificationRecyclerListAdapter.notifyDataSetChanged();
                        E510Utils.getJobManager().addJobInBackground( new JobNotificationRead("NOTIFICATION_READ", notification));
                    }
                    // Notifications whose nick passes isChillAppAdmin skip every type check and
                    // open the profile of idChillerRef, with no premium check.
                    if (!notificationsFragment.isChillAppAdmin(notification.nick)) {
                        // The checks run in a fixed order: ticket, wall, gallery, any non-empty
                        // idChillRef, valoration, photo, and finally the sender's profile. A
                        // valoration or photo notification that also carries an idChillRef
                        // therefore opens the chill detail instead. Ticket notifications are the
                        // only ones here that open without the premium check.
                        if (notification.isAccessTicketType()) {
                            TicketFragment ticketFragment = TicketFragment.newInstance(notification.idChillRef);
                            notificationsFragment.mListener.addFragmentAnimated(ticketFragment);
                        } else {
                            if (notification.isAccessChillMuroType()) {
                                // The wall and every later branch read the stored profile. A null
                                // profile counts as non-premium, so the subscribe alert is shown
                                // instead of navigating.
                                Chiller userLogged = CAStorage.getProfile();
                                if (userLogged != null && userLogged.isPremium()) {
                                    ChillMuroFragment muroFragment = ChillMuroFragment.newInstance(notification.idChillRef);
                                    notificationsFragment.mListener.addFragmentAnimated(muroFragment);
                                } else {
                                    notificationsFragment.showAlertSubscribe();
                                }
                            } else {
                                if (notification.isAccessGalleryType()) {
                                    Chiller userLogged = CAStorage.getProfile();
                                    if (userLogged != null && userLogged.isPremium()) {
                                        // A premium user blocked by the sender sees an info alert
                                        // instead of the gallery.
                                        if (notificationsFragment.isBloquedByUser(notification.nick)) {
                                            String errorTitle = notificationsFragment.getString(R.string.info);
                                            String errorMessage = notificationsFragment.getString(R.string.are_blocked_by_user_unshow_gallery);
                                            notificationsFragment.showAlert(errorTitle, errorMessage, null);
                                        } else {
                                            ChillerGalleryFragment galleryFragment = ChillerGalleryFragment.newInstancesWithChillerNick(notification.nick);
                                            notificationsFragment.mListener.addFragmentAnimated(galleryFragment);
                                        }
                                    } else {
                                        notificationsFragment.showAlertSubscribe();
                                    }
                                } else { ///buscamos si tiene referencia a un chill
                                    if (notification.idChillRef != null && !notification.idChillRef.equals("")) {
                                        Chiller userLogged = CAStorage.getProfile();
                                        if (userLogged != null && userLogged.isPremium()) {
                                            ChillDetailFragment chillDetailFragment = ChillDetailFragment.newInstanceWithIdChillRef(notification.idChillRef) ;
                                            notificationsFragment.mListener.addFragmentAnimated(chillDetailFragment);
                                        } else {
                                            notificationsFragment.showAlertSubscribe();
                                        }
                                    } else {
                                        if (notification.isAccessValorationType()) {
                                            Chiller userLogged = CAStorage.getProfile();
                                            if (userLogged != null && userLogged.isPremium()) {
                                                // The valoration screen is opened on the stored
                                                // profile, not on anything taken from the
                                                // notification.
                                                ValorationTextFragment valorationsFragment = ValorationTextFragment.newInstance(CAStorage.getProfile());
                                                notificationsFragment.mListener.addFragmentAnimated(valorationsFragment);
                                            } else {
                                                notificationsFragment.showAlertSubscribe();
                                            }
                                        } else {
                                            if (notification.isAccessPhotoType()) {
                                                Chiller userLogged = CAStorage.getProfile();
                                                if (userLogged != null && userLogged.isPremium()) {
                                                    // Here the gallery is opened for idChillerRef and
                                                    // idReferencia rather than nick. hideFragment is
                                                    // called with the new instance just before it is
                                                    // added.
                                                    ChillerGalleryFragment galleryFragment = ChillerGalleryFragment.newInstancesWithChillerNick(notification.idChillerRef,notification.idReferencia);
                                                    notificationsFragment.mListener.hideFragment(galleryFragment);
                                                    notificationsFragment.mListener.addFragmentAnimated(galleryFragment);
                                                } else {
                                                    notificationsFragment.showAlertSubscribe();
                                                }
                                            } else { ///abrimos el perfil de la persona propietaria de la referencia
                                                // With an empty or null nick, this last fallback
                                                // does nothing, so the tap only has the read-marking
                                                // effect above.
                                                if (notification.nick != null && !notification.nick.equals("")) {
                                                    Chiller userLogged = CAStorage.getProfile();
                                                    if (userLogged != null && userLogged.isPremium()) {
                                                        if (notificationsFragment.isBloquedByUser(notification.nick)) {
                                                            String errorTitle = notificationsFragment.getString(R.string.info);
                                                            String errorMessage = notificationsFragment.getString(R.string.are_blocked_by_user_unshow_profile);
                                                            notificationsFragment.showAlert(errorTitle, errorMessage, null);
                                                        } else {
                                                            ChillerDetailFragment chillerDetailFragment = ChillerDetailFragment.newInstancesWithChillerNick(notification.nick, false);
                                                            notificationsFragment.mListener.addFragmentAnimated(chillerDetailFragment);
                                                        }
                                                    } else {
                                                        notificationsFragment.showAlertSubscribe();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else { ///si es de chillappp show profile
                        if (notification.idChillerRef != null && !notification.idChillerRef.equals("")) {
                            ChillerDetailFragment chillerDetailFragment = ChillerDetailFragment.newInstancesWithChillerNick(notification.idChillerRef, false);
                            notificationsFragment.mListener.addFragmentAnimated(chillerDetailFragment);
                        }
                    }
                } else if (this.actionClicked == R.id.btnDeleteNotification) {
                    // Only records the target and asks for confirmation. The delete job is queued
                    // from notificationManager once the user confirms.
                    notificationToProcess = (Notification) object;
                    String title = notificationsFragment.getResources().getString(R.string.info);
                    String messageText = notificationsFragment.getResources().getString(R.string.are_you_sure_delete_notif);
                    openAlertAndDoNotificationActions(title, messageText);
                } else {
                    // The premium check runs before the admin check here, unlike the row branch. A
                    // non-premium user always gets the subscribe alert. A premium user tapping an
                    // admin's image gets nothing.
                    if (this.actionClicked == R.id.notification_img) {
                        Chiller userLogged = CAStorage.getProfile();
                        if (userLogged != null && userLogged.isPremium()) {
                            Notification notification = (Notification) object;
                            if (!notificationsFragment.isChillAppAdmin(notification.nick)) {
                                if (notificationsFragment.isBloquedByUser(notification.nick)) {
                                    String errorTitle = notificationsFragment.getString(R.string.info);
                                    String errorMessage = notificationsFragment.getString(R.string.are_blocked_by_user_unshow_profile);
                                    notificationsFragment.showAlert(errorTitle, errorMessage, null);
                                } else {
                                    if (notification.nick != null && !notification.nick.equals("")) {
                                        ChillerDetailFragment chillerDetailFragment = ChillerDetailFragment.newInstancesWithChillerNick(notification.nick, false);
                                        notificationsFragment.mListener.addFragmentAnimated(chillerDetailFragment);
                                    }
                                }
                            }
                        } else {
                            notificationsFragment.showAlertSubscribe();
                        }
                    } else {
                        // The view id is replaced by the item's action code (1, 2 or -1), so
                        // notificationManager later dispatches on that code. With an empty list no
                        // confirmation appears. The sheet is dismissed in every case, which relies
                        // on onOptionsItemSelected having created myBottomSheetDialog.
                        if (this.actionClicked == R.id.id_row_bottom_sheet) {
                            BottomSheetItem bottomSheetItem = (BottomSheetItem) object;
                            this.actionClicked = bottomSheetItem.getAction();
                            if (notificationsArray.size() > 0) {
                                if (this.actionClicked == BOTTOM_SHEET_DELETE_ALL) {
                                    String title = notificationsFragment.getResources().getString(R.string.info);
                                    String messageText = notificationsFragment.getResources().getString(R.string.are_you_sure_delete_all_notif);
                                    openAlertAndDoNotificationActions(title, messageText);
                                } else {
                                    if (this.actionClicked == BOTTOM_SHEET_MARK_ALL_THAT_READED) {
                                        String title = notificationsFragment.getResources().getString(R.string.info);
                                        String messageText = notificationsFragment.getResources().getString(R.string.are_you_sure_read_all_notif);
                                        openAlertAndDoNotificationActions(title, messageText);
                                    }
                                }
                            }
                            myBottomSheetDialog.dismiss();
                        }
                    }
                }
            }
        }
    }

    /**
     * Item actions are 1 (mark read), 2 (delete all) and -1 (cancel). The delete-all item is left
     * out when the fragment shows only tickets, so that screen offers two items instead of three.
     */
    protected ArrayList<BottomSheetItem> getBottomSheetMenu() {
        Resources resources = context.getResources();
        ArrayList<BottomSheetItem> bottomSheetList = new ArrayList<>();
        bottomSheetList.add(new BottomSheetItem(resources.getString(R.string.mark_as_read), R.color.colorPrimaryRed, BOTTOM_SHEET_MARK_ALL_THAT_READED));
        if (!notificationsFragment.getOnlyTickets())
        {bottomSheetList.add(new BottomSheetItem(resources.getString(R.string.delete_all), R.color.colorPrimaryRed, BOTTOM_SHEET_DELETE_ALL));}
        bottomSheetList.add(new BottomSheetItem(resources.getString(R.string.cancel), R.color.colorPrimaryRed, BOTTOM_SHEET_CANCEL));
        return bottomSheetList;
    }

    /**
     * actionClicked is set to the item id even when the item is not notification_menu. A new
     * dialog is built each time the menu item is picked.
     */
    public void onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        setActionClicked(id);
        if (id == R.id.notification_menu) {
            myBottomSheetDialog = MyBottomSheetDialog.getInstance(context,getBottomSheetMenu(), "VAGRounded-Light.otf");
            myBottomSheetDialog.setOnClickItem(this);
            myBottomSheetDialog.show();
        }
    }

    /**
     * Reads the adapter's filtered list rather than notificationsArray, so the empty message also
     * appears when a search matches nothing. A null filtered list counts as empty.
     */
    public void updateEmptyListViewMessage() {
        boolean isEmpty = (notificationRecyclerListAdapter.filterNotifications == null || notificationRecyclerListAdapter.filterNotifications.size() == 0);

        if (isEmpty) {
            notificationsFragment.getTxtEmptyListMessage().setVisibility(View.VISIBLE);
        } else {
            notificationsFragment.getTxtEmptyListMessage().setVisibility(View.GONE);
        }
    }

    /**
     * Matches the event's senderCode against the tags given to the jobs above. A null senderCode
     * only hides the HUD. "NOTIFICATION_READ" and unknown tags fall through every branch. In every
     * case that does not throw, the empty-list message is updated at the end.
     */
    public void onMessageEvent(VXEventResponse event) {
        try {
            if (event.senderCode != null) {
                if (event.senderCode.equals("GET_NOTIFICATIONS")) {
                    notificationsFragment.hideHud();
                    // Stops the pull-to-refresh spinner, because a refresh-started load never
                    // showed the HUD.
                    if (swipeRefreshLayout.isRefreshing()) {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    // Code 0 means success, and event.object is cast to VXArrayList to replace the
                    // list. Any other code goes to the fragment's processResponse.
                    if (event.code == 0) {
                        VXArrayList vxArrayList = (VXArrayList)event.object;
                        updateData(vxArrayList);
                    } else {
                        notificationsFragment.processResponse(event);
                    }
                } else {
                    if (event.senderCode.equals("PROCESS_NOTIFICATION")) {
                        notificationsFragment.hideHud();
                        if (event.code == 0) {
                            VXArrayList vxArrayList = (VXArrayList) event.object;
                            updateData(vxArrayList);
                        } else {
                            // For code -16, the alert's update button reloads the whole list with
                            // the HUD. Other failures go to processResponse.
                            if (event.code == -16) {
                                notificationsFragment.showAlert(
                                        notificationsFragment.getString(R.string.info),
                                        notificationsFragment.getString(R.string.alert_data_deprecated),
                                        notificationsFragment.getString(R.string.update),
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                notificationsFragment.showHud();
                                                getData(true);
                                            }
                                        }
                                );
                            } else {
                                notificationsFragment.processResponse(event);
                            }
                        }
                    } else {
                        if (event.senderCode.equals("NOTIFICATION_READ_ALL") || event.senderCode.equals("DELETE_NOTIFICATION")) {
                            notificationsFragment.hideHud();
                            if (event.code == 0) {
                                notificationRecyclerListAdapter.notifyDataSetChanged();
                            } else {
                                notificationsFragment.processResponse(event);
                            }
                        } else {
                            if (event.senderCode.equals("DELETE_ALL_NOTIFICATION")) {
                                notificationsFragment.hideHud();
                                if (event.code == 0) {
                                    VXArrayList vxArrayList = (VXArrayList)event.object;
                                    updateData(vxArrayList);
                                } else {
                                    notificationsFragment.processResponse(event);
                                }
                            }
                        }
                    }
                }
            } else {
                notificationsFragment.hideHud();
            }
            this.updateEmptyListViewMessage();
        } catch (Exception e) {
            notificationsFragment.hideHud();
            LogUtil.logE(TAG,"onMessageEvent: "+e.getMessage(),e);
        }
    }
}
