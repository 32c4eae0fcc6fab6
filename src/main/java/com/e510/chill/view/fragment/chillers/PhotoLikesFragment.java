/*
 * Lists the users who liked one photo, whose id comes from the arguments. onCreateView starts
 * JobGetPhotoLikes, and the reply comes back as a bus event with sender code GET_USER_LIKES that
 * refills the shared items list in place. reloadData then switches between the list and the empty
 * message. Tapping a user image opens that user's detail screen. Unlike the comments screen,
 * reloadData also runs after an error reply, so the empty state is shown even when loading fails.
 */
package com.e510.chill.view.fragment.chillers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobGetPhotoLikes;
import com.e510.chill.model.UsuarioLike;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.adapter.PhotoLikesAdapter;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.utils.LogUtil;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PhotoLikesFragment extends BaseFragment {

    private final static String TAG = LogUtil.makeLogTag(PhotoLikesFragment.class);
    private static String KEY_PHOTO = "KEY_PHOTO";
    private  RecyclerView recyclerView;
    private  TextView mEmptyListMessage;
    private ArrayList<UsuarioLike> items;
    private PhotoLikesAdapter adapter;
    private String photoID;


    public static PhotoLikesFragment newInstance(String photoID) {
        PhotoLikesFragment photoLikesFragment = new PhotoLikesFragment();
        // Set directly and also stored in the arguments; onCreate reads it back from the Bundle,
        // which is what keeps it after the fragment is recreated.
        photoLikesFragment.photoID = photoID;
        Bundle args = new Bundle();
        args.putString(KEY_PHOTO, photoID);
        photoLikesFragment.setArguments(args);
        return photoLikesFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before onCreateView, which hands this same list to the adapter; later replies
        // only clear and refill it.
        items = new ArrayList<>();
        if (getArguments() != null) {
            photoID = getArguments().getString(KEY_PHOTO);
        }

        if (mListener != null) {
            mListener.setTitleNavigationBar(R.string.like_photo_title);
            mListener.showHideBackButton(true);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo_like, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mEmptyListMessage = (TextView) view.findViewById(R.id.emptyTextView);
        // The empty message text is set up front; reloadData only toggles its visibility.
        mEmptyListMessage.setText(R.string.like_photo_empty);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new PhotoLikesAdapter(this, items);
        recyclerView.setAdapter(adapter);

        // The request runs each time the view is created, so the list is fetched again whenever
        // the view is rebuilt.
        showHud();
        // The photo id is passed through as the string it came in as; "GET_USER_LIKES" is the
        // sender code onMessageEvent matches.
        E510Utils.getJobManager().addJobInBackground(new JobGetPhotoLikes("GET_USER_LIKES", photoID));

        FontUtils.setStandarTypeValueText(view, getContext());

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Clears other fragments' items and inflates nothing, so this screen adds no menu
            // items.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
        } catch (final Exception e) {
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }

    private void reloadData() {
        // With zero likes the empty message replaces the list; with one or more the list is shown
        // and the message hidden.
        if (items.size() == 0) {
            mEmptyListMessage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            mEmptyListMessage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClickView(int viewId, Object value) {
        switch (viewId) {
            case R.id.user_img:
                // instanceof also rules out null, so the value is always a like entry inside this
                // branch.
                if (value != null && value instanceof UsuarioLike) {
                    UsuarioLike comment = (UsuarioLike) value;
                    // Opens the profile of the user behind the tapped entry.
                    ChillerDetailFragment fragment = ChillerDetailFragment.newInstancesWithChillerNick(comment.nick, false);
                    mListener.addFragmentAnimated(fragment);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse eventResponse) {
        try {
            if (eventResponse != null) {
                if ("GET_USER_LIKES".equals(eventResponse.senderCode)) {
                    hideHud();
                    // Code 0 is treated as success; any other code goes to processResponse.
                    if (eventResponse.code == 0) {
                        items.clear();
                        // The response object must be a list of likes; another type throws and is
                        // caught and logged below.
                        items.addAll((ArrayList<UsuarioLike>) eventResponse.object);
                        adapter.notifyDataSetChanged();
                        reloadData();

                    } else {
                        processResponse(eventResponse);
                        // Refreshes visibility with the unchanged items, so on a first-load
                        // failure the empty message is shown instead of a blank screen.
                        reloadData();
                    }
                }
            } else {
                // A null event is only logged; the spinner stays as it was.
                LogUtil.logE(TAG, "onMessageEvent: eventresponse == null");
            }
        } catch (Exception e) {
            // Any exception while handling the reply, such as a failed cast, is logged instead of
            // reaching the event bus.
            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
        }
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
