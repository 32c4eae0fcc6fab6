/*
 * Drives the read-only profile screen for another user, shown by ChillerDetailFragment. On
 * construction it either closes the screen, when the viewer is blocked by that user, or shows the
 * profile and records a visit. The profile comes from the fragment's current chiller or from a
 * background fetch job. Menu and bottom-sheet actions (like/unlike, block/unblock, report,
 * comments) queue background jobs tagged with sender codes. onMessageEvent matches each response
 * by that code to update the heart icon, follower count, block flag and dialogs. The fields
 * isLike, isLoading and actionSelected carry state from an action to its later response.
 */
package com.e510.chill.presenter.chillers.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobBloqUser;
import com.e510.chill.manager.jobs.backend.JobGetChiller;
import com.e510.chill.manager.jobs.backend.JobLikeUser;
import com.e510.chill.manager.jobs.backend.JobSetVisitUsuario;
import com.e510.chill.manager.jobs.backend.JobUnBloqUser;
import com.e510.chill.manager.jobs.backend.JobUnlikeUser;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.DataManager;
import com.e510.chill.utils.ImageUtils;
import com.e510.chill.view.activity.CABaseActivity;
import com.e510.chill.view.fragment.CAImageDetailFragment;
import com.e510.chill.view.fragment.chillers.ChillerDetailFragment;
import com.e510.chill.view.fragment.club.ClubFragment;
import com.e510.libfirebase.fragment.ChatFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.FragmentAnimation;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.ShareUtils;
import com.e510.libutils.view.bottomsheetdialog.BottomSheetItem;
import com.e510.libutils.view.bottomsheetdialog.MyBottomSheetDialog;
import com.e510.libutils.view.bottomsheetdialog.OnClickItemFromBottomSheetDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Serves as both the click listener for the chat button and menu action views, and as the item
 * listener of the bottom sheet it opens.
 */
