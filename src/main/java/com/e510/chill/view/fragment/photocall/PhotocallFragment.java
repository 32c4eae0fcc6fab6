/*
 * Hosts a photo list screen whose behaviour lives in a PhotocallPresenter. The fragment binds the
 * list, the add button, the pull-to-refresh layout and the empty-list text, and the presenter
 * reaches them through the getters. Event bus responses, activity results, menu building and menu
 * clicks are all forwarded to that presenter. A loading flag set by showHud and cleared by hideHud
 * makes menu clicks be ignored while a spinner is shown and the add button is hidden.
 */
package com.e510.chill.view.fragment.photocall;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.e510.chill.R;
import com.e510.chill.presenter.photocall.PhotocallPresenter;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * A simple {@link Fragment} subclass.
 */
public class PhotocallFragment extends CABaseFragment {

    private static final String TAG = LogUtil.makeLogTag(PhotocallFragment.class);

    private RecyclerView recyclerView;
    private PhotocallPresenter photocallPresenter;
    private FloatingActionButton addPhotoButton;
    private SwipeRefreshLayout swipeRefreshLayout;
    private TextView txtEmptyListMessage;
    private RelativeLayout spinView;
    /**
     * True between showHud and hideHud; while it is set, onOptionsItemSelected does not pass items
     * on to the presenter.
     */
    private boolean isLoading;

    public FloatingActionButton getAddPhotoButton() {
        return addPhotoButton;
    }

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public SwipeRefreshLayout getSwipeRefreshLayout() {
        return swipeRefreshLayout;
    }

    public TextView getTxtEmptyListMessage() {
        return txtEmptyListMessage;
    }

    /**
     * Read in onCreate to set the navigation bar title for this screen.
     */
    public int getTitleId() {
        return R.string.photocall;
    }

    /**
     * Return the fragment on this class
     *
     * @return This fragment
     */
    public static PhotocallFragment newInstance() {
        return new PhotocallFragment();
    }

    /**
     * Required empty public constructor
     */
    public PhotocallFragment() {
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the framework would not call onCreateOptionsMenu for this fragment,
        // and menu_photocall would never be shown.
        setHasOptionsMenu(true);
        // mListener may still be null at this point; the title is then left as it was.
        if (mListener != null) {
            mListener.setTitleNavigationBar(getTitleId());
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_photocall, container, false);

        recyclerView = (RecyclerView) v.findViewById(R.id.events_list);
        addPhotoButton = (FloatingActionButton) v.findViewById(R.id.addPhotoButton);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeToRefresh);
        txtEmptyListMessage = (TextView) v.findViewById(R.id.empty_list_message);
        spinView = v.findViewById(R.id.spin_view);

        FontUtils.setStandarTypeValueText(v, getContext());

        // Runs after every view is bound, since the presenter works on these views.
        init();
        return v;
    }

    private void init() {
        photocallPresenter = new PhotocallPresenter(this);
    }


    /**
     * Delivered on the main thread, so the presenter can update views directly from the response.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse eventResponse) {
        photocallPresenter.onMessageEvent(eventResponse);
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The base call runs first, then the presenter gets the same request code, result code and
        // data unchanged.
        photocallPresenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        try {
            // Clearing first drops any items already in the menu, so only this screen's items
            // remain after inflating.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_photocall, menu);
            // Called after inflation so the presenter can adjust the items just added; any
            // exception in these steps is logged instead of thrown, leaving the screen usable.
            photocallPresenter.configureMenu(menu);
        } catch (final Exception e) {
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The presenter is null until onCreateView has run init, and clicks that arrive while
        // loading are ignored.
        if (!isLoading && photocallPresenter != null) {
            photocallPresenter.onOptionsItemSelected(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void showHud() {
        isLoading = true;
        // INVISIBLE keeps the add button's space in the layout, so nothing shifts while the
        // spinner shows.
        spinView.setVisibility(View.VISIBLE);
        addPhotoButton.setVisibility(View.INVISIBLE);
        mListener.enableToolbar();
    }

    @Override
    public void hideHud() {
        isLoading = false;
        // GONE removes the spinner from the layout entirely, unlike the INVISIBLE state used for
        // the button.
        spinView.setVisibility(View.GONE);
        addPhotoButton.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean needEventBus() {
        return true;
    }

    @Override
    public void onBecomeFrontFromBackPressed() {
        // When this screen comes back to the front after back navigation, the toolbar returns to
        // the primary colour, if a listener is attached.
        if(mListener != null){
            mListener.setToolbarBackgroundColor(R.color.colorPrimary);
        }
    }
}
