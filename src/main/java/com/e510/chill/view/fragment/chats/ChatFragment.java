/*
 * Shows a one-to-one chat screen on top of the library chat fragment and adds this app's rules to
 * it. The chat is blocked when the other user's bloqueado flag is "1", or in the swinger variant
 * when the own profile is not premium, unless the chat is with the admin. Ads are chosen from a
 * stored setting and shown when the view is created. The toolbar menu switches between an avatar
 * item that opens the partner's profile and a copy/cancel/delete menu shown after a long press.
 * The menu and inflater saved in onCreateOptionsMenu must exist before either menu is rebuilt, and
 * the long-pressed message and text are kept in fields until a copy-menu item is clicked.
 */
package com.e510.chill.view.fragment.chats;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.UsuarioFotos;
import com.e510.chill.utils.Constants;
import com.e510.chill.view.activity.SubscriptionActivity;
import com.e510.chill.view.activity.SubscriptionNewActivity;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.chill.view.fragment.CAImagesSliderFragment;
import com.e510.chill.view.fragment.chillers.ChillerDetailFragment;
import com.e510.chill.view.fragment.club.ClubFragment;
import com.e510.libfirebase.E510Firebase;
import com.e510.libfirebase.domain.Chat;
import com.e510.libfirebase.domain.Mensaje;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.fragment.FragmentAnimation;
import com.e510.libutils.utils.ImageUtils;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.StringUtils;
import com.e510.libutils.view.bottomsheetdialog.BottomSheetItem;
import com.e510.libutils.view.bottomsheetdialog.MyBottomSheetDialog;
import com.e510.libutils.view.bottomsheetdialog.OnClickItemFromBottomSheetDialog;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

/**
 * Registers itself as the click listener of the menu items it inflates, so avatar, copy, cancel
 * and delete clicks all reach onMenuItemClick.
 */
public class ChatFragment extends com.e510.libfirebase.fragment.ChatFragment implements MenuItem.OnMenuItemClickListener {

    private static final String TAG = LogUtil.makeLogTag(ChatFragment.class);

    /**
     * Argument key for the parcelled Chiller. It may hold null when the fragment is built from a
     * Chat that has no cached chiller.
     */
    private static final String CHILLER_KEY = "CHILLER_KEY";
    private static final String CLOSE_FRAGMENT_WHEN_CLICK_ON_PROFILE_KEY = "CLOSE_FRAGMENT_WHEN_CLICK_ON_PROFILE_KEY";
    private static final String OPEN_FROM_MENU_KEY = "OPEN_FROM_MENU_KEY";
    /**
     * True when the fragment is built from a Chiller and false when built from a Chat. It is only
     * read through its getter.
     */
    private boolean closeFragmentWhenClickedOnProfile;
    /**
     * Set once the avatar has opened a detail fragment, so onBackPressed knows it may need to
     * remove that fragment.
     */
    private boolean clickedToAvatar;
    /**
     * The other user. It comes from the arguments, and if it is still null, menuProfile fills it
     * from the application cache by chat name.
     */
    private Chiller chiller;
    private RelativeLayout layoutContainer;
    private com.google.android.gms.ads.AdView bannerAd;
    private Chat chat;
    private InterstitialAd mInterstitialAd;
    /**
     * Saved in onCreateOptionsMenu. menuProfile and menuCopy clear and refill this same menu, so
     * they need it to be set first.
     */
    private Menu menu;
    private MenuInflater menuInflater;

    /**
     * The message that was long-pressed. Delete acts on it, and each new long press resets it.
     */
    private Mensaje mensajeToCopy;
    /**
     * The text that copy puts on the clipboard. It stays null for long-pressed messages that are
     * not of type "0".
     */
    private String textToCopy;
    public boolean openFromMenu;

