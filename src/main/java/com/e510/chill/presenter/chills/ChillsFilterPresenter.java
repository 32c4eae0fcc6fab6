/*
 * Drives the chills filter screen. On construction it fills the ordering spinner and the two tag
 * selectors, hides the scroll bars and restores the saved choices from CAFilterStorage. The "ok"
 * menu item writes the ordering and tags back to storage. If the ordering changed, it sets the
 * sort key, shows a HUD and queues JobGetChills with the user's location; the GET_CHILLS result
 * reaches onMessageEvent, which closes the screen on success and posts REFRESH_CHILL_LIST. If the
 * ordering is unchanged, the screen closes and posts the refresh at once. The "restart" item
 * resets the controls without touching storage.
 */
package com.e510.chill.presenter.chills;

import android.content.Context;
import android.view.MenuItem;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobGetChills;
import com.e510.chill.manager.storage.CAFilterStorage;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.ChillsTags;
import com.e510.chill.model.SelectOption;
import com.e510.chill.model.Spinner;
import com.e510.chill.presenter.chillers.ChillerFilterPresenter;
import com.e510.chill.utils.LocationUtils;
import com.e510.chill.view.custom.CASpinner;
import com.e510.chill.view.fragment.chills.ChillsFilterFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.VXArrayList;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class ChillsFilterPresenter {

    private static final String TAG = LogUtil.makeLogTag(ChillerFilterPresenter.class);
    private ChillsFilterFragment chillsFilterFragment;
    /**
     * The ordering read from storage when the screen opened, or "" after a restart. filterAction
     * compares against it to decide whether chills must be reloaded.
     */
    private String orderingSelected;

    public ChillsFilterPresenter(ChillsFilterFragment chillsFilterFragment) {
        this.chillsFilterFragment = chillsFilterFragment;
        init();
    }

    /**
     * The controls must hold their items before loadInformation can select the stored values in
     * them.
     */
    private void init() {
        initializeSpinners();
        initializeTags();
        hideBarScrollView();
        loadInformation();
    }

    private void initializeTags() {
        chillsFilterFragment.getCaSelectorHotTime().setItems(CAStorage.getChillsTagsJustHotTime());
        chillsFilterFragment.getCaSelectorHotTime().ignoreFieldActivoSiempre();
        // Selectors start with nothing selected, so loadInformation marks only the stored tags.
        chillsFilterFragment.getCaSelectorHotTime().unselectedAll();

        chillsFilterFragment.getCaSelectorParty().setItems(CAStorage.getChillsTagsParty());
        chillsFilterFragment.getCaSelectorParty().ignoreFieldActivoSiempre();
        chillsFilterFragment.getCaSelectorParty().unselectedAll();
    }

    private void initializeSpinners() {
        Context context = chillsFilterFragment.getContext();

        setCASpinnerValues(chillsFilterFragment.getSpOrdering(), getOrderingList(), context.getResources().getString(R.string.order_by));

    }

    private void setCASpinnerValues(CASpinner spinner, ArrayList<Spinner> list, String name) {
        spinner.setItems(list);
        spinner.setTitle(name);
    }

    private ArrayList getOrderingList() {
        ArrayList<Spinner> spinners = new ArrayList<>();
        // Option codes "1" and "2" are what CAFilterStorage stores. filterAction maps them to the
        // sort keys "fecha" and "distancia", and loadInformation passes the stored code unchanged
        // to setSelection.
        spinners.add(new Spinner(chillsFilterFragment.getString(R.string.sorted_by_date), new SelectOption("1", "fecha")));
        spinners.add(new Spinner(chillsFilterFragment.getString(R.string.sorted_by_distance), new SelectOption("2", "distancia")));
        return spinners;
    }

    /**
     * Returns null when no item is selected, and filterAction then leaves the stored ordering as
     * it was.
     */
    private String getSpinnerItemId(Spinner spinner) {
        String id = null;
        if (spinner != null) {
            id = ((SelectOption) spinner.getObject()).codigo;
        }
        return id;
    }

    private void loadInformation() {
        orderingSelected = CAFilterStorage.getChillsOrdering();

        // A null or empty stored ordering selects the default value 2.
        if (CAFilterStorage.getChillsOrdering() != null && !"".equals(CAFilterStorage.getChillsOrdering())) {
            chillsFilterFragment.getSpOrdering().setSelection(Integer.valueOf(CAFilterStorage.getChillsOrdering()));
        } else {
            chillsFilterFragment.getSpOrdering().setSelection(Integer.valueOf("2"));
        }


        // A tag in each catalogue is selected when any stored tag has the same codigo, and break
        // stops the inner scan at the first match. For example, with stored codes 3 and 7 and a
        // hot-time catalogue of 1 to 5, only 3 is selected among the hot-time tags, and 7 is
        // checked again against the party tags.
        if (CAFilterStorage.getChillsSelectedTags() != null && CAFilterStorage.getChillsSelectedTags().size() > 0) {
            VXArrayList tagsList = CAFilterStorage.getChillsSelectedTags();

            //SELECCIONA TAGS DE HOT TIME
            VXArrayList hotTags = new VXArrayList();
            hotTags.addAll(CAStorage.getChillsTagsJustHotTime());

            for (int i = 0; i < hotTags.size(); i++) {
                ChillsTags tag = (ChillsTags) hotTags.get(i);
                for (int j = 0; j < tagsList.size(); j++) {
                    ChillsTags tagSelected = (ChillsTags) tagsList.get(j);
                    if (tag.codigo == tagSelected.codigo) {
                        chillsFilterFragment.getCaSelectorHotTime().selectItem(tag.codigo);
                        break;
                    }
                }
            }

            //SELECCIONA TAGS DE PARTY
            VXArrayList partyTags = new VXArrayList();
            partyTags.addAll(CAStorage.getChillsTagsParty());

            for (int i = 0; i < partyTags.size(); i++) {
                ChillsTags tag = (ChillsTags) partyTags.get(i);
                for (int j = 0; j < tagsList.size(); j++) {
                    ChillsTags tagSelected = (ChillsTags) tagsList.get(j);
                    if (tag.codigo == tagSelected.codigo) {
                        chillsFilterFragment.getCaSelectorParty().selectItem(tag.codigo);
                        break;
                    }
                }
            }
        } else {// TAGS
            chillsFilterFragment.getCaSelectorHotTime().selectedAll();
            chillsFilterFragment.getCaSelectorParty().selectedAll();
        }
    }

    private void hideBarScrollView() {
        chillsFilterFragment.getScrollView().setVerticalScrollBarEnabled(false);
        chillsFilterFragment.getScrollView().setHorizontalScrollBarEnabled(false);
    }

    /**
     * Only the controls change here; storage is written only by filterAction. Setting
     * orderingSelected to "" makes it differ from any non-empty stored ordering, so the next ok
     * reloads the chills.
     */
    private void restartFilters() {
        initializeSpinners();
        chillsFilterFragment.getCaSelectorHotTime().selectedAll();
        chillsFilterFragment.getCaSelectorParty().selectedAll();

        orderingSelected = "";
        chillsFilterFragment.getSpOrdering().setSelection(Integer.valueOf("2"));
    }

    private void filterAction() {
        // ORDERING
        if (getSpinnerItemId(chillsFilterFragment.getSpOrdering().getSelectItem()) != null) {
            CAFilterStorage.setChillsOrdering(getSpinnerItemId(chillsFilterFragment.getSpOrdering().getSelectItem()));
        }

        //TAGS
        if (chillsFilterFragment.getCaSelectorHotTime().getUnselectedItems().size() > 0 || chillsFilterFragment.getCaSelectorParty().getUnselectedItems().size() > 0) {
            VXArrayList selectedTags = new VXArrayList();
            VXArrayList hotTagsSelected = chillsFilterFragment.getCaSelectorHotTime().getSelectedItems();
            VXArrayList partyTagsSelected = chillsFilterFragment.getCaSelectorParty().getSelectedItems();

            if (hotTagsSelected.size() > 0 || partyTagsSelected.size() > 0) {
                selectedTags.addAll(hotTagsSelected);
                selectedTags.addAll(partyTagsSelected);
            } else {
                ChillsTags noTagSelected = new ChillsTags();
                noTagSelected.codigo = -1;
                selectedTags.addItem(String.valueOf(noTagSelected.codigo), noTagSelected);
            }

            CAFilterStorage.setChillsSelectedTags(selectedTags);
        } else {
            CAFilterStorage.setChillsSelectedTags(null);
        }

        // Only an ordering change triggers a server reload. Tag changes alone just close the
        // screen and post a refresh. Any code other than "1" or "2" clears the sort key.
        if (orderingSelected == null || !orderingSelected.equals(CAFilterStorage.getChillsOrdering())) {
            if ("1".equals(CAFilterStorage.getChillsOrdering())) {
                CAStorage.setChillSort("fecha");

            } else if ("2".equals(CAFilterStorage.getChillsOrdering())) {
                CAStorage.setChillSort("distancia");
            } else {
                CAStorage.setChillSort(null);
            }

            // The location comes back keyed by "LATITUDE" and "LONGITUDE", and both values are
            // cast to String for the job.
            VXArrayList latLong = LocationUtils.getUserLatLong(chillsFilterFragment.getContext());
            chillsFilterFragment.showHud();
            E510Utils.getJobManager().addJobInBackground(new JobGetChills("GET_CHILLS", (String) latLong.get("LATITUDE"), (String) latLong.get("LONGITUDE")));
        } else {
            chillsFilterFragment.closeThis();
            EventBus.getDefault().post(new VXEventResponse(0, "", "REFRESH_CHILL_LIST"));
        }
    }

    public void doWhenMenuOptionSelect(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.ok_filter) {
            filterAction();
        } else if (id == R.id.restart_filter) {
            restartFilters();
        }
    }

    /**
     * Only GET_CHILLS results are handled, and the HUD is hidden whatever the result code. A
     * non-zero code leaves the screen open and passes the response to processResponse. Any
     * exception is logged and not rethrown.
     */
    public void onMessageEvent(VXEventResponse response) {
        try {
            if (response.senderCode != null && response.senderCode.equals("GET_CHILLS")) {
                //OCULTA HUD
                chillsFilterFragment.hideHud();
                if (response.code == 0) {
                    //CIERRA FRAGMENT ACTUAL
                    chillsFilterFragment.closeThis();
                    //REFRESCA LISTA DE CHILLS
                    EventBus.getDefault().post(new VXEventResponse(0, "", "REFRESH_CHILL_LIST"));
                } else {
                    chillsFilterFragment.processResponse(response);
                }
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
        }
    }
}
