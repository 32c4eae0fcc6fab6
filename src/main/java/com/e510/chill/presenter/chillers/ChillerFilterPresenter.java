/*
 * Drives the chillers filter screen. It fills the fragment's spinners, range bars and category
 * switches from option lists in CAStorage and from saved choices in CAFilterStorage, keeps at
 * least one category switch on, and writes the user's choices back when the OK menu item is
 * picked. Construction runs init, which builds the widgets, restores saved values and then
 * attaches listeners, in that order. On OK, someChangeFiltering copies widget state into
 * CAFilterStorage, then filterAction normalizes it and queues a JobGetChillers tagged
 * "GET_CHILLERS". onMessageEvent reacts to that job's result by closing the screen or by handing
 * the error to the fragment. Country and province keys go to one of three storage slots chosen by
 * the fragment's tipo, and for the club and partner tipos filterAction writes only those two keys.
 */
package com.e510.chill.presenter.chillers;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobGetChillers;
import com.e510.chill.manager.storage.CAFilterStorage;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Paises;
import com.e510.chill.model.Provincias;
import com.e510.chill.model.SelectOption;
import com.e510.chill.model.Spinner;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.JSONUtils;
import com.e510.chill.view.adapter.CustomSpinnerAdapter;
import com.e510.chill.view.custom.CASpinner;
import com.e510.chill.view.fragment.chillers.ChillerFilterFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.VXArrayList;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Keeps only the fragment reference and the three category flags as state; every widget is reached
 * through the fragment's getters, so those views must exist before the constructor runs.
 */
public class ChillerFilterPresenter {


    private static final String TAG = LogUtil.makeLogTag(ChillerFilterPresenter.class);

    /**
     * Fragment whose widgets this presenter reads and writes; its getTipo chooses the country and
     * province storage slots, the reset scope and the job's type.
     */
    private ChillerFilterFragment chillerFilterFragment;

    //Distancia maxima entre el usuario y los contactos
    public static final int MAX_DISTANCE = 2000;

    /**
     * Range-bar limits. Besides bounding the bars in init and restartFilters, they are used by
     * filterAction, which stores "" for any saved value equal to a limit, so changing a limit also
     * changes which selection counts as no filter.
     */
    private static final int MIN_AGE = 18;
    private static final int MAX_AGE = 100;
    private static final int MIN_HEIGHT = 0;
    private static final int MAX_HEIGHT = 200;
    private static final int MIN_WEIGHT = 0;
    private static final int MAX_WEIGHT = 300;
    private static final int MIN_DISTANCE = 0;

    /**
     * Mirror the three category switches for the guard in the switch listeners; only those
     * listeners read them, while loadInformation and restartFilters also write them.
     */
    private boolean showBoys;
    private boolean showGirls;
    private boolean showCouples;

    /**
     * All set-up happens here, so building the presenter immediately reads CAFilterStorage and
     * changes the fragment's widgets.
     */
    public ChillerFilterPresenter(ChillerFilterFragment chillerFilterFragment) {
        this.chillerFilterFragment = chillerFilterFragment;

        init();
    }

