/*
 * Fills the privacy screen's RecyclerView with a list of Option entries and reacts when one is
 * tapped. A tap either opens a child fragment through the fragment's listener, opens an email
 * chooser, or shows a confirmation dialog that queues a background job tagged with a sender code.
 * onMessageEvent receives each job's result by that tag and shows or hides the progress HUD. A
 * successful activate or deactivate starts a LOAD_INIT_DATA job, and when that job finishes the
 * option list is rebuilt so the activate/deactivate entry matches the stored profile.
 */
package com.e510.chill.presenter.privacity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobGetActivateAccount;
import com.e510.chill.manager.jobs.backend.JobGetDesactivateAccount;
import com.e510.chill.manager.jobs.backend.JobGetInitData;
import com.e510.chill.manager.jobs.backend.JobRemoveAccount;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.Option;
import com.e510.chill.utils.Constants;
import com.e510.chill.view.adapter.OnClickItem;
import com.e510.chill.view.adapter.PrivacityRecyclerListAdapter;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.chill.view.fragment.privacity.ChangePasswordFragment;
import com.e510.chill.view.fragment.privacity.GalleryPermissionsFragment;
import com.e510.chill.view.fragment.privacity.NotificationsSettingsFragment;
import com.e510.chill.view.fragment.privacity.PrivacityFragment;
import com.e510.chill.view.fragment.privacity.UserBlockManagementFragment;
import com.e510.chill.view.fragment.webview.WebViewFragment;
import com.e510.chill.view.fragment.welcometutorial.WelcomeTutorialFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.ShareUtils;
import com.e510.libutils.utils.VXArrayList;

public class PrivacityPresenter implements OnClickItem {
    private static final String TAG = LogUtil.makeLogTag(PrivacityPresenter.class);

    /**
     * These ids are used as each Option's id, as its key in the list (as String.valueOf(id)) and
     * as the cases in onClick. The order on screen comes from getOptions, not from these numbers.
     */
    private static final int USER_BLOCK_MANAGEMENT = 1;
    private static final int GALLERY_PERMISSIONS = 2;
    private static final int REPORT_ABUSIVE_BEHAVIOR = 3;
    private static final int DELETE_ACCOUNT = 4;
    private static final int CHANGE_PASSWORD = 5;
    private static final int WATCH_TUTORIAL = 6;
    private static final int SEE_SERVICE_CONDITIONS = 7;
    private static final int SEE_SERVICE_PRIVACITY = 8;
    private static final int NOTIFICATIONS_SETTINGS = 9;
    private static final int DESACTIVATE_ACCOUNT = 10;
    private static final int ACTIVATE_ACCOUNT = 11;

    private PrivacityRecyclerListAdapter adapter;
    private PrivacityFragment privacityFragment;


    /**
     * init runs straight away, so the fragment must already have its RecyclerView and resources
     * when the presenter is built.
     */
    public PrivacityPresenter(PrivacityFragment fragment) {
        this.privacityFragment = fragment;
        this.init();
    }


    /**
     * The adapter keeps a reference so that onMessageEvent can give it a rebuilt list later.
     */
    private void init(){
        Context context = privacityFragment.getContext();

        RecyclerView options = privacityFragment.getOptions();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        options.setLayoutManager(layoutManager);
        adapter = new PrivacityRecyclerListAdapter(context, this.getOptions());
        adapter.setOnClickItem(this);
        options.setAdapter(adapter);
    }


