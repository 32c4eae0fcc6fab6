/*
 * Loads and keeps the followers and followings lists of the profile in CAFilterStorage, shows them
 * in two child views registered through setFragmentView, and applies search text to both. getData
 * queues both requests at once. onMessageEvent receives each result by senderCode, replaces the
 * matching list, stops the progress indicator and shows at most one error per load. An unfollow
 * result removes the chiller from the follows list, clears its following mark among followers and
 * updates the stored follow count.
 */
package com.e510.chill.presenter.followsfollowers;

import android.view.Menu;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobGetFollowers;
import com.e510.chill.manager.jobs.backend.JobGetFollowing;
import com.e510.chill.manager.storage.CAFilterStorage;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.utils.DataManager;
import com.e510.chill.view.adapter.OnPermissionClicked;
import com.e510.chill.view.fragment.followsfollowers.FollowsFollowersFragment;
import com.e510.chill.view.fragment.privacity.view.GalleryPermissionsRequestView;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.VXArrayList;

import org.greenrobot.eventbus.EventBus;

public class FollowsFollowersPresenter implements OnPermissionClicked {

	/**
	 * Values passed to setFragmentView to choose which child view is being registered.
	 */
	public static final int FOLLOWS_FRAGMENT = 0;
	public static final int FOLLOWERS_FRAGMENT = 1;
	private static final String TAG = LogUtil.makeLogTag(FollowsFollowersPresenter.class);

	private FollowsFollowersFragment followsFollowersFragment;
	private GalleryPermissionsRequestView fragmentFollows, fragmentFollowers;
	private VXArrayList followsList, followersList;
	private int typeView;
	/**
	 * Set by the latest getData call; it decides whether hideProcessingData closes the HUD or the
	 * pull-to-refresh spinners.
	 */
	private boolean isHudShowing;
	private SearchView searchView;
	/**
	 * Reset on each load so that only the first failing request of the pair reports its error.
	 */
	private boolean errorGetFollowersOrGetFollowingsWasShown;

	private void initializeErrorFollowersOrFollowings() {
		errorGetFollowersOrGetFollowingsWasShown = false;
	}

	private void changeErrorFollowersOrFollowingToShown() {
		errorGetFollowersOrGetFollowingsWasShown = true;
	}

	private boolean canShowErrorFollowersOrFollowings() {
		return !errorGetFollowersOrGetFollowingsWasShown;
	}

	public FollowsFollowersPresenter(FollowsFollowersFragment followsFollowersFragment) {
		this.followsFollowersFragment = followsFollowersFragment;
		init();
	}

	private void init() {
		followsList = new VXArrayList();
		followersList = new VXArrayList();
	}


	public void getData(boolean isHudToBeShown) {
		isHudShowing = isHudToBeShown;
		if (isHudToBeShown) {
			followsFollowersFragment.showHud();
		}
		// With no nick, no request is queued and the progress indicator stops right away.
		if(CAFilterStorage.getProfile().nick != null) {
			initializeErrorFollowersOrFollowings();
			E510Utils.getJobManager().addJobInBackground(new JobGetFollowers("GET_FOLLOWERS", CAFilterStorage.getProfile().nick, null));
			E510Utils.getJobManager().addJobInBackground(new JobGetFollowing("GET_FOLLOWINGS", CAFilterStorage.getProfile().nick));
		} else {
			hideProcessingData();
		}
	}

	@Override
	public void onClick(View view, int typeView, Object object) {
		this.typeView = typeView;
		followsFollowersFragment.onClickView(typeView, object);
	}

	/**
	 * Both child views must be registered before a load without the HUD ends, since both are used
	 * here without a null check.
	 */
	private void hideProcessingData() {
		if (isHudShowing) {
			followsFollowersFragment.hideHud();
		} else {
			fragmentFollowers.hideRefresh();
			fragmentFollows.hideRefresh();
		}
	}

	private void deleteChillerFromFollows(Chiller chiller) {
		if (followsList.contains(chiller)) {
			followsList.remove(chiller);
			fragmentFollows.updateRows(followsList);
		}

	}

	/**
	 * Finds the chiller by nick in the followers list and sets isFollowing to 0, then redraws that
	 * list.
	 */
	private void updateListFollowers(Chiller chiller) {
		if (followersList.get(chiller.nick) != null) {
			((Chiller) followersList.get(chiller.nick)).isFollowing = 0;
			fragmentFollowers.updateRows(followersList);
		}
	}

	public void onMessageEvent(VXEventResponse response) {
		try {

			if (response.senderCode != null) {
				boolean error = false;
				if (response.senderCode.equals("GET_FOLLOWERS")) {
					// Each of the two load responses stops the progress indicator, so it is
					// stopped twice per load.
					hideProcessingData();
					if (response.code == 0) {
						followersList = (VXArrayList) response.object;
						fragmentFollowers.updateRows(followersList);
						CAStorage.setFollowers(followersList.size());
					} else {
						error = true;
					}
				}
				else if (response.senderCode.equals("GET_FOLLOWINGS")) {
					hideProcessingData();
					if (response.code == 0) {
						followsList = (VXArrayList) response.object;
						fragmentFollows.updateRows(followsList);
					} else {
						error = true;
					}
				} else if (response.senderCode.equals("UNLIKE_CHILLER_FROM_FOLLOWS")) {
					if (response.code == 0) {
						deleteChillerFromFollows(followsFollowersFragment.getChillerSelected());
						updateListFollowers(followsFollowersFragment.getChillerSelected());
						CAStorage.subtractFollows();
						EventBus.getDefault().post(new VXEventResponse("FOLLOWS_UPDATE_NUM"));
						DataManager.changeFollowingStatusOfChiller(followsFollowersFragment.getChillerSelected(), false);
					} else {
						followsFollowersFragment.processResponse(response);
					}
				}else if (response.senderCode.equals("FOLLOWS_UPDATE_NUM")){
					// A change in the follow count reloads both lists without the HUD, using the
					// pull-to-refresh spinners instead.
					getData(false);
				} else {
					hideProcessingData();
				}
				// Both loads can fail; the flag lets only the first failure reach processResponse.
				if(error && canShowErrorFollowersOrFollowings()){
					followsFollowersFragment.processResponse(response);
					changeErrorFollowersOrFollowingToShown();
				}
			} else {
				hideProcessingData();
			}
		} catch (Exception e) {
			LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
		}

	}

	public void setFragmentView(GalleryPermissionsRequestView fragment, int view) {
		if (view == FOLLOWS_FRAGMENT) {
			fragmentFollows = fragment;
		} else if (view == FOLLOWERS_FRAGMENT) {
			fragmentFollowers = fragment;
		}
	}

	public void swipeViewManager() {
		if (fragmentFollowers != null) {
			fragmentFollowers.restartList();
		}
		if (fragmentFollows != null) {
			fragmentFollows.restartList();
		}
	}

	public void configureMenu(Menu menu) {
		searchView =
				(SearchView) menu.findItem(R.id.action_search).getActionView();
		// Lets the expanded search field take the full available width.
		searchView.setMaxWidth(Integer.MAX_VALUE);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			// Each keystroke filters both lists, and returning false leaves the default handling
			// to the SearchView.
			@Override
			public boolean onQueryTextChange(String newText) {
				if (fragmentFollows != null) {
					fragmentFollows.applyFilter(newText);
				}
				if (fragmentFollowers != null) {
					fragmentFollowers.applyFilter(newText);
				}
				return false;
			}
		});
	}


}
