/*
 * Runs the my-chills screen: it builds a two-page pager with a host list and a guest list, and
 * keeps the segmented selector's colours in step with the current page whether the user taps or
 * swipes. Profile checks guard both creating a chill and opening the payments web page. getData
 * starts a background job tagged "GET_MY_CHILLS", and events passed to onMessageEvent hide the
 * progress indicator and refresh the pages. The constructor calls init at once, so the fragment's
 * views must already exist when the presenter is created. hosterPager, guestsPager and
 * myBottomSheetDialog are shared between the click, page and event handlers.
 */
package com.e510.chill.presenter.mychills;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.viewpager.widget.ViewPager;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobGetMyChills;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chill;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.ViewPagerModel;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.LocationUtils;
import com.e510.chill.view.adapter.ViewPagerAdapter;
import com.e510.chill.view.fragment.chills.NewChillFragment;
import com.e510.chill.view.fragment.mychills.HostGuestMyChillsFragment;
import com.e510.chill.view.fragment.mychills.MyChillsFragment;
import com.e510.chill.view.fragment.webview.WebViewFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.ImageUtils;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.Utils;
import com.e510.libutils.utils.VXArrayList;
import com.e510.libutils.view.bottomsheetdialog.BottomSheetItem;
import com.e510.libutils.view.bottomsheetdialog.MyBottomSheetDialog;
import com.e510.libutils.view.bottomsheetdialog.OnClickItemFromBottomSheetDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class MyChillsPresenter implements View.OnClickListener, ViewPager.OnPageChangeListener, OnClickItemFromBottomSheetDialog {
    private static final String TAG = LogUtil.makeLogTag(MyChillsPresenter.class);

    /**
     * Action codes carried by the bottom sheet rows; doBottomSheetAction switches on them to
     * decide what a tapped row does.
     */
    private static final int BOTTOM_SHEET_RECIEVE_PAYMENTS = 1;

    private static final int BOTTOM_SHEET_CANCEL = 0;

    MyChillsFragment myChillsFragment;

    private HostGuestMyChillsFragment hosterPager;

    private HostGuestMyChillsFragment guestsPager;

    private ViewPagerAdapter mViewPagerAdapter;

    private MyBottomSheetDialog myBottomSheetDialog;

    public MyChillsPresenter(MyChillsFragment myChillsFragment) {
        this.myChillsFragment = myChillsFragment;
        init();
    }

    /**
     * isFirstVisit is true when the application holds no cached chills yet, and both pages receive
     * the same flag. The host page is added before the guest page, and setCurrentItem and
     * onPageSelected compare these list positions with the Constants page values.
     */
    private void init() {
        boolean isFirstVisit = ChillApplication.INSTANCE.myChills == null;
        myChillsFragment.getHostText().setText(myChillsFragment.getString(R.string.host).toUpperCase());
        myChillsFragment.getGuestText().setText(myChillsFragment.getString(R.string.guest).toUpperCase());

        ArrayList<ViewPagerModel> viewPagerModelsList = new ArrayList<>();

        hosterPager = HostGuestMyChillsFragment.newInstance(Constants.HOST_MY_CHILLS_FRAGMENT, isFirstVisit);

        guestsPager = HostGuestMyChillsFragment.newInstance(Constants.GUEST_MY_CHILLS_FRAGMENT, isFirstVisit);

        viewPagerModelsList.add(new ViewPagerModel(hosterPager));

        viewPagerModelsList.add(new ViewPagerModel(guestsPager));

        mViewPagerAdapter = new ViewPagerAdapter(myChillsFragment.getChildFragmentManager(), viewPagerModelsList);

        myChillsFragment.getMyChillsViewPager().setAdapter(mViewPagerAdapter);

        // Without this listener, swiping between pages would change the page but leave the
        // selector colours showing the old tab.
        myChillsFragment.getMyChillsViewPager().addOnPageChangeListener(this);

        myChillsFragment.getInvitedChillsButton().setOnClickListener(this);

        myChillsFragment.getMyChillsHostButton().setOnClickListener(this);

        myChillsFragment.getAddChillButton().setOnClickListener(this);

        myChillsFragment.getShowKittyButton().setOnClickListener(this);
    }

    /**
     * The progress indicator shown here is hidden when the job's result event reaches
     * onMessageEvent. The job's tag "GET_MY_CHILLS" is the sender code that selects the refresh
     * branch there. The coordinates are read from the returned map under the LATITUDE and
     * LONGITUDE keys and cast to String.
     */
    public void getData() {
        myChillsFragment.showHud();

        VXArrayList coordinates = LocationUtils.getUserLatLong(myChillsFragment.getContext());

        E510Utils.getJobManager().addJobInBackground(new JobGetMyChills("GET_MY_CHILLS",
                (String) coordinates.get("LATITUDE"),
                (String) coordinates.get("LONGITUDE")));
    }

    /**
     * Host selected: host label white on the red left button, guest label red on the white right
     * button.
     */
    private void selectHostView() {
        setColorsInSelectorView(myChillsFragment.getContext(),
                R.color.white,
                R.color.colorPrimaryRed,
                R.drawable.left_button_red_with_red_stroke,
                R.drawable.right_button_white_with_red_stroke);
    }

    /**
     * Guest selected: the mirror of selectHostView, with the guest label white on the red right
     * button and the host label red on the white left button.
     */
    private void selectGuestView() {
        setColorsInSelectorView(myChillsFragment.getContext(),
                R.color.colorPrimaryRed,
                R.color.white,
                R.drawable.left_button_white_with_red_stroke,
                R.drawable.right_button_red_with_red_stroke);
    }

    /**
     * Writes the two label colours and the two button backgrounds in one place, so a tab always
     * changes as a full set of four values.
     */
    private void setColorsInSelectorView(Context context,
                                         @ColorRes int hostTextColor,
                                         @ColorRes int guestTextColor,
                                         @DrawableRes int hostBackground,
                                         @DrawableRes int guestBackground) {
        myChillsFragment.getHostText().setTextColor(Utils.getColor(context, hostTextColor));

        myChillsFragment.getGuestText().setTextColor(Utils.getColor(context, guestTextColor));

        myChillsFragment.getMyChillsHostButton().setBackground(ImageUtils.getDrawable(context, hostBackground));

        myChillsFragment.getInvitedChillsButton().setBackground(ImageUtils.getDrawable(context, guestBackground));

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The tab buttons set the colours directly as well as moving the pager, so the selector is
        // correct even when the tapped page is already current and no page change fires.
        if (id == R.id.my_chills) {
            myChillsFragment.getMyChillsViewPager().setCurrentItem(Constants.HOST_MY_CHILLS_FRAGMENT);
            selectHostView();
        } else if (id == R.id.invited_chills) {
            myChillsFragment.getMyChillsViewPager().setCurrentItem(Constants.GUEST_MY_CHILLS_FRAGMENT);
            selectGuestView();
        } else if (id == R.id.add_chill) {
            // The checks run in a fixed order: profile exists, then premium, then verified. The
            // premium check is skipped when no profile is stored. For example, with hasUserProfile
            // true and getProfile returning null, control goes straight to the verification check.
            Chiller chiller = CAStorage.getProfile();
            if (!myChillsFragment.hasUserProfile()) {
                myChillsFragment.showCreateProfileDialog();
            } else if (chiller!= null && !chiller.isPremium()) {
                myChillsFragment.showAlertSubscribe();
            } else if (!myChillsFragment.isUserWithVerifiedProfile()) {
                myChillsFragment.showAlertProfileNotVerified();
            } else {
                if (myChillsFragment.mListener != null) {
                    NewChillFragment fragment = NewChillFragment.newInstance(false, new Chill());
                    myChillsFragment.mListener.addFragmentAnimated(fragment);
                }
            }
        } else if (id == R.id.show_kitty) {
            // Opening the payments page asks for an existing, verified profile but not a premium
            // one.
            if (!myChillsFragment.hasUserProfile()) {
                myChillsFragment.showCreateProfileDialog();
            } else if (!myChillsFragment.isUserWithVerifiedProfile()) {
                myChillsFragment.showAlertProfileNotVerified();
            } else if (myChillsFragment.mListener != null) {
                WebViewFragment webViewFragment = WebViewFragment.newInstance(
                        Constants.getInstance().URL_PAYMENTS_CHILLAPP,
                        myChillsFragment.getString(R.string.app_name));

                myChillsFragment.mListener.addFragmentAnimated(webViewFragment);
            }
        }
    }

    /**
     * Each row carries a label, a colour and an action code; the action code is what onClick(View,
     * Object) hands to doBottomSheetAction.
     */
    private ArrayList<BottomSheetItem> getBottomSheetItems() {
        Resources resources = myChillsFragment.getResources();
        ArrayList<BottomSheetItem> bottomSheetItems = new ArrayList<>();
        bottomSheetItems.add(new BottomSheetItem(resources.getString(R.string.recieve_payments),
                R.color.colorPrimaryRed,
                BOTTOM_SHEET_RECIEVE_PAYMENTS));
        bottomSheetItems.add(new BottomSheetItem(resources.getString(R.string.cancel),
                R.color.colorPrimaryRed,
                BOTTOM_SHEET_CANCEL));
        return bottomSheetItems;
    }

    /**
     * The sheet opens only when mListener is non-null, and doBottomSheetAction later calls
     * mListener without checking it again.
     */
    public void onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_payments && myChillsFragment.mListener != null) {
            myBottomSheetDialog = MyBottomSheetDialog.getInstance(
                    myChillsFragment.getContext(), getBottomSheetItems(), "VAGRounded-Light.otf");
            myBottomSheetDialog.setOnClickItem(this);
            myBottomSheetDialog.show();
        }
    }

    /**
     * Code 0 means success: the guest page's presenter shows the success alert, then posting
     * UPDATE_CHILL_LIST_VIEW makes onMessageEvent reload both pages from cache once that event is
     * delivered back. Any other code goes to the fragment's shared response handling.
     */
    private void actionUpdatedStatusChill(VXEventResponse eventResponse) {
        if (eventResponse.code == 0) {
            guestsPager.getHostChillsPresenter().showStatusSuccesAlert(eventResponse.senderCode, (Chill) eventResponse.object);
            EventBus.getDefault().post(new VXEventResponse("UPDATE_CHILL_LIST_VIEW"));
        } else {
            myChillsFragment.processResponse(eventResponse);
        }
    }

    /**
     * Stops a running pull-to-refresh spinner before reloading, so the spinner does not stay
     * visible after the data arrives.
     */
    public void viewPagerFragmentsAction(HostGuestMyChillsFragment fragment) {
        if (fragment != null) {
            if (fragment.getSwipeRefreshLayout() != null && fragment.getSwipeRefreshLayout().isRefreshing())
                fragment.getSwipeRefreshLayout().setRefreshing(false);
            fragment.refreshData();
        }
    }

    /**
     * Sender codes are checked in order, and the first match decides the branch. List actions with
     * code -6 show an alert whose update button calls getData again. GET_MY_CHILLS and
     * CREATE_EDIT_CHILL always refresh both pages, but only a failed GET_MY_CHILLS is passed to
     * processResponse. UPDATE_MY_CHILLS reloads only the host page. Any exception thrown while
     * handling is logged and not rethrown.
     */
    public void onMessageEvent(final VXEventResponse eventResponse) {
        try {
            if (eventResponse != null) {
                if ("I_WANT_GO_LIST".equals(eventResponse.senderCode) ||
                        "CANCEL_I_WANT_GO_LIST".equals(eventResponse.senderCode) ||
                        "ACCEPT_REQUEST_LIST".equals(eventResponse.senderCode) ||
                        "CANCEL_REQUEST_LIST".equals(eventResponse.senderCode) ||
                        "CANCEL_ASSISTANCE_LIST".equals(eventResponse.senderCode) ||
                        "PAY_CHILL_LIST".equals(eventResponse.senderCode)) {
                    myChillsFragment.hideHud();
                    // -6 is answered with a full reload through getData rather than the per-item
                    // update in actionUpdatedStatusChill.
                    if (eventResponse.code == -6) {
                        myChillsFragment.showAlert(myChillsFragment.getString(R.string.info),
                                myChillsFragment.getString(R.string.alert_data_deprecated),
                                myChillsFragment.getString(R.string.update), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        getData();
                                    }
                                });

                    } else {
                        actionUpdatedStatusChill(eventResponse);
                    }
                } else if (eventResponse.senderCode.equals("GET_MY_CHILLS") || eventResponse.senderCode.equals("CREATE_EDIT_CHILL")) {
                    myChillsFragment.hideHud();
                    if (eventResponse.code == 0) {
                        viewPagerFragmentsAction(hosterPager);
                    } else if (eventResponse.senderCode.equals("GET_MY_CHILLS")) {
                        myChillsFragment.processResponse(eventResponse);
                    }
                    viewPagerFragmentsAction(hosterPager);
                    viewPagerFragmentsAction(guestsPager);
                } else if (eventResponse.senderCode.equals("UPDATE_MY_CHILLS")) {
                    myChillsFragment.hideHud();
                    // Unlike the list-view refresh below, this reloads only the host page from
                    // cache and leaves the guest page unchanged.
                    hosterPager.updateMyChillsListFromCache();
                } else if ("UPDATE_CHILL_LIST_VIEW".equals(eventResponse.senderCode) ||
                        "REFRESH_CHILL_LIST".equals(eventResponse.senderCode)) {
                    hosterPager.updateMyChillsListFromCache();
                    guestsPager.updateGuestsChillsFromCache();
                }
            } else {
                LogUtil.logE(TAG, "onMessageEvent: eventresponse == null");
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "onMessageEvent: " + Constants.SPACE + e.getMessage(), e);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // A swipe ends here, so the selector colours follow the page the pager settled on.
        if (position == Constants.HOST_MY_CHILLS_FRAGMENT) {
            selectHostView();
        } else if (position == Constants.GUEST_MY_CHILLS_FRAGMENT) {
            selectGuestView();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The receive-payments row opens the payments web page through mListener. The cancel row only
     * closes the sheet. Both reach dismiss after break, while the default case returns before it.
     */
    private void doBottomSheetAction(int action) {
        switch (action) {
            case BOTTOM_SHEET_RECIEVE_PAYMENTS:
                WebViewFragment webViewFragment = WebViewFragment.newInstance(
                        Constants.getInstance().URL_PAYMENTS_CHILLAPP,
                        myChillsFragment.getString(R.string.app_name));
                myChillsFragment.mListener.addFragmentAnimated(webViewFragment);
                break;
            case BOTTOM_SHEET_CANCEL:
                break;
            default:
                // Unknown actions leave the dialog open
                return;
        }
        myBottomSheetDialog.dismiss();
    }

    @Override
    public void onClick(View view, Object o) {
        if (view.getId() == R.id.id_row_bottom_sheet) {
            doBottomSheetAction(((BottomSheetItem) o).getAction());
        }
    }
}
