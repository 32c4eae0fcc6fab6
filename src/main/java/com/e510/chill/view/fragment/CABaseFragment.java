/*
 * Shared base for the app's fragments. It forwards profile checks, profile dialogs and logout to
 * the hosting CABaseActivity. It also adds helpers over app-wide state: refreshing a cached
 * chiller, checking the stored list of users who blocked the current one, matching the admin nick,
 * and prompting the user to subscribe. The forwarding helpers cast getActivity() to
 * CABaseActivity, so they need the fragment to be attached to such an activity.
 */
package com.e510.chill.view.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.e510.chill.ChillApplication;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.utils.Constants;
import com.e510.chill.view.activity.CABaseActivity;
import com.e510.chill.view.activity.SubscriptionActivity;
import com.e510.chill.view.activity.SubscriptionNewActivity;
import com.e510.libutils.R;
import com.e510.libutils.fragment.BaseFragment;

import java.util.ArrayList;

public class CABaseFragment extends BaseFragment {
    private BaseFragment previousFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isSecondLevel is inherited from BaseFragment; when it is true, the listener is told to
        // show the back button while the fragment is being created.
        if (isSecondLevel())
            mListener.showHideBackButton(true);
    }

    public boolean hasUserProfile()
    {
       return ((CABaseActivity)getActivity()).hasUserProfile();
    }

    public void showCreateProfileDialog()
    {
        ((CABaseActivity)getActivity()).showCreateProfileDialog();
    }

    public void showAlertProfileNotVerified()
    {
        ((CABaseActivity)getActivity()).showAlertProfileNotVerified();
    }


    public boolean isUserWithVerifiedProfile(){
        return ((CABaseActivity)getActivity()).isUserWithVerifiedProfile();
    }

    /**
     * The flag picks the host activity's delete-user logout path instead of the normal logout.
     */
    public void logout(boolean isDeleteUser)
    {
        CABaseActivity activity = (CABaseActivity)getActivity();
        if(isDeleteUser)
            activity.logoutFromeDeleteUser();
        else
            activity.logout();
    }

    /**
     * Only replaces an entry already cached under the same nick. A null cache, or a chiller not
     * yet cached, is ignored, so this never adds new entries.
     */
    public void updateChiller(Chiller c){
        if(ChillApplication.INSTANCE.chillers != null && ChillApplication.INSTANCE.chillers.get(c.nick)!=null) {
            ChillApplication.INSTANCE.chillers.addItem(c.nick, c);
        }
    }

    /**
     * Returns true only when the stored list exists and contains the given nick; a missing list
     * counts as not blocked.
     */
    public boolean isBloquedByUser(String from)
    {
        ArrayList<String> usuarios_block_me = CAStorage.getUsuariosBloqeMe();
        if (usuarios_block_me != null)
        {
            if (usuarios_block_me.contains(from))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * equals is called on the configured admin nick, so a null argument gives false instead of
     * throwing.
     */
    public boolean isChillAppAdmin(String nick){
        return Constants.getInstance().CHILLAPP_ADMIN.equals(nick);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so the user has to choose either the
     * premium button or cancel.
     */
    public void showAlertSubscribe()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertCustomDialogStyle);
        builder.setTitle(getString(com.e510.chill.R.string.app_name));
        builder.setMessage(getString(com.e510.chill.R.string.account_not_suscribe));
        builder.setCancelable(false);

        builder.setNeutralButton(getString(com.e510.chill.R.string.premium_title), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The swinger variant of the app opens SubscriptionNewActivity; every other
                // variant opens SubscriptionActivity.
                if(ChillApplication.isSwingerApp()){
                    Intent intent = new Intent(getActivity(), SubscriptionNewActivity.class);
                    getActivity().startActivity(intent);
                }else {
                    Intent intent = new Intent(getActivity(), SubscriptionActivity.class);
                    getActivity().startActivity(intent);
                }

            }
        });

        // Cancel needs no handler logic because the dialog closes itself on any button press.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        AlertDialog alertToShow  = builder.create();
        alertToShow.show();
    }


}
