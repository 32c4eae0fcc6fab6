/*
 * Coordinates a gallery-permission screen and its two list views, one for allowed and one for
 * rejected requests. getData queues a background job tagged "GET_GALLERY_REQUESTS"; onMessageEvent
 * stores the returned list as the general list, splits it by each entry's galeriaPermitida value
 * into the allowed and rejected lists, and pushes them to the two views registered through
 * setFragmentView. Replies tagged "ACCEPT_ACCESS_GALLERY" or "DENY_ACCESS_GALLERY" copy the
 * changed state into the general list and redo the split. The flag set by getData decides whether
 * replies hide the hud or the views' refresh indicators, and the search field filters both views.
 */
package com.e510.chill.presenter.privacity;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobGetGalleryRequests;
import com.e510.chill.model.Chiller;
import com.e510.chill.utils.Constants;
import com.e510.chill.view.adapter.OnPermissionClicked;
import com.e510.chill.view.fragment.chillers.ChillerDetailFragment;
import com.e510.chill.view.fragment.privacity.view.GalleryPermissionsRequestView;
import com.e510.chill.view.fragment.privacity.view.GalleryPermissionsView;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.VXArrayList;

public class GalleryPermissionsPresenter implements OnPermissionClicked {

	private static final String TAG = LogUtil.makeLogTag(GalleryPermissionsPresenter.class);

	private GalleryPermissionsView galleryPermissionsView;

	/**
	 * Set through setFragmentView and null until then; both must be registered before a reply
	 * reaches updateLists or the refresh branch of hideProcessingData.
	 */
	private GalleryPermissionsRequestView fragmentAllowed = null,
									    fragmentRejected = null;

	/**
	 * The general list is replaced by each successful GET_GALLERY_REQUESTS reply and is null
	 * before the first one; the allowed and rejected lists keep their own instances and are
	 * refilled from it.
	 */
	private VXArrayList generalRequestList,
						allowedRequestList,
						rejectedRequestList;

	private SearchView searchView;

	/**
	 * Remembered from the last getData call so the reply hides the same indicator that call chose.
	 */
	private boolean isHudShowing;

	private int permisionTypeView;

	/**
	 * GalleryPermissionsPresenter: Constructs GalleryPermissionsPresenter
	 */
	public GalleryPermissionsPresenter(GalleryPermissionsView galleryPermissionsView) {
		this.galleryPermissionsView = galleryPermissionsView;
		init();
	}

	/**
	 * init: Init all globals values and behaviors
	 */
	private void init() {
		allowedRequestList	= new VXArrayList();
		rejectedRequestList = new VXArrayList();

	}

	/**
	 * getData: Request the gallery permission requests from the back-end
	 */	
	public void getData(boolean isHudShowing) {
		this.isHudShowing = isHudShowing;
		if (isHudShowing) {
			galleryPermissionsView.showHud();
		} 
		E510Utils.getJobManager().addJobInBackground(new JobGetGalleryRequests(
				"GET_GALLERY_REQUESTS"
		));
	}

	/**
	 * updateLists:  Update the gallery requests list
	 */
	private void updateLists() {
		fragmentAllowed.updateRows(allowedRequestList);
		fragmentRejected.updateRows(rejectedRequestList);
	}

	/**
	 * separateChillersAllowedAndRejectedFromGeneralList: separate the gallery list and divide it by
	 * gallery permissions and gallery rejection.
	 */
	private void separateChillersAllowedAndRejectedFromGeneralList(){
		// Both lists are cleared first, so each call rebuilds them entirely from the general list.
		// Entries whose galeriaPermitida is "1" go to allowed, "-1" to rejected, and any other
		// value, such as "0" or null, to neither; each entry is added under its nick.
		allowedRequestList.clear();
		rejectedRequestList.clear();
		for (int i = 0; i < generalRequestList.size(); i++) {
			Chiller chiller = (Chiller) generalRequestList.get(i);
			if ("1".equals(chiller.galeriaPermitida)) {
				allowedRequestList.addItem(chiller.nick, chiller);
			} else if ("-1".equals(chiller.galeriaPermitida)) {
				rejectedRequestList.addItem(chiller.nick, chiller);
			}
		}
	}

	@Override
	public void onClick(View view, int permisionTypeView, Object object) {
		Chiller chiller = (Chiller) object;
		// A tap on the user image opens that user's detail screen through the host listener, which
		// requires the view to be a BaseFragment; any other tap hands the row type and chiller
		// back to the view.
		if (view.getId()==R.id.user_permission_img) {
			ChillerDetailFragment chillerDetailFragment = ChillerDetailFragment.newInstancesWithChillerNick(chiller.nick,false);
			((BaseFragment)galleryPermissionsView).mListener.addFragmentAnimated(chillerDetailFragment);
		} else {
			this.permisionTypeView = permisionTypeView;
			galleryPermissionsView.onClickRow(permisionTypeView, chiller);
		}
	}

