/*
 * Shows the list of chills. It fetches them through a background JobGetChills tagged "GET_CHILLS"
 * with the user's latitude and longitude, and receives the result later in onMessageEvent, which
 * dispatches on senderCode. Every list view reads the shared ChillApplication.INSTANCE.chills
 * cache, filters it by the tags stored in CAFilterStorage, and hands it to the recycler adapter.
 * The isFirstTime flag decides whether reloadData fetches from the backend or only redisplays the
 * cache. User actions are gated by profile, premium and verification checks before the action
 * opens a screen or bottom sheet.
 */
package com.e510.chill.presenter.chills;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobGetChills;
import com.e510.chill.manager.storage.CAFilterStorage;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chill;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.ChillsTags;
import com.e510.chill.model.Like;
import com.e510.chill.model.SpannableTag;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.LocationUtils;
import com.e510.chill.view.adapter.ChillsRecyclerListAdapter;
import com.e510.chill.view.adapter.OnClickItem;
import com.e510.chill.view.custom.chillState.StateClickInList;
import com.e510.chill.view.custom.tagSpannable.SpanableManager;
import com.e510.chill.view.fragment.chills.ChillsFilterFragment;
import com.e510.chill.view.fragment.chills.ChillsFragment;
import com.e510.chill.view.fragment.chills.NewChillFragment;
import com.e510.chill.view.fragment.wall.ChillMuroFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.FragmentAnimation;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.VXArrayList;
import com.e510.libutils.view.bottomsheetdialog.BottomSheetItem;
import com.e510.libutils.view.bottomsheetdialog.MyBottomSheetDialog;

import java.util.ArrayList;
import java.util.List;

