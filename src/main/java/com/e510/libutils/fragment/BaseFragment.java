/*
 * Base class for the library's fragments that hands navigation, alerts, the progress hud, keyboard
 * closing and error strings to the hosting activity through OnFragmentInteractionListener. The
 * host must implement that interface, or onAttach throws. mListener is set on attach and cleared
 * on detach, so each delegating helper quietly does nothing while the fragment is detached.
 * Subclasses opt into EventBus by overriding needEventBus, which ties registration to onCreate and
 * unregistration to onDestroy. They override the empty hooks and constant flags to customise
 * behaviour.
 */
package com.e510.libutils.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.e510.libutils.R;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.listener.BaseFragmentListener;
import com.e510.libutils.utils.LogUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class BaseFragment extends Fragment {

    private static final String TAG = LogUtil.makeLogTag(BaseFragment.class);

    /**
     * Read back as "" when unset; see getTitleNavigation.
     */
    private String titleNavigation;
    /**
     * Not written to saved state, so a recreated fragment instance starts with false again.
     */
    private boolean isFirstResumed;
    public OnFragmentInteractionListener mListener;
    public BaseFragmentListener fragmentListener;

    public BaseFragment() {
        // Required empty public constructor
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // needEventBus is an overridable call, so it should give the same answer here and in
        // onDestroy, otherwise registration and unregistration do not pair up. A subclass that
        // returns true needs at least one @Subscribe method, because EventBus rejects a subscriber
        // without one.
        if (needEventBus()) {
            registerEventBus();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (needEventBus()) {
            unRegisterEventBus();
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Default placeholder layout, which subclasses replace with their own view.
        return inflater.inflate(R.layout.fragment_base, container, false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails fast: every helper below depends on the host implementing this interface.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the helpers stop calling an activity the fragment has left.
        mListener = null;
    }

    /**
     * Runs once, from the first onResume, after super.onResume.
     */
    public void onFirstResume() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: the first onResume calls onFirstResume; a later resume, such as returning from
        // another screen, skips it.
        if (!isFirstResumed) {
            isFirstResumed = true;
            onFirstResume();
        }
    }

    /**
     * The empty hooks and constant flags that follow are for subclasses to override; apart from
     * needEventBus, none is called within this class.
     */
    public void onBecomeFrontFromBackPressed() {

    }

    public boolean showHideAnimated() {
        return true;
    }

    public boolean removeAnimated() {
        return true;
    }

    public void setTitleNavigation(String title) {
        this.titleNavigation = title;
    }

    public String getTitleNavigation() {
        // Never returns null: an unset or null title reads as "".
        return this.titleNavigation == null ? "" : this.titleNavigation;
    }

    public boolean isSecondLevel() {
        return false;
    }

    public int getTitleId() {
        // Default string resource id; subclasses return their own.
        return R.string.app_name;
    }

    public boolean onBackPressed() {
        return false;
    }

    /**
     * Asks the host to run its back-press handling rather than removing this fragment directly;
     * does nothing while detached.
     */
    public void closeThis() {
        if (mListener != null) {
            mListener.performBackPressed();
        }
    }

    public void onClickView(int viewId) {

    }

    public void onClickView(int viewId, Object object) {

    }

    public void onLongClickView(int viewId) {

    }

    public void onLongClickView(int viewId, Object object) {

    }

    public void onSpannableURLClick(String url) {

    }

    public boolean needEventBus() {
        return false;
    }

    private void registerEventBus() {
        // The isRegistered guard makes registering idempotent, because EventBus throws when the
        // same subscriber registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unRegisterEventBus() {
        // The guard makes unregistering a fragment that never registered a no-op.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Forwards a response to the host for shared handling.
     */
    public void processResponse(VXEventResponse response) {
        if (mListener != null) {
            mListener.processResponse(response);
        }
    }

    /**
     * Returns "" while detached, never null.
     */
    public String getStringError(int code) {
        if (mListener != null) {
            return mListener.getStringError(code);
        }
        return "";
    }

    public void showHud() {
        if (mListener != null) {
            mListener.showHud();
        }
    }

    public void hideHud() {
        if (mListener != null) {
            mListener.hideHud();
        }
    }

    public void checkAndCloseKeyboard() {
        if (mListener != null) {
            mListener.checkAndCloseKeyboard();
        }
    }

    /**
     * getString needs an attached context; because mListener is non-null only between attach and
     * detach, the same check covers that.
     */
    public void showAlert(int idMessage) {
        if (mListener != null) {
            // The title is always the attention string resource.
            mListener.showAlert(getString(R.string.attention), getString(idMessage));
        }
    }

    public void showAlert(String message) {
        if (mListener != null) {
            mListener.showAlert(getString(R.string.attention), message);
        }
    }

    public void showAlert(String title, String message) {
        if (mListener != null) {
            mListener.showAlert(title, message);
        }
    }

    public void showAlert(String title, String message, String buttonTitle, DialogInterface.OnClickListener listener) {
        if (mListener != null) {
            mListener.showAlert(title, message, buttonTitle, listener);
        }
    }

    public void showAlert(String title, String message, DialogInterface.OnClickListener listener) {
        if (mListener != null) {
            mListener.showAlert(title, message, listener);
        }
    }

    public void showAlert(String title, String message, DialogInterface.OnClickListener cancelListener, DialogInterface.OnClickListener listener) {
        if (mListener != null) {
            mListener.showAlert(title, message, cancelListener, listener);
        }
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by onButtonPressed with the Uri it receives.
         */
        void onFragmentInteraction(Uri uri);

        void addFragment(Fragment fragment);

        void addFragment(Fragment fragment, int id);

        void addFragment(Fragment fragment, int id, boolean addTobackStack);

        void removeFragment(Fragment fragment);

        void removeFragment(Fragment fragment, boolean addAnimated);

        void cleanAllBackStackEntries();

        void performBackPressed();

        void enableToolbar();

        void hideToolbar();

        void showToolbar();

        void showHideBackButton(boolean hidden);

        /**
         * Receives the responses that BaseFragment.processResponse forwards.
         */
        void processResponse(VXEventResponse response);

        String getStringError(int code);

        void showHud();

        void showHud(int message);

        void showHud(String message);

        void hideHud();

        void setTitleNavigationBar(SpannableString title);

        void setTitleNavigationBar(int resource);

        void setTitleNavigationBar(String resource);

        void setSubTitleNavigationBar(int resource);

        void setSubTitleNavigationBar(String subtitle);

        void setTitleNavigationToolbar(String title);

        void setTitleNavigationToolbar(int resource);

        void setToolbarBackgroundColor(int color);

        void checkUpdateTitleNavigationBar(BaseFragment fragment);

        void checkUpdateTitleNavigationBar();

        BaseFragment getActiveFragment();

        BaseFragment getFragment(int position);

        BaseFragment getPenultimFragment();

        void checkAndCloseKeyboard();

        void showMessage(String message);

        void showAlert(int idMessage);

        void showAlert(String message);

        void showAlert(String title, String message);

        void showAlert(String title, String message, String buttonTitle, DialogInterface.OnClickListener listener);

        void showAlert(String title, String message, DialogInterface.OnClickListener listener);

        void showAlert(String title, String message, String buttonTitle, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener);

        void showAlert(String title, String message, DialogInterface.OnClickListener listener, DialogInterface.OnClickListener cancelListener);

        void showInitialFragment(BaseFragment fragment);

        void showInitialFragment(BaseFragment fragment, int layout);

        void showInitialFragment(BaseFragment fragment, int layout, boolean clean);

        void cleanAllBackStackEntries(ArrayList<String> items);

        void addFullFragmentAnimated(Fragment fragment);

        void addFullFragmentAnimated(Fragment fragment, FragmentAnimation animation);

        void cleanInitialFragment(int resource);

        void addFragmentAnimated(Fragment fragment);

        void addFragment(Fragment fragment, FragmentAnimation animation);

        void addFragment(Fragment fragment, FragmentAnimation animation, int id);

        void addFullFragment(Fragment fragment);

        void addFullFragment(Fragment fragment, boolean clean, FragmentAnimation animation);

        void insertFragment(BaseFragment fragment, int index);

        void showFragment(BaseFragment fragment);

        void hideFragment(BaseFragment fragment);

        void cleanAllFragmentsUpperThan(String className);

        void cleanAllFragmentsUpperThan(String className, boolean addAnimated);
    }
}
