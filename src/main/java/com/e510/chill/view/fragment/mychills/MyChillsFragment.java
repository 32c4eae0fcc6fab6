/*
 * Builds the my-chills screen: a ViewPager, two selector buttons with their labels, add and show
 * buttons, and a spinner overlay, all handed to a MyChillsPresenter created in onCreateView.
 * Public getters expose these views. onResume asks the presenter to load only when either of the
 * two application-wide chill caches is still null. showHud and hideHud swap the spinner and the
 * buttons and flip isLoading, which stops menu selections from reaching the presenter while
 * loading. Event bus responses go straight to the presenter.
 */
package com.e510.chill.view.fragment.mychills;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.presenter.mychills.MyChillsPresenter;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.activity.MainActivity;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MyChillsFragment extends CABaseFragment {

  private static final String TAG = LogUtil.makeLogTag(MyChillsFragment.class);

  private FloatingActionButton addChillButton;
  private FloatingActionButton showKittyButton;
  private RelativeLayout myChillsHostButton;
  private RelativeLayout invitedChillsButton;
  private ViewPager myChillsViewPager;
  private TextView guestText;
  private TextView hostText;
  private RelativeLayout spinView;
  private MyChillsPresenter myChillsPresenter;
  /**
   * True between showHud and hideHud; read only by onOptionsItemSelected.
   */
  private boolean isLoading;

  public TextView getGuestText() {
    return guestText;
  }

  public TextView getHostText() {
    return hostText;
  }

  public FloatingActionButton getAddChillButton() {
    return addChillButton;
  }

  public FloatingActionButton getShowKittyButton() {
    return showKittyButton;
  }

  public RelativeLayout getMyChillsHostButton() {
    return myChillsHostButton;
  }

  public RelativeLayout getInvitedChillsButton() {
    return invitedChillsButton;
  }

  public ViewPager getMyChillsViewPager() {
    return myChillsViewPager;
  }

  @Override
  public int getTitleId() {
    return R.string.my_chills;
  }

  /**
   * Puts the toolbar back to the primary color and hides the main activity's floating button,
   * resetting its icon to add and clearing its text. The cast assumes the host activity is
   * MainActivity; any other host throws ClassCastException.
   */
  @Override
  public void onBecomeFrontFromBackPressed() {
    if (mListener != null) {
      mListener.setToolbarBackgroundColor(R.color.colorPrimary);
    }

    MainActivity mainActivity = (MainActivity) getActivity();
    mainActivity.getMainActivityPresenter().hideFloatingToolbarButton();
    mainActivity.getMainActivityPresenter().setFloatingToolbarButtonIcon(R.drawable.add);
    mainActivity.getMainActivityPresenter().setFloatingToolbarButtonText("");
  }

  public static MyChillsFragment newInstance() {
    // No arguments are stored, so nothing needs restoring after re-creation.
    return new MyChillsFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Needed so the options menu callbacks below are called for this fragment.
    setHasOptionsMenu(true);
    // The title is set only when a listener is already attached; otherwise this step is skipped.
    if (mListener != null) {
      mListener.setTitleNavigationBar(getTitleId());
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_my_chills, container, false);

    myChillsHostButton = view.findViewById(R.id.my_chills);
    invitedChillsButton = view.findViewById(R.id.invited_chills);
    myChillsViewPager = view.findViewById(R.id.my_chills_view_pager);
    guestText = view.findViewById(R.id.my_chills_guest_text);
    hostText = view.findViewById(R.id.my_chills_host_text);
    addChillButton = view.findViewById(R.id.add_chill);
    showKittyButton = view.findViewById(R.id.show_kitty);
    spinView = view.findViewById(R.id.spin_view);

    FontUtils.setStandarTypeValueText(view, getContext());

    // Runs after all views are found so the presenter can reach them.
    init();
    return view;
  }

  private void init() {
    myChillsPresenter = new MyChillsPresenter(this);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Loading is skipped only when both caches are non-null; if myChills is loaded but
    // myChillsInvited is still null, getData runs again.
    if (myChillsPresenter != null
        && (ChillApplication.INSTANCE.myChills == null || ChillApplication.INSTANCE.myChillsInvited == null)) {
      myChillsPresenter.getData();
    }
  }

  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMessageEvent(VXEventResponse eventResponse) {
    // No null check: this relies on onCreateView having created the presenter before events
    // arrive.
    myChillsPresenter.onMessageEvent(eventResponse);
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    try {
      // Clears items added by the activity or other fragments, and this fragment inflates none of
      // its own; any failure is only logged.
      menu.clear();
      super.onCreateOptionsMenu(menu, inflater);
    } catch (Exception e) {
      LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // While the HUD is showing, taps are ignored by the presenter but still passed to the base
    // class, whose result is returned.
    if (!isLoading) {
      myChillsPresenter.onOptionsItemSelected(item);
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void showHud() {
    // This override does not call the base showHud; it uses its own spinner and hides the buttons
    // with INVISIBLE so they keep their layout space.
    isLoading = true;
    spinView.setVisibility(View.VISIBLE);
    addChillButton.setVisibility(View.INVISIBLE);
    showKittyButton.setVisibility(View.INVISIBLE);
    mListener.enableToolbar();
  }

  @Override
  public void hideHud() {
    // Reverses showHud, but removes the spinner from layout with GONE and leaves the toolbar as it
    // is.
    isLoading = false;
    spinView.setVisibility(View.GONE);
    addChillButton.setVisibility(View.VISIBLE);
    showKittyButton.setVisibility(View.VISIBLE);
  }

  @Override
  public boolean needEventBus() {
    return true;
  }
}