public class ChillsPresenter extends BaseChillPresenter
		implements View.OnClickListener, OnClickItem, StateClickInList {
	private static final String TAG = LogUtil.makeLogTag(ChillsPresenter.class);

	/**
	 * Action codes for the sort bottom sheet items, matched in doBottomSheetAction; the cancel
	 * item uses -1, which falls through to the superclass.
	 */
	private static final int BOTTOM_SHEET_SORT_BY_DISTANCE = 101;
	private static final int BOTTOM_SHEET_SORT_BY_DATE = 102;

	/**
	 * Values saved through CAStorage.setChillSort when a sort option is picked.
	 */
	private static final String CHILL_SORT_BY_DISTANCE = "distancia";
	private static final String CHILL_SORT_BY_DATE = "fecha";

	/**
	 * When true, the next reloadData fetches from the backend with the loading HUD; when false, it
	 * only redisplays the cache. updateRows clears it whenever a cache exists.
	 */
	private boolean isFirstTime = true;
	protected ChillsFragment chillsFragment;
	private SwipeRefreshLayout swipeRefreshLayout;
	private SearchView searchView;
	private MenuItem menuFilter;
	private MyBottomSheetDialog myBottomSheetDialog;
	/**
	 * Text for the empty-list label. A failed fetch sets it to the error message;
	 * setEmptyListMessage consumes it and resets it to null, so later reloads fall back to the
	 * empty-list message.
	 */
	private String listMessage;

	/**
	 * init runs inside the constructor, so the fragment's swipe layout, list view and add button
	 * must already exist.
	 */
	public ChillsPresenter(ChillsFragment chillsFragment) {
		super(chillsFragment);
		this.chillsFragment = chillsFragment;
		init();
	}

	public String getMessageError() {
		return chillsFragment.getContext().getString(R.string.alert_error_unknown);
	}

	public String getEmptyListMessage() {
		return chillsFragment.getContext().getString(R.string.empty_chill_list_message);
	}

	/**
	 * Pull-to-refresh fetches without the HUD because the refresh spinner is already showing;
	 * manageChillsResponse stops that spinner.
	 */
	private void configureRefreshLayout() {
		swipeRefreshLayout = chillsFragment.getSwipeRefreshLayout();
		swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getData(false);
			}
		});
	}

	/**
	 * The adapter must exist before updateRows fills it from the cache. If a cache is present,
	 * isFirstTime becomes false and the first reloadData shows it without fetching.
	 */
	private void init() {
		configureRefreshLayout();
		initRecyclerView();
		chillsFragment.getAddChillButton().setOnClickListener(this);
		updateRows();
	}

	public void restartFirstTime() {
		isFirstTime = true;
	}

	/**
	 * Example: on first call with isFirstTime true, the flag is cleared and getData(true) runs;
	 * when "GET_CHILLS" answers, manageChillsResponse calls reloadData again, which now takes the
	 * first branch and shows the filtered cache.
	 */
	public void reloadData() {
		if (!isFirstTime) {
			// An open search is collapsed before the list is replaced.
			if (searchView != null && !searchView.isIconified()) {
				searchView.setIconified(true);
			}
			if (listMessage == null) {
				listMessage = getEmptyListMessage();
			}
			updateChillsList();
			setEmptyListMessage(listMessage);
		} else {
			// The flag is cleared before fetching so the reloadData call made by the response
			// handler redisplays the data instead of starting another fetch.
			isFirstTime = false;
			getData(true);
		}
	}

	/**
	 * Loads the cache unfiltered; the tag filter is applied afterwards by updateChillsList inside
	 * reloadData.
	 */
	private void updateRows(){
		if (ChillApplication.INSTANCE.chills != null) {
			getChillsRecyclerListAdapter().setChillsList(ChillApplication.INSTANCE.chills);
			isFirstTime = false;
		}
	}

	/**
	 * Code 0 means success and the cache is redisplayed. On failure the error goes to
	 * processResponse unless the code is -1 and the cache is empty; in that case the only sign is
	 * the error text in the empty-list label. Either way reloadData runs, and that shows the label
	 * text.
	 */
	private void manageChillsResponse(VXEventResponse eventResponse) {
		chillsFragment.hideHud();
		if (swipeRefreshLayout.isRefreshing())
			swipeRefreshLayout.setRefreshing(false);

		if (eventResponse.code == 0) {
			updateRows();
		} else {
			if (existsChillsInCache() || eventResponse.code != -1) {
				chillsFragment.processResponse(eventResponse);
			}
			listMessage = getMessageError();
		}
		reloadData();
	}

	/**
	 * Coordinates are read as strings under "LATITUDE" and "LONGITUDE"; the job's answer arrives
	 * asynchronously as a "GET_CHILLS" event.
	 */
	private void getData(boolean showLoading) {
		if (showLoading) {
			chillsFragment.showHud();
		}

		VXArrayList locationList = LocationUtils.getUserLatLong(chillsFragment.getContext());

		E510Utils.getJobManager().addJobInBackground(new JobGetChills("GET_CHILLS", (String) locationList.get("LATITUDE"), (String) locationList.get("LONGITUDE")));
	}

	public void initRecyclerView() {
		Context context = chillsFragment.getContext();
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
		chillsFragment.getChillsList().setLayoutManager(linearLayoutManager);
		setChillsRecyclerListAdapter(new ChillsRecyclerListAdapter(context).withoutEditButton());
		chillsFragment.getChillsList().setAdapter(getChillsRecyclerListAdapter());
		getChillsRecyclerListAdapter().setOnClickItem(this);
		getChillsRecyclerListAdapter().setStateClickInList(this);
	}

	/**
	 * The checks run in order: profile exists, premium (only checked when a stored profile is
	 * non-null), verified, then a listener is present. Only after all four does it open the
	 * new-chill screen with an empty Chill.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.add_chill) {
			Chiller chiller = CAStorage.getProfile();
			if (!chillsFragment.hasUserProfile()) {
				chillsFragment.showCreateProfileDialog();
			}else if(chiller != null && !chiller.isPremium()){
				chillsFragment.showAlertSubscribe();
			}else if (!chillsFragment.isUserWithVerifiedProfile()) {
				chillsFragment.showAlertProfileNotVerified();
			} else if(chillsFragment.mListener != null) {
				chillsFragment.mListener.addFragmentAnimated(NewChillFragment.newInstance(false, new Chill()));
			}
		}
	}

	/**
	 * A null cache shows an empty list rather than leaving stale rows.
	 */
	private void updateChillsList() {
		if (ChillApplication.INSTANCE.chills != null) {
			getChillsRecyclerListAdapter().setChillsList(filterChills(ChillApplication.INSTANCE.chills));
		} else {
			getChillsRecyclerListAdapter().setChillsList(new VXArrayList());
		}
	}

	/**
	 * With no selected tags, or a first selected tag with code -1, the list is returned as is.
	 * Otherwise a chill is kept if any of its tags shares a codigo with any selected tag, keyed by
	 * its idChills. For example, selected {3, 7} keeps a chill tagged {1, 7} and drops one tagged
	 * {2}. The empty-list label's visibility is set from the result.
	 */
	private VXArrayList filterChills(VXArrayList list) {
		VXArrayList selectedTags = new VXArrayList();
		selectedTags.addAll(CAFilterStorage.getChillsSelectedTags());

		if (selectedTags.size() > 0) {
			ChillsTags selectedAll = (ChillsTags) selectedTags.get(0);
			// a first tag with code -1 means no filtering
			if (selectedAll.codigo == -1) {
				manageVisibilityEmptyList(list);
				return list;
			} else {
				VXArrayList allTagsList = new VXArrayList();
				allTagsList.addAll(CAStorage.getChillsTags());
				VXArrayList filterList = new VXArrayList();
				for (int i = 0; i < list.size(); i++) {
					Chill chill = (Chill) list.get(i);
					if (checkIfHasTheTag(selectedTags, chill.tags)) {
						filterList.addItem(String.valueOf(chill.idChills), chill);
					}
				}
				manageVisibilityEmptyList(filterList);
				return filterList;
			}
		} else {
			manageVisibilityEmptyList(list);
			return list;
		}
	}

	/**
	 * Compares every chill tag with every selected tag and returns on the first matching codigo; a
	 * chill with no tags never matches.
	 */
	private boolean checkIfHasTheTag(VXArrayList selectedTags, List<ChillsTags> chillTags) {
		for (int i = 0; i < chillTags.size(); i++) {
			ChillsTags chillsTag = chillTags.get(i);
			for (int j = 0; j < selectedTags.size(); j++) {
				ChillsTags chillsTagSelected = (ChillsTags) selectedTags.get(j);
				if (chillsTag.codigo == chillsTagSelected.codigo) {
					return true;
				}
			}
		}

		return false;
	}

	private boolean existsChillsInCache() {
		return ChillApplication.INSTANCE.chills != null && ChillApplication.INSTANCE.chills.size() > 0;
	}

	/**
	 * The label is shown only when the list about to be displayed has no items.
	 */
	private void manageVisibilityEmptyList(VXArrayList list) {
		if (list.size() > 0) {
			chillsFragment.getTxtEmptyListMessage().setVisibility(View.GONE);
		} else {
			chillsFragment.getTxtEmptyListMessage().setVisibility(View.VISIBLE);
		}
	}

	private void setEmptyListMessage(String message) {
		chillsFragment.getTxtEmptyListMessage().setText(message);
		listMessage = null;
	}

	/**
	 * On success it shows the status alert for the sender code and refreshes rows from the cache;
	 * on failure it delegates to processResponse. The list is redisplayed in both cases.
	 */
	private void actionStatusUpdateViewList(VXEventResponse eventResponse) {
		if (eventResponse.code == 0) {
			showStatusSuccesAlert(eventResponse.senderCode, (Chill) eventResponse.object);
			updateRows();
		} else {
			chillsFragment.processResponse(eventResponse);
		}
		reloadData();
	}

	/**
	 * Must run before searchView is used by reloadData or tag clicks, which otherwise see null.
	 * Typing applies the adapter's own text filter to the trimmed query; opening search hides the
	 * filter item and add button, and closing restores them.
	 */
	public void configureMenu(Menu menu) {
		MenuItem searchItem = menu.findItem(R.id.action_search);
		menuFilter = menu.findItem(R.id.filter);
		searchView = (SearchView) searchItem.getActionView();
		searchView.setMaxWidth(Integer.MAX_VALUE);
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			@Override
			public boolean onQueryTextSubmit(String query) {
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				getChillsRecyclerListAdapter().applyFilter(newText.trim());
				return false;
			}
		});

		searchView.setOnSearchClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				menuFilter.setVisible(false);
				chillsFragment.getAddChillButton().setVisibility(View.GONE);
			}
		});

		searchView.setOnCloseListener(new SearchView.OnCloseListener() {
			@Override
			public boolean onClose() {
				menuFilter.setVisible(true);
				chillsFragment.getAddChillButton().setVisibility(View.VISIBLE);
				return false;
			}
		});
	}

	/**
	 * Uses the same profile and verification gates as other actions, but has no premium check,
	 * before showing the sort options sheet.
	 */
	private void openBottomSheetFilter() {

		if (!chillsFragment.hasUserProfile()) {
			chillsFragment.showCreateProfileDialog();
		} else if (!chillsFragment.isUserWithVerifiedProfile()) {
			chillsFragment.showAlertProfileNotVerified();
		} else {
			myBottomSheetDialog = MyBottomSheetDialog.getInstance(getBaseFragment().getContext(), getBottomSheetFilter(), "VAGRounded-Light.otf");
			myBottomSheetDialog.setOnClickItem(this);
			myBottomSheetDialog.show();
		}
	}

	/**
	 * The filter menu item opens the tag filter screen; the chosen tags are read back by
	 * filterChills on the next reload.
	 */
	public void onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.filter) {
			chillsFragment.mListener.addFragment(ChillsFilterFragment.newInstance(), FragmentAnimation.PUSH, R.id.fragment_container);
		}
	}

	@Override
	public void onMessageEvent(Like like) {
		super.onMessageEvent(like);
	}

	/**
	 * Offers sort by distance and sort by date plus a cancel entry whose code -1 reaches the
	 * superclass's handler.
	 */
	private ArrayList<BottomSheetItem> getBottomSheetFilter() {
		Resources resources = getBaseFragment().getContext().getResources();
		ArrayList<BottomSheetItem> items = new ArrayList<>();
		items.add(new BottomSheetItem(R.drawable.ic_place_red, resources.getString(R.string.sorted_by_distance), R.color.colorPrimaryRed, BOTTOM_SHEET_SORT_BY_DISTANCE));
		items.add(new BottomSheetItem(R.drawable.ic_query_builder_red, resources.getString(R.string.sorted_by_date), R.color.colorPrimaryRed, BOTTOM_SHEET_SORT_BY_DATE));
		items.add(new BottomSheetItem(resources.getString(R.string.cancel), R.color.colorPrimaryRed, -1));
		return items;
	}

	/**
	 * The filter item only exists after configureMenu, so the icon change is skipped before that.
	 */
	private void setSortIcon(int iconResource) {
		if (menuFilter != null) {
			menuFilter.setIcon(iconResource);
		}
	}

	/**
	 * A sort choice is saved, then a fresh fetch with the HUD starts, since the order comes from
	 * the backend. The menu icon is switched to match. The sheet is dismissed after every action,
	 * including cancel.
	 */
	@Override
	protected void doBottomSheetAction(int actionCode) {
		switch (actionCode) {
			case BOTTOM_SHEET_SORT_BY_DISTANCE:
				CAStorage.setChillSort(CHILL_SORT_BY_DISTANCE);
				getData(true);
				setSortIcon(R.drawable.ic_action_ic_place_white);
				break;
			case BOTTOM_SHEET_SORT_BY_DATE:
				CAStorage.setChillSort(CHILL_SORT_BY_DATE);
				getData(true);
				setSortIcon(R.drawable.ic_action_ic_query_builder_white);
				break;

			default:
				super.doBottomSheetAction(actionCode);
				break;
		}

		if (myBottomSheetDialog != null) {
			myBottomSheetDialog.dismiss();
		}
	}

	/**
	 * Every click in a row passes the same gates as the add button before the view id is
	 * inspected. Anything unmatched goes to the superclass.
	 */
	@Override
	public void onClick(View view, Object object) {

		Chiller chiller = CAStorage.getProfile();
		if (!chillsFragment.hasUserProfile()) {
			chillsFragment.showCreateProfileDialog();
		}else if(chiller != null && !chiller.isPremium()){
			chillsFragment.showAlertSubscribe();
		}else if (!chillsFragment.isUserWithVerifiedProfile()) {
			chillsFragment.showAlertProfileNotVerified();
		} else {
			int viewId = view.getId();
			if (viewId == R.id.chill_parent_row) {
				openChillDetail((Chill) object);
			}else if(viewId == R.id.chill_like){
				updateLikeIconAndNumber((Chill)object);
			}else if (viewId == R.id.chill_muro){

				if(!chillsFragment.hasUserProfile()){
					chillsFragment.showCreateProfileDialog();
				}else if (!chillsFragment.isUserWithVerifiedProfile()) {
					chillsFragment.showAlertProfileNotVerified();
				}else{
					// own stays false if the profile, chill owner or nick is missing, because the
					// exception is caught. The wall opens only for the owner, for a chill whose
					// paid full info is shown, or for an admin.
					boolean own = false;
					Chill chill = (Chill)object;
					try {

					 	String nick = CAStorage.getProfile().nick;
					 	own = chill.chiller.nick.equals(nick);
					}catch (Exception e){
						e.printStackTrace();
					}

					if(!own && !chill.chillIsPaidAndShowFullInfo() && !ChillApplication.INSTANCE.isAdmin){
						chillsFragment.showAlert(chillsFragment.getString(R.string.app_name),chillsFragment.getString(R.string.alert_muro_chill_only_asistentes));
					}else if(chillsFragment.mListener != null) {
						chillsFragment.mListener.addFragmentAnimated(ChillMuroFragment.newInstance(chill));
					}
				}
			}else if(viewId == R.id.chill_valoration) {
				openValuations((Chill)object);
			}else if(viewId == R.id.event_shared) {
				openShareList((Chill) object);
			}else if(viewId == R.id.more_menu) {
				openBottomSheetToChillSelected(getBottomSheetForMoreOptions(),(Chill)object);
			}else if (object instanceof SpannableTag) {
				SpannableTag tag = (SpannableTag)object;
				SpanableManager.doAction(chillsFragment, tag, searchView);
			} else {
				super.onClick(view, object);
			}
		}
	}

	/**
	 * Events are routed by senderCode; any exception while handling one is logged and not
	 * rethrown.
	 */
	@Override
	public void onMessageEvent(VXEventResponse eventResponse) {
		try {
			if (eventResponse != null) {
				if ("GET_CHILLS".equals(eventResponse.senderCode)) {
					manageChillsResponse(eventResponse);
				}else if ("REFRESH_CHILL_LIST".equals(eventResponse.senderCode)) {
					if (eventResponse.code == 0) {
						updateRows();
					} else {
						chillsFragment.processResponse(eventResponse);
					}
					reloadData();
				}else if ("I_WANT_GO_LIST".equals(eventResponse.senderCode) ||
					"CANCEL_I_WANT_GO_LIST".equals(eventResponse.senderCode) ||
					"ACCEPT_REQUEST_LIST".equals(eventResponse.senderCode) ||
					"CANCEL_REQUEST_LIST".equals(eventResponse.senderCode) ||
					"CANCEL_ASSISTANCE_LIST".equals(eventResponse.senderCode) ||
					"PAY_CHILL_LIST".equals(eventResponse.senderCode)) {
					// List status actions all end the HUD first. Code -6 asks the user to update,
					// and confirming forces a backend fetch by setting isFirstTime before
					// reloadData.
					chillsFragment.hideHud();
					// -6: the local data is out of date
					if (eventResponse.code == -6) {
						chillsFragment.showAlert(chillsFragment.getString(R.string.info), chillsFragment.getString(R.string.alert_data_deprecated), chillsFragment.getString(R.string.update), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								isFirstTime = true;
								reloadData();
							}
						});
					} else {
						actionStatusUpdateViewList(eventResponse);
					}
				}else if("UPDATE_CHILL_LIST_VIEW".equals(eventResponse.senderCode)){
					updateRows();
					reloadData();
				} else {
					super.onMessageEvent(eventResponse);
				}
			} else {
				LogUtil.logE(TAG, "onMessageEvent: eventresponse == null");
			}
		} catch (Exception e) {
			LogUtil.logE(TAG, "onMessageEvent: " + Constants.SPACE + e.getMessage(), e);
		}
	}

		/**
		 * Unlike the other gates, a missing stored profile object here leads to the subscribe
		 * alert rather than being skipped.
		 */
		@Override
	public void clickOnIWantGo(Object object) {
		Chiller chiller = CAStorage.getProfile();
		if (!chillsFragment.hasUserProfile()) {
			chillsFragment.showCreateProfileDialog();
		} else if(chiller != null && chiller.isPremium()){
			openBottomSheetToChillSelected(getBottomSheetForIWantGoOptions(), (Chill) object);
		}else{
			chillsFragment.showAlertSubscribe();
		}
	}

	@Override
	public void clickCancelRequestIWantGo(Object object) {
		openBottomSheetToChillSelected(getBottomSheetCancelRequestIWantGo(), (Chill) object);
	}

	/**
	 * The defaults apply when the object is not a Chill: no party, payment needed. The party sheet
	 * is chosen when the owner's tipo equals Constants.SEX_CLUB, and payment is needed unless the
	 * chill is free.
	 */
	@Override
	public void clickOnAccepted(Object object) {
		boolean isParty = false;
		boolean needPaymeny = true;

		if(object != null && object instanceof Chill) {
			Chill chill = (Chill) object;
			if (chill.chiller != null && chill.chiller.tipo != null) {
				isParty = chill.chiller.tipo == Constants.SEX_CLUB;
			}
			needPaymeny = !chill.isChillFree();
		}

		if(isParty) {
			openBottomSheetToChillSelected(getBottomSheetAcceptOptionsParty(needPaymeny), (Chill) object);
		} else {
			openBottomSheetToChillSelected(getBottomSheetAcceptOptions(needPaymeny), (Chill) object);
		}
	}

	@Override
	public void clickOnPendingAcceptByGuest(Object object) {
		openBottomSheetToChillSelected(getBottomSheetForPendingAcceptByGuestOptions(),(Chill)object);
	}

	@Override
	public void clickOnRejectedByGuest(Object object) {
		openBottomSheetToChillSelected(getBottomSheetForRejectedOptions(),(Chill)object);
	}
}
