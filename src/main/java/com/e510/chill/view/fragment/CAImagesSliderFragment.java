/*
 * Full-screen pager over gallery photos or chat media, opened at a given index. newInstance packs
 * the list, start index, owner chiller and chat flag into arguments. onCreateView builds a
 * ViewPager whose adapter creates one SliderImageDetailFragment per item, and every page change
 * refreshes the header and the like and comment counters from the selected UsuarioFotos. Like,
 * delete and privacy-toggle actions show the hud and queue a background job. onMessageEvent
 * matches each job's result by sender code, hides the hud, and then either refreshes the counters
 * or closes the slider. Tapping a photo toggles the overlay controls.
 */
package com.e510.chill.view.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobAdminRemoveUsuariosFotos;
import com.e510.chill.manager.jobs.backend.JobLikeUnlikeFotoGallery;
import com.e510.chill.manager.jobs.backend.JobTogglePhotoSegment;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.UsuarioFotos;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.utils.ImageUtils;
import com.e510.chill.view.fragment.chillers.GalleryPhotoCommentsFragment;
import com.e510.chill.view.fragment.chillers.PhotoLikesFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.fragment.ImageDetailFragment;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.Utils;
import com.e510.libutils.view.bottomsheetdialog.BottomSheetItem;
import com.e510.libutils.view.bottomsheetdialog.MyBottomSheetDialog;
import com.e510.libutils.view.bottomsheetdialog.OnClickItemFromBottomSheetDialog;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CAImagesSliderFragment extends BaseFragment implements View.OnClickListener, OnClickItemFromBottomSheetDialog{
    /**
     * Action id given to the single bottom-sheet row; the row click handler checks only the row's
     * view id, not this value.
     */
    protected static final int BOTTOM_SHEET_TOGGLE_PHOTO = 100;
    private static final String KEY_ITEMS = "items";
    private static final String KEY_POSITION = "position";
    private static final String KEY_CHILLER = "chiller";
    private static final String KEY_CHAT = "chat";
    private ImageView imgLike, optionsImageView, imgComments;
    private TextView txtLike, txtHeader, txtComments;
    private RelativeLayout btnLike, btnClose, btnDelete, btnComments;
    private UsuarioFotos initialFoto;
    private ArrayList<UsuarioFotos> items;
    private int position;
    private Chiller chiller;
    private SliderPagerAdapter adapter;
    /**
     * True while the overlay controls are visible; each tap on a photo flips it.
     */
    private boolean showingInfo;
    private ViewPager viewPager;
    /**
     * True when opened from chat. Items then already hold a full path or URL rather than a gallery
     * file name, and the like, comment, options and delete controls stay hidden.
     */
    private Boolean chat;
    private MyBottomSheetDialog myBottomSheetDialog;
    private final int MAX_MOTIVO_LENGTH = 250;


    /**
     * Gallery entry point; same as the four-argument version with chat set to false.
     */
    public static CAImagesSliderFragment newInstance(ArrayList<UsuarioFotos> items, int position, Chiller chiller) {
        final CAImagesSliderFragment fragment = new CAImagesSliderFragment();
        final Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        args.putParcelable(KEY_CHILLER, chiller);
        args.putParcelableArrayList(KEY_ITEMS, items);
        args.putBoolean(KEY_CHAT, false);
        fragment.setArguments(args);
        return fragment;
    }

    public static CAImagesSliderFragment newInstance(ArrayList<UsuarioFotos> items, int position, Chiller chiller, Boolean chat) {
        final CAImagesSliderFragment fragment = new CAImagesSliderFragment();
        final Bundle args = new Bundle();
        args.putInt(KEY_POSITION, position);
        args.putParcelable(KEY_CHILLER, chiller);
        args.putParcelableArrayList(KEY_ITEMS, items);
        args.putBoolean(KEY_CHAT, chat);
        fragment.setArguments(args);
        return fragment;
    }

    public CAImagesSliderFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            items = getArguments().getParcelableArrayList(KEY_ITEMS);
            position = getArguments().getInt(KEY_POSITION);
            chiller = getArguments().getParcelable(KEY_CHILLER);
            chat = getArguments().getBoolean(KEY_CHAT);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_images_slider, container, false);

        btnClose = (RelativeLayout)v.findViewById(R.id.btn_close_slider);
        btnClose.setOnClickListener(this);

        imgLike = (ImageView)v.findViewById(R.id.imgLikes);
        txtLike = (TextView)v.findViewById(R.id.txtLikes);
        btnLike = (RelativeLayout)v.findViewById(R.id.btn_like_slider);
        imgLike.setOnClickListener(this);
        txtLike.setOnClickListener(this);

        imgComments = (ImageView)v.findViewById(R.id.imgComments);
        txtComments = (TextView)v.findViewById(R.id.txtComments);
        btnComments = (RelativeLayout)v.findViewById(R.id.btn_comments_slider);
        btnComments.setOnClickListener(this);
        optionsImageView = (ImageView)v.findViewById(R.id.optionsImageView);
        optionsImageView.setOnClickListener(this);


        txtHeader = (TextView)v.findViewById(R.id.txtHeader);

        viewPager = (ViewPager)v.findViewById(R.id.view_pager);
        adapter = new SliderPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(adapter);
        // The adapter is set before jumping to the start page, and the page listener is added only
        // afterwards. The start page therefore fires no onPageSelected, so onPageChangeTo is
        // called by hand for it.
        viewPager.setCurrentItem(position);
        // The photo at the start index is kept as initialFoto so the adapter autoplays only the
        // page the user opened.
        initialFoto = onPageChangeTo(position);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                onPageChangeTo(position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The delete button is shown only to admins. For everyone else btnDelete stays null, so
        // later code checks canDelete or null before touching it.
        if(canDelete()) {
            btnDelete = (RelativeLayout)v.findViewById(R.id.btn_delete_slider);
            btnDelete.setVisibility(View.VISIBLE);
            btnDelete.setOnClickListener(this);
        }

        showingInfo = true;
        FontUtils.setStandarTypeValueText(v,getContext());

        // Si venimos del chat ocultamos las opciones de like, comments y borrado
        if(chat){
            imgLike.setVisibility(View.GONE);
            txtLike.setVisibility(View.GONE);
            imgComments.setVisibility(View.GONE);
            txtComments.setVisibility(View.GONE);
            optionsImageView.setVisibility(View.GONE);

            if (btnDelete != null)
                btnDelete.setVisibility(View.GONE);

        }else{

           if (CAStorage.getProfile()!=null) {

               // The options menu appears only when the gallery's owner nick equals the stored
               // profile's nick, i.e. the user is viewing their own photos.
               if (chiller != null && chiller.nick.equals(CAStorage.getProfile().nick)) {
                   optionsImageView.setVisibility(View.VISIBLE);
               }
           }
        }

        return v;
    }

    /**
     * Example: position 2 in a list of 5 sets the header to "3 <of> 5", using the localized word.
     * Any exception, such as an index out of range, is logged and null is returned. A bad start
     * index then leaves initialFoto null, so no page autoplays.
     */
    private UsuarioFotos onPageChangeTo(int position) {
        UsuarioFotos foto = null;
        final int pageNumber = position + 1;
        try {
            foto = items.get(position);
            setLikeInfoForPhoto(foto);
            txtHeader.setText(pageNumber + " " + getString(R.string.of) + " " + items.size());
        } catch (Exception e) {
            LogUtil.logE("CAImagesSlide", e.getMessage());
        }
        return foto;
    }

    /**
     * An isLike of 1 shows the filled heart; any other value shows the outline. The like and
     * comment counts are written as plain numbers.
     */
    private void setLikeInfoForPhoto(UsuarioFotos foto){
        txtLike.setText(foto.likes + "");
        if(foto.isLike == 1)
            imgLike.setImageDrawable(ImageUtils.getDrawable(getActivity(),R.drawable.ic_heart_white));
        else
            imgLike.setImageDrawable(ImageUtils.getDrawable(getActivity(),R.drawable.ic_heart_white_stroke));

        txtComments.setText(String.valueOf(foto.comentarios));
    }

    /**
     * FragmentStatePagerAdapter discards off-screen page fragments and keeps their saved state, so
     * pages can be rebuilt through SliderImageDetailFragment's no-argument constructor.
     */
    class SliderPagerAdapter extends FragmentStatePagerAdapter {

        public SliderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {

            UsuarioFotos current = items.get(i);
            // Gallery items hold a file name, which is appended to the configured gallery base
            // URL. Chat items already hold the full location and are used as they are.
            String url = Constants.getInstance().API_AWS_URL_GALLERY + current.foto;

            if(chat)
                url = current.foto;

            // A page autoplays only if its photo name equals the one at the start index; for
            // example, opening at index 1 gives only that page autoPlay true.
            boolean autoPlay = (initialFoto != null && (initialFoto.foto.equals(current.foto))) ? true : false;

            return new SliderImageDetailFragment(url, CAImagesSliderFragment.this,chat, autoPlay);
        }

        @Override
        public int getCount() {
            return items.size();
        }

    }

    /**
     * One page of the slider. The adapter builds it directly with the URL, the parent and the
     * flags. When the framework recreates it, those values come back from saved state and the
     * parent fragment instead.
     */
    public static class SliderImageDetailFragment extends ImageDetailFragment {

        private String imageUrl;
        private CAImagesSliderFragment parent;
        private boolean chat;
        private boolean autoPlay;

        private static final String KEY_SLIDER_URL = "slider_image_url";
        private static final String KEY_SLIDER_CHAT = "slider_chat";
        private static final String KEY_SLIDER_AUTOPLAY = "slider_auto_play";

        /**
         * Used when the framework recreates the fragment. The fields are then read back from the
         * saved state in onCreate, and parent is taken from the parent fragment.
         */
        public SliderImageDetailFragment() {};

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The null check keeps constructor-supplied values; saved state is read only when the
            // fragment was recreated without them.
            if (savedInstanceState != null && imageUrl == null) {
                imageUrl = savedInstanceState.getString(KEY_SLIDER_URL);
                chat = savedInstanceState.getBoolean(KEY_SLIDER_CHAT);
                autoPlay = savedInstanceState.getBoolean(KEY_SLIDER_AUTOPLAY);
            }
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            // parent is not saved, because onViewCreated finds it again through getParentFragment.
            outState.putString(KEY_SLIDER_URL, imageUrl);
            outState.putBoolean(KEY_SLIDER_CHAT, chat);
            outState.putBoolean(KEY_SLIDER_AUTOPLAY, autoPlay);
        }

        public SliderImageDetailFragment(String imageUrl, CAImagesSliderFragment parent, boolean chat, boolean autoPlay) {
            super();
            this.imageUrl = imageUrl;
            this.parent = parent;
            this.chat = chat;
            this.autoPlay = autoPlay;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The inherited close button is hidden because the slider's own close button handles
            // closing.
            final RelativeLayout btnClose = (RelativeLayout)view.findViewById(com.e510.libutils.R.id.btn_close);
            btnClose.setVisibility(View.GONE);

            getImgView().setBackgroundColor(Utils.getColor(getActivity(),android.R.color.black));
            if (parent == null && getParentFragment() instanceof CAImagesSliderFragment)
                parent = (CAImagesSliderFragment) getParentFragment();
            // Taps on the image reach the slider's onClick, which treats the image view id as a
            // request to toggle the overlay.
            getImgView().setOnClickListener(parent);

            // Chat media is shown only when a local file exists at that path. Any non-null gallery
            // URL is always loaded.
            if (imageUrl != null && ((new File(imageUrl).exists()) || !chat) ) {

                // An .mp4 suffix selects the video view; any other suffix is loaded as an image.
                if (imageUrl.endsWith(".mp4")) {

                    getVideoView().setVisibility(View.VISIBLE);
                    getImgView().setVisibility(View.GONE);
                    getVideoView().setVideoURL(imageUrl);

                    // Only the page opened first starts playing by itself; other videos wait for
                    // the user.
                    if(autoPlay) {
                        getVideoView().requestFocus();
                        getVideoView().play();
                    }

                } else {
                    getVideoView().setVisibility(View.GONE);
                    getImgView().setVisibility(View.VISIBLE);
                    ImageUtils.loadImgWithoutPlaceholder(getActivity(), getImgView(), imageUrl);
                }
            }
        }
    }

    @Override
    public void onClick(View v, Object o) {
        // The sheet has a single row, so any row click toggles the visible photo between public
        // and private. The job's result arrives in onMessageEvent under TOGGLE_USER_PHOTO_SEGMENT.
        if(v.getId() == R.id.id_row_bottom_sheet) {
            myBottomSheetDialog.dismiss();
            UsuarioFotos foto = items.get(viewPager.getCurrentItem());
            showHud();
            E510Utils.getJobManager().addJobInBackground(new JobTogglePhotoSegment("TOGGLE_USER_PHOTO_SEGMENT", foto));
        }
    }

    @Override
    public void onClick(View v) {

        if (v !=null && v.getId() == R.id.btn_delete_slider) {
            showMotivoToDelete();
        } else if (v !=null && v.getId() == R.id.imgLikes) {
            UsuarioFotos foto = items.get(viewPager.getCurrentItem());
            // Sends the opposite of the current state: isLike 1 sends unlike, any other value
            // sends like. The counters change only when the job's event returns the updated photo.
            boolean like = true;
            if(foto.isLike == 1)
                like = false;
            showHud();
            E510Utils.getJobManager().addJobInBackground(new JobLikeUnlikeFotoGallery("LIKE_UNLIKE_PHOTOS_GALLERY", foto, like));
        } else if (v !=null && v.getId() == R.id.txtLikes) {
            UsuarioFotos foto = items.get(viewPager.getCurrentItem());
            // The slider is hidden, not removed, before the likes list is added on top.
            mListener.hideFragment(this);
            PhotoLikesFragment fragment = PhotoLikesFragment.newInstance(String.valueOf(foto.idUsuariosFoto));
            mListener.addFragment(fragment);
        } else if (v !=null && v.getId() == R.id.btn_close_slider) {
            closeThis();
        } else if (v !=null && v.getId() == R.id.imgView) {

            // The assignment flips showingInfo first; its new value then decides whether to show
            // or hide the controls.
            if ((showingInfo = !showingInfo )) {
                btnLike.setVisibility(View.VISIBLE);
                btnClose.setVisibility(View.VISIBLE);
                txtHeader.setVisibility(View.VISIBLE);
                btnComments.setVisibility(View.VISIBLE);

                // Si venimos del chat ocultamos el menu de opciones
                if(chat){
                    optionsImageView.setVisibility(View.GONE);
                }else{

                    if (CAStorage.getProfile()!=null) {

                        if (chiller != null && chiller.nick.equals(CAStorage.getProfile().nick)) {
                            optionsImageView.setVisibility(View.VISIBLE);
                        }
                    }

                }
                // Delete reappears only for admins outside chat. The canDelete check keeps the
                // code away from btnDelete, which is null for non-admins.
                if(canDelete() && !chat)
                    btnDelete.setVisibility(View.VISIBLE);
            } else {
                btnLike.setVisibility(View.GONE);
                btnClose.setVisibility(View.GONE);
                txtHeader.setVisibility(View.GONE);
                btnComments.setVisibility(View.GONE);
                optionsImageView.setVisibility(View.GONE);
                if(canDelete())
                    btnDelete.setVisibility(View.GONE);
            }
        } else if (v !=null && v.getId() == R.id.btn_comments_slider) {
            mListener.hideFragment(this);
            UsuarioFotos foto = items.get(viewPager.getCurrentItem());
            GalleryPhotoCommentsFragment fragment  = GalleryPhotoCommentsFragment.newInstance(foto.nick, foto.idUsuariosFoto);
            mListener.addFragment(fragment);

        }else if (v !=null && v.getId() == R.id.optionsImageView) {

            // The menu offers the opposite of the photo's current state: a public photo offers
            // "make private", any other photo offers "make public".
            ArrayList<BottomSheetItem> bottomSheetItemArrayList= new ArrayList<BottomSheetItem>();
            UsuarioFotos foto = items.get(viewPager.getCurrentItem());
            boolean isPublic = foto.isPublic();
            String text = getString(R.string.photo_make_public);
            if (isPublic){
                text =getString(R.string.photo_make_private);
            }
            bottomSheetItemArrayList.add(new BottomSheetItem(text,R.color.colorPrimaryRed,BOTTOM_SHEET_TOGGLE_PHOTO));
            myBottomSheetDialog = MyBottomSheetDialog.getInstance(getContext(), bottomSheetItemArrayList,"VAGRounded-Light.otf");
            myBottomSheetDialog.setOnClickItem(CAImagesSliderFragment.this);
            myBottomSheetDialog.show();

        }
    }

    /**
     * Asks an admin for a reason of at most MAX_MOTIVO_LENGTH characters before deleting the
     * visible photo. An empty reason shows an alert and sends nothing.
     */
    private void showMotivoToDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertCustomDialogStyle);
        builder.setTitle("¿Quieres eliminar la foto?");
        final EditText input = new EditText(getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_MOTIVO_LENGTH) });
        input.setHint("Motivo (max " +MAX_MOTIVO_LENGTH + " caracteres)");
        builder.setView(input);

        builder.setPositiveButton("Eliminar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkAndCloseKeyboard();
                String motivo =  input.getText().toString();
                if (motivo != null && motivo.length() > 0) {
                    UsuarioFotos foto = items.get(viewPager.getCurrentItem());
                    showHud();
                    // The sender code has the photo owner's nick appended, which is why
                    // onMessageEvent matches it with startsWith rather than equals.
                    E510Utils.getJobManager().addJobInBackground(new JobAdminRemoveUsuariosFotos("ADMIN_DELETE_USER_PHOTOS" + foto.nick, chiller, motivo, foto.idUsuariosFoto + ""));
                } else {
                    showAlert("Debes indicar un motivo");
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                checkAndCloseKeyboard();
            }
        });
        builder.show();
        input.requestFocus();
        // The keyboard is forced open so the reason can be typed at once; both buttons call
        // checkAndCloseKeyboard to close it again.
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Runs on the main thread. A code of 0 means success; any other code goes to processResponse.
     * A successful like refreshes the counters from the returned photo, while a successful delete
     * or toggle closes the slider. Exceptions, including a failed cast of event.object, are logged
     * and then dropped.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(final VXEventResponse event){
        try {
            if (event.senderCode != null) {
                if (event.senderCode.equals("LIKE_UNLIKE_PHOTOS_GALLERY")) {
                    hideHud();
                    if (event.code == 0) {
                        setLikeInfoForPhoto((UsuarioFotos) event.object);
                    } else {
                        processResponse(event);
                    }

                } else if (event.senderCode.startsWith("ADMIN_DELETE_USER_PHOTOS")) {
                    hideHud();
                    if (event.code == 0) {
                        closeThis();
                    } else {
                        processResponse(event);
                    }

                } else if (event.senderCode.equals("TOGGLE_USER_PHOTO_SEGMENT")) {
                    hideHud();
                    if (event.code == 0) {
                        closeThis();
                    } else {
                        processResponse(event);
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logE("ImageSlider",e.getMessage(),e);
        }
    }

    @Override
    public boolean needEventBus() {
        return true;
    }


    @Override
    public boolean showHideAnimated() {
        return false;
    }

    /**
     * Deleting is an admin-only action, decided by the application-wide isAdmin flag.
     */
    private boolean canDelete() {
        return ChillApplication.INSTANCE.isAdmin;
    }
}