    private void init() {
        // Spinners are filled first so that loadInformation can later select saved entries in
        // them.
        initializeSpinners();

        hideBarScrollView();

        // The flags start true to match the boy and girl switches checked just below; the couples
        // switch is left to loadInformation.
        showBoys = true;
        showGirls = true;
        showCouples = true;

        chillerFilterFragment.getShowBoySwitch().setChecked(true);
        chillerFilterFragment.getShowGirlSwitch().setChecked(true);


        // Each range bar gets its bounds before its thumbs are placed on those bounds; the two age
        // bars share the same limits.
        chillerFilterFragment.getRangeBarAge().setRangeValues(MIN_AGE, MAX_AGE);
        chillerFilterFragment.getRangeBarAgeChica().setRangeValues(MIN_AGE, MAX_AGE);

        chillerFilterFragment.getRangebarHeight().setRangeValues(MIN_HEIGHT, MAX_HEIGHT);
        chillerFilterFragment.getRangeBarWeight().setRangeValues(MIN_WEIGHT, MAX_WEIGHT);

        // Thumbs start at the extremes, which filterAction treats as no filter, so a fresh screen
        // filters nothing by age, height or weight.
        chillerFilterFragment.getRangeBarAge().setSelectedMinValue(MIN_AGE);
        chillerFilterFragment.getRangeBarAge().setSelectedMaxValue(MAX_AGE);

        chillerFilterFragment.getRangeBarAgeChica().setSelectedMinValue(MIN_AGE);
        chillerFilterFragment.getRangeBarAgeChica().setSelectedMaxValue(MAX_AGE);

        chillerFilterFragment.getRangebarHeight().setSelectedMinValue(MIN_HEIGHT);
        chillerFilterFragment.getRangebarHeight().setSelectedMaxValue(MAX_HEIGHT);

        chillerFilterFragment.getRangeBarWeight().setSelectedMinValue(MIN_WEIGHT);
        chillerFilterFragment.getRangeBarWeight().setSelectedMaxValue(MAX_WEIGHT);

        // The distance bar only has its maximum thumb placed here; its minimum is placed by
        // restartFilters.
        chillerFilterFragment.getRangeBarDistance().setRangeValues(MIN_DISTANCE, MAX_DISTANCE);
        chillerFilterFragment.getRangeBarDistance().setSelectedMaxValue(MAX_DISTANCE);

        // At least one category must stay selected
        chillerFilterFragment.getShowBoySwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The flag is written before the check so the guard sees the new state. In the
                // swinger app, switching off the last of the three categories turns all three back
                // on. Otherwise, switching boys off while girls is already off turns girls back
                // on, leaving boys off and girls on.
                showBoys = isChecked;
                if (ChillApplication.isSwingerApp()) {
                    if (!showGirls && !showBoys && !showCouples) {
                        showBoys = true;
                        chillerFilterFragment.getShowBoySwitch().setChecked(true);
                        showGirls = true;
                        chillerFilterFragment.getShowGirlSwitch().setChecked(true);
                        showCouples = true;
                        chillerFilterFragment.getShowCouplesSwitch().setChecked(true);
                    }
                } else {
                    if (!showBoys && !showGirls) {
                        showGirls = true;
                        chillerFilterFragment.getShowGirlSwitch().setChecked(true);
                    }
                }
            }
        });

        chillerFilterFragment.getShowGirlSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Mirror of the boy listener: outside the swinger app, switching girls off while
                // boys is already off turns boys back on.
                showGirls = isChecked;
                if (ChillApplication.isSwingerApp()) {
                    if (!showGirls && !showBoys && !showCouples) {
                        showBoys = true;
                        chillerFilterFragment.getShowBoySwitch().setChecked(true);
                        showGirls = true;
                        chillerFilterFragment.getShowGirlSwitch().setChecked(true);
                        showCouples = true;
                        chillerFilterFragment.getShowCouplesSwitch().setChecked(true);
                    }
                } else {
                    if (!showGirls && !showBoys) {
                        showBoys = true;
                        chillerFilterFragment.getShowBoySwitch().setChecked(true);
                    }
                }

            }
        });

        chillerFilterFragment.getShowCouplesSwitch().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Unlike the other two listeners, this guard ignores isSwingerApp and acts only
                // when all three categories are off, turning all three back on.
                showCouples = isChecked;
                if (!showGirls && !showBoys && !showCouples) {
                    showBoys = true;
                    chillerFilterFragment.getShowBoySwitch().setChecked(true);
                    showGirls = true;
                    chillerFilterFragment.getShowGirlSwitch().setChecked(true);
                    showCouples = true;
                    chillerFilterFragment.getShowCouplesSwitch().setChecked(true);
                }


            }
        });
        // Runs after the switch listeners are attached, so restoring a saved switch state passes
        // through the same guard. For example, with boys and girls both saved as "0" outside the
        // swinger app, the girl switch is turned off last and its listener turns boys back on.
        loadInformation();

        // Attached last, after the saved country and province have already been applied by
        // loadInformation.
        initializeSpinnersListeners();

    }

    /**
     * Copies saved filter strings from CAFilterStorage into the widgets; a null or empty string
     * keeps the default set in init. Non-empty values go through Integer.valueOf, so a stored
     * value that is not a decimal integer throws NumberFormatException out of the constructor.
     */
    private void loadInformation() {
        // Only the maximum distance is restored, since storage keeps a single distance value.
        if (CAFilterStorage.getDistanceFiltering() != null && ! "".equals(CAFilterStorage.getDistanceFiltering())) {
            chillerFilterFragment.getRangeBarDistance().setSelectedMaxValue(Integer.valueOf(CAFilterStorage.getDistanceFiltering()));
        }

        if (CAFilterStorage.getMinAgeFiltering() != null && ! "".equals(CAFilterStorage.getMinAgeFiltering())) {
            chillerFilterFragment.getRangeBarAge().setSelectedMinValue(Integer.valueOf(CAFilterStorage.getMinAgeFiltering()));
        }

        if (CAFilterStorage.getMaxAgeFiltering() != null && ! "".equals(CAFilterStorage.getMaxAgeFiltering())) {
            chillerFilterFragment.getRangeBarAge().setSelectedMaxValue(Integer.valueOf(CAFilterStorage.getMaxAgeFiltering()));
        }

        if (CAFilterStorage.getMinAgeChicaFiltering() != null && ! "".equals(CAFilterStorage.getMinAgeChicaFiltering())) {
            chillerFilterFragment.getRangeBarAgeChica().setSelectedMinValue(Integer.valueOf(CAFilterStorage.getMinAgeChicaFiltering()));
        }

        if (CAFilterStorage.getMaxAgeChicaFiltering() != null && ! "".equals(CAFilterStorage.getMaxAgeChicaFiltering())) {
            chillerFilterFragment.getRangeBarAgeChica().setSelectedMaxValue(Integer.valueOf(CAFilterStorage.getMaxAgeChicaFiltering()));
        }

        if (CAFilterStorage.getMinHeightFiltering() != null && ! "".equals(CAFilterStorage.getMinHeightFiltering())) {
            chillerFilterFragment.getRangebarHeight().setSelectedMinValue(Integer.valueOf(CAFilterStorage.getMinHeightFiltering()));
        }

        if (CAFilterStorage.getMaxHeightFiltering() != null && ! "".equals(CAFilterStorage.getMaxHeightFiltering())) {
            chillerFilterFragment.getRangebarHeight().setSelectedMaxValue(Integer.valueOf(CAFilterStorage.getMaxHeightFiltering()));
        }

        if (CAFilterStorage.getMinWeightFiltering() != null && ! "".equals(CAFilterStorage.getMinWeightFiltering())) {
            chillerFilterFragment.getRangeBarWeight().setSelectedMinValue(Integer.valueOf(CAFilterStorage.getMinWeightFiltering()));
        }

        if (CAFilterStorage.getMaxWeightFiltering() != null && ! "".equals(CAFilterStorage.getMaxWeightFiltering())) {
            chillerFilterFragment.getRangeBarWeight().setSelectedMaxValue(Integer.valueOf(CAFilterStorage.getMaxWeightFiltering()));
        }

        // Category flags are stored as strings: "1" means checked, any other non-empty value means
        // unchecked, and null or empty counts as checked.
        if (CAFilterStorage.getBoysFiltering() != null && ! "".equals(CAFilterStorage.getBoysFiltering())) {
            if (! "1".equals(CAFilterStorage.getBoysFiltering())) {
                chillerFilterFragment.getShowBoySwitch().setChecked(false);
                showBoys = false;
            } else {
                chillerFilterFragment.getShowBoySwitch().setChecked(true);
                showBoys = true;
            }
        } else {
            chillerFilterFragment.getShowBoySwitch().setChecked(true);
            showBoys = true;
        }

        if (CAFilterStorage.getGirlsFiltering() != null && ! "".equals(CAFilterStorage.getGirlsFiltering())) {
            if (! "1".equals(CAFilterStorage.getGirlsFiltering())) {
                chillerFilterFragment.getShowGirlSwitch().setChecked(false);
                showGirls = false;
            } else {
                chillerFilterFragment.getShowGirlSwitch().setChecked(true);
                showGirls = true;
            }
        } else {
            chillerFilterFragment.getShowGirlSwitch().setChecked(true);
            showGirls = true;
        }

        if (CAFilterStorage.getCouplesFiltering() != null && ! "".equals(CAFilterStorage.getCouplesFiltering())) {
            if (! "1".equals(CAFilterStorage.getCouplesFiltering())) {
                chillerFilterFragment.getShowCouplesSwitch().setChecked(false);
                showCouples = false;
            } else {
                chillerFilterFragment.getShowCouplesSwitch().setChecked(true);
                showCouples = true;
            }
        } else {
            chillerFilterFragment.getShowCouplesSwitch().setChecked(true);
            showCouples = true;
        }


        // The stored string is parsed and handed as an int straight to each spinner's
        // setSelection.
        if (CAFilterStorage.getSexualFiltering() != null && ! "".equals(CAFilterStorage.getSexualFiltering())) {
            chillerFilterFragment.getSexualPreferencesSpinner().setSelection(Integer.valueOf(CAFilterStorage.getSexualFiltering()));
        }

        if (CAFilterStorage.getSexualChicaFiltering() != null && ! "".equals(CAFilterStorage.getSexualChicaFiltering())) {
            chillerFilterFragment.getSexualPreferencesChicaSpinner().setSelection(Integer.valueOf(CAFilterStorage.getSexualChicaFiltering()));
        }

        if (CAFilterStorage.getComplexionFiltering() != null && ! "".equals(CAFilterStorage.getComplexionFiltering())) {
            chillerFilterFragment.getComplexionSpinner().setSelection(Integer.valueOf(CAFilterStorage.getComplexionFiltering()));
        }

        if (CAFilterStorage.getUrbanTribFiltering() != null && ! "".equals(CAFilterStorage.getUrbanTribFiltering())) {
            chillerFilterFragment.getUrbanTribeSpinner().setSelection(Integer.valueOf(CAFilterStorage.getUrbanTribFiltering()));
        }



        // Both keys are read from the storage slot that matches the fragment's tipo.
        String paisKey = getPaisKey();
        String provinciaKey = getProvinciaKey();

        // A saved country key must parse as an int, or Integer.parseInt throws
        // NumberFormatException.
        if (paisKey != null && !"".equals(paisKey)) {
            Integer key = Integer.parseInt(paisKey);
            chillerFilterFragment.getPaisSpinner().setPaisSelection(key);

            // The province list is rebuilt for the saved country before a province is selected, so
            // the selection is made inside that country's provinces. Without a saved country, the
            // province spinner keeps the list built by initializeSpinners.
            chillerFilterFragment.getProvinciaSpinner().setItems(getProvincias(key));
        }

        if (provinciaKey != null && !"".equals(provinciaKey)) {
            Integer key = Integer.parseInt(provinciaKey);
            chillerFilterFragment.getProvinciaSpinner().setProvinciaSelection(key);
        }

    }

    /**
     * Reads the default slot first and replaces it with the club or partner slot when tipo
     * matches, so any other tipo falls back to the default slot. setPaisKey, getProvinciaKey and
     * setProvinciaKey use the same three-way choice, keeping each tipo's saved location separate.
     */
    private String getPaisKey() {
        String key = CAFilterStorage.getPaisFiltering();
        if (chillerFilterFragment.getTipo() == Constants.SEX_CLUB) {
            key = CAFilterStorage.getPaisClubFiltering();
        } else if (chillerFilterFragment.getTipo() == Constants.SEX_PARTNER) {
            key = CAFilterStorage.getPaisPartnerFiltering();
        }

        return key;
    }

    private void setPaisKey(String pais) {
        if (chillerFilterFragment.getTipo() == Constants.SEX_CLUB) {
            CAFilterStorage.setPaisClubFiltering(pais);
        } else if (chillerFilterFragment.getTipo() == Constants.SEX_PARTNER) {
            CAFilterStorage.setPaisPartnerFiltering(pais);
        } else {
            CAFilterStorage.setPaisFiltering(pais);
        }
    }

    private String getProvinciaKey() {
        String key = CAFilterStorage.getProvinciaFiltering();
        if (chillerFilterFragment.getTipo() == Constants.SEX_CLUB) {
            key = CAFilterStorage.getProvinciaClubFiltering();
        } else if (chillerFilterFragment.getTipo() == Constants.SEX_PARTNER) {
            key = CAFilterStorage.getProvinciaPartnerFiltering();
        }

        return key;
    }

    private void setProvinciaKey(String provincia) {
        if (chillerFilterFragment.getTipo() == Constants.SEX_CLUB) {
            CAFilterStorage.setProvinciaClubFiltering(provincia);
        } else if (chillerFilterFragment.getTipo() == Constants.SEX_PARTNER) {
            CAFilterStorage.setProvinciaPartnerFiltering(provincia);
        } else {
            CAFilterStorage.setProvinciaFiltering(provincia);
        }
    }

    private void hideBarScrollView() {

       chillerFilterFragment.getScrollView().setVerticalScrollBarEnabled(false);
        chillerFilterFragment.getScrollView().setHorizontalScrollBarEnabled(false);
    }


    private CustomSpinnerAdapter getAdapter(final Context context, final ArrayList items) {
        CustomSpinnerAdapter adapter = new CustomSpinnerAdapter(
                context,
                R.layout.custom_spinner,
                items);


        return adapter;
    }

    /**
     * Rebuilds all six spinners from CAStorage lists and string resources; restartFilters calls it
     * again to reset them. The male sexual-preference title is used only in the swinger app. The
     * province spinner starts from getProvincias(null), which holds no provinces until a country
     * is chosen.
     */
    private void initializeSpinners() {

        // Resource strings come from the fragment's context, so the fragment must be attached when
        // this runs.
        Context context = chillerFilterFragment.getContext();

        setCASpinnerValues(chillerFilterFragment.getComplexionSpinner(), getComplexionList(), context.getResources().getString(R.string.complexion));

        setCASpinnerValues(chillerFilterFragment.getSexualPreferencesSpinner(), getSexList(), ChillApplication.isSwingerApp() ? context.getResources().getString(R.string.sexual_preference_male) : context.getResources().getString(R.string.sexual_preferences));

        setCASpinnerValues(chillerFilterFragment.getSexualPreferencesChicaSpinner(), getSexChicaList(), context.getResources().getString(R.string.sexual_preference_girl));

        setCASpinnerValues(chillerFilterFragment.getUrbanTribeSpinner(), getTribList(), context.getResources().getString(R.string.urban_tribe));

        setCASpinnerValues(chillerFilterFragment.getPaisSpinner(), getPais(), context.getResources().getString(R.string.pais));

        setCASpinnerValues(chillerFilterFragment.getProvinciaSpinner(), getProvincias(null), context.getResources().getString(R.string.provincia));

    }

    private void initializeSpinnersListeners() {
        // When a country is picked, the province spinner is refilled with that country's provinces
        // and reset to selection 0. The position is mapped onto CAStorage.getPaises() by
        // subtracting one, so the entries after the first must follow that list's order; position
        // 3, for example, reads index 2. Picking the first entry leaves key 0, and the province
        // list then keeps only provinces whose idPais matches 0.
        chillerFilterFragment.getPaisSpinner().getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first entry is the "select" placeholder
                 int index = position - 1;
                Integer key = 0;
                if (index >= 0) {
                    Paises paises = (Paises) CAStorage.getPaises().get(index);
                    key = paises.idPais;
                }


                chillerFilterFragment.getProvinciaSpinner().setItems(getProvincias(key));
                chillerFilterFragment.getProvinciaSpinner().setProvinciaSelection(0);


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Items are set before the title.
     */
    private void setCASpinnerValues(CASpinner spinner, ArrayList<Spinner> items, String title) {
        spinner.setItems(items);
        spinner.setTitle(title);
    }

    /**
     * Each of the four option lists wraps a CAStorage list with
     * JSONUtils.getOptionListWithSelectOptionInList; filterAction and someChangeFiltering later
     * read the codigo of the chosen SelectOption from these entries.
     */
    private ArrayList getTribList() {
        VXArrayList list = CAStorage.getUrbanTribePreferences();
        return JSONUtils.getOptionListWithSelectOptionInList(list);
    }

    private ArrayList getSexList() {
        VXArrayList list = CAStorage.getSexualPreferences();
        return JSONUtils.getOptionListWithSelectOptionInList(list);
    }

    private ArrayList getSexChicaList() {
        VXArrayList list = CAStorage.getSexualChicaPreferences();
        return JSONUtils.getOptionListWithSelectOptionInList(list);
    }

    private ArrayList getComplexionList() {
        VXArrayList list = CAStorage.getComplexionsPreferences();
        return JSONUtils.getOptionListWithSelectOptionInList(list);
    }

    /**
     * The flag passed to getPaisesList is true here, as it is for getProvinciasList below.
     */
    private ArrayList getPais() {
        VXArrayList list = CAStorage.getPaises();
        return JSONUtils.getPaisesList(list, true);
    }

    /**
     * Filters CAStorage.getProvincias() down to the given country, keying each kept province by
     * its idProvincia as a string. A null key skips the loop, so an empty collection is passed to
     * JSONUtils.getProvinciasList.
     */
    private ArrayList getProvincias(Integer key) {
        VXArrayList provincias = new VXArrayList();
        if (key != null) {
            VXArrayList list = CAStorage.getProvincias();
            for (int f = 0; f < list.size(); f++) {
                Provincias provincia = (Provincias) list.get(f);
                if (provincia.idPais == key) {
                    provincias.addItem(String.valueOf(provincia.idProvincia), provincia);
                }
            }
        }
        return JSONUtils.getProvinciasList(provincias, true);
    }

    /**
     * Returns the codigo of the spinner entry's SelectOption, or null when no entry is selected.
     * Entries must carry a SelectOption object, because getObject() is cast without a check.
     */
    private String getSpinnerItemId(Spinner spinnerItem) {
        if (spinnerItem != null) {
            SelectOption option = (SelectOption) spinnerItem.getObject();

            return option.codigo;
        }
        return null;
    }

    /**
     * Only resets widgets and the category flags; nothing reaches CAFilterStorage until the OK
     * item runs. For the club and partner tipos, only the country and province spinners are
     * rebuilt. Other tipos rebuild every spinner, check the switches and move every range bar back
     * to its limits, including the distance minimum.
     */
    private void restartFilters() {
        if (chillerFilterFragment.getTipo() == Constants.SEX_CLUB || chillerFilterFragment.getTipo() == Constants.SEX_PARTNER) {
            setCASpinnerValues(chillerFilterFragment.getPaisSpinner(), getPais(), chillerFilterFragment.getContext().getResources().getString(R.string.pais));

            setCASpinnerValues(chillerFilterFragment.getProvinciaSpinner(), getProvincias(null), chillerFilterFragment.getContext().getResources().getString(R.string.provincia));

        } else {
            initializeSpinners();
            chillerFilterFragment.getShowBoySwitch().setChecked(true);
            chillerFilterFragment.getShowGirlSwitch().setChecked(true);
            // The couples switch and flag are reset only in the swinger app.
            if (ChillApplication.isSwingerApp()) {
                chillerFilterFragment.getShowCouplesSwitch().setChecked(true);
                showCouples = true;
            }
            showBoys = true;
            showGirls = true;

            chillerFilterFragment.getRangeBarDistance().setSelectedMinValue(MIN_DISTANCE);
            chillerFilterFragment.getRangeBarDistance().setSelectedMaxValue(MAX_DISTANCE);

            chillerFilterFragment.getRangeBarAge().setSelectedMinValue(MIN_AGE);
            chillerFilterFragment.getRangeBarAge().setSelectedMaxValue(MAX_AGE);

            chillerFilterFragment.getRangeBarAgeChica().setSelectedMinValue(MIN_AGE);
            chillerFilterFragment.getRangeBarAgeChica().setSelectedMaxValue(MAX_AGE);

            chillerFilterFragment.getRangebarHeight().setSelectedMinValue(MIN_HEIGHT);
            chillerFilterFragment.getRangebarHeight().setSelectedMaxValue(MAX_HEIGHT);

            chillerFilterFragment.getRangeBarWeight().setSelectedMinValue(MIN_WEIGHT);
            chillerFilterFragment.getRangeBarWeight().setSelectedMaxValue(MAX_WEIGHT);
        }
    }

    /**
     * Runs after someChangeFiltering and normalizes what it wrote before asking for a new list.
     * The country and province keys are saved for every tipo: the id of the selected Paises or
     * Provincias object, or "" when nothing is selected or the entry holds some other object.
     */
    private void filterAction() {

        if (chillerFilterFragment.getPaisSpinner().getSelectItem() != null) {
            Object opt = chillerFilterFragment.getPaisSpinner().getSelectItem().getObject();
            if (opt instanceof Paises) {
                // The id becomes a string by concatenation, so idPais 34 is stored as "34", which
                // loadInformation parses back with Integer.parseInt.
                setPaisKey("" + ((Paises)opt).idPais);
            } else {
                setPaisKey("");
            }
        } else {
            setPaisKey("");
        }

        if (chillerFilterFragment.getProvinciaSpinner().getSelectItem() != null) {
            Object opt = chillerFilterFragment.getProvinciaSpinner().getSelectItem().getObject();
            if (opt instanceof Provincias) {
                setProvinciaKey("" + ((Provincias)opt).idProvincia);
            } else {
                setProvinciaKey("");
            }
        } else {
            setProvinciaKey("");
        }

        // The remaining normalization runs only outside the club and partner tipos. For example,
        // an age bar left at 18 to 35 arrives here as min "18" and max "35"; the min becomes ""
        // and "35" stays.
        if (chillerFilterFragment.getTipo() != Constants.SEX_CLUB && chillerFilterFragment.getTipo() != Constants.SEX_PARTNER) {
            // Values equal to the range limits are stored as "no filter"
            if (CAFilterStorage.getDistanceFiltering() != null && String.valueOf(MAX_DISTANCE).equals(CAFilterStorage.getDistanceFiltering())) {
                CAFilterStorage.setDistanceFiltering("");
            }
            if (CAFilterStorage.getMinAgeFiltering() != null && String.valueOf(MIN_AGE).equals(CAFilterStorage.getMinAgeFiltering())) {
                CAFilterStorage.setMinAgeFiltering("");
            }
            if (CAFilterStorage.getMaxAgeFiltering() != null && String.valueOf(MAX_AGE).equals(CAFilterStorage.getMaxAgeFiltering())) {
                CAFilterStorage.setMaxAgeFiltering("");
            }

            if (CAFilterStorage.getMinAgeChicaFiltering() != null && String.valueOf(MIN_AGE).equals(CAFilterStorage.getMinAgeChicaFiltering())) {
                CAFilterStorage.setMinAgeChicaFiltering("");
            }
            if (CAFilterStorage.getMaxAgeChicaFiltering() != null && String.valueOf(MAX_AGE).equals(CAFilterStorage.getMaxAgeChicaFiltering())) {
                CAFilterStorage.setMaxAgeChicaFiltering("");
            }
            if (CAFilterStorage.getMinHeightFiltering() != null && String.valueOf(MIN_HEIGHT).equals(CAFilterStorage.getMinHeightFiltering())) {
                CAFilterStorage.setMinHeightFiltering("");
            }
            if (CAFilterStorage.getMaxHeightFiltering() != null && String.valueOf(MAX_HEIGHT).equals(CAFilterStorage.getMaxHeightFiltering())) {
                CAFilterStorage.setMaxHeightFiltering("");
            }
            if (CAFilterStorage.getMinWeightFiltering() != null && String.valueOf(MIN_WEIGHT).equals(CAFilterStorage.getMinWeightFiltering())) {
                CAFilterStorage.setMinWeightFiltering("");
            }
            if (CAFilterStorage.getMaxWeightFiltering() != null && String.valueOf(MAX_WEIGHT).equals(CAFilterStorage.getMaxWeightFiltering())) {
                CAFilterStorage.setMaxWeightFiltering("");
            }

            // Only the unchecked case is written here; a checked switch was already stored as "1"
            // by someChangeFiltering, provided its stored value was non-null.
            if (! chillerFilterFragment.getShowBoySwitch().isChecked()) {
                CAFilterStorage.setBoysFiltering("0");
            }

            if (! chillerFilterFragment.getShowGirlSwitch().isChecked()) {
                CAFilterStorage.setGirlsFiltering("0");
            }

            if (! chillerFilterFragment.getShowCouplesSwitch().isChecked()) {
                CAFilterStorage.setCouplesFiltering("0");
            }

            // A selected option whose codigo is "-1" is stored as "", the same as no filter; a
            // null codigo leaves the stored value as someChangeFiltering left it.
            if (getSpinnerItemId(chillerFilterFragment.getSexualPreferencesSpinner().getSelectItem()) != null) {
                String str = getSpinnerItemId(chillerFilterFragment.getSexualPreferencesSpinner().getSelectItem());
                if (!str.equals("-1")) {
                    CAFilterStorage.setSexualFiltering(str);
                } else {
                    CAFilterStorage.setSexualFiltering("");
                }
            }

            if (getSpinnerItemId(chillerFilterFragment.getSexualPreferencesChicaSpinner().getSelectItem()) != null) {
                String str = getSpinnerItemId(chillerFilterFragment.getSexualPreferencesChicaSpinner().getSelectItem());
                if (!str.equals("-1")) {
                    CAFilterStorage.setSexualChicaFiltering(str);
                } else {
                    CAFilterStorage.setSexualChicaFiltering("");
                }
            }

            if (getSpinnerItemId(chillerFilterFragment.getComplexionSpinner().getSelectItem()) != null) {
                String str = getSpinnerItemId(chillerFilterFragment.getComplexionSpinner().getSelectItem());
                if (!str.equals("-1")) {
                    CAFilterStorage.setComplexionFiltering(str);
                } else {
                    CAFilterStorage.setComplexionFiltering("");
                }
            }
            if (getSpinnerItemId(chillerFilterFragment.getUrbanTribeSpinner().getSelectItem()) != null) {
                String str = getSpinnerItemId(chillerFilterFragment.getUrbanTribeSpinner().getSelectItem());
                if (!str.equals("-1")) {
                    CAFilterStorage.setUrbanTribFiltering(str);
                } else {
                    CAFilterStorage.setUrbanTribFiltering("");
                }
            }
        }

        // The HUD stays up until onMessageEvent handles a result; "GET_CHILLERS" is the senderCode
        // that onMessageEvent matches.
        chillerFilterFragment.showHud();
        E510Utils.getJobManager().addJobInBackground(new JobGetChillers("GET_CHILLERS", chillerFilterFragment.getTipo(), true));
    }

    /**
     * Copies the current widget state into CAFilterStorage. Each range value is compared as the
     * string of its int value and written only when it differs, and a value whose stored string is
     * null is left untouched. Switches are stored as "1" or "0" under the same non-null rule.
     */
    private void someChangeFiltering() {
        if (CAFilterStorage.getDistanceFiltering() != null && ! String.valueOf(chillerFilterFragment.getRangeBarDistance().getSelectedMaxValue().intValue()).equals(CAFilterStorage.getDistanceFiltering())) {
            CAFilterStorage.setDistanceFiltering(String.valueOf(chillerFilterFragment.getRangeBarDistance().getSelectedMaxValue().intValue()));
        }

        if (CAFilterStorage.getMinAgeFiltering() != null && ! String.valueOf(chillerFilterFragment.getRangeBarAge().getSelectedMinValue().intValue()).equals(CAFilterStorage.getMinAgeFiltering())) {
            CAFilterStorage.setMinAgeFiltering(String.valueOf(chillerFilterFragment.getRangeBarAge().getSelectedMinValue().intValue()));
        }

        if (CAFilterStorage.getMaxAgeFiltering() != null && ! String.valueOf(chillerFilterFragment.getRangeBarAge().getSelectedMaxValue().intValue()).equals(CAFilterStorage.getMaxAgeFiltering())) {
            CAFilterStorage.setMaxAgeFiltering(String.valueOf(chillerFilterFragment.getRangeBarAge().getSelectedMaxValue().intValue()));
        }

        if (CAFilterStorage.getMinAgeChicaFiltering() != null && ! String.valueOf(chillerFilterFragment.getRangeBarAgeChica().getSelectedMinValue().intValue()).equals(CAFilterStorage.getMinAgeChicaFiltering())) {
            CAFilterStorage.setMinAgeChicaFiltering(String.valueOf(chillerFilterFragment.getRangeBarAgeChica().getSelectedMinValue().intValue()));
        }

        if (CAFilterStorage.getMaxAgeChicaFiltering() != null && ! String.valueOf(chillerFilterFragment.getRangeBarAgeChica().getSelectedMaxValue().intValue()).equals(CAFilterStorage.getMaxAgeChicaFiltering())) {
            CAFilterStorage.setMaxAgeChicaFiltering(String.valueOf(chillerFilterFragment.getRangeBarAgeChica().getSelectedMaxValue().intValue()));
        }

        if (CAFilterStorage.getMinHeightFiltering() != null && ! String.valueOf(chillerFilterFragment.getRangebarHeight().getSelectedMinValue().intValue()).equals(CAFilterStorage.getMinHeightFiltering())) {
            CAFilterStorage.setMinHeightFiltering(String.valueOf(chillerFilterFragment.getRangebarHeight().getSelectedMinValue().intValue()));
        }

        if (CAFilterStorage.getMaxHeightFiltering() != null && ! String.valueOf(chillerFilterFragment.getRangebarHeight().getSelectedMaxValue().intValue()).equals(CAFilterStorage.getMaxHeightFiltering())) {
            CAFilterStorage.setMaxHeightFiltering(String.valueOf(chillerFilterFragment.getRangebarHeight().getSelectedMaxValue().intValue()));
        }

        if (CAFilterStorage.getMinWeightFiltering() != null && ! String.valueOf(chillerFilterFragment.getRangeBarWeight().getSelectedMinValue().intValue()).equals(CAFilterStorage.getMinWeightFiltering())) {
            CAFilterStorage.setMinWeightFiltering(String.valueOf(chillerFilterFragment.getRangeBarWeight().getSelectedMinValue().intValue()));
        }

        if (CAFilterStorage.getMaxWeightFiltering() != null && ! String.valueOf(chillerFilterFragment.getRangeBarWeight().getSelectedMaxValue().intValue()).equals(CAFilterStorage.getMaxWeightFiltering())) {
            CAFilterStorage.setMaxWeightFiltering(String.valueOf(chillerFilterFragment.getRangeBarWeight().getSelectedMaxValue().intValue()));
        }

        if (CAFilterStorage.getBoysFiltering() != null) {

            if (chillerFilterFragment.getShowBoySwitch().isChecked()) {
                if (! "1".equals(CAFilterStorage.getBoysFiltering())) {
                    CAFilterStorage.setBoysFiltering("1");
                }
            } else {
                if (! "0".equals(CAFilterStorage.getBoysFiltering())) {
                    CAFilterStorage.setBoysFiltering("0");
                }
            }
        }

        if (CAFilterStorage.getGirlsFiltering() != null) {

            if (chillerFilterFragment.getShowGirlSwitch().isChecked()) {
                if (! "1".equals(CAFilterStorage.getGirlsFiltering())) {
                    CAFilterStorage.setGirlsFiltering("1");
                }

            } else {
                if (! "0".equals(CAFilterStorage.getGirlsFiltering())) {
                    CAFilterStorage.setGirlsFiltering("0");
                }
            }
        }

        if (CAFilterStorage.getCouplesFiltering() != null) {

            if (chillerFilterFragment.getShowCouplesSwitch().isChecked()) {
                if (! "1".equals(CAFilterStorage.getCouplesFiltering())) {
                    CAFilterStorage.setCouplesFiltering("1");
                }

            } else {
                if (! "0".equals(CAFilterStorage.getCouplesFiltering())) {
                    CAFilterStorage.setCouplesFiltering("0");
                }
            }
        }

        // The four option spinners follow a different rule. When either the stored value or the
        // selected codigo is null, "" is stored. Otherwise the codigo replaces a differing stored
        // value, including "-1", which filterAction later turns into "".
        if (CAFilterStorage.getSexualFiltering() != null && getSpinnerItemId(chillerFilterFragment.getSexualPreferencesSpinner().getSelectItem()) != null) {
            if (! CAFilterStorage.getSexualFiltering().equals(getSpinnerItemId(chillerFilterFragment.getSexualPreferencesSpinner().getSelectItem()))) {
                CAFilterStorage.setSexualFiltering(getSpinnerItemId(chillerFilterFragment.getSexualPreferencesSpinner().getSelectItem()));
            }
        } else {
            CAFilterStorage.setSexualFiltering("");
        }

        if (CAFilterStorage.getSexualChicaFiltering() != null && getSpinnerItemId(chillerFilterFragment.getSexualPreferencesChicaSpinner().getSelectItem()) != null) {
            if (! CAFilterStorage.getSexualChicaFiltering().equals(getSpinnerItemId(chillerFilterFragment.getSexualPreferencesChicaSpinner().getSelectItem()))) {
                CAFilterStorage.setSexualChicaFiltering(getSpinnerItemId(chillerFilterFragment.getSexualPreferencesChicaSpinner().getSelectItem()));
            }
        } else {
            CAFilterStorage.setSexualChicaFiltering("");
        }

        if (CAFilterStorage.getComplexionFiltering() != null && getSpinnerItemId(chillerFilterFragment.getComplexionSpinner().getSelectItem()) != null) {
            if (! CAFilterStorage.getComplexionFiltering().equals(getSpinnerItemId(chillerFilterFragment.getComplexionSpinner().getSelectItem()))) {
                CAFilterStorage.setComplexionFiltering(getSpinnerItemId(chillerFilterFragment.getComplexionSpinner().getSelectItem()));
            }
        } else {
            CAFilterStorage.setComplexionFiltering("");
        }

        if (CAFilterStorage.getUrbanTribFiltering() != null && getSpinnerItemId(chillerFilterFragment.getUrbanTribeSpinner().getSelectItem()) != null) {
            if (! CAFilterStorage.getUrbanTribFiltering().equals(getSpinnerItemId(chillerFilterFragment.getUrbanTribeSpinner().getSelectItem()))) {
                CAFilterStorage.setUrbanTribFiltering(getSpinnerItemId(chillerFilterFragment.getUrbanTribeSpinner().getSelectItem()));
            }
        } else {
            CAFilterStorage.setUrbanTribFiltering("");
        }
    }

    /**
     * Entry point for the fragment's menu. OK first copies widget state and then normalizes it and
     * starts the reload; that order is needed because filterAction works on the values
     * someChangeFiltering has just stored. Restart only resets widgets, and any other item id is
     * ignored.
     */
    public void doWhenMenuOptionSelect(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.ok_filter) {
            someChangeFiltering();
            filterAction();
        } else if (id == R.id.restart_filter) {
            restartFilters();
        }
    }


    /**
     * Handles job results. A "GET_CHILLERS" result with code 0 closes the screen and posts
     * "UPDATE_CHILLERS" on the default EventBus. Any other code hides the HUD and passes the
     * response to the fragment, and a result from another sender only hides the HUD. Events with a
     * null senderCode are ignored, and any exception is logged under TAG rather than thrown.
     */
    public void onMessageEvent(VXEventResponse vxEventResponse) {
        try {
            if (vxEventResponse.senderCode != null) {
                if (vxEventResponse.senderCode.equals("GET_CHILLERS")) {
                    if (vxEventResponse.code == 0) {
                        chillerFilterFragment.closeThis();
                        EventBus.getDefault().post(new VXEventResponse("UPDATE_CHILLERS"));
                    } else {
                        chillerFilterFragment.hideHud();
                        chillerFilterFragment.processResponse(vxEventResponse);

                    }
                } else {
                    chillerFilterFragment.hideHud();
                }
            }

        } catch (Exception e) {
            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
        }
    }


}