    /**
     * Builds a new list on every call, reading the stored profile each time. Because of this,
     * calling it again after LOAD_INIT_DATA can swap the activate entry for the deactivate entry.
     */
    private VXArrayList getOptions(){
        VXArrayList options = new VXArrayList();

        options.addItem(String.valueOf(USER_BLOCK_MANAGEMENT), new Option(USER_BLOCK_MANAGEMENT,
                privacityFragment.getResources().getString(R.string.user_block_management),
                privacityFragment.getResources().getString(R.string.user_block_description)));

        options.addItem(String.valueOf(GALLERY_PERMISSIONS), new Option(GALLERY_PERMISSIONS,
                privacityFragment.getResources().getString(R.string.gallery_permissions),
                privacityFragment.getResources().getString(R.string.gallery_permissions_description)));

        options.addItem(String.valueOf(NOTIFICATIONS_SETTINGS), new Option(NOTIFICATIONS_SETTINGS,
                privacityFragment.getResources().getString(R.string.title_manage_notifications),
                privacityFragment.getResources().getString(R.string.subtitle_manage_notifications)));

        options.addItem(String.valueOf(CHANGE_PASSWORD), new Option(CHANGE_PASSWORD,
                privacityFragment.getResources().getString(R.string.change_password),
                privacityFragment.getResources().getString(R.string.change_password_description)));
        
        
        // The tutorial entry is added only when ChillApplication.isSwingerApp() returns false.
        if ( !ChillApplication.isSwingerApp() ) {
            options.addItem ( String.valueOf ( WATCH_TUTORIAL ), new Option ( WATCH_TUTORIAL,
                    privacityFragment.getResources ().getString ( R.string.watch_tutorial ),
                    privacityFragment.getResources ().getString ( R.string.watch_tutorial_description ) ) );
        }
                

        options.addItem(String.valueOf(REPORT_ABUSIVE_BEHAVIOR), new Option(REPORT_ABUSIVE_BEHAVIOR,
                privacityFragment.getResources().getString(R.string.report_abusive_behavior),
                privacityFragment.getResources().getString(R.string.report_abusive_behavior_description)));
        Chiller chiller = CAStorage.getProfile();
        // A profile whose verificadoSubscripcion is "-1" gets the activate entry. Any other value,
        // and a null profile, get the deactivate entry, so exactly one of the two is ever listed.
        if(chiller!= null && chiller.verificadoSubscripcion.equals("-1")){
            options.addItem(String.valueOf(ACTIVATE_ACCOUNT), new Option(ACTIVATE_ACCOUNT,
                    privacityFragment.getResources().getString(R.string.enable_acount),
                    privacityFragment.getResources().getString(R.string.enable_acount_description)));
        }else{
            options.addItem(String.valueOf(DESACTIVATE_ACCOUNT), new Option(DESACTIVATE_ACCOUNT,
                    privacityFragment.getResources().getString(R.string.disable_acount),
                    privacityFragment.getResources().getString(R.string.disable_acount_description)));
        }
        
        options.addItem(String.valueOf(DELETE_ACCOUNT), new Option(DELETE_ACCOUNT,
                privacityFragment.getResources().getString(R.string.delete_account),
                privacityFragment.getResources().getString(R.string.delete_account_description)));
        
        
        // The last two entries have blank descriptions, "   " and "", instead of a string
        // resource.
        options.addItem(String.valueOf(SEE_SERVICE_CONDITIONS), new Option(SEE_SERVICE_CONDITIONS,
                privacityFragment.getResources().getString(R.string.see_conditions),
                "   "));
        
        
        
        options.addItem(String.valueOf(SEE_SERVICE_PRIVACITY), new Option(SEE_SERVICE_PRIVACITY,
                privacityFragment.getResources().getString(R.string.privacy_policy),
                ""));
        
        return options;
    }

    /**
     * Builds an ACTION_SEND intent with two recipients, an empty body and a text/plain type. The
     * chooser wrapper lets the user pick which mail app handles it.
     */
    private void openAppSelectorToSendEmail(String subject){
        String[] emails = new String[]{"reports@mail.example", "info@mail.example"};
        Intent email = new Intent ( Intent.ACTION_SEND );

        email.putExtra ( Intent.EXTRA_EMAIL, emails );
        email.putExtra ( Intent.EXTRA_SUBJECT, subject );
        email.putExtra ( Intent.EXTRA_TEXT, "" );

        email.setType("text/plain");
        privacityFragment.getActivity().startActivity(Intent.createChooser(email, "Send email"));
    }