	/**
	 * hideProcessingData: Hide the hud or the refresh indicators
	 */	
	private void hideProcessingData() {
		// When getData was called without the hud, both views' refresh indicators are hidden
		// instead.
		if (isHudShowing) {
			galleryPermissionsView.hideHud();
		} else {
			fragmentAllowed.hideRefresh();
			fragmentRejected.hideRefresh();
		}
	}

	/**
	 * changeGalleryState: Copy the gallery permission of the given chiller into the general list
	 * @param chillerResponse
	 */	
	private void changeGalleryState(Chiller chillerResponse) {
		// Matches by nick and updates every entry with that nick in place, so the next split moves
		// it; for example an entry at "1" updated by a reply carrying "-1" moves from the allowed
		// list to the rejected list.
		for (int i = 0; i < generalRequestList.size(); i++) {
			Chiller chiller = (Chiller) generalRequestList.get(i);
			if (chiller.nick.equals(chillerResponse.nick)) {
				chiller.galeriaPermitida = chillerResponse.galeriaPermitida;
			}
		}
	}

	/**
	 * onMessageEvent:  Get response code from server and process it in a proper way
	 */	
	public void onMessageEvent(VXEventResponse response) {
		try {
			// Every branch hides the hud or refresh indicators, including replies with other or
			// null sender codes, so any reply reaching this presenter ends the loading state.
			if (response.senderCode != null) {
				if (response.senderCode.equals("GET_GALLERY_REQUESTS")) {
					hideProcessingData();
					if (response.code == 0) {
						// The accept and deny branches below walk this list, so they need an
						// earlier successful GET_GALLERY_REQUESTS reply.
						generalRequestList = (VXArrayList) response.object;
						separateChillersAllowedAndRejectedFromGeneralList();
						updateLists();		
					} else galleryPermissionsView.processResponse(response);
				} else if (response.senderCode.equals("ACCEPT_ACCESS_GALLERY")) {
					hideProcessingData();
					if (response.code == 0) {
						changeGalleryState((Chiller) response.object);
						separateChillersAllowedAndRejectedFromGeneralList();
						updateLists();
					} else galleryPermissionsView.processResponse(response);
				}  else if (response.senderCode.equals("DENY_ACCESS_GALLERY")) {
					hideProcessingData();
					if (response.code == 0) {
						changeGalleryState((Chiller) response.object);
						separateChillersAllowedAndRejectedFromGeneralList();
						updateLists();
					} else galleryPermissionsView.processResponse(response);
				} else {
					hideProcessingData();
				} 
			}  else {
				hideProcessingData();
			}
		} catch (Exception e) {
			LogUtil.logE(TAG, "onMessageEvent: "+e.getMessage(), e);		
		}
	}

	public void setFragmentView(GalleryPermissionsRequestView fragmentView, int fragmentType) {
		// Types other than the two gallery constants are ignored.
		if (fragmentType == Constants.GALLERY_PERMISSIONS_ALLOWED_FRAGMENT) {
			this.fragmentAllowed	= fragmentView;
		} else if (fragmentType == Constants.GALLERY_PERMISSIONS_REJECTED_FRAGMENT) {
			this.fragmentRejected	= fragmentView;
		}
	}

	public void swipeViewManager() {
		// Each registered view restarts its list; an unregistered view is skipped.
		if (fragmentAllowed != null) {
			fragmentAllowed.restartList();
		}
		if (fragmentRejected != null) {
			fragmentRejected.restartList();
		}
	}

	public void configureMenu(Menu menu) {
		// Expects the menu to contain action_search with a SearchView as its action view.
		MenuItem searchItem = menu.findItem(R.id.action_search);

		searchView = (SearchView) searchItem.getActionView();
		// Integer.MAX_VALUE lets the expanded search field use the full available width.
		searchView.setMaxWidth(Integer.MAX_VALUE);

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves the submit to SearchView's default handling; filtering
				// already happens as the text changes.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Each text change filters both views with the same text, skipping any view not
				// yet registered.
				if (fragmentAllowed != null) {
					fragmentAllowed.applyFilter(newText);
				}
				if (fragmentRejected != null) {
					fragmentRejected.applyFilter(newText);
				}
				return false;
			}
		});
	}

}
