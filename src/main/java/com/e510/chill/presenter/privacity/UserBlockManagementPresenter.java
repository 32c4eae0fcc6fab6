/*
 * Shows the user's blocked chillers in a RecyclerView, with a message layout visible when there
 * are none. The list loads through JobGetUsuariosBloq as soon as the presenter is built. Tapping
 * an item's text unblocks that chiller; tapping its image opens the chiller's detail. A batch of
 * chillers arriving under UPDATE_CHILLERS_BLOCKED is blocked one job at a time: each BLOQ_USER
 * result sends the next one, and an empty queue triggers a reload of the list. The users list is
 * shared with the adapter, so it is always refilled in place.
 */
package com.e510.chill.presenter.privacity;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobBloqUser;
import com.e510.chill.manager.jobs.backend.JobGetUsuariosBloq;
import com.e510.chill.manager.jobs.backend.JobUnBloqUser;
import com.e510.chill.model.Chiller;
import com.e510.chill.utils.DataManager;
import com.e510.chill.view.adapter.OnClickItem;
import com.e510.chill.view.adapter.UsersBlockedRecyclerListAdapter;
import com.e510.chill.view.fragment.chillers.ChillerDetailFragment;
import com.e510.chill.view.fragment.privacity.UserBlockManagementFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.Utils;
import com.e510.libutils.utils.VXArrayList;
import com.e510.libutils.view.decorator.SeparatorRecyclerViewDecorator;

public class UserBlockManagementPresenter implements OnClickItem {
    private static final String TAG = LogUtil.makeLogTag(UserBlockManagementFragment.class);
    /**
     * Thickness passed to the separator decorator drawn between rows.
     */
    private static float SEPARATOR_LINE_HEIGHT = 0.5f;
    private UserBlockManagementFragment fragment;
    private LinearLayoutManager layoutManager;
    private UsersBlockedRecyclerListAdapter adapter;
    /**
     * Same instance the adapter was built with. updateList clears and refills it instead of
     * assigning a new list, so the adapter sees the change.
     */
    public VXArrayList users;
    /**
     * Queue of chillers still waiting for a BLOQ_USER job. It is recreated on each batch, so a
     * batch that arrives mid-run drops the chillers still pending.
     */
    public VXArrayList guests;
    private Context context;


    public UserBlockManagementPresenter(UserBlockManagementFragment fragment) {
        this.fragment = fragment;
        this.init();
    }


    private void init() {
        users = new VXArrayList();
        context = this.fragment.getContext();

        RecyclerView list = this.fragment.getBlockedUsersList();
        layoutManager = new LinearLayoutManager(context);
        list.setLayoutManager(layoutManager);
        adapter = new UsersBlockedRecyclerListAdapter(context, users);
        adapter.setOnClickItem(this);
        list.setItemAnimator(new DefaultItemAnimator());
        list.addItemDecoration(new SeparatorRecyclerViewDecorator(fragment.getContext(),
                Utils.getColor(fragment.getContext(), R.color.grey_light), SEPARATOR_LINE_HEIGHT));

        list.setAdapter(adapter);

        // getData runs after the adapter is attached, so the GET_USERS_BLOQ result always has a
        // list to fill.
        this.getData();
    }

    /**
     * Null results are treated as an empty list. For example, with zero users the message layout
     * becomes VISIBLE; with one or more it becomes GONE.
     */
    private void updateList(VXArrayList results) {
        users.clear();
        if (results != null) {
            users.addAll(results);
        }

        if(users.size() > 0){
            fragment.getBlockedUsersLayoutMessage().setVisibility(View.GONE);
        }else{
            fragment.getBlockedUsersLayoutMessage().setVisibility(View.VISIBLE);
        }

        adapter.notifyDataSetChanged();
    }

    private void getData() {
        fragment.showHud();
        E510Utils.getJobManager().addJobInBackground(new JobGetUsuariosBloq("GET_USERS_BLOQ"));
    }


    /**
     * Builds a copy without any entry whose nick matches, keyed by nick, and passes it to
     * updateList. For example, [a, b, c] with b removed becomes [a, c].
     */
    private void unBloqChillerFromList(Chiller chiller){
        VXArrayList arrayChillers = new VXArrayList();

        for (int i=0; i< users.size(); i++){
            Chiller currentChiller = (Chiller) users.get(i);
            if(!currentChiller.nick.equals(chiller.nick)){
                arrayChillers.addItem(currentChiller.nick, currentChiller);
            }
        }
        updateList(arrayChillers);
    }