    /**
     * Preguntar al usuario si hay que borrar la cuenta del chiller
     */
    private void deleteAccount(){
        String msg = privacityFragment.getResources().getString(R.string.are_you_sure_delete_account);
        privacityFragment.showAlert(
                privacityFragment.getString(R.string.info),
                msg,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The HUD stays up until the DELETE_ACCOUNT result reaches onMessageEvent.
                        // The job's tag has to match that string exactly.
                        privacityFragment.showHud();
                        E510Utils.getJobManager().addJobInBackground(new JobRemoveAccount("DELETE_ACCOUNT"));
                    }
                },
                new DialogInterface.OnClickListener() {
                    // Cancelling does nothing; the dialog simply closes.
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                }
        );
    }


    /**
     * Casts the tapped item to Option and switches on its id. Cases that only pick a destination
     * set fragment, and the push happens once after the switch. The email, delete, activate and
     * deactivate cases act directly and leave fragment null, and so does an id that has no case.
     */
    @Override
    public void onClick(View view, Object object) {
        Option option = (Option) object;
        BaseFragment.OnFragmentInteractionListener listener = privacityFragment.mListener;

        CABaseFragment fragment = null;
        switch (option.getId()) {
            case REPORT_ABUSIVE_BEHAVIOR:
                String[] recipients;
                // Uses a single recipient from Constants, sent through ShareUtils.shareEmail,
                // rather than the two-recipient helper above.
                recipients = new String[] { Constants.getInstance().EMAIL_INFO_CHILL};
                String subject = privacityFragment.getResources().getString ( R.string.report_abusive_behavior );
                Intent email = ShareUtils.shareEmail ( subject, recipients, "" );
                privacityFragment.getActivity().startActivity ( Intent.createChooser ( email, privacityFragment.getResources ().getString ( R.string.send_email ) ) );

                break;
            case WATCH_TUTORIAL:
                fragment = WelcomeTutorialFragment.newInstance(false);
                break;
            case DELETE_ACCOUNT:
                deleteAccount();

                break;
            case DESACTIVATE_ACCOUNT:
                // On confirm this only queues the job. The list is not changed until the follow-up
                // LOAD_INIT_DATA result arrives.
                privacityFragment.showAlert(privacityFragment.getString(R.string.disable_acount),
                        privacityFragment.getString(R.string.disable_acount_msg),

                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                privacityFragment.showHud();
                                E510Utils.getJobManager().addJobInBackground(new JobGetDesactivateAccount("DESACTIVATE_ACCOUNT"));
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        });

                break;
            case ACTIVATE_ACCOUNT:
                privacityFragment.showAlert(privacityFragment.getString(R.string.enable_acount),
                        privacityFragment.getString(R.string.enable_acount_msg),

                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                privacityFragment.showHud();
                                E510Utils.getJobManager().addJobInBackground(new JobGetActivateAccount("ACTIVATE_ACCOUNT"));
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {

                            }
                        });
                break;
            case GALLERY_PERMISSIONS:
                fragment = GalleryPermissionsFragment.newInstance();
                break;
            case SEE_SERVICE_CONDITIONS:
                // Both web entries open WebViewFragment with a URL from Constants and a title
                // string.
                fragment = WebViewFragment.newInstance(Constants.getInstance ().URL_TERMS_CHILLAPP,
                        privacityFragment.getResources().getString(R.string.privacy_conditions));;
                break;
            case SEE_SERVICE_PRIVACITY:
                fragment = WebViewFragment.newInstance(Constants.getInstance ().URL_PRIVACY_CHILLAPP,
                        privacityFragment.getResources().getString(R.string.privacy_policy));;
                break;
            case USER_BLOCK_MANAGEMENT:
                fragment = UserBlockManagementFragment.newInstance();
                break;
            case NOTIFICATIONS_SETTINGS:
                fragment = NotificationsSettingsFragment.newInstance();
                break;
            case CHANGE_PASSWORD:
                fragment = ChangePasswordFragment.newInstance();
                break;

        }

        // If the fragment has no listener, navigation is skipped without any error.
        if(fragment != null && listener!= null){
            listener.addFragmentAnimated(fragment);
        }
    }

    /**
     * Routes job results by senderCode. An event with a null senderCode only hides the HUD, and
     * any exception is logged and swallowed so the event handler never throws.
     */
    public void onMessageEvent(VXEventResponse event) {
        try{
            if(event.senderCode != null){
                if(event.senderCode.equals("DELETE_ACCOUNT")){
                    privacityFragment.hideHud();
                    if(event.code == 0){
                        // A code of 0 means success: the fragment logs out. Any other code is
                        // handed to processResponse.
                        privacityFragment.logout(true);
                    }else{
                        privacityFragment.processResponse(event);
                    }
                }else if(event.senderCode.equals("ACTIVATE_ACCOUNT")){
                    // On success the HUD is deliberately left showing. It is hidden only when the
                    // chained LOAD_INIT_DATA result arrives.
                    if(event.code == 0){
                        E510Utils.getJobManager().addJobInBackground(new JobGetInitData("LOAD_INIT_DATA"));
                    }else{
                        privacityFragment.hideHud();
                        privacityFragment.processResponse(event);
                    }

                }else if(event.senderCode.equals("DESACTIVATE_ACCOUNT")){
                    if(event.code == 0){
                        E510Utils.getJobManager().addJobInBackground(new JobGetInitData("LOAD_INIT_DATA"));

                    }else{
                        privacityFragment.hideHud();
                        privacityFragment.processResponse(event);
                    }
                }else if(event.senderCode.equals("LOAD_INIT_DATA")){
                    privacityFragment.hideHud();
                    // Sets a new list on the adapter and then notifies it, because getOptions
                    // returns a new list rather than changing the old one.
                    adapter.setOptions(getOptions());
                    adapter.notifyDataSetChanged();
                }
            }else{
                privacityFragment.hideHud();
            }
        }catch(Exception ex){
            LogUtil.logE(TAG, "onMessageEvent: " + ex.getMessage(), ex);
        }
    }
}
