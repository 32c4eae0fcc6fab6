/*
 * Shows another user's photo gallery read-only, gated by the permission string galeriaPermitida on
 * the fragment's Chiller. The constructor hides the gallery views, reads a stored admin flag and
 * then calls reloadData, which picks one view state: pending, approved (photo grid), denied, or no
 * request yet (unlock button wired). If no Chiller is loaded, a background job fetches it. Job
 * results come back through onMessageEvent, matched by sender codes built from the nick, and
 * update the Chiller before reloadData runs again. The adminGallery field is shared by the
 * lock-image tap listener and reloadData.
 */
package com.e510.chill.presenter.chillers.gallery;

import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobGetChiller;
import com.e510.chill.manager.jobs.backend.JobRequestGalleryAcces;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.view.adapter.GalleryGridAdapter;
import com.e510.chill.view.adapter.OnClickItem;
import com.e510.chill.view.fragment.chillers.ChillerGalleryFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;

public class ChillerNoEditableGalleryPresenter extends ChillerGalleryPresenter implements View.OnClickListener, OnClickItem {

    private static final String TAG = LogUtil.makeLogTag(ChillerNoEditableGalleryPresenter.class);


    /**
     * Placeholder in the pending-description string that is replaced by the chiller's nick.
     */
    private static final String REPLACE_CHARACTER = "%1";
    /**
     * Variable para validar si se desa mostrar la galeria del admin para su revision
     */
    private int adminGallery = 0;
    /**
     * Variable que lleva la cuenta del numero de clicks que se le ha realizado al img de
     * look de la galleria para poder asi autorizar que se le muestre la galeria al admin
     */
    private int numberOfClicks = 0;

    /**
     * Only assigned when the approved state is configured; it stays null in every other state.
     */
    private RecyclerView recyclerView;

    public ChillerNoEditableGalleryPresenter(ChillerGalleryFragment chillerGalleryFragment) {
        super(chillerGalleryFragment);
        // init touches fragment views right away, so the fragment's views must already exist when
        // this presenter is built.
        init();
    }

