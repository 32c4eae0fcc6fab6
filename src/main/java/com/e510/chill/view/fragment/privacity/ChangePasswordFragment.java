/*
 * Presents a change-password form with fields for the current, new and repeated password and a
 * save button. The fragment only binds these views and applies fonts; a ChangePasswordPresenter,
 * created right after binding, reads them through the getters and receives every event bus
 * response forwarded from onMessageEvent. The options menu is cleared and nothing is inflated into
 * it, so this screen shows no menu items of its own.
 */
package com.e510.chill.view.fragment.privacity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.e510.chill.R;
import com.e510.chill.presenter.privacity.ChangePasswordPresenter;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.custom.CAPassEditText;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 */
public class ChangePasswordFragment extends CABaseFragment {

    private static final String TAG = LogUtil.makeLogTag(ChangePasswordFragment.class);

    private ChangePasswordPresenter changePasswordPresenter;
    private CAPassEditText currentPass, newPass, repeatPass;
    private Button saveChanges;

    public CAPassEditText getCurrentPass() {
        return currentPass;
    }

    public CAPassEditText getNewPass() {
        return newPass;
    }

    public CAPassEditText getRepeatPass() {
        return repeatPass;
    }

    public Button getSaveChanges() {
        return saveChanges;
    }

    /**
     * Read in onCreate to set the navigation bar title.
     */
    public int getTitleId() {
        return R.string.change_password;
    }

    /**
     * @return This fragment
     */
    public static ChangePasswordFragment newInstance() {
        return new ChangePasswordFragment();
    }

    /**
     * Required empty public constructor
     */
    public ChangePasswordFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and can empty the menu for this screen.
        setHasOptionsMenu(true);
        // mListener may be null here; the title is then not set.
        if (mListener != null) {
            mListener.setTitleNavigationBar(getTitleId());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_change_password, container, false);

        // Typed findViewById calls cast to the field types, so the layout ids must point at
        // CAPassEditText and Button views.
        currentPass = v.findViewById(R.id.current_password);
        newPass = v.findViewById(R.id.new_pass);
        repeatPass = v.findViewById(R.id.repeat_pass);
        saveChanges = v.findViewById(R.id.save_changes);

        FontUtils.setStandarTypeValueText(v, getContext());

        // Runs after every field is bound, because the presenter reads the fields through the
        // getters.
        init();
        return v;
    }

    private void init() {
        changePasswordPresenter = new ChangePasswordPresenter(this);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        try {
            // Clearing removes items left by other screens; since nothing is inflated afterwards,
            // the menu stays empty. Errors are logged rather than thrown.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
        } catch (final Exception e) {
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse eventResponse) {
        // Runs on the main thread, so the presenter can update the form views directly.
        changePasswordPresenter.onMessageEvent(eventResponse);
    }

    @Override
    public boolean isSecondLevel() {
        return true;
    }

    @Override
    public boolean needEventBus() {
        return true;
    }
}
