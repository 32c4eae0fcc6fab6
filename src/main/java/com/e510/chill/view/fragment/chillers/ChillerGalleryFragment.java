/*
 * Shows one chiller's photo gallery, either editable or read-only. The factories pack an editable
 * flag, an optional Chiller, an optional nick and an optional photo reference into the arguments.
 * onCreate unpacks them, takes the nick from the Chiller when none was given, and builds the
 * toolbar title. onCreateView binds the views, and init then picks ChillerEditableGalleryPresenter
 * or ChillerNoEditableGalleryPresenter from the flag. After that, menu taps, activity results and
 * both EventBus event types go to that presenter.
 */
package com.e510.chill.view.fragment.chillers;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.presenter.chillers.gallery.ChillerEditableGalleryPresenter;
import com.e510.chill.presenter.chillers.gallery.ChillerGalleryPresenter;
import com.e510.chill.presenter.chillers.gallery.ChillerNoEditableGalleryPresenter;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.events.EventCode;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChillerGalleryFragment extends CABaseFragment {
    private static final String TAG = LogUtil.makeLogTag(ChillerGalleryFragment.class);
    private static final String ID_NICK_KEY = "idNickKey";
    private static final String ID_PHOTO_REFERENCE_KEY = "idPhotoReference";
    private static final String CHILLER_KEY = "ChillerKey";
    private static final String IS_EDITABLE_GALLERY = "EditableGallery";
    private RecyclerView gallery;
    private Button unLockGalleryButton;
    private RelativeLayout backgroundBlack;
    private RelativeLayout lockGalleryView;
    private ImageView lockImg;
    private TextView galleryTitle;
    private TextView galleryDescription;
    /**
     * Null when the gallery was opened by nick only, in which case the screen has nothing but nick
     * to go on.
     */
    private Chiller chiller;
    private String titleToolbar;
    private View viewNoData;
    /**
     * Taken from the arguments, or from chiller.nick when that argument is null; it stays null
     * when neither was given.
     */
    private String nick;
    /**
     * Null unless the two-argument newInstancesWithChillerNick supplied one.
     */
    private String photoReference;

    public View getViewNoData() {
        return viewNoData;
    }

    public String getNick() {
        return nick;
    }

    /**
     * Read once in onCreate; it decides which presenter init builds and whether the editable menu
     * is inflated.
     */
    private boolean isEditableGallery;

    public boolean isEditableGallery() {
        return isEditableGallery;
    }

    public RecyclerView getGallery() {
        return gallery;
    }

    public Button getUnLockGalleryButton() {
        return unLockGalleryButton;
    }

    public ImageView getLockImg() {
        return lockImg;
    }
    public TextView getGalleryTitle() {
        return galleryTitle;
    }

    public TextView getGalleryDescription() {
        return galleryDescription;
    }

    public RelativeLayout getLockGalleryView() {
        return lockGalleryView;
    }

    public Chiller getChiller() {
        return chiller;
    }

    public void setChiller(Chiller chiller) {
        this.chiller = chiller;
    }

    private ChillerGalleryPresenter chillerGalleryPresenter;
    /**
     * Set only when the editable menu is inflated, so it stays null in read-only galleries and
     * callers must check it before use.
     */
    private MenuItem deleteButton;
    public MenuItem getDeleteButton() {
        return deleteButton;
    }
    private FloatingActionButton fabAddPhoto;
    private TextView txtNoData;
    private RelativeLayout layoutEmptyView;
    private RelativeLayout selectorRelativeLayout;
    private RelativeLayout privateSelectorRelativeLayout;
    private RelativeLayout publicSelectorRelativeLayout;
    private TextView privateTextView;
    private TextView publicTextView;

    public FloatingActionButton getFabAddPhoto() {
        return fabAddPhoto;
    }
    public TextView getTxtNoData() {
        return txtNoData;
    }
    public RelativeLayout getLayoutEmptyView() {
        return layoutEmptyView;
    }
    public RelativeLayout getSelectorRelativeLayout() {
        return selectorRelativeLayout;
    }
    public RelativeLayout getPrivateSelectorRelativeLayout() {
        return privateSelectorRelativeLayout;
    }
    public RelativeLayout getPublicSelectorRelativeLayout() {
        return publicSelectorRelativeLayout;
    }
    public TextView getPrivateTextView() {
        return privateTextView;
    }
    public TextView getPublicTextView() {
        return publicTextView;
    }

    /**
     * fabAddPhoto is bound in onCreateView, so this must not be called before the view exists.
     */
    public void setIsVisibleAddPhotoButton(boolean isVisible) {
        fabAddPhoto.setVisibility(isVisible ? View.VISIBLE: View.GONE);
   }

    public String getPhotoReference() {
        return photoReference;
    }

    public int getTitleId() {
        return R.string.empty;
    }

    public String getTitleNavigation() {
        return titleToolbar;
    }

    public ChillerGalleryFragment() {
    }

    /**
     * The nick is stored as null, so onCreate takes it from chiller.nick. No photo reference is
     * stored, so getPhotoReference returns null.
     */
    public static ChillerGalleryFragment newInstance(boolean isEditableGallery, Chiller chiller) {
        ChillerGalleryFragment fragment = new ChillerGalleryFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_EDITABLE_GALLERY, isEditableGallery);
        args.putParcelable(CHILLER_KEY, chiller);
        args.putString(ID_NICK_KEY, null);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Always read-only and without a Chiller object, so the gallery is identified only by the
     * nick.
     */
    public static ChillerGalleryFragment newInstancesWithChillerNick(String nick) {
        ChillerGalleryFragment fragment = new ChillerGalleryFragment();
        Bundle args = new Bundle();
        args.putBoolean(IS_EDITABLE_GALLERY, false);
        args.putParcelable(CHILLER_KEY, null);
        args.putString(ID_NICK_KEY, nick);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Opens the user's own gallery when nick equals the nick of the profile in CAStorage; the
     * comparison is case-sensitive. For example, with stored nick "a1", passing "a1" stores the
     * profile as chiller, a null nick and editable true, and onCreate then sets nick to "a1".
     * Passing "b2" stores nick "b2", no chiller and read-only. Passing null takes the read-only
     * branch with a null nick. The photo reference is stored in every case.
     */
    public static ChillerGalleryFragment newInstancesWithChillerNick(String nick,String idPhotoReference) {
        ChillerGalleryFragment fragment = new ChillerGalleryFragment();
        Bundle args = new Bundle();

        if(nick != null && CAStorage.getProfile() != null && CAStorage.getProfile().nick.equals(nick)){
            args.putParcelable(CHILLER_KEY, CAStorage.getProfile());
            args.putString(ID_NICK_KEY, null);
            args.putBoolean(IS_EDITABLE_GALLERY, true);
        } else {

            args.putString(ID_NICK_KEY, nick);
            args.putParcelable(CHILLER_KEY, null);
            args.putBoolean(IS_EDITABLE_GALLERY, false);
        }
        args.putString(ID_PHOTO_REFERENCE_KEY, idPhotoReference);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // Starts empty so the navigation bar still gets a string when the fragment has no
        // arguments.
        titleToolbar = "";
        if (getArguments() != null) {
            isEditableGallery = getArguments().getBoolean(IS_EDITABLE_GALLERY);
            chiller = getArguments().getParcelable(CHILLER_KEY);
            nick = getArguments().getString(ID_NICK_KEY);
            // Covers the first factory and the own-profile case, which store a Chiller but a null
            // nick.
            if(nick == null && chiller != null){
                nick = chiller.nick;
            }
            photoReference = getArguments().getString(ID_PHOTO_REFERENCE_KEY);
            // The literal "%1" is replaced by text substitution, not String.format: "Gallery of
            // %1" with nick "nick1" gives "Gallery of nick1". Without a chiller or a nick an empty
            // string is used, because String.replace throws NullPointerException when the
            // replacement is null.
            titleToolbar = getString(R.string.gallery_of).replace("%1", chiller != null ? chiller.nick : (nick != null ? nick : ""));
        }

        // The colour and title are pushed only when a listener is attached.
        if(mListener != null){
            mListener.setToolbarBackgroundColor(R.color.colorPrimary);
            mListener.setTitleNavigationBar(titleToolbar);
        }

    }


    @Override
    public void onBecomeFrontFromBackPressed() {
        super.onBecomeFrontFromBackPressed();
        setHasOptionsMenu(false);
        setHasOptionsMenu(true);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_chiller_gallery, container, false);

        lockGalleryView = (RelativeLayout) root.findViewById(R.id.lock_gallery_view);
        gallery = (RecyclerView) root.findViewById(R.id.gallery_list);
        unLockGalleryButton = (Button) root.findViewById(R.id.unlock_gallery_button);
        lockImg = (ImageView) root.findViewById(R.id.lock_img);
        galleryTitle = (TextView) root.findViewById(R.id.gallery_title);
        galleryDescription = (TextView) root.findViewById(R.id.gallery_description);
        viewNoData = (View) root.findViewById(R.id.layout_no_data);

        fabAddPhoto = (FloatingActionButton) root.findViewById(R.id.fabAddPhoto);
        txtNoData = (TextView) root.findViewById(R.id.txtNoData);
        layoutEmptyView = (RelativeLayout) root.findViewById(R.id.layoutEmptyView);

        selectorRelativeLayout = (RelativeLayout) root.findViewById(R.id.selectorRelativeLayout);
        privateSelectorRelativeLayout = (RelativeLayout) root.findViewById(R.id.privateSelectorRelativeLayout);
        publicSelectorRelativeLayout = (RelativeLayout) root.findViewById(R.id.publicSelectorRelativeLayout);
        privateTextView = (TextView) root.findViewById(R.id.privateTextView);
        publicTextView = (TextView) root.findViewById(R.id.publicTextView);
        // The private/public selector is shown for every gallery, editable or not.
        selectorRelativeLayout.setVisibility(View.VISIBLE);

        FontUtils.setStandarTypeValueText(root, getContext());

        init();

        return root;
    }

    /**
     * Runs from onCreateView, after onCreate has read isEditableGallery. The editable presenter is
     * given setIsPublica(0) right after it is built; the read-only one gets no extra setup.
     */
    private void init() {
        if(isEditableGallery){
            chillerGalleryPresenter = new ChillerEditableGalleryPresenter(this);
            ChillerEditableGalleryPresenter chillerEditableGalleryPresenter = (ChillerEditableGalleryPresenter) chillerGalleryPresenter;
            chillerEditableGalleryPresenter.setIsPublica(0);
        } else {
            chillerGalleryPresenter = new ChillerNoEditableGalleryPresenter(this);
        }
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
            // Read-only galleries inflate no menu of their own here, and deleteButton keeps its
            // previous value, which is null unless it was set earlier.
            if(isEditableGallery){
                inflater.inflate(R.menu.menu_gallery_editable, menu);
                deleteButton = menu.findItem(R.id.gallery_action_delete);
                // The delete item starts hidden, and getDeleteButton lets other code show it
                // later.
                deleteButton.setVisible(false);
            }
        }catch (Exception e){
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The presenter is null only before onCreateView; the return value comes from the base
        // class either way.
        if(chillerGalleryPresenter != null){
            chillerGalleryPresenter.doWhenMenuOptionSelect(item);
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try{
            // Any exception from this call, including a NullPointerException when onCreateView
            // never ran, is printed and swallowed, so destruction carries on.
            chillerGalleryPresenter.returnToolbarToHeightOfLastFragment();
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse event) {
        chillerGalleryPresenter.onMessageEvent(event);
    }

    /**
     * Same forwarding for EventCode events; EventBus chooses the overload from the type of the
     * posted event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventCode event) {
        chillerGalleryPresenter.onMessageEvent(event);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the editable presenter receives activity results; read-only galleries ignore them.
        if(chillerGalleryPresenter instanceof ChillerEditableGalleryPresenter){
            ((ChillerEditableGalleryPresenter) chillerGalleryPresenter).onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean isSecondLevel() {
        return true;
    }

    @Override
    public boolean needEventBus() {
        return true;
    }

    @Override
    public boolean removeAnimated() {
        return false;
    }
}