    /**
     * Metodo que valida si se le muestra la galeria al admin para su revisión
     */
    private void checkAdminGallery() {
        // A null stored value leaves adminGallery at 0; any other value is parsed as an int.
        String stringAdminGallery = CAStorage.getAdminGallery();
        if (stringAdminGallery != null)
            adminGallery = Integer.parseInt(stringAdminGallery);

        // Only a stored value of 1 arms the lock image. Value 2 is reached only by tapping, and it
        // makes reloadData show the grid whatever galeriaPermitida says.
        if (adminGallery == 1) {
            getChillerGalleryFragment().getLockImg().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    numberOfClicks++;
                    // Example: on the fifth tap the counter reaches 5, resets to 0 and switches to
                    // admin view. Later taps start counting again, and every fifth one rebuilds
                    // the grid.
                    if (numberOfClicks >= 5) {
                        numberOfClicks = 0;
                        adminGallery = 2;
                        reloadData();
                    }
                }
            });
        }
    }

    private boolean isGalleryRequestSended() {
        // Throws if galeriaPermitida is null; reloadData calls these checks only after testing it
        // for null.
        return getChillerGalleryFragment().getChiller().galeriaPermitida.equals("0");
    }

    private boolean isGalleryRequestApproved() {
        return getChillerGalleryFragment().getChiller().galeriaPermitida.equals("1");
    }

    private boolean isGalleryRequestDenied() {
        return getChillerGalleryFragment().getChiller().galeriaPermitida.equals("-1");
    }

    /**
     * Pending state: the unlock button is greyed and disabled, and the description shows the nick
     * in place of %1.
     */
    private void galleryViewConfigurationWithRequestSended() {
        getChillerGalleryFragment().getUnLockGalleryButton()
                .setBackgroundTintList(getChillerGalleryFragment().getResources().getColorStateList(R.color.grey));
        getChillerGalleryFragment().getUnLockGalleryButton().setEnabled(false);

        getChillerGalleryFragment().getGalleryTitle()
                .setText(getChillerGalleryFragment().getResources().getString(R.string.gallery_request_sended));
        getChillerGalleryFragment().getGalleryDescription()
                .setText(getChillerGalleryFragment().getResources().getString(R.string.gallery_request_sended_description)
                        .replace(REPLACE_CHARACTER, getChillerGalleryFragment().getChiller().nick));
    }

    /**
     * Each call builds a fresh grid adapter from getPhotos(), makes this presenter its item-click
     * listener and marks it as not the user's own profile. getData then loads the photos into it.
     */
    private void galleryViewConfigurationWithRequestApproved() {
        getChillerGalleryFragment().getGallery().setVisibility(View.VISIBLE);
        getChillerGalleryFragment().getLockGalleryView().setVisibility(View.GONE);
        recyclerView = getChillerGalleryFragment().getGallery();
        recyclerView.setLayoutManager(new GridLayoutManager(getChillerGalleryFragment().getContext(), COLUMNS_NUMBER));
        setAdapter(new GalleryGridAdapter(getChillerGalleryFragment(), getPhotos()));
        getAdapter().setOnClickItemListener(this);
        getAdapter().setMyProfile(false);
        recyclerView.setAdapter(getAdapter());
        getData();
    }

    /**
     * Denied state: the button looks the same as in the pending state, but the description has no
     * nick.
     */
    private void galleryViewConfigurationWithRequestDenied() {
        getChillerGalleryFragment().getUnLockGalleryButton()
                .setBackgroundTintList(getChillerGalleryFragment().getResources().getColorStateList(R.color.grey));
        getChillerGalleryFragment().getUnLockGalleryButton().setEnabled(false);

        getChillerGalleryFragment().getGalleryTitle()
                .setText(getChillerGalleryFragment().getResources().getString(R.string.gallery_request_denied));
        getChillerGalleryFragment().getGalleryDescription()
                .setText(getChillerGalleryFragment().getResources().getString(R.string.gallery_request_denied_description));
    }

    private void init() {
        // Everything starts hidden until reloadData knows which state applies.
        getChillerGalleryFragment().getGallery().setVisibility(View.GONE);
        getChillerGalleryFragment().getLayoutEmptyView().setVisibility(View.GONE);
        getChillerGalleryFragment().getFabAddPhoto().setVisibility(View.GONE);

        // checkAdminGallery must run first so that reloadData sees the parsed adminGallery value.
        checkAdminGallery();
        reloadData();
    }

    private void reloadData() {
        // With no Chiller, the fetch result arrives in onMessageEvent, which stores the Chiller
        // and calls back here.
        if (getChillerGalleryFragment().getChiller() != null) {
            getChillerGalleryFragment().getViewNoData().setVisibility(View.GONE);
            if (adminGallery == 2) {
                galleryViewConfigurationWithRequestApproved();
            } else {
                // A galeriaPermitida value other than "0", "1" or "-1" changes nothing in the
                // view.
                if (getChillerGalleryFragment().getChiller().galeriaPermitida != null) {
                    if (isGalleryRequestSended()) {
                        galleryViewConfigurationWithRequestSended();
                    } else if (isGalleryRequestApproved()) {
                        galleryViewConfigurationWithRequestApproved();
                    } else if (isGalleryRequestDenied()) {
                        galleryViewConfigurationWithRequestDenied();
                    }
                } else {
                    // The unlock button gets a click listener only when no request exists yet.
                    getChillerGalleryFragment().getUnLockGalleryButton().setOnClickListener(this);
                }
            }
        } else {
            getChillerData();
        }
    }

    public void getChillerData() {
        // Without a listener nothing happens: no progress hud is shown and no fetch is made.
        if (getChillerGalleryFragment().mListener != null) {
            getChillerGalleryFragment().mListener.showHud();
            // The sender code must match the one tested in onMessageEvent; for nick "ana" it is
            // "GET_CHILLERana".
            E510Utils.getJobManager().addJobInBackground(new JobGetChiller("GET_CHILLER" + getChillerGalleryFragment().getNick(),
                    getChillerGalleryFragment().getNick(), false));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Taps on this id are deliberately ignored.
            case R.id.bottom_layout_appear_chat:
                break;
            case R.id.unlock_gallery_button:
                // The sender code uses the fragment's nick, while the request carries the loaded
                // Chiller's nick.
                E510Utils.getJobManager().addJobInBackground(new JobRequestGalleryAcces(
                        "GALLERY_REQUEST" + getChillerGalleryFragment().getNick(),
                        getChillerGalleryFragment().getChiller().nick));
                getChillerGalleryFragment().showHud();
                break;
        }
    }


    @Override
    public void onMessageEvent(VXEventResponse ev) {
        try {
            if (ev != null) {
                // Events are routed by sender code, and codes not handled here go to the parent
                // presenter.
                if (ev.senderCode.equals("GALLERY_REQUEST" + getChillerGalleryFragment().getNick())) {
                    getChillerGalleryFragment().hideHud();
                    if (ev.code == 0) {
                        galleryViewConfigurationWithRequestSended();
                        // Setting "0" locally means a later reloadData shows the pending state
                        // without fetching again.
                        getChillerGalleryFragment().getChiller().galeriaPermitida = "0";
                    } else {
                        getChillerGalleryFragment().showAlert(getChillerGalleryFragment().getString(R.string.info),
                                getChillerGalleryFragment().getString(R.string.alert_error_unknown), null);
                    }
                } else if (ev.senderCode.equals("GET_CHILLER" + getChillerGalleryFragment().getNick())) {
                    getChillerGalleryFragment().hideHud();
                    if (ev.code == 0) {
                        // A non-Chiller payload throws ClassCastException, which the outer catch
                        // logs.
                        Chiller getChiller = (Chiller) ev.object;
                        getChillerGalleryFragment().setChiller(getChiller);
                        getChillerGalleryFragment().updateChiller(getChiller);
                        reloadData();
                    } else {
                        String errorMessage = getChillerGalleryFragment().getStringError(ev.code);
                        // For code -20 the server's own message replaces the mapped error text,
                        // and dismissing the alert closes the fragment.
                        if (ev.code == -20)
                            errorMessage = ev.message;
                        getChillerGalleryFragment().showAlert(getChillerGalleryFragment().getString(R.string.attention), errorMessage, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getChillerGalleryFragment().closeThis();
                            }
                        });
                    }
                } else {
                    super.onMessageEvent(ev);
                }
            } else LogUtil.logE(TAG, "onMessageEvent: eventresponse == null");
        } catch (Exception e) {
            // Any failure while handling the event is logged and not rethrown, so the view may be
            // left partly updated.
            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
        }
    }

    @Override
    public void onClick(View v, Object currentObject) {
        // The chat-bar id is ignored here too; all other item clicks go to the parent's handling.
        switch (v.getId()) {
            case R.id.bottom_layout_appear_chat:
                break;
            default:
                super.onClick(v, currentObject);
                break;

        }
    }
}