    @Override
    public void onClick(View view, Object object) {
        Chiller chiller = (Chiller) object;
        int viewId = view.getId();
        // The clicked view's id decides the action. Any other view id does nothing.
        if (viewId == R.id.action_permissions_text) {
            fragment.showHud();
            E510Utils.getJobManager().addJobInBackground(new JobUnBloqUser ("UNBLOQ_USER", chiller) );
        } else if (viewId == R.id.user_permission_img) {
            ChillerDetailFragment fragment = ChillerDetailFragment.newInstancesWithChillerNick(chiller.nick, false);
            this.fragment.mListener.addFragmentAnimated(fragment);
        }

    }
    
    
    
    /***
     * Bloquea los chillers recibidos que aún no están en la lista de bloqueados
     *
     * @param users chillers a bloquear
     */
    private void updateChillersBlockedAction(VXArrayList users) {
        this.guests = new VXArrayList();
        if (users != null) {
            for (int i = 0; i < users.size(); i++) {
                Chiller chiller = (Chiller) users.get(i);
                // Skips chillers whose nick is already a key in the blocked list. For example,
                // incoming [a, b] with a already blocked queues only b.
                if (this.users.get(chiller.nick) == null) {
                    this.guests.addItem(chiller.nick, chiller);
                }
            }
        }
        // The HUD is shown only when at least one chiller needs a job.
        if (this.guests != null && this.guests.size() > 0) {
            this.fragment.showHud();
            blockUsers();
        }
    }

    private void blockUsers() {
        if (this.guests != null && this.guests.size() > 0) {
            Chiller chiller = (Chiller) this.guests.get(0);
            // The head is removed before its job is queued, so each BLOQ_USER result sees a
            // shorter queue.
            this.guests.removeItem(chiller.nick);
            E510Utils.getJobManager().addJobInBackground(new JobBloqUser("BLOQ_USER", chiller));
        }
    }
    
    
    
    
    

    public void onMessageEvent(final VXEventResponse event) {
        try {
            if (event.senderCode != null) {
                if (event.senderCode.equals("GET_USERS_BLOQ")) {
                    this.fragment.hideHud();
                    if (event.code == 0) {
                        this.updateList((VXArrayList) event.object);
                    } else {
                        this.fragment.processResponse(event);
                    }
                } else if (event.senderCode.equals("UNBLOQ_USER")) {
                    this.fragment.hideHud();
                    if (event.code == 0) {
                        String title = this.fragment.getResources().getString(R.string.info);
                        String msg = this.fragment.getResources().getString(R.string.chiller_unlock);
                        
                        this.fragment.showAlert(title, msg, 
                                new DialogInterface.OnClickListener() {
                                    // The row is removed from the list only after the user
                                    // dismisses the alert.
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        dialog.dismiss();
                                        UserBlockManagementPresenter.this.unBloqChillerFromList((Chiller) event.object);
                                    }
                                });

                        // DataManager is updated right away on success, before the alert is
                        // dismissed.
                        DataManager.changeBloqStatusOfChiller((Chiller) event.object, false);

                    } else {
                        this.fragment.processResponse(event);
                    }
                } else if (event.senderCode.equals("BLOQ_USER")) {
                    // This advances whatever the event's code is. The final result triggers
                    // getData, which shows the HUD again until GET_USERS_BLOQ arrives.
                    if (this.guests != null && this.guests.size() > 0) {
                        blockUsers();
                    } else {
                        getData();
                    }
                }else if (event.senderCode.equals("UPDATE_CHILLERS_BLOCKED")) {
                    updateChillersBlockedAction( (VXArrayList) event.object );
                }else if (event.senderCode != null && event.senderCode.equals("FRAGMENT_CREATE_ACCOUNT")){
                    // On success an alert is shown and the list is replaced with the event's
                    // object. Any other code is handed to processResponse.
                    if(event.code == 0){

                        this.fragment.showAlert(this.fragment.getResources().getString(R.string.chiller_unlock));
                        this.updateList((VXArrayList)event.object);

                    }else{
                        this.fragment.processResponse(event);
                    }
                }
            }
        } catch (Exception ex) {
            LogUtil.logE(TAG, "onMessageEvent: " + ex.getMessage(), ex);
        }
    }
    
   

}
