/*
 * Builds the filter screen for the chiller list. It inflates the filter layout, binds every
 * spinner, switch, range slider and title to a field, and then shows or hides groups of them.
 * Which groups depends on the flavor reported by ChillApplication and on the tipo value given at
 * creation, and two flavors also blank the stored weight and height limits. After binding, it
 * hands itself to a ChillerFilterPresenter, and menu taps and EventBus responses go to that
 * presenter. Views must be bound before anything reads them, so the order of steps inside
 * onCreateView matters.
 */
package com.e510.chill.view.fragment.chillers;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.storage.CAFilterStorage;
import com.e510.chill.presenter.chillers.ChillerFilterPresenter;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.custom.CASpinner;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.kyleduo.switchbutton.SwitchButton;

import org.florescu.android.rangeseekbar.RangeSeekBar;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChillerFilterFragment extends CABaseFragment {
    private static final String TAG = LogUtil.makeLogTag(ChillerFilterFragment.class);
    /**
     * Bundle key that holds tipo, so the value survives when the system recreates the fragment
     * through the empty constructor and restores its arguments.
     */
    private static final String CHILLER_KEY = "Edit";
    /**
     * Screen variant that onCreateView compares against Constants.SEX_CLUB and
     * Constants.SEX_PARTNER; it is 0 when no argument was stored.
     */
    private int tipo;
    public int getTipo() {
        return tipo;
    }

    /**
     * Created in init at the end of onCreateView and null before that, which is why the menu
     * handler checks it.
     */
    private ChillerFilterPresenter chillerFilterPresenter;
    private TextView txtAgeTitle;
    private TextView txtDistanceTitle;
    private TextView txtAgeChicaTitle;
    private TextView txtWeightTitle;
    private TextView txtHeightTitle;
    private TextView txtBoysTitle;
    private TextView txtGirlsTitle;
    private TextView txtCouplesTitle;
    private ScrollView scrollView;
    private ImageView boysImg;
    private ImageView girlsImg;
    /**
     * Each of these getters returns a field bound in onCreateView, so every one of them returns
     * null if it is called before the view exists.
     */
    public TextView getTxtAgeTitle() {
        return txtAgeTitle;
    }

    public TextView getTxtDistanceTitle() {
        return txtDistanceTitle;
    }

    public TextView getTxtAgeChicaTitle() {
        return txtAgeChicaTitle;
    }

    public TextView getTxtWeightTitle() {
        return txtWeightTitle;
    }
    public TextView getTxtHeightTitle() {
        return txtHeightTitle;
    }

    public TextView getTxtBoysTitle() {
        return txtBoysTitle;
    }
    public TextView getTxtGirlsTitle() {
        return txtGirlsTitle;
    }

    public TextView getTxtCouplesTitle() {
        return txtCouplesTitle;
    }

    public ScrollView getScrollView() {
        return scrollView;
    }



    private CASpinner sexualPreferencesSpinner;
    private CASpinner sexualPreferencesChicaSpinner;
    private SwitchButton showBoySwitch;
    private SwitchButton showGirlSwitch;
    private SwitchButton showCouplesSwitch;
    private CASpinner complexionSpinner;
    private CASpinner urbanTribeSpinner;
    private CASpinner paisSpinner;
    private CASpinner provinciaSpinner;

    public CASpinner getSexualPreferencesSpinner() {
        return sexualPreferencesSpinner;
    }
    public CASpinner getSexualPreferencesChicaSpinner() {
        return sexualPreferencesChicaSpinner;
    }
    public SwitchButton getShowBoySwitch() {
        return showBoySwitch;
    }
    public SwitchButton getShowGirlSwitch() {
        return showGirlSwitch;
    }
    public SwitchButton getShowCouplesSwitch() {
        return showCouplesSwitch;
    }
    public CASpinner getComplexionSpinner() {
        return complexionSpinner;
    }
    public CASpinner getUrbanTribeSpinner() {
        return urbanTribeSpinner;
    }
    public CASpinner getPaisSpinner() {
        return paisSpinner;
    }
    public CASpinner getProvinciaSpinner() {
        return provinciaSpinner;
    }

    public ImageView getBoysImg() {
        return boysImg;
    }

    public ImageView getGirlsImg() {
        return girlsImg;
    }

    private RangeSeekBar rangeBarAge;
    private RangeSeekBar rangeBarAgeChica;
    private RangeSeekBar rangeBarWeight;
    private RangeSeekBar rangebarHeight;
    private RangeSeekBar rangebarDistance;
    public RangeSeekBar getRangeBarAge() {
        return rangeBarAge;
    }

    public RangeSeekBar getRangeBarAgeChica() {
        return rangeBarAgeChica;
    }

    public RangeSeekBar getRangeBarDistance() {
        return rangebarDistance;
    }

    public RangeSeekBar getRangeBarWeight() {
        return rangeBarWeight;
    }

    public RangeSeekBar getRangebarHeight() {
        return rangebarHeight;
    }

    /**
     * Resource id that onCreate passes to the navigation bar; this screen sets an empty title.
     */
    public int getTitleId() {
        return R.string.empty;
    }

    public ChillerFilterFragment() {
    }

    /**
     * Sets tipo both on the new object and in its arguments. The field copy is lost if the system
     * rebuilds the fragment, and onCreate then reads the value back from the bundle.
     */
    public static ChillerFilterFragment newInstance(int tipo) {
        ChillerFilterFragment fragment = new ChillerFilterFragment();
        fragment.tipo = tipo;
        Bundle args = new Bundle();
        args.putInt(CHILLER_KEY, tipo);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is not called, and the filter menu would never be
        // inflated.
        setHasOptionsMenu(true);

        // mListener may be null, in which case no title is set.
        if(mListener != null){
            mListener.setTitleNavigationBar(getTitleId());
        }

        if (getArguments() != null) {
            // Reads back the value stored by newInstance, replacing the field with the same
            // number, or with 0 when the key is missing.
            tipo = getArguments().getInt(CHILLER_KEY, 0);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Every findViewById below must run before the flavor checks, because those checks call
        // setVisibility on the fields and would throw NullPointerException on an unbound one.
        View root = inflater.inflate(R.layout.fragment_chiller_filter, container, false);
        boysImg = (ImageView) root.findViewById(R.id.boys_img);
        girlsImg = (ImageView) root.findViewById(R.id.girls_img);
        sexualPreferencesSpinner = (CASpinner) root.findViewById(R.id.sexual_preferences_spinner);
        complexionSpinner = (CASpinner) root.findViewById(R.id.complexion_spinner);
        urbanTribeSpinner = (CASpinner) root.findViewById(R.id.urban_tribe_spinner);
        paisSpinner = (CASpinner) root.findViewById(R.id.pais_spinner);
        provinciaSpinner = (CASpinner) root.findViewById(R.id.provincia_spinner);

        scrollView = (ScrollView) root.findViewById(R.id.scrollView);

        showBoySwitch = (SwitchButton)  root.findViewById(R.id.show_boys);
        showGirlSwitch = (SwitchButton)  root.findViewById(R.id.show_girls);
        showCouplesSwitch = (SwitchButton)  root.findViewById(R.id.show_couples);

        rangeBarAge = (RangeSeekBar) root.findViewById(R.id.rangeSBAge);
        rangeBarWeight = (RangeSeekBar) root.findViewById(R.id.rangeSBWeight);
        rangebarHeight = (RangeSeekBar) root.findViewById(R.id.rangeSBHeight);
        txtAgeTitle = (TextView) root.findViewById(R.id.age_title);
        txtWeightTitle = (TextView) root.findViewById(R.id.wieght_title);
        txtHeightTitle = (TextView) root.findViewById(R.id.height_title);
        txtBoysTitle = (TextView) root.findViewById(R.id.boys_title);
        txtGirlsTitle = (TextView) root.findViewById(R.id.girls_title);
        txtCouplesTitle = (TextView) root.findViewById(R.id.couples_title);


        // The second age slider, its preference spinner and its title are made visible only in the
        // swinger branch further down; otherwise they keep their layout visibility.
        rangeBarAgeChica = (RangeSeekBar) root.findViewById(R.id.rangeSBAgeChica);
        sexualPreferencesChicaSpinner = (CASpinner) root.findViewById(R.id.sexual_preferences_chica_spinner);
        txtAgeChicaTitle = (TextView) root.findViewById(R.id.age_chica_title);


        txtDistanceTitle = (TextView) root.findViewById(R.id.distanceTextView);
        rangebarDistance = (RangeSeekBar) root.findViewById(R.id.rangeSBDistance);


        // The flavor branches are exclusive and checked in order: when isSwingerApp is true, the
        // CoronaParty branch is skipped whatever it returns. With neither flavor, every view keeps
        // its layout visibility and the stored limits are left untouched.
        if(ChillApplication.isSwingerApp()) {

            root.findViewById(R.id.switch_couples).setVisibility(View.VISIBLE);
            urbanTribeSpinner.setVisibility(View.GONE);

            root.findViewById(R.id.wieght_title).setVisibility(View.GONE);
            rangeBarWeight.setVisibility(View.GONE);
            root.findViewById(R.id.height_title).setVisibility(View.GONE);
            rangebarHeight.setVisibility(View.GONE);

            rangeBarAgeChica.setVisibility(View.VISIBLE);
            sexualPreferencesChicaSpinner.setVisibility(View.VISIBLE);
            txtAgeChicaTitle.setVisibility(View.VISIBLE);
            complexionSpinner.setVisibility(View.GONE);
            // Relabels the first age range with the age_male string while the second age range is
            // shown beside it.
            txtAgeTitle.setText(R.string.age_male);


            // The couples switch made visible above is hidden again here, so this check must stay
            // after that line. For example, in the swinger flavor with tipo equal to SEX_CLUB, the
            // first age slider, the boys, girls and couples rows and the preference spinner are
            // hidden. The second age range with its spinner and title stays visible, together with
            // any view left at its layout visibility.
            if(tipo == Constants.SEX_CLUB || tipo  ==  Constants.SEX_PARTNER){
                root.findViewById(R.id.age_title).setVisibility(View.GONE);
                rangeBarAge.setVisibility(View.GONE);
                root.findViewById(R.id.show_boys_layout).setVisibility(View.GONE);
                root.findViewById(R.id.show_girls_layout).setVisibility(View.GONE);
                root.findViewById(R.id.switch_couples).setVisibility(View.GONE);
                sexualPreferencesSpinner.setVisibility(View.GONE);
                complexionSpinner.setVisibility(View.GONE);
            }

            // The weight and height sliders are hidden in this flavor, so their stored limits are
            // set to empty strings, and this runs every time the view is created.
            CAFilterStorage.setMinWeightFiltering("");
            CAFilterStorage.setMaxWeightFiltering("");
            CAFilterStorage.setMinHeightFiltering("");
            CAFilterStorage.setMaxHeightFiltering("");
        } else if(ChillApplication.isCoronaParty()) {

            root.findViewById(R.id.wieght_title).setVisibility(View.GONE);
            rangeBarWeight.setVisibility(View.GONE);
            root.findViewById(R.id.height_title).setVisibility(View.GONE);
            rangebarHeight.setVisibility(View.GONE);
            urbanTribeSpinner.setVisibility(View.GONE);

            // This flavor hides the preference and complexion spinners too, but unlike the swinger
            // branch it neither makes the second age controls visible nor touches the couples
            // switch or the age label.
            sexualPreferencesSpinner.setVisibility(View.GONE);
            complexionSpinner.setVisibility(View.GONE);

            CAFilterStorage.setMinWeightFiltering("");
            CAFilterStorage.setMaxWeightFiltering("");
            CAFilterStorage.setMinHeightFiltering("");
            CAFilterStorage.setMaxHeightFiltering("");
        }

        // setFonts reads the fields through their getters, and init passes the fragment to the
        // presenter, so both must run after binding; they also run after the visibility changes.
        setFonts(root);
        init();
        return root;
    }

    private void setFonts(View root) {
        // The whole view tree is passed first and single views with a named font file afterwards,
        // so each per-view call runs after the tree-wide one.
        FontUtils.setStandarTypeValueText(root, getContext());
        FontUtils.setStandarTypeValueText(getSexualPreferencesSpinner(), getContext(), "VAGRounded-Black.otf");
        FontUtils.setStandarTypeValueText(getSexualPreferencesChicaSpinner(),getContext(), "VAGRounded-Black.otf");
        FontUtils.setStandarTypeValueText(getComplexionSpinner(), getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(getUrbanTribeSpinner(), getContext(), "VAGRounded-Bold.otf");

        FontUtils.setStandarTypeValueText(getTxtAgeTitle(), getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(getTxtAgeChicaTitle(), getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(getTxtWeightTitle(), getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(getTxtHeightTitle(), getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(getTxtGirlsTitle(), getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(getTxtBoysTitle(), getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(getTxtCouplesTitle(), getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(getTxtDistanceTitle(), getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(getPaisSpinner(), getContext(), "VAGRounded-Black.otf");
        FontUtils.setStandarTypeValueText(getProvinciaSpinner(), getContext(), "VAGRounded-Black.otf");
    }

    private void init() {
        // The presenter receives this fragment at a point where all its getters already return
        // bound views.
        chillerFilterPresenter = new ChillerFilterPresenter(this);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Clears items left by other fragments before inflating, so the filter menu does not
            // appear next to them. Any exception is logged, and the menu stays in whatever state
            // it reached.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_chillers_filter, menu);
        }catch (Exception e){
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Guards against taps that arrive before onCreateView has created the presenter; the
        // return value comes from the base class whatever the presenter did.
        if(chillerFilterPresenter != null){
            chillerFilterPresenter.doWhenMenuOptionSelect(item);
        }
        return super.onContextItemSelected(item);
    }

    /**
     * EventBus delivers this on the main thread. The handler calls the presenter without a null
     * check, so it relies on onCreateView having already run.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse event) {
        chillerFilterPresenter.onMessageEvent(event);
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