    /**
     * Returns true only when all four hold: the app is the swinger variant, the own profile is
     * loaded, it is not premium, and a current chat with someone other than the admin exists. A
     * null profile or no current chat gives false.
     */
    private boolean blockedByUserNoPremium() {
        if (ChillApplication.isSwingerApp()) {
            Chiller chiller = CAStorage.getProfile();
            if (chiller != null && !chiller.isPremium() && currentChat != null &&
                    !currentChat.chatName.equals(Constants.getInstance().CHILLAPP_ADMIN_CHILLER)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean isChatBlocked() {
        // Checks in a fixed order: the partner's blocked flag first, then the premium rule, then
        // the base class. getChatBlockedText uses the same order, so the message shown matches the
        // reason the chat was blocked.
        boolean chatBlocked = false;
        if (this.chiller != null && "1".equals(chiller.bloqueado)) chatBlocked = true;
        else if (blockedByUserNoPremium()) chatBlocked = true;
        else chatBlocked = super.isChatBlocked();
        return chatBlocked;
    }

    @Override
    protected String getChatBlockedText() {
        String chatBlockedText = "";
        if (this.chiller != null && "1".equals(chiller.bloqueado))
            chatBlockedText = getString(R.string.chat_lock_user);
        else if (blockedByUserNoPremium())
            chatBlockedText = getString(R.string.account_not_suscribe);
        else chatBlockedText = super.getChatBlockedText();
        return chatBlockedText;
    }

    @Override
    public void onLongClickView(int viewId, Object object) {
        // Clears the previous selection first so a stale message cannot be copied or deleted after
        // a new long press.
        mensajeToCopy = null;
        textToCopy = null;
        if (viewId == R.id.text_bubble || viewId == R.id.imgView) {
            // A Mensaje opens the copy menu with delete visible. If the type is not "0",
            // textToCopy stays null and copy puts null text on the clipboard.
            if (object != null && object instanceof Mensaje) {//mensaje
                mensajeToCopy = (Mensaje) object;
                // only text messages have something to copy
                if (mensajeToCopy.getType().equals("0"))
                    textToCopy = mensajeToCopy.getText();
                menuCopy(true);
            } else if (viewId == R.id.text_bubble) {
                if (object != null && object instanceof String) {
                    textToCopy = (String) object;
                    menuCopy(false);
                }
            }
        }
    }

    @Override
    public void onSpannableURLClick(String url) {
        // The URL is normalised before parsing so that a link found in text without a scheme can
        // still open in an ACTION_VIEW activity.
        url = StringUtils.checkAndReturnUrlFormat(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        getActivity().startActivity(intent);
    }

    @Override
    public boolean isSecondLevel() {
        // A chat opened from the menu is a top-level screen. Any other chat is a second-level one.
        return !openFromMenu;
    }

    public boolean isCloseFragmentWhenClickedOnProfile() {
        return closeFragmentWhenClickedOnProfile;
    }

    @Override
    protected int getFragmentLayout() {
        return R.layout.fragment_chiller_chat;
    }

    @Override
    protected int getRightBubbleLayout() {
        return R.layout.chat_bubble_right;
    }

    @Override
    protected int getLeftBubbleLayout() {
        return R.layout.chat_bubble_left;
    }

    @Override
    protected int getChatButton() {
        return R.layout.chat_button;
    }


    public static ChatFragment newInstance(Chiller chiller) {
        // Uses openFromMenu = false, so the screen is second-level and shows the back button.
        return newInstance(chiller, false);
    }

    /**
     * The chiller must not be null, because its firebaseUid and nick are read at once. The own
     * nick is left empty when no profile is stored.
     */
    public static ChatFragment newInstance(Chiller chiller, boolean openFromMenu) {
        ChatFragment fragment = new ChatFragment();
        // openFromMenu is set on the instance and stored in the arguments bundle for a recreated
        // fragment.
        fragment.openFromMenu = openFromMenu;
        String myNick = "";
        Chiller chillerPropio = CAStorage.getProfile();
        if (chillerPropio != null && chillerPropio.nick != null)
            myNick = chillerPropio.nick;
        Bundle args = createBundle(chiller.firebaseUid, chiller.nick, myNick);
        args.putParcelable(CHILLER_KEY, chiller);
        args.putBoolean(CLOSE_FRAGMENT_WHEN_CLICK_ON_PROFILE_KEY, true);
        args.putBoolean(OPEN_FROM_MENU_KEY, openFromMenu);
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Builds the chat from an existing Chat. OPEN_FROM_MENU_KEY is not stored, so onCreate keeps
     * the default false, and profile clicks are flagged as not closing the fragment.
     */
    public static ChatFragment newInstance(Chat chat) {
        ChatFragment fragment = new ChatFragment();
        Bundle args = createBundle(chat);
        args.putParcelable(CHILLER_KEY, getChillerFromCache(chat.chatName));
        args.putBoolean(CLOSE_FRAGMENT_WHEN_CLICK_ON_PROFILE_KEY, false);
        fragment.setArguments(args);
        return fragment;
    }

    private static Chiller getChillerFromCache(String uid) {
        // Returns the cached Chiller for that uid, or null when the cache or the entry is missing.
        return ChillApplication.INSTANCE.chillers != null && ChillApplication.INSTANCE.chillers.get(uid) != null ? ChillApplication.INSTANCE.chillers.get(uid) : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The argument wins over the field, and when the key is absent the value set on the
        // instance is kept. Both newInstance(Chiller) and a recreated fragment therefore end up
        // with the same value.
        if (getArguments() != null) openFromMenu = getArguments().getBoolean(OPEN_FROM_MENU_KEY, openFromMenu);
        if (mListener != null) {
            mListener.setToolbarBackgroundColor(R.color.colorPrimary);
            mListener.setTitleNavigationBar(getTitleNavigation());
            // The back button is hidden when the chat was opened from the menu, in line with
            // isSecondLevel.
            mListener.showHideBackButton(!openFromMenu);
        }

        if (getArguments() != null) {
            chiller = getArguments().getParcelable(CHILLER_KEY);
            closeFragmentWhenClickedOnProfile = getArguments().getBoolean(CLOSE_FRAGMENT_WHEN_CLICK_ON_PROFILE_KEY);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        layoutContainer = view.findViewById(R.id.layout_container_top);
        // A blocked non-premium user gets the subscription dialog and no ads at all.
        if (blockedByUserNoPremium()) {
            showAlertSubscribe();
        } else {
            // "1": banner, "2": interstitial, "3": both
            String showAds = CAStorage.getShowAds();
            // A null setting or any value other than "1", "2" or "3" loads no ads.
            if (showAds != null) {
                if (showAds.equals("1")) prepareBanner();
                else if (showAds.equals("2")) prepareInterstitial();
                else if (showAds.equals("3")) {
                    prepareBanner();
                    prepareInterstitial();
                }
            }
        }
        return view;
    }

    private void showAlertSubscribe() {
        // Not cancelable, so the user must tap one of the two buttons. Cancel only closes the
        // dialog.
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity(), com.e510.libutils.R.style.AlertCustomDialogStyle);
        dialog.setTitle(getString(R.string.app_name));
        dialog.setMessage(getString(R.string.account_not_suscribe));
        dialog.setCancelable(false);
        dialog.setNeutralButton(getString(R.string.premium_title), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The swinger variant opens SubscriptionNewActivity and every other variant opens
                // SubscriptionActivity.
                if (ChillApplication.isSwingerApp()) {
                    Intent intent = new Intent(getActivity(), SubscriptionNewActivity.class);
                    getActivity().startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });
        dialog.setNegativeButton(com.e510.libutils.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        dialog.create().show();
    }

    private void prepareBanner() {
        // The banner is built in code and added centred to layoutContainer, so it must run after
        // onCreateView has found that container.
        bannerAd = new AdView(getActivity());
        bannerAd.setAdSize(AdSize.BANNER);
        bannerAd.setAdUnitId(Constants.getInstance().GOOGLE_KEY_ADS_BANNER);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                LogUtil.logE(TAG, "onAdFailedToLoad b: " + adError);
                // A banner that fails to load is taken out of the layout so it leaves no empty
                // space.
                layoutContainer.removeView(bannerAd);
            }

            @Override
            public void onAdOpened() {
                // Code to be executed when an ad opens an overlay that
                // covers the screen.
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
                // Code to be executed when the user is about to return
                // to the app after tapping on an ad.
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        // Start loading the ad in the background.
        bannerAd.loadAd(adRequest);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        bannerAd.setLayoutParams(params);
        layoutContainer.addView(bannerAd);
    }

    @Override
    public void onDestroyView() {
        // The banner is destroyed and released before the base class tears down the view.
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
        super.onDestroyView();
    }

    /**
     * Loads the interstitial in the background and shows it as soon as it arrives, but only if the
     * fragment is still attached to an activity. While the ad is on screen the window is made
     * fullscreen, and closing the ad clears that flag and then calls showAlertPremium.
     */
    private void prepareInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();

        InterstitialAd.load(getContext(), Constants.getInstance().GOOGLE_KEY_ADS_INTERSTITIAL, adRequest,
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        mInterstitialAd = interstitialAd;

                        if (mInterstitialAd != null && getActivity() != null) {
                            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdClicked() {
                                    // Called when a click is recorded for an ad.
                                    Log.d(TAG, "Ad was clicked.");
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Called when ad is dismissed.
                                    // Set the ad reference to null so you don't show the ad a second time.
                                    Log.d(TAG, "Ad dismissed fullscreen content.");
                                    // The reference is dropped after the ad is dismissed so the
                                    // same ad is not shown twice.
                                    mInterstitialAd = null;
                                    if (getActivity() != null) {
                                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                    }
                                    showAlertPremium();
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    // Called when ad fails to show.
                                    Log.e(TAG, "Ad failed to show fullscreen content.");
                                    mInterstitialAd = null;
                                }

                                @Override
                                public void onAdImpression() {
                                    // Called when an impression is recorded for an ad.
                                    Log.d(TAG, "Ad recorded an impression.");
                                }

                                @Override
                                public void onAdShowedFullScreenContent() {
                                    // Called when ad is shown.
                                    Log.d(TAG, "Ad showed fullscreen content.");
                                    if (getActivity() != null) {
                                        getActivity().getWindow().setFlags(WindowManager.LayoutParams
                                                .FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                                    }
                                }
                            });
                            mInterstitialAd.show(getActivity());
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        LogUtil.logE(TAG, "onAdFailedToLoad i: " + loadAdError);
                        mInterstitialAd = null;
                    }
                });
    }

    private Chat getCurrentChat() {
        // Looks up the live Chat in the E510Firebase chats map by the uid of currentChat. It
        // returns null when the map has no entry, and callers must make sure currentChat is not
        // null.
        Chat foundChat = E510Firebase.INSTANCE.chats.get(currentChat.getUid());
        return foundChat;
    }

    /**
     * Rebuilds the default menu from scratch: the base menu items, then the avatar item. The
     * avatar picture comes from the chiller's thumbnail first and otherwise from the chat's
     * thumbnail. When both are missing the string stays empty, nothing is loaded, and the item
     * keeps its default icon.
     */
    private void menuProfile() {
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_chat, menu);
        MenuItem avatar = menu.findItem(R.id.chat_btn_avatar);
        if (currentChat != null) chat = getCurrentChat();
        // Fills chiller lazily from the cache, keyed by chat name, when the fragment was built
        // from a Chat.
        if (ChillApplication.INSTANCE.chillers != null && chiller == null && chat != null) {
            chiller = ChillApplication.INSTANCE.chillers.get(chat.chatName);
        }
        String avatarChill = "";
        if (chiller != null) avatarChill = chiller.getThumbnail();
        else if (chat != null && chat.getThumbnail() != null)
            avatarChill = chat.getThumbnail();
        if (!avatarChill.equals("")) {
            // Glide loads a 100x100 bitmap from the avatar base URL plus the thumbnail name. When
            // it is ready, the bitmap is cropped to a circle and set as the menu icon. Errors in
            // that step are only logged.
            Glide.with(getContext()).load(Constants.getInstance().API_AWS_URL_AVATAR + avatarChill).
                    asBitmap().placeholder(R.drawable.avatar_default).
                    error(R.drawable.avatar_default).into(new SimpleTarget<Bitmap>(100, 100) {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    if (resource != null) {
                        try {
                            resource = ImageUtils.getCircularBitmap(resource);
                            avatar.setIcon(new BitmapDrawable(getResources(), resource));
                        } catch (Exception ex) {
                            LogUtil.logE(TAG, ex.getMessage(), ex);
                        }
                    }
                }
            });
        }

        // With neither a chiller nor a chat there is no profile to open, so the avatar stays
        // without a click listener.
        if (chiller != null || chat != null)
            avatar.setOnMenuItemClickListener(this);
    }

    /**
     * Replaces the profile menu with copy, cancel and delete items. deleteVisible is true only
     * when a Mensaje was long-pressed.
     */
    private void menuCopy(boolean deleteVisible) {
        menu.clear();
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_chat_copy, menu);

        MenuItem copy = menu.findItem(R.id.copy);
        MenuItem cancel = menu.findItem(R.id.cancel_copy);
        MenuItem delete = menu.findItem(R.id.delete_copy);
        delete.setVisible(deleteVisible);

        copy.setOnMenuItemClickListener(this);
        cancel.setOnMenuItemClickListener(this);
        delete.setOnMenuItemClickListener(this);
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
        try {
            // Keeps the menu and inflater for later rebuilds from the long-press and copy
            // handlers. An exception while building the menu is logged instead of being thrown.
            this.menu = menu;
            this.menuInflater = inflater;
            menuProfile();
        } catch (Exception e) {
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean onBackPressed() {
        // After the avatar opened a profile, the fragment just below the top is removed if it is a
        // ChillerDetailFragment. The method always returns false.
        if (clickedToAvatar) {
            BaseFragment toAdd = mListener.getPenultimFragment();
            if (toAdd != null && toAdd instanceof ChillerDetailFragment) {
                mListener.removeFragment(toAdd, true);
            }
        }
        return false;
    }

    @Override
    public void sendMessage(Mensaje mensaje) {
        boolean newChat = false;
        // Checked before super.sendMessage, so the state before sending decides whether a chat_new
        // event is logged.
        if (currentChat == null) newChat = true;
        super.sendMessage(mensaje);
        String analytics = "";

        if (CAStorage.getProfile() != null) {
            // The analytics value is the own nick, a dash and the chat name, for example
            // "nickA-nickB". It stays empty when no profile is stored.
            analytics = CAStorage.getProfile().nick + "-" + currentChat.chatName;
        }

        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(ChillApplication.INSTANCE);
        if (newChat) {
            Bundle newChatBundle = new Bundle();
            newChatBundle.putString("from_to", analytics);
            mFirebaseAnalytics.logEvent("chat_new", newChatBundle);
        }

        Bundle sendMessage = new Bundle();
        sendMessage.putString("from_to", analytics);
        // chat_message_sended is logged for every message, and for a new chat it is logged right
        // after chat_new.
        mFirebaseAnalytics.logEvent("chat_message_sended", sendMessage);
    }

    @Override
    public void attachMedia() {
        // actions: 0 cancel, 1 gallery, 2 camera, 3 record video, 4 video gallery
        ArrayList<BottomSheetItem> list = new ArrayList<>();
        list.add(new BottomSheetItem(getString(R.string.take_photo), R.color.colorPrimaryRed, 2));
        list.add(new BottomSheetItem(getString(R.string.choose_from_gallery), R.color.colorPrimaryRed, 1));
        list.add(new BottomSheetItem(getString(R.string.take_video), R.color.colorPrimaryRed, 3));
        list.add(new BottomSheetItem(getString(R.string.choose_video_gallery), R.color.colorPrimaryRed, 4));
        list.add(new BottomSheetItem(getString(R.string.cancel), R.color.colorPrimaryRed, 0));
        // The bottom sheet uses the same font file as getFont. Every choice except cancel starts
        // its picker and then closes the sheet.
        final MyBottomSheetDialog bottomSheetDialog = MyBottomSheetDialog.getInstance(getContext(), list, getFont());
        bottomSheetDialog.setOnClickItem(new OnClickItemFromBottomSheetDialog() {
            @Override
            public void onClick(View v, Object o) {
                BottomSheetItem item = (BottomSheetItem) o;
                if (item.getAction() == 0) {
                    bottomSheetDialog.dismiss();
                } else if (item.getAction() == 1) {
                    attachImage();
                    bottomSheetDialog.dismiss();
                } else if (item.getAction() == 2) {
                    attachCamera();
                    bottomSheetDialog.dismiss();
                } else if (item.getAction() == 3) {
                    pickVideoFromCamera();
                    bottomSheetDialog.dismiss();
                } else if (item.getAction() == 4) {
                    pickVideoSingle();
                    bottomSheetDialog.dismiss();
                }
            }
        });
        bottomSheetDialog.show();
    }

    @Override
    public void onClickView(int viewId, Object object) {
        // Taps are ignored while the non-premium block applies.
        if (blockedByUserNoPremium()) return;

        if (object instanceof Mensaje) {//mensaje
            Mensaje mensaje = (Mensaje) object;
            // "1": picture, "2": video
            if (mensaje.type.equals("1") || mensaje.type.equals("2")) {
                if (mListener != null) {
                    // The viewer index is found by matching the message uid against the nick field
                    // of each entry. For example, messages [text, picture u1, video u2] give
                    // entries [u1, u2], so tapping u2 opens the slider at index 1. When nothing
                    // matches, no viewer opens.
                    ArrayList<UsuarioFotos> fotos = reloadImagesForViewer();
                    for (int i = 0; i < fotos.size(); i++) {
                        UsuarioFotos usuarioFotos = fotos.get(i);
                        if (mensaje.uid.equals(usuarioFotos.nick)) {
                            mListener.addFullFragmentAnimated(CAImagesSliderFragment.newInstance(fotos, i, chiller, true),
                                    FragmentAnimation.ALPHA);
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Collects every picture ("1") and video ("2") message in list order. Each entry stores the
     * file path from E510Firebase and, in its nick field, the message uid that onClickView matches
     * against.
     */
    private ArrayList<UsuarioFotos> reloadImagesForViewer() {
        ArrayList<Mensaje> listMessage = getCurrentList();
        ArrayList<UsuarioFotos> fotos = new ArrayList<>();
        for (Mensaje mensaje : listMessage) {
            if (mensaje.type.equals("1") || mensaje.type.equals("2")) {
                UsuarioFotos foto = new UsuarioFotos();
                foto.foto = E510Firebase.INSTANCE.getMensajeFilePath(mensaje);
                foto.nick = mensaje.uid;
                fotos.add(foto);
            }
        }
        return fotos;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int action = item.getItemId();
        if (action == R.id.chat_btn_avatar) {
            // A blocked non-premium user gets the subscription dialog instead of the profile.
            if (blockedByUserNoPremium()) {
                showAlertSubscribe();
                return false;
            }

            CABaseFragment detail = null;
            if (chiller != null) {
                // A chiller of type club or partner opens ClubFragment, and any other type opens
                // ChillerDetailFragment.
                if (chiller.tipo != null && (chiller.tipo == Constants.SEX_CLUB ||
                        chiller.tipo == Constants.SEX_PARTNER))
                    detail = ClubFragment.newInstance(chiller, true);
                else
                    detail = ChillerDetailFragment.newInstanceFromChillers(chiller, true);
            } else if (currentChat != null) {
                // Without a chiller, the profile is opened by nick: the live chat's name is
                // preferred, with the name on currentChat as the fallback.
                String foundName;
                Chat foundChat = getCurrentChat();
                if (foundChat != null) foundName = foundChat.chatName;
                else foundName = currentChat.chatName;
                if (foundName != null) detail = ChillerDetailFragment.newInstancesWithChillerNick(
                        foundName, true);
            }

            if (detail != null) {
                // Before the profile opens, the online-status listener for this chat user is
                // removed and the toolbar subtitle is cleared.
                E510Firebase.INSTANCE.removeOnUserConnectedListener(getChatUserId());
                mListener.setSubTitleNavigationBar(com.e510.libfirebase.R.string.empty);
                mListener.addFragmentAnimated(detail);
                clickedToAvatar = true;
            }


        } else if (action == R.id.copy) {
            // Copies textToCopy as plain text, shows a centred toast, and switches back to the
            // profile menu.
            ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(getContext().getString(R.string.copy_message), textToCopy);
            clipboard.setPrimaryClip(clip);

            Toast toast = Toast.makeText(getContext(), getContext().getString(R.string.copy_message), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            menuProfile();
        } else if (action == R.id.cancel_copy) {
            menuProfile();
        } else if (action == R.id.delete_copy) {
            // Deletes the long-pressed message through E510Firebase, then switches back to the
            // profile menu.
            E510Firebase.INSTANCE.deleteMessage(mensajeToCopy);
            menuProfile();
        }

        // Always returns false for every item, including the handled ones.
        return false;
    }

    @Override
    public String getFont() {
        // Font file name passed to the attach-media bottom sheet.
        return "VAGRounded-Light.otf";
    }
}
