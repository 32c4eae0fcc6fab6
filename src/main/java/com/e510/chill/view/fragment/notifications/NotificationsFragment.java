/*
 * Shows a notification list, or in tickets-only mode a purchases list, through a
 * NotificationsPresenter created in onCreateView. The onlyTickets flag picks the title string and
 * the empty-list text. It must be known before onCreate sets the navigation bar title, which is
 * why onCreate reads it from the arguments first. The options menu is rebuilt from
 * menu_notifications on each call and handed to the presenter. The loading flag follows the HUD
 * and is exposed through isLoading.
 */
package com.e510.chill.view.fragment.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.e510.chill.R;
import com.e510.chill.presenter.notifications.NotificationsPresenter;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class NotificationsFragment extends CABaseFragment {

  private static final String TAG = LogUtil.makeLogTag(NotificationsFragment.class);
  private static final String ARG_ONLY_TICKETS = "only_tickets";

  private RecyclerView notificationList;
  private SwipeRefreshLayout swipeRefreshLayout;
  private NotificationsPresenter notificationsPresenter;
  private boolean isLoading;
  private boolean onlyTickets;
  private TextView txtEmptyListMessage;

  public TextView getTxtEmptyListMessage() {
    return txtEmptyListMessage;
  }

  public RecyclerView getNotificationList() {
    return notificationList;
  }

  public SwipeRefreshLayout getSwipeRefreshLayout() {
    return swipeRefreshLayout;
  }

  /**
   * Depends on onlyTickets, so it gives the right title only after that field has been set.
   */
  @Override
  public int getTitleId() {
    if (onlyTickets) {
      return R.string.menu_mis_compras;
    }
    return R.string.notifications;
  }

  public boolean isLoading() {
    return isLoading;
  }

  /**
   * Casts to MainActivity without a check, then resets the toolbar color and height.
   */
  @Override
  public void onBecomeFrontFromBackPressed() {
    MainActivity mainActivity = (MainActivity) getActivity();
    mainActivity.setToolbarBackgroundColor(R.color.colorPrimary);
    mainActivity.getMainActivityPresenter().resizeToolbarToDefaultHeight();
  }

  /**
   * Sets only the field; after re-creation the flag falls back to the default false, which matches
   * this factory anyway.
   */
  public static NotificationsFragment newInstance() {
    NotificationsFragment fragment = new NotificationsFragment();
    fragment.onlyTickets = false;
    return fragment;
  }

  /**
   * The field covers use before onCreate, and the Bundle copy survives re-creation of the
   * fragment.
   */
  public static NotificationsFragment newInstance(boolean onlyTickets) {
    NotificationsFragment fragment = new NotificationsFragment();
    fragment.onlyTickets = onlyTickets;
    Bundle args = new Bundle();
    args.putBoolean(ARG_ONLY_TICKETS, onlyTickets);
    fragment.setArguments(args);
    return fragment;
  }

  public boolean getOnlyTickets() {
    return onlyTickets;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Read before super.onCreate and before getTitleId is called below; the current field is the
    // default, so a Bundle without the key keeps the existing value.
    if (getArguments() != null) {
      onlyTickets = getArguments().getBoolean(ARG_ONLY_TICKETS, onlyTickets);
    }
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);
    if (mListener != null) {
      mListener.setTitleNavigationBar(getTitleId());
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_notifications, container, false);

    notificationList = view.findViewById(R.id.notification_list);
    swipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
    txtEmptyListMessage = view.findViewById(R.id.empty_list_message);
    // In the normal mode the empty-list text comes from the layout.
    if (onlyTickets) {
      txtEmptyListMessage.setText(R.string.mis_compras_empty);
    }

    FontUtils.setStandarTypeValueText(view, getContext());

    // Runs after the views are found so the presenter can use them.
    init();
    return view;
  }

  private void init() {
    notificationsPresenter = new NotificationsPresenter(this);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    try {
      // Removes earlier items, then inflates this screen's menu and lets the presenter set it up;
      // an exception is only logged, so the menu can be left partly built.
      menu.clear();
      super.onCreateOptionsMenu(menu, inflater);
      inflater.inflate(R.menu.menu_notifications, menu);
      notificationsPresenter.configureMenu(menu);
    } catch (Exception e) {
      LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Unlike MyChillsFragment, selections reach the presenter even while isLoading is true.
    notificationsPresenter.onOptionsItemSelected(item);
    return super.onOptionsItemSelected(item);
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(VXEventResponse eventResponse) {
    notificationsPresenter.onMessageEvent(eventResponse);
  }

  public boolean showFilter() {
    return true;
  }

  @Override
  public void showHud() {
    // Sets the flag and enables the toolbar before the base class shows its HUD.
    isLoading = true;
    mListener.enableToolbar();
    super.showHud();
  }

  @Override
  public void hideHud() {
    // Clears the flag, then lets the base class hide its HUD.
    isLoading = false;
    super.hideHud();
  }

  @Override
  public boolean needEventBus() {
    return true;
  }
}