public class ChillerDetailProfileNoEditablePresenter extends ChillerProfilePresenter implements View.OnClickListener,
        OnClickItemFromBottomSheetDialog {

    /**
     * The tag is built from the parent presenter class, so log lines from this presenter appear
     * under that class's tag.
     */
    private static final String TAG = LogUtil.makeLogTag(ChillerProfilePresenter.class);
    /**
     * Action codes carried by each BottomSheetItem and dispatched by doBottomSheetAction after a
     * row is tapped.
     */
    private static final int BOTTOM_SHEET_BLOCK_USER = 1;
    private static final int BOTTOM_SHEET_CANCEL = 2;
    private static final int BOTTOM_SHEET_UNBLOCK_USER = 3;
    private static final int BOTTOM_SHEET_REPORT = 4;
    /**
     * Makes getData queue the fetch job at most once per presenter, even if reloadData runs again
     * while the chiller is still null.
     */
    private boolean isFirstTime;
    /**
     * True while a like or unlike job is in flight; likeAction ignores taps until onMessageEvent
     * clears it.
     */
    private boolean isLoading;
    /**
     * Optimistic like state. It is flipped before the job runs, and flipped back if the job
     * reports failure.
     */
    private boolean isLike;
    /**
     * Remembers whether block or unblock was chosen, because the confirm dialog's callback reads
     * it later.
     */
    private int actionSelected;
    private MyBottomSheetDialog myBottomSheetDialog;

    public ChillerDetailProfileNoEditablePresenter(ChillerDetailFragment chillerDetailFragment) {
        super(chillerDetailFragment);
        init();
    }

    private void init() {
        // When the viewer is blocked by this user, the alert's button closes the screen. No
        // listener is attached, no data is loaded and no visit is recorded.
        if (chillerDetailFragment.isBloquedByUser(chillerDetailFragment.getNick())){
            chillerDetailFragment.showAlert(chillerDetailFragment.getString(R.string.info),
                    chillerDetailFragment.getString(R.string.are_blocked_by_user_unshow_profile),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            chillerDetailFragment.closeThis();
                        }
                    });
        }else {
            chillerDetailFragment.getFloatingActionButtonChat().setOnClickListener(this);

            isLike = false;
            isFirstTime = true;
            isLoading = false;

            // The profile is shown or fetched before the visit job is queued. Both run in the
            // background, so their order of completion is not fixed.
            this.reloadData();
            this.setProfileVisit();
        }
    }

    private void setProfileVisit() {
        // No branch of onMessageEvent matches the "SET_PROFILE_VISIT" code, so this job's response
        // causes no UI change here.
        E510Utils.getJobManager().addJobInBackground(new JobSetVisitUsuario("SET_PROFILE_VISIT",chillerDetailFragment.getNick()));
    }

    /**
     * With a chiller already on the fragment, this fills the views directly. Otherwise it starts a
     * fetch, whose success handler stores the chiller and calls reloadData again, which then takes
     * the first branch.
     */
    private void reloadData() {
        Chiller chiller = chillerDetailFragment.getCurrentChiller();
        if (chiller != null) {
            this.setCurrentChiller(chiller);
            chillerDetailFragment.getViewNoData().setVisibility(View.GONE);
            this.addValuesToView();
        }else {
            getData();
        }
    }

    private void getData() {
        if (isFirstTime) {
            chillerDetailFragment.showHud();
            // The sender code appends the nick, for example "GET_CHILLER" + "bob" gives
            // "GET_CHILLERbob". onMessageEvent rebuilds the same string to recognise this fetch's
            // response.
            E510Utils.getJobManager().addJobInBackground(new JobGetChiller("GET_CHILLER"+chillerDetailFragment.getNick(), chillerDetailFragment.getNick(), false));
            isFirstTime = false;
        }
    }

    /**
     * Hides the chat button when the shown profile's nick equals the logged-in user's own nick.
     */
    private void showEmptyViews() {
        Chiller chiller = chillerDetailFragment.getCurrentChiller();
        if (chiller.nick != null && CAStorage.getProfile().nick.equals(chiller.nick)) {
            chillerDetailFragment.getFloatingActionButtonChat().setVisibility(View.GONE);
        }
    }

    @Override
    protected void addPhoto() {
        // With no photo, foto stays empty, so the loader gets only the base avatar URL and the
        // image gets no click listener.
        String foto = "";
        // Declared final so the click listener below can capture it. With foto "abc.jpg" it
        // becomes the avatar base URL followed by "abc.jpg".
        final String urlImageFinal;
        if (this.getCurrentChiller().foto != null) {
            foto = this.getCurrentChiller().foto;
            urlImageFinal = Constants.getInstance().API_AWS_URL_AVATAR + foto;
            chillerDetailFragment.getProfileImg().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the full-size image only while the fragment and its listener are still
                    // set when the tap arrives.
                    if (chillerDetailFragment != null) {
                        if (chillerDetailFragment.mListener != null) {
                            chillerDetailFragment.mListener.addFullFragmentAnimated(
                                    CAImageDetailFragment.newInstance(urlImageFinal), FragmentAnimation.ALPHA);
                        }
                    }
                }
            });
        }
        ImageUtils.loadImg(chillerDetailFragment.getContext(), chillerDetailFragment.getProfileImg(), Constants.getInstance().API_AWS_URL_AVATAR + foto);
    }

    @Override
    public void addMenuActionClick(View view) {
        view.setOnClickListener(this);
    }

    /**
     * Used both to apply a like optimistically before the job runs and to undo it when
     * likeActionResponse sees a failure code.
     */
    public void switchHeartIconMenu() {
        isLike = !isLike;
        setCurrentWhiteHeart(isLike);
    }

    private void setCurrentWhiteHeart(boolean value) {
        // The heart is drawn as the background of the cart_icon view inside the like menu item's
        // custom action view, not as the menu icon itself.
        final ImageView button = (ImageView) chillerDetailFragment.getLikeMenuItem().getActionView().findViewById(R.id.cart_icon);
        if (value) {
            button.setBackground(ImageUtils.getDrawable(chillerDetailFragment.getActivity(),R.drawable.ic_heart_white_24));
        } else {
            button.setBackground(ImageUtils.getDrawable(chillerDetailFragment.getActivity(),R.drawable.ic_heart_white_stroke));
        }
    }

    public void showBottomSheetDialog() {
        // The items are rebuilt on every call from the current chiller, so the block row reflects
        // the latest bloqueado value.
        this.myBottomSheetDialog = MyBottomSheetDialog.getInstance(
                chillerDetailFragment.getContext(),
                getBottomSheetItems(chillerDetailFragment.getCurrentChiller()), "VAGRounded-Light.otf");
        myBottomSheetDialog.setOnClickItem(ChillerDetailProfileNoEditablePresenter.this);
        myBottomSheetDialog.show();
    }

    /**
     * Block and unblock first need confirmation in showDialog. Cancel only dismisses the sheet.
     * Report leaves the sheet open and launches an email chooser.
     */
    private void doBottomSheetAction(int action) {
        switch (action) {
            case BOTTOM_SHEET_BLOCK_USER:
                this.actionSelected = action;
                showDialog(action);
                break;
            case BOTTOM_SHEET_CANCEL:
                myBottomSheetDialog.dismiss();
                break;
            case BOTTOM_SHEET_UNBLOCK_USER:
                this.actionSelected = action;
                showDialog(action);
                break;
            case BOTTOM_SHEET_REPORT:
                // The report email goes to the single info address. Its subject names the reported
                // nick and the reporter's own nick, for example "report_user - bob -
                // whistleblower: alice" with the localized labels.
                String[] para= {Constants.getInstance().EMAIL_INFO_CHILL};
                Chiller chiller = CAStorage.getProfile();
                Intent intent = ShareUtils.shareEmail(
                        chillerDetailFragment.getString(R.string.report_user) +" - " + this.getCurrentChiller().nick +" - "+
                                chillerDetailFragment.getString(R.string.whistleblower)+": "+chiller.nick
                        ,para,"");
                chillerDetailFragment.getActivity().startActivity(Intent.createChooser(intent,
                        chillerDetailFragment.getResources().getString(R.string.send_email)));
                break;
        }
    }

    /**
     * The positive callback reads the actionSelected field rather than the action parameter.
     * doBottomSheetAction sets both to the same value just before this call.
     */
    private void showDialog(final int action) {
        String message = "";
        String title = "";
        if (action == BOTTOM_SHEET_BLOCK_USER) {
            message = chillerDetailFragment.getResources().getString(R.string.are_you_sure_bloq_chiller);
            title = chillerDetailFragment.getResources().getString(R.string.block_user);
        } else if (action == BOTTOM_SHEET_UNBLOCK_USER) {
            message = chillerDetailFragment.getResources().getString(R.string.are_you_sure_unbloq_chiller);
            title = chillerDetailFragment.getResources().getString(R.string.unblock_user);
        }
        chillerDetailFragment.showAlert(title, message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress HUD stays up until onMessageEvent handles the BLOQ_USER or
                // UNBLOQ_USER response and hides it.
                chillerDetailFragment.showHud();
                if (actionSelected == BOTTOM_SHEET_BLOCK_USER) {
                    E510Utils.getJobManager().addJobInBackground(new JobBloqUser("BLOQ_USER",
                            chillerDetailFragment.getCurrentChiller()));
                } else if (actionSelected == BOTTOM_SHEET_UNBLOCK_USER) {
                    E510Utils.getJobManager().addJobInBackground(new JobUnBloqUser("UNBLOQ_USER",
                            chillerDetailFragment.getCurrentChiller()));
                }
            }
        }, new DialogInterface.OnClickListener() {
            // The negative button does nothing beyond the dialog's own dismissal.
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }

    private ArrayList<BottomSheetItem> getBottomSheetItems(Chiller chiller) {
        // Defaults to "0" when there is no chiller, so the sheet then offers Block.
        String isBlomeq = "0";
        if (chiller != null) {
            isBlomeq = chiller.bloqueado;
        }
        Resources resources = chillerDetailFragment.getResources();
        final ArrayList<BottomSheetItem> items = new ArrayList<>();

        // Only the exact string "1" counts as blocked. Every other value offers Block instead of
        // Unblock.
        if (isBlomeq.equals("1")) {
            items.add(new BottomSheetItem(resources.getString(R.string.unblock_user), R.color.colorPrimaryRed, BOTTOM_SHEET_UNBLOCK_USER));
        } else {
            items.add(new BottomSheetItem(resources.getString(R.string.block_user), R.color.colorPrimaryRed, BOTTOM_SHEET_BLOCK_USER));
        }

        // The rows always end with Report and then Cancel, after the single block or unblock row.
        items.add(new BottomSheetItem(resources.getString(R.string.report_user), R.color.colorPrimaryRed, BOTTOM_SHEET_REPORT));
        items.add(new BottomSheetItem(resources.getString(R.string.cancel), R.color.colorPrimaryRed, BOTTOM_SHEET_CANCEL));
        return items;
    }

    /**
     * isLike has already been flipped by likeAction, so true now means the user wants to follow.
     * The menu item stays disabled until likeActionResponse re-enables it.
     */
    private void throwLikeJob() {
        chillerDetailFragment.getLikeMenuItem().setEnabled(false);
        isLoading = true;
        if (isLike) {
            E510Utils.getJobManager().addJobInBackground(new JobLikeUser("LIKE_CHILLER", chillerDetailFragment.getCurrentChiller().nick));
        } else {
            E510Utils.getJobManager().addJobInBackground(new JobUnlikeUser("UNLIKE_CHILLER", chillerDetailFragment.getCurrentChiller().nick));
        }
    }

    /**
     * Ignores repeated taps while a job is pending, so at most one like or unlike request is in
     * flight at a time.
     */
    public void likeAction() {
        if (!isLoading) {
            switchHeartIconMenu();
            throwLikeJob();
        }
    }

    @Override
    public void onOptionsItemSelected(MenuItem item){
        // Any other menu id is ignored here.
        switch (item.getItemId()) {
            case R.id.action_like:
                likeAction();
                break;

            case R.id.block_user:
                showBottomSheetDialog();
                break;
            case R.id.chiller_action_comments:
                commentsAction();
                break;
        }
    }

    @Override
    public void onClick(View view, Object o) {
        // Only rows of the bottom sheet are handled. The object o is the tapped BottomSheetItem,
        // whose action code picks the operation.
        final int viewID = view.getId();
        if (viewID == R.id.id_row_bottom_sheet) {
            doBottomSheetAction(((BottomSheetItem) o).getAction());
        }
    }

    /**
     * Follows the server flag: isFollowing == 1 shows a filled heart. Without a chiller, the
     * current isLike is kept, which is false right after init.
     */
    public void initMenuHeart(){
        if (chillerDetailFragment.getCurrentChiller() != null) {
            isLike = chillerDetailFragment.getCurrentChiller().isFollowing == 1;
        }
        this.setCurrentWhiteHeart(isLike);
    }

    /**
     * On code 0 the new state is committed. On any other code the heart is toggled back and the
     * menu item is re-enabled, so the user can try again.
     */
    private  void likeActionResponse (VXEventResponse eventResponse){
        chillerDetailFragment.getLikeMenuItem().setEnabled(true);

        if (eventResponse.code == 0) {
            if (isLike) {
                chillerDetailFragment.getCurrentChiller().isFollowing = 1;
                CAStorage.sumFollows();
            } else {
                chillerDetailFragment.getCurrentChiller().isFollowing = 0;
                CAStorage.subtractFollows();
            }

            TextView textView = (TextView) chillerDetailFragment.getLikeMenuItem().getActionView().findViewById(R.id.txt_total);
            // The count is stepped from the stored followers, with null treated as 0. For example,
            // 10 followers plus a like shows 11, and unliking from 11 shows 10.
            int totalLikes = chillerDetailFragment.getCurrentChiller().followers != null ? chillerDetailFragment.getCurrentChiller().followers : 0;

            if (chillerDetailFragment.getCurrentChiller().isFollowing == 1) {
                totalLikes += 1;
            } else {
                totalLikes -= 1;
            }
            textView.setText(totalLikes + "");
            chillerDetailFragment.getCurrentChiller().followers = totalLikes;
            // The shared data cache and the stored follow count are updated. The two posted events
            // let other screens refresh their counts and lists.
            DataManager.changeFollowingStatusOfChiller(chillerDetailFragment.getCurrentChiller(), isLike);
            EventBus.getDefault().post(new VXEventResponse("FOLLOWS_UPDATE_NUM"));
            EventBus.getDefault().post(new VXEventResponse("UPDATE_CHILL_LIST_VIEW"));
        } else {
            switchHeartIconMenu();
        }
    }

    /**
     * Uses hide rather than dismiss and does nothing if no sheet was ever created.
     */
    private void closeBottomSheet (){
        if (this.myBottomSheetDialog != null) {
            this.myBottomSheetDialog.hide();
        }
    }

    @Override
    public void onMessageEvent(VXEventResponse eventResponse) {
        // Any exception thrown while handling a response is logged and swallowed, so the event bus
        // delivery itself does not fail.
        try {
            if (eventResponse != null) {
                // isLoading is cleared before the result is examined, so the next tap is accepted
                // even when the job failed.
                if ("LIKE_CHILLER".equals(eventResponse.senderCode) || "UNLIKE_CHILLER".equals(eventResponse.senderCode)) {
                    isLoading = false;
                    likeActionResponse(eventResponse);
                } else if ("BLOQ_USER".equals(eventResponse.senderCode)) {
                    chillerDetailFragment.hideHud();
                    if (eventResponse.code == 0) {
                        EventBus.getDefault().post(new VXEventResponse("UPDATE_CHILLERS"));
                        EventBus.getDefault().post(new VXEventResponse("UPDATE_CHILL_LIST_VIEW"));

                        String title =chillerDetailFragment.getResources().getString(R.string.info);
                        String message = chillerDetailFragment.getResources().getString(R.string.bloq_user_ok);
                        chillerDetailFragment.showAlert(title, message, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                chillerDetailFragment.closeThis();
                            }
                        });

                        // Marks the chiller as blocked in the cache and on the object, so a
                        // reopened sheet would offer Unblock. Both happen after the alert is
                        // queued, since the alert only shows asynchronously.
                        DataManager.changeBloqStatusOfChiller(chillerDetailFragment.getCurrentChiller(),true);
                        (chillerDetailFragment.getCurrentChiller()).bloqueado = "1";
                    } else {
                        chillerDetailFragment.processResponse(eventResponse);
                    }
                    closeBottomSheet();
                } else if ("UNBLOQ_USER".equals(eventResponse.senderCode)) {
                    chillerDetailFragment.hideHud();
                    if (eventResponse.code == 0) {
                        EventBus.getDefault().post(new VXEventResponse("UPDATE_CHILLERS"));
                        EventBus.getDefault().post(new VXEventResponse("UPDATE_CHILL_LIST_VIEW"));
                        String title =chillerDetailFragment.getResources().getString(R.string.info);
                        String message = chillerDetailFragment.getResources().getString(R.string.unbloq_user_ok);
                        chillerDetailFragment.showAlert(title, message,
                                new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                chillerDetailFragment.closeThis();
                            }
                        });

                        // Mirrors the block branch: the cache and the bloqueado flag are set to
                        // unblocked, and the OK button closes the screen.
                        DataManager.changeBloqStatusOfChiller(chillerDetailFragment.getCurrentChiller(),false);
                        chillerDetailFragment.getCurrentChiller().bloqueado = "0";
                    } else {
                        chillerDetailFragment.processResponse(eventResponse);
                    }
                    closeBottomSheet();
                } else if (eventResponse.senderCode.equals("GET_CHILLER"+chillerDetailFragment.getNick())) {
                    chillerDetailFragment.hideHud();
                    if (eventResponse.code == 0) {
                        Chiller chiller = (Chiller) eventResponse.object;
                        // Club and partner accounts are handed off to ClubFragment. This screen is
                        // closed before the club fragment is added, so the user does not return to
                        // it.
                        if (chiller != null && chiller.tipo != null && (chiller.tipo == Constants.SEX_CLUB || chiller.tipo == Constants.SEX_PARTNER)) {
                            ClubFragment clubFragment = ClubFragment.newInstance(chiller, false);
                            CABaseActivity caBaseActivity = (CABaseActivity) chillerDetailFragment.getActivity();
                            chillerDetailFragment.closeThis();
                            caBaseActivity.addFragment(clubFragment, false, true);
                        } else {
                            // reloadData now finds the chiller on the fragment and fills the
                            // views. isFirstTime is already false, so no second fetch can start.
                            chillerDetailFragment.updateChiller(chiller);
                            chillerDetailFragment.setCurrentChiller(chiller);
                            this.reloadData();
                        }
                    } else if (eventResponse.code == -20){
                        boolean isShown = false;
                        String title = chillerDetailFragment.getString(R.string.attention);
                        String message = eventResponse.message;
                        if (eventResponse.object != null) {
                            final Chiller chiller = (Chiller) eventResponse.object;
                            if (chiller != null && chiller.firebaseUid != null) {
                                message = message + ".\n" + chillerDetailFragment.getString(R.string.alert_sendchat_code_to_user, chillerDetailFragment.getNick());
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder
                                        (chillerDetailFragment.getActivity(), com.e510.libutils.R.style.AlertCustomDialogStyle);
                                alertDialog.setTitle(chillerDetailFragment.getString(R.string.app_name));
                                alertDialog.setMessage(message);
                                alertDialog.setCancelable(false);
                                // The neutral button says "no" and just closes the screen. The
                                // negative button says "yes" and sends the invite.
                                alertDialog.setNeutralButton(chillerDetailFragment.getString(R.string.no),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int which) {
                                                chillerDetailFragment.closeThis();
                                            }
                                        });

                                alertDialog.setNegativeButton(chillerDetailFragment.getString(R.string.yes),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, final int which) {
                                                Chiller miChiller = CAStorage.getProfile();
                                                if (miChiller != null){
                                                    // The invite text is built from the logged-in user's
                                                    // own subscription code. The nick is copied onto the
                                                    // chiller so the chat fragment gets the displayed
                                                    // name.
                                                    String msgCodeToInvite = chillerDetailFragment.getString(R.string.message_sendchat_code_to_user, miChiller.codigoEmbajadorSubscripcion);
                                                    chiller.nick = chillerDetailFragment.getNick();
                                                    ChatFragment chatFragment = ChatFragment.newInstance(chiller.firebaseUid, chiller.nick, miChiller.firebaseUid);
                                                    chatFragment.sendTextMessage(msgCodeToInvite);
                                                }
                                                // Closes the screen whether or not a local profile
                                                // existed to send the message from.
                                                chillerDetailFragment.closeThis();
                                            }
                                        });
                                AlertDialog alert = alertDialog.create();
                                alert.show();
                                // Prevents the plain alert below from showing a second dialog.
                                isShown = true;
                            }
                        }
                        if (!isShown) {
                            chillerDetailFragment.showAlert(title, message,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            chillerDetailFragment.closeThis();
                                        }
                                    });
                        }
                    } else {
                        // Any other code is turned into a localized message, and dismissing the
                        // alert closes the screen.
                        String error = chillerDetailFragment.getStringError(eventResponse.code);
                        if (eventResponse.code == -20) {
                            error = eventResponse.message;
                        }
                        chillerDetailFragment.showAlert(chillerDetailFragment.getString(R.string.attention), error,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        chillerDetailFragment.closeThis();
                                    }
                                });
                    }
                }
            } else {
                // A null event still hides the HUD, so the screen is not left blocked by a
                // spinner.
                chillerDetailFragment.hideHud();
                LogUtil.logE(TAG, "onMessageEvent: eventresponse == null");
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
        }
    }
}
