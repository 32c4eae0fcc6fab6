/*
 * Shows a chiller's club profile: avatar, nick, follower count, description, web link, country and
 * province, and a three-column grid of their chill photos. The chiller arrives as a fragment
 * argument, and its fields fill the header views and the options menu. If it carries no chills, a
 * JobGetChiller is queued and the grid is drawn when the matching event comes back. Following uses
 * an optimistic toggle: the heart flips at once, a like or unlike job is queued, and
 * onMessageEvent either commits the new counts or flips the heart back. The myProfile flag hides
 * the chat button and like item for the user's own profile and controls whether the screen counts
 * as second level.
 */
package com.e510.chill.view.fragment.club;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobGetChiller;
import com.e510.chill.manager.jobs.backend.JobLikeUser;
import com.e510.chill.manager.jobs.backend.JobUnlikeUser;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chill;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.Paises;
import com.e510.chill.model.Provincias;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.DataManager;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.utils.ImageUtils;
import com.e510.chill.view.activity.ProfileActivity;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.chill.view.fragment.CAImageDetailFragment;
import com.e510.chill.view.fragment.chats.ChatFragment;
import com.e510.chill.view.fragment.chillers.ChillerGalleryFragment;
import com.e510.chill.view.fragment.chillers.ValorationTextFragment;
import com.e510.chill.view.fragment.chills.ChillDetailFragment;
import com.e510.chill.view.fragment.webview.WebViewFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.FragmentAnimation;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.ScreenUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ClubFragment extends CABaseFragment implements View.OnClickListener {

    private ImageView imgView;
    private FloatingActionButton btnChat;

    private TextView txtTitle;
    private TextView txtSubtitle;
    private TextView txtDesc;
    private TextView txtWeb;

    private TextView txtPais;
    private TextView txtPublis;

    private LinearLayout layoutChills;

    private MenuItem menuItemLike;

    /**
     * Heart state shown in the menu. It is flipped before the like or unlike request is sent, so
     * while a request is pending it holds the requested state, not the confirmed one.
     */
    private boolean isLike;

    private Chiller currentChiller;

    /**
     * True when the shown chiller's nick matches the stored profile's nick. It hides the chat
     * button and like item and makes isSecondLevel return false.
     */
    private boolean myProfile;

    private final static String
            CHILLER_KEY = "CHILLER_KEY",
            COMES_FROM_CHAT_KEY = "COMES_FROM_CHAT_KEY";

    private final static String TAG = LogUtil.makeLogTag(ClubFragment.class);
    private boolean comesFromChat;
    /**
     * Set while a like or unlike job is pending, so that repeated taps on the heart are ignored
     * until the response arrives.
     */
    private boolean isLoading;

    @Override
    public boolean isSecondLevel() {
        return !myProfile;
    }

    public static ClubFragment newInstance(Chiller currentChiller, boolean comesFromChat) {

        ClubFragment fragment = new ClubFragment();
        // Computed here and again in onCreate from the arguments, because a fragment the system
        // recreates loses plain fields and keeps only its arguments bundle.
        fragment.myProfile = fragment.isMyProfile(currentChiller);

        Bundle args = new Bundle();
        args.putParcelable(CHILLER_KEY, currentChiller);
        args.putBoolean(COMES_FROM_CHAT_KEY, comesFromChat);
        fragment.setArguments(args);
        return fragment;
    }

    public ClubFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            currentChiller = getArguments().getParcelable(CHILLER_KEY);
            this.comesFromChat = getArguments().getBoolean(COMES_FROM_CHAT_KEY);
            this.myProfile = isMyProfile(currentChiller);
        }

        // The navigation bar title is the chiller's nick, or an empty string when no chiller was
        // passed.
        if (mListener != null) {
            String title = "";
            if (currentChiller != null) {
                title = currentChiller.nick;
            }
            mListener.setTitleNavigationBar(title);
        }
        isLoading = false;

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_club, container, false);

        imgView = (ImageView) view.findViewById(R.id.imgView);
        btnChat = (FloatingActionButton) view.findViewById(R.id.btnChat);

        txtTitle = (TextView) view.findViewById(R.id.txtTitle);
        txtSubtitle = (TextView) view.findViewById(R.id.txtSubtitle);
        txtDesc = (TextView) view.findViewById(R.id.txtDesc);
        txtWeb = (TextView) view.findViewById(R.id.txtWeb);

        txtPais = (TextView) view.findViewById(R.id.txtPais);
        txtPublis = (TextView) view.findViewById(R.id.txtPublis);

        layoutChills = (LinearLayout) view.findViewById(R.id.layoutChills);

        btnChat.setOnClickListener(this);
        txtWeb.setOnClickListener(this);

        if (myProfile){
            btnChat.setVisibility(View.GONE);
        }

        if (currentChiller != null){

            // A null isFollowing counts as not followed. Only the value 1 fills the heart.
            isLike = currentChiller.isFollowing != null && currentChiller.isFollowing == 1;

            putValues();

            int publications = 0;
            if (currentChiller.chills != null){
                publications = currentChiller.chills.size();
            }
            // Chills already on the passed chiller are drawn at once. Otherwise the full chiller
            // is fetched, and its sender code "GET_CHILLER" + nick is the one onMessageEvent
            // matches to draw the grid.
            if (publications > 0){
                putPublications();
            }
            else{
                showHud();
                E510Utils.getJobManager().addJobInBackground(new JobGetChiller(
                        "GET_CHILLER" + currentChiller.nick,
                        currentChiller.nick,
                        true));
            }

        }

        FontUtils.setStandarTypeValueText(view, getContext());

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        try {
        // Items left in the shared menu are cleared before menu_club is inflated, so entries are
        // not doubled each time the menu is rebuilt.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_club, menu);

        if(myProfile){
            MenuItem item = menu.findItem(R.id.club_action_like);
            item.setVisible(false);
        }
        else{

            // menuItemLike must be assigned before setCurrentWhiteHeart and the like methods run,
            // because they all read its action view. It stays unassigned on the user's own
            // profile, where the like item is hidden.
            menuItemLike = menu.findItem(R.id.club_action_like);

            MenuItem itemEdit = menu.findItem(R.id.club_action_edit);
            itemEdit.setVisible(false);

            setCurrentWhiteHeart(isLike);

            View viewLike = menuItemLike.getActionView();

            TextView txtNumber = (TextView) viewLike.findViewById(R.id.txt_total);

            if (currentChiller.followers != null){
                txtNumber.setText("" + currentChiller.followers);
            }

            // Each item uses a custom action view, so the click listener is set on that view.
            // onOptionsItemSelected handles the same ids as well.
            viewLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    likeAction();
                }
            });
        }

        MenuItem menuItemComments = menu.findItem(R.id.club_action_comments);

        View viewComments = menuItemComments.getActionView();

        viewComments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentsAction();
            }
        });

        MenuItem menuItemGallery = menu.findItem(R.id.club_action_gallery);

        View viewGallery = menuItemGallery.getActionView();

        TextView numPhotos = viewGallery.findViewById(R.id.txt_total);

        if (currentChiller.numFotos != null){
            numPhotos.setText("" + currentChiller.numFotos);
        }

        viewGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    openGallery();
                }
        });

        // The comments item reuses the counter layout, with a star icon and the count of
        // valoraciones.
        ImageView imgStar = ((ImageView) viewComments.findViewById(R.id.cart_icon));
            imgStar.setBackground(ImageUtils.getDrawable(getActivity(), R.drawable.ic_star_empty));

        TextView txtNumber = (TextView) viewComments.findViewById(R.id.txt_total);

        if (currentChiller.valoraciones != null){
            txtNumber.setText("" + currentChiller.valoraciones);
        }
        }
        catch (Exception e) {
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.club_action_comments) {
            commentsAction();
        }
        else if (item.getItemId() == R.id.club_action_like) {
            likeAction();
        }
        else if (item.getItemId() == R.id.club_action_edit) {
            openEditProfile();
        }
        else if (item.getItemId() == R.id.club_action_gallery) {
            openGallery();
        }

        // Returns false in every case, so the selection is not reported as consumed.
        return false;
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnChat) {
            // Chat checks run in order. A missing profile asks the user to create one, a
            // non-premium profile is asked to subscribe, and an unverified profile gets an alert.
            // Only a user who passes all three opens the chat.
            Chiller profile = CAStorage.getProfile();

            if (!hasUserProfile()) {
                showCreateProfileDialog();
            }
            else if (profile != null && !profile.isPremium()) {
                showAlertSubscribe();
            }
            else if (!isUserWithVerifiedProfile()){
                showAlertProfileNotVerified();
            }
            else {
                openChat();
            }
        }
        else if (v.getId() == R.id.txtWeb){
            openWeb();
        }
    }


    /**
     * Returns true only when both chillers and both nicks are non-null and the nicks are equal.
     * Any null gives false.
     */
    private boolean isMyProfile(Chiller chillerProfile) {
        Chiller currentProfile = CAStorage.getProfile();

        if (chillerProfile != null &&
                currentProfile != null &&
                chillerProfile.nick != null &&
                currentProfile.nick != null &&
                chillerProfile.nick.equals(currentProfile.nick)) {
            return true;
        }

        return false;
    }

    private void putValues(){

        if (currentChiller != null){
            txtTitle.setText(currentChiller.nick);
            txtSubtitle.setText((currentChiller.followers != null ? currentChiller.followers : 0) + " " + getString(R.string.followers));
            txtDesc.setText(currentChiller.descrip);
            txtWeb.setText(currentChiller.web);

            String localizacion = getString(R.string.pais_colon);

            // Countries and provinces are looked up by their numeric id turned into a string, so
            // pais 34 uses the key "34". On a miss only the label is shown, and the province goes
            // on a second line.
            Paises paises = (Paises) CAStorage.getPaises().get(String.valueOf(currentChiller.pais));
            if (paises != null){
                localizacion = localizacion + " " + paises.name;
            }

            String provincia = getString(R.string.provincia_colon);

            Provincias provincias = (Provincias) CAStorage.getProvincias().get(String.valueOf(currentChiller.provincia));
            if (provincias != null){
                provincia = provincia + " " + provincias.nombre;
            }

            localizacion = localizacion + "\n" + provincia;

            txtPais.setText(localizacion);


            if (currentChiller.foto != null) {
                ImageUtils.loadImg(getContext(),
                        imgView,
                        Constants.getInstance().API_AWS_URL_AVATAR + currentChiller.foto);

                // The same avatar URL is captured for the tap handler, which opens the full-size
                // image with an alpha transition.
                final String urlImageFinal = Constants.getInstance().API_AWS_URL_AVATAR + currentChiller.foto;

                imgView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) {
                            mListener.addFullFragmentAnimated(CAImageDetailFragment.newInstance(urlImageFinal), FragmentAnimation.ALPHA);
                        }
                    }
                });
            }
        }
    }

    private void putPublications(){
        if (currentChiller != null){
            int publications = 0;
            if (currentChiller.chills != null){
                publications = currentChiller.chills.size();
            }

            if (publications == 0){
                txtPublis.setVisibility(View.GONE);
                layoutChills.setVisibility(View.GONE);
            }
            else{
                txtPublis.setVisibility(View.VISIBLE);
                txtPublis.setText(publications + " " + getString(R.string.publications).toUpperCase());

                layoutChills.setVisibility(View.VISIBLE);
                // Old cells are removed first, because this runs again when the GET_CHILLER
                // response arrives and would otherwise add the grid twice.
                layoutChills.removeAllViews();

                int rows = (int) Math.ceil((double)publications / 3);
                // Each cell is a square one third of the screen wide, with a 1dp margin on every
                // side. On a 1080 px wide screen each cell is 360 by 360 px.
                int width = (int) ScreenUtils.getScreenWidth(getActivity()) / 3;

                // Three images per row, a new row every third publication
                LinearLayout layoutRow = null;
                for (int i = 0; i < publications; i++) {

                    final Chill chill = currentChiller.chills.get(i);

                    final ImageView imgChill = new ImageView(getActivity());
                    LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(width, width);
                    imgChill.setScaleType(ImageView.ScaleType.CENTER_CROP);

                    int pixel = ScreenUtils.dpToPx(1);
                    linearParams.setMargins(pixel,pixel, pixel, pixel);

                    imgChill.setLayoutParams(linearParams);

                    imgChill.setClickable(true);
                    imgChill.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            ChillDetailFragment chillDetailFragment = ChillDetailFragment.newInstanceWithIdChillRef(
                                    "" + chill.idChills);
                            mListener.addFragmentAnimated(chillDetailFragment);
                        }
                    });

                    if (chill.foto != null) {
                        ImageUtils.loadImg(getContext(), imgChill, Constants.getInstance().API_AWS_URL_CHILL + chill.foto);
                    }
                    else{
                        imgChill.setImageDrawable(ImageUtils.getDrawable(getActivity(), R.drawable.placeholder_image));
                    }

                    // With 7 chills, new rows start at i = 0, 3 and 6, giving rows of 3, 3 and 1.
                    // Because i starts at 0, layoutRow is always set before its first addView.
                    if (i % 3 == 0){
                        layoutRow = getLayoutRow();
                        layoutChills.addView(layoutRow);
                    }

                    layoutRow.addView(imgChill);
                }
            }
        }
    }

    private LinearLayout getLayoutRow(){
        LinearLayout layoutRow = new LinearLayout(getActivity());
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutRow.setLayoutParams(linearParams);
        layoutRow.setOrientation(LinearLayout.HORIZONTAL);
        layoutRow.setDividerPadding(ScreenUtils.dpToPx(2));

        return layoutRow;
    }

    private void openGallery() {

        ChillerGalleryFragment fragment = ChillerGalleryFragment.newInstance(myProfile, currentChiller);
        mListener.addFragmentAnimated(fragment);
    }

    private void openChat(){

        // When this screen was opened from a chat, going back returns to that chat rather than
        // stacking a second one. Otherwise this fragment is hidden and a new ChatFragment is
        // pushed.
        if (this.comesFromChat == true) {
            mListener.performBackPressed();
        } else {
            mListener.hideFragment(this);
            ChatFragment chatFragment = ChatFragment.newInstance(currentChiller);
            mListener.addFragmentAnimated(chatFragment);
        }
    }

    private void openWeb(){

        String webUrlStr = currentChiller.web;
        if (webUrlStr == null)
            return;
        if (!webUrlStr.startsWith("http://") && !webUrlStr.startsWith("https://"))
            webUrlStr = "http://" + webUrlStr;

        WebViewFragment fragment = WebViewFragment.newInstance(webUrlStr, currentChiller.nick);

        mListener.addFragmentAnimated(fragment);
    }

    private void commentsAction(){
        ValorationTextFragment valorationTextFragment = ValorationTextFragment.newInstance(currentChiller);
        mListener.addFragmentAnimated(valorationTextFragment);
    }

    private void likeAction(){
        if(!isLoading){

            // The toggle happens before the job is queued, because throwLikeJob picks like or
            // unlike from the new isLike value.
            switchHeartIconMenu(); //Change the UI immediately, will check the result of the request later
            throwLikeJob();

        }

    }

    public void switchHeartIconMenu() {
        isLike = !isLike;
        setCurrentWhiteHeart(isLike);
    }

    private void setCurrentWhiteHeart(boolean isFilled) {
        ImageView imgHeart = (ImageView) menuItemLike.getActionView().findViewById(R.id.cart_icon);

        if (isFilled) {
            imgHeart.setBackground(ImageUtils.getDrawable(getActivity(), R.drawable.ic_heart_white_24));
        } else {
            imgHeart.setBackground(ImageUtils.getDrawable(getActivity(), R.drawable.ic_heart_white_stroke));
        }
    }

    private void openEditProfile(){
        ChillApplication.INSTANCE.setNecessaryCleanInfo(false);
        Intent intent = new Intent(getActivity(), ProfileActivity.class);
        getActivity().startActivity(intent);
    }

    private void throwLikeJob(){
        // The item is disabled and isLoading is set until likeActionResponse re-enables them. The
        // sender codes "LIKE_CHILLER" + nick and "UNLIKE_CHILLER" + nick are the ones
        // onMessageEvent matches.
        menuItemLike.setEnabled(false);
        isLoading = true;

        if (isLike){
            E510Utils.getJobManager().addJobInBackground(new JobLikeUser(
                    "LIKE_CHILLER" + currentChiller.nick,
                    currentChiller.nick));
        }
        else{
            E510Utils.getJobManager().addJobInBackground(new JobUnlikeUser(
                    "UNLIKE_CHILLER" + currentChiller.nick,
                    currentChiller.nick));
        }

    }

    /**
     * On code 0 the optimistic state is committed: isFollowing, the stored follow count, the
     * visible counter and the followers field. For example, 10 followers after a like becomes 11.
     * On any other code the heart is flipped back and no counts change.
     */
    private void likeActionResponse(VXEventResponse eventResponse) {
        menuItemLike.setEnabled(true);
        isLoading = false;
        if (eventResponse.code == 0) {
            int num = 0;

            if (currentChiller.followers != null){
                num = currentChiller.followers;
            }

            if (isLike){
                currentChiller.isFollowing = 1;
                CAStorage.sumFollows();
                num++;
            }
            else{
                currentChiller.isFollowing = 0;
                CAStorage.subtractFollows();
                num--;
            }

            ((TextView) menuItemLike.getActionView().findViewById(R.id.txt_total)).setText("" + num);
            currentChiller.followers = num;

            DataManager.changeFollowingStatusOfChiller(currentChiller, isLike);

            // These two events let other screens refresh their follow count and chill lists.
            EventBus.getDefault().post( new VXEventResponse("FOLLOWS_UPDATE_NUM"));
            EventBus.getDefault().post( new VXEventResponse("UPDATE_CHILL_LIST_VIEW"));

        } else {
            switchHeartIconMenu();
        }

    }

    @Override
    public boolean needEventBus() {
        return true;
    }

    /**
     * Runs on the main thread, so it can update views directly. Sender codes include the nick, so
     * events for other chillers are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse eventResponse) {

        try {
            if (eventResponse != null) {
                if (eventResponse.senderCode.equals("LIKE_CHILLER" + currentChiller.nick) ||
                        eventResponse.senderCode.equals("UNLIKE_CHILLER" + currentChiller.nick)) {

                    likeActionResponse(eventResponse);

                } else if (eventResponse.senderCode.equals("GET_CHILLER" + currentChiller.nick)){

                    // The hud is hidden whatever the result. On success only the chills list is
                    // copied from the fetched chiller before the grid is redrawn.
                    hideHud();

                    if (eventResponse.code == 0) {

                        Chiller currentChillerBis = (Chiller) eventResponse.object;
                        if (currentChillerBis != null){
                            currentChiller.chills = currentChillerBis.chills;

                            putPublications();
                        }
                    }
                }
            } else {
                LogUtil.logE(TAG, "onMessageEvent: eventresponse == null");
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
        }
    }
}
