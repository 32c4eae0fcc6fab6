/*
 * Shows one chiller's profile, either read-only for another user or editable for the signed-in
 * user's own profile. The static factories store the chiller, nick and chat flag in the arguments.
 * onCreate reads them back, or switches to edit mode when there are no arguments. onCreateView
 * binds the views, picks an editable or read-only presenter in init, reveals the second-person
 * fields for couples, and starts banner or interstitial ads according to a stored setting. The
 * presenter receives this fragment and reaches its widgets through the getters, while menu taps,
 * option selections and event-bus messages are forwarded to it.
 */
package com.e510.chill.view.fragment.chillers;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.e510.chill.R;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.presenter.chillers.profile.ChillerDetailProfileNoEditablePresenter;
import com.e510.chill.presenter.chillers.profile.ChillerDetalilProfileEditablePresenter;
import com.e510.chill.presenter.chillers.profile.ChillerProfilePresenter;
import com.e510.chill.presenter.chillers.profile.ChillerProfilePresenterInterface;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.utils.ImageUtils;
import com.e510.chill.view.custom.chillers.BottomLayoutAppearChillers;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChillerDetailFragment extends CABaseFragment
{
    private final static String TAG = LogUtil.makeLogTag(ChillerDetailFragment.class);
    /**
     * Argument key under which the parcelable Chiller is stored; the key text is "Edit" although
     * it holds the viewed chiller.
     */
    private final static String CHILLER_KEY = "Edit";
    private final static String ID_NICK_KEY = "ID_NICK_KEY";
    private final static String COMES_FROM_CHAT_KEY = "COMES_FROM_CHAT_KEY";
    /**
     * Set only by the static factories and not written into the arguments, so a fragment made
     * through the bare constructor reports false.
     */
    private boolean secondLevel;
    private View viewNoData;

    public View getViewNoData() {
        return viewNoData;
    }

    private ImageView profileImg;

    public ImageView getProfileImg() {
        return profileImg;
    }

    private TextView centralMessage;

    public TextView getCentralMessage() {
        return centralMessage;
    }

    /**
     * Filled only when the read-only menu is inflated; it stays null for the editable menus.
     */
    private MenuItem likeMenuItem;

    /**
     * Public, and also returned by its getter, so the presenter can reach the bottom panel either
     * way.
     */
    public BottomLayoutAppearChillers bottomLayoutAppearChillers;

    public BottomLayoutAppearChillers getBottomLayoutAppearChillers()
    {
        return bottomLayoutAppearChillers;
    }


    public void setLikeMenuItem(MenuItem likeMenuItem) {
        this.likeMenuItem = likeMenuItem;
    }
    public MenuItem getLikeMenuItem() {
        return likeMenuItem;
    }



    private TextView urbanTribe;


    public TextView getUrbanTribe() {
        return urbanTribe;
    }

    private TextView description;

    public TextView getDescription()
    {
        return description;
    }

    private TextView name;
    private TextView name2;

    public TextView getName()
    {
        return name;
    }

    public TextView getName2()
    {
        return name2;
    }


    private TextView age;
    private TextView age2;

    public TextView getAge() {
        return age;
    }

    public TextView getAge2() {
        return age2;
    }

    private TextView complexion;
    private TextView complexion2;
    public TextView getComplexion() {
        return complexion;
    }

    public TextView getComplexion2() {
        return complexion2;
    }

    private TextView preference;
    private TextView preference2;

    public TextView getPreference() {
        return preference;
    }

    public TextView getPreference2() {
        return preference2;
    }

    private TextView weight;
    private TextView height;
    private TextView weight2;
    private TextView height2;

    public TextView getWeight() {
        return weight;
    }

    public TextView getHeight() {
        return height;
    }

    public TextView getWeight2() {
        return weight2;
    }

    public TextView getHeight2() {
        return height2;
    }

    private TextView pais;
    private TextView pais2;
    private TextView provincia;
    private TextView provincia2;

    public TextView getPais() {
        return pais;
    }

    public TextView getPais2() {
        return pais2;
    }

    public TextView getProvincia() {
        return provincia;
    }

    public TextView getProvincia2() {
        return provincia2;
    }


    private FloatingActionButton floatingActionButtonChat;

    public FloatingActionButton getFloatingActionButtonChat()
    {
        return floatingActionButtonChat;
    }

    /**
     * Null when the fragment was built from a nick alone or for editing the own profile;
     * setCurrentChiller lets the presenter fill it later.
     */
    private Chiller currentChiller;
    private View view;

    public Chiller getCurrentChiller()
    {
        return currentChiller;
    }
    public void setCurrentChiller(Chiller currentChiller_p)
    {
        currentChiller = currentChiller_p;
    }


    /**
     * Chosen in init during onCreateView, so it is null before the view exists.
     */
    private ChillerProfilePresenterInterface chillerDetailProfilePresenterInterface;

    /**
     * Becomes true in onCreate only when the fragment has no arguments, which is the case for
     * newInstanceFromEditProfile.
     */
    private boolean profileEdit = false;

    public void setProfileEdit(boolean profileEdit) {
        this.profileEdit = profileEdit;
    }

    public boolean isProfileEdit() {
        return profileEdit;
    }

    /**
     * Comes from the arguments; for newInstanceFromChillers it equals chiller.nick, and for the
     * own-profile path it stays null.
     */
    private String nick;

    public String getNick()
    {
        return nick;
    }

    private boolean comesFromChat;

    public boolean isComesFromChat()
    {
        return comesFromChat;
    }

    @Override
    public boolean isSecondLevel() {
        return secondLevel;
    }

    @Override
    public boolean needEventBus() {
        return true;
    }

    @Override public void onBecomeFrontFromBackPressed()
    {
        if (mListener != null)
        {
        }
    }

    /**
     * The loaded chiller's nick wins; otherwise, in edit mode, the stored profile's nick is used.
     * In any other case the title is the empty string, for example for a nick-only instance whose
     * chiller has not been set yet.
     */
    @Override public String getTitleNavigation()
    {
        if (currentChiller != null && currentChiller.nick != null)
        {
            return currentChiller.nick;
        }
        else if (profileEdit) // Si soy yo.
        {
            Chiller profile = CAStorage.getProfile();
            if (profile != null && profile.nick != null)
            {
                return profile.nick;
            }
        }
        return "";
    }

    /**
     * Reads chiller.nick directly, so the chiller passed in must not be null; both the object and
     * its nick go into the arguments.
     */
    public static ChillerDetailFragment newInstanceFromChillers(Chiller chiller, boolean comesFromChat)
    {
        ChillerDetailFragment fragment = new ChillerDetailFragment();
        fragment.secondLevel = true;

        Bundle args = new Bundle();
        args.putParcelable(CHILLER_KEY, chiller);
        args.putString(ID_NICK_KEY, chiller.nick);
        args.putBoolean(COMES_FROM_CHAT_KEY, comesFromChat);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * When the nick is the signed-in user's own, the editable instance is returned instead; it has
     * no arguments, so comesFromChat is dropped. For example, opening one's own nick from a chat
     * yields edit mode with isComesFromChat false.
     */
    public static ChillerDetailFragment newInstancesWithChillerNick(String nick, boolean comesFromChat) {
        // Si el nick es el mio, carga el perfil editable sino el usual.
        if (nick != null && CAStorage.getProfile() != null && CAStorage.getProfile().nick.equals(nick))
        {
            ChillerDetailFragment fragment = ChillerDetailFragment.newInstanceFromEditProfile();
            fragment.secondLevel = true;
            return fragment;
        }

        ChillerDetailFragment fragment = new ChillerDetailFragment();
        fragment.secondLevel = true;

        Bundle args = new Bundle();
        // Stores an explicit null, so onCreate sets currentChiller to null and only the nick
        // identifies whom to show.
        args.putParcelable(CHILLER_KEY, null);
        args.putString(ID_NICK_KEY, nick);
        args.putBoolean(COMES_FROM_CHAT_KEY, comesFromChat);
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * No arguments are set on purpose: onCreate treats a missing bundle as edit mode.
     */
    public static ChillerDetailFragment newInstanceFromEditProfile()
    {
        ChillerDetailFragment fragment = new ChillerDetailFragment();
        fragment.secondLevel = false;
        return fragment;
    }


    public ChillerDetailFragment()
    {
        // Required empty public constructor
    }

    @Override public void onCreate(Bundle savedInstanceState)
    {
        // The fields are read before super.onCreate so that they are already set for anything the
        // base class does during creation.
        if (getArguments() != null)
        {
            // Me voy a ver el perfil de otra persona.
            currentChiller = getArguments().getParcelable(CHILLER_KEY);
            nick = getArguments().getString(ID_NICK_KEY);
            comesFromChat = getArguments().getBoolean(COMES_FROM_CHAT_KEY);
        }
        else
        {
            // Entro a Editar mi perfil.
            profileEdit = true;
        }

        super.onCreate(savedInstanceState);

        // Add my own menu
        setHasOptionsMenu(true);

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_chiller_detail, container, false);
        // This container is the parent the banner ad is added to and removed from.
        layoutContainer = view.findViewById(R.id.layout_container_top);

        bottomLayoutAppearChillers = view.findViewById(R.id.bottom_layout_appear);

        description = view.findViewById(R.id.description);
        name = view.findViewById(R.id.bottom_layout_appear_name);
        name2 = view.findViewById(R.id.bottom_layout_appear_name2);
        age = view.findViewById(R.id.bottom_layout_appear_age);
        age2 = view.findViewById(R.id.bottom_layout_appear_age2);
        complexion = view.findViewById(R.id.bottom_layout_appear_complexion);
        preference = view.findViewById(R.id.bottom_layout_appear_preference);
        urbanTribe = view.findViewById(R.id.bottom_layout_appear_urban_tribe);
        weight = view.findViewById(R.id.bottom_layout_appear_weight);
        height = view.findViewById(R.id.bottom_layout_appear_height);
        complexion2 = view.findViewById(R.id.bottom_layout_appear_complexion2);
        preference2 = view.findViewById(R.id.bottom_layout_appear_preference2);
        weight2 = view.findViewById(R.id.bottom_layout_appear_weight2);
        height2 = view.findViewById(R.id.bottom_layout_appear_height2);


        pais = view.findViewById(R.id.bottom_layout_appear_pais);
        provincia = view.findViewById(R.id.bottom_layout_appear_provincia);
        pais2 = view.findViewById(R.id.bottom_layout_appear_pais2);
        provincia2 = view.findViewById(R.id.bottom_layout_appear_provincia2);
        floatingActionButtonChat = view.findViewById(R.id.bottom_layout_appear_chat);

        centralMessage = view.findViewById(R.id.central_message);
        profileImg = view.findViewById(R.id.profile_img);
        viewNoData = view.findViewById(R.id.layout_no_data);


        // Applies the standard font to the whole view first; the two calls after it then override
        // only the name fields with the bold font, so their order matters.
        FontUtils.setStandarTypeValueText(view, getContext());

        FontUtils.setStandarTypeValueText(name, getContext(), "VAGRounded-Bold.otf");
        FontUtils.setStandarTypeValueText(name2, getContext(), "VAGRounded-Bold.otf");


        // init needs currentChiller and profileEdit from onCreate, and showViewsCouples needs the
        // view inflated just above.
        init();
        showViewsCouples();


        // 1 = Publicidad banner.
        // 2 = Publicidad intersticial.
        // 3 = Publicidad intersticial y banner.
        String showAds = CAStorage.getShowAds();
        // Any other value, or a missing setting, shows no ads at all.
        if (showAds != null)
        {
            if ("1".equals(showAds))
            {
                prepareBanner();
            } else if ("2".equals(showAds))
            {
                prepareInterstitial();
            } else if ("3".equals(showAds))
            {
                prepareBanner();
                prepareInterstitial();
            }
        }

        return view;
    }


    private RelativeLayout layoutContainer;
    private AdView bannerAd;
    private AdView bannerVideoAd;

    /**
     * Builds a standard-size banner, starts loading it, and adds it centred horizontally to the
     * top container. The banner is added at once, before the load finishes.
     */
    private void prepareBanner()
    {
        bannerAd = new AdView(getActivity());
        bannerAd.setAdSize(AdSize.BANNER);
        bannerAd.setAdUnitId(Constants.getInstance().GOOGLE_KEY_ADS_BANNER);
        bannerAd.setAdListener(new AdListener()
        {
            @Override public void onAdLoaded()
            {
            }

            @Override public void onAdFailedToLoad(LoadAdError errorCode)
            {
                // Code to be executed when an ad request fails.
                LogUtil.logE(TAG, "onAdFailedToLoad b: " + errorCode);
                // A failed load takes the empty banner out of the layout again so that it leaves
                // no blank space.
                layoutContainer.removeView(bannerAd);
            }

            @Override public void onAdOpened()
            {
            }

            @Override public void onAdClicked()
            {
            }

            @Override public void onAdClosed()
            {
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        bannerAd.loadAd(adRequest);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        bannerAd.setLayoutParams(params);

        layoutContainer.addView(bannerAd);
    }

    @Override public void onDestroyView()
    {
        // Releases the banner with the view; the field is cleared so that a new view builds a new
        // banner.
        if (bannerAd != null)
        {
            bannerAd.destroy();
            bannerAd = null;
        }
        super.onDestroyView();
    }


    /**
     * Loads one interstitial and shows it as soon as it arrives. While it is on screen the
     * activity window is set to fullscreen, and the flag is cleared again on dismissal. The
     * reference is cleared when the ad is dismissed, fails to show or fails to load.
     */
    private void prepareInterstitial()
    {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getContext(), Constants.getInstance().GOOGLE_KEY_ADS_INTERSTITIAL, adRequest,
                new InterstitialAdLoadCallback()
                {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd)
                    {
                        // The mInterstitialAd reference will be null until
                        // an ad is loaded.
                        mInterstitialAd = interstitialAd;

                        // The load finishes asynchronously, so the fragment may be detached by
                        // then; in that case the ad is stored but never shown.
                        if (mInterstitialAd != null && getActivity() != null)
                        {
                            mInterstitialAd.setFullScreenContentCallback(
                                    new FullScreenContentCallback()
                                    {
                                        @Override
                                        public void onAdClicked()
                                        {
                                            // Called when a click is recorded for an ad.
                                            Log.d(TAG, "Ad was clicked.");
                                        }

                                        @Override
                                        public void onAdDismissedFullScreenContent()
                                        {
                                            // Called when ad is dismissed.
                                            // Set the ad reference to null so you don't show the ad a second time.
                                            Log.d(TAG, "Ad dismissed fullscreen content.");
                                            mInterstitialAd = null;

                                            if (getActivity() != null)
                                            {
                                                // Undoes the fullscreen flag set in
                                                // onAdShowedFullScreenContent, but only if the
                                                // fragment is still attached.
                                                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                            }
                                        }

                                        @Override
                                        public void onAdFailedToShowFullScreenContent(AdError adError)
                                        {
                                            // Called when ad fails to show.
                                            Log.e(TAG, "Ad failed to show fullscreen content.");
                                            mInterstitialAd = null;
                                        }

                                        @Override
                                        public void onAdImpression()
                                        {
                                            // Called when an impression is recorded for an ad.
                                            Log.d(TAG, "Ad recorded an impression.");
                                        }

                                        @Override
                                        public void onAdShowedFullScreenContent()
                                        {
                                            // Called when ad is shown.
                                            Log.d(TAG, "Ad showed fullscreen content.");

                                            if (getActivity() != null)
                                            {
                                                getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                                                        WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                            }
                                        }
                                    });

                            mInterstitialAd.show(getActivity());

                        }

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError)
                    {
                        // Handle the error
                        LogUtil.logE(TAG, "onAdFailedToLoad i: " + loadAdError);
                        mInterstitialAd = null;
                    }
                }
        );
    }


    /**
     * Holds the loaded interstitial until it is dismissed or fails; it is null before loading
     * finishes and after either callback.
     */
    private InterstitialAd mInterstitialAd;

    /**
     * Es para incializar los estados iniciales.
     */
    private void init()
    {
        // Both edit mode and viewing one's own chiller get the editable presenter, so the two ways
        // of reaching one's own profile behave the same.
        if (isProfileEdit() || iAmTheChiller())
        {
            chillerDetailProfilePresenterInterface = new ChillerDetalilProfileEditablePresenter(this);
        }
        else
        {
            chillerDetailProfilePresenterInterface = new ChillerDetailProfileNoEditablePresenter(this);
        }
    }

    public boolean iAmTheChiller()
    {
        // Compares the stored profile's nick with the shown chiller's nick. It is false whenever
        // currentChiller is null, as for a nick-only instance before a chiller is set.
        return currentChiller != null && CAStorage.getProfile() != null && CAStorage.getProfile().nick.equals(currentChiller.nick);
    }


    public void showViewsCouples()
    {
        boolean goToCouples = false;
        // The null check comes before the comparison so that a chiller without a type is treated
        // as not a couple.
        if (currentChiller != null && currentChiller.tipo != null &&  currentChiller.tipo == Constants.SEX_COUPLE)
        {
            goToCouples = true;
        }
        else if (profileEdit)
        {
            // Si soy yo.
            Chiller profile = CAStorage.getProfile();
            if (profile != null && profile.tipo != null && profile.tipo == Constants.SEX_COUPLE)
            {
                goToCouples = true;
            }
        }

        // Views are only made visible here, never hidden, so single profiles keep whatever
        // visibility the layout declares.
        if (goToCouples)
        {
            view.findViewById(R.id.layoutNames).setVisibility(View.VISIBLE);
            view.findViewById(R.id.bottom_layout_appear_complexion_title2).setVisibility(View.VISIBLE);
            view.findViewById(R.id.bottom_layout_appear_preference_title2).setVisibility(View.VISIBLE);

            view.findViewById(R.id.bottom_layout_appear_weight_title2).setVisibility(View.VISIBLE);
            view.findViewById(R.id.bottom_layout_appear_height_title2).setVisibility(View.VISIBLE);

            view.findViewById(R.id.bottom_layout_appear_pais_title2).setVisibility(View.VISIBLE);
            view.findViewById(R.id.bottom_layout_appear_provincia_title2).setVisibility(View.VISIBLE);
        }
    }


    /*
       Menu.
     */
    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        try
        {
            // Clears items left by the host or earlier calls so that inflating below does not
            // duplicate them.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
            // Both the own-chiller case and edit mode get the editable menu; only the remaining
            // case gets the read-only menu with the like heart.
            if (iAmTheChiller()) {
                inflater.inflate(R.menu.menu_chiller_editable_profile_detail, menu);
            } else if (isProfileEdit()) {
                inflater.inflate(R.menu.menu_chiller_editable_profile_detail, menu);
            } else {
                inflater.inflate(R.menu.menu_chiller_profile_detail, menu);

                // Menu corazon.
                setLikeMenuItem(menu.findItem(R.id.action_like));
                View actionView = likeMenuItem.getActionView();
                ImageView iconHeart = actionView.findViewById(R.id.cart_icon);

                TextView textViewLikeTotal = actionView.findViewById(R.id.txt_total);
                if (currentChiller != null && currentChiller.followers != null) {
                    textViewLikeTotal.setText(currentChiller.followers + "");
                }

                ((ChillerDetailProfileNoEditablePresenter)chillerDetailProfilePresenterInterface).initMenuHeart();
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((ChillerDetailProfileNoEditablePresenter)chillerDetailProfilePresenterInterface).likeAction();
                    }
                });

                if (currentChiller != null && currentChiller.nick != null) {
                    // Hides the block action when the viewed chiller is the admin account named in
                    // Constants.
                    if (currentChiller.nick.equals(Constants.getInstance().CHILLAPP_ADMIN_CHILLER)) {
                        menu.findItem(R.id.block_user).setVisible(false);
                    }
                }

            }

            // Menu estrella - Comentarios
            MenuItem item = menu.findItem(R.id.chiller_action_comments);
            View actionView = item.getActionView();
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ChillerProfilePresenter)chillerDetailProfilePresenterInterface).commentsAction();
                }
            });
            ImageView iconStar = (ImageView) actionView.findViewById(R.id.cart_icon);
            iconStar.setBackground(ImageUtils.getDrawable(getActivity(), R.drawable.ic_star_empty));

            TextView textViewStar = actionView.findViewById(R.id.txt_total);
            // Edit mode shows the stored profile's rating count; otherwise the viewed chiller's
            // count is shown, and the text is left unchanged when the count is null.
            if (profileEdit) // Si soy yo.
            {
                Chiller profile = CAStorage.getProfile();
                if (profile.valoraciones != null) {
                    textViewStar.setText(profile.valoraciones + "");
                }
            }
            else
            {
                if (currentChiller != null && currentChiller.valoraciones != null) {
                    textViewStar.setText(currentChiller.valoraciones + "");
                }
            }

            // Menu galeria.
            MenuItem itemGallery = menu.findItem(R.id.action_gallery);
            View actionViewGallery = itemGallery.getActionView();
            // Gallery tap handling and the image count are left to the presenter, so the editable
            // and read-only variants can fill them differently.
            chillerDetailProfilePresenterInterface.addMenuActionClick(actionViewGallery.findViewById(R.id.gallery_container_button));
            chillerDetailProfilePresenterInterface.initializeTotalTextImageGallery((TextView)actionViewGallery.findViewById(R.id.txt_total));

        }
        catch (Exception e)
        {
            // Any failure while building the menu is only logged; the steps after the failing one
            // are skipped and the menu stays partly configured.
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item)
    {
        // Once a presenter exists, every selection goes to it and false is returned, which tells
        // the framework the item was not consumed; the superclass handles selections only before
        // onCreateView has set a presenter.
        if (chillerDetailProfilePresenterInterface != null)
        {
            chillerDetailProfilePresenterInterface.onOptionsItemSelected(item);
            return false;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onMessageEvent(VXEventResponse event)
    {
        // Delivered on the main thread because needEventBus returns true; every event is passed to
        // the current presenter unchanged.
        chillerDetailProfilePresenterInterface.onMessageEvent(event);
    }

}
