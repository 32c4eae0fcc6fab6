/*
 * Shows the text comments left on one chiller's profile, lets the signed-in user add one comment
 * to another user's profile, and handles report, delete and open-profile taps on list rows.
 * onCreate reads the Chiller from the arguments and works out whether it is the user's own
 * profile. onCreateView builds the list and queues a background fetch. Replies to the fetch, send
 * and delete jobs come back through onMessageEvent, matched by the sender code each job was given.
 * That handler updates the shared items list and calls reloadData, which refreshes the send box
 * and the empty-state message.
 */
package com.e510.chill.view.fragment.chillers;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobDeleteUsuariosComentario;
import com.e510.chill.manager.jobs.backend.JobGetValorationsText;
import com.e510.chill.manager.jobs.backend.JobSetValorationsText;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.UsuariosComentario;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.adapter.ValorationTextAdapter;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.ShareUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click listener for the send button only; row actions from the adapter arrive through
 * onClickView instead.
 */
public class ValorationTextFragment extends CABaseFragment implements View.OnClickListener {

    public boolean needEventBus() { return true; }

    public boolean isSecondLevel() {
        return true;
    }

    private static final String TAG = LogUtil.makeLogTag(ValorationTextFragment.class);
    private static final String CHILLER_KEY = "CHILLER_KEY";

    private RecyclerView recyclerView;
    /**
     * The adapter is given this same list instance, so it is only changed in place (remove, clear,
     * addAll) and never reassigned.
     */
    private ArrayList<UsuariosComentario> items;
    private ValorationTextAdapter adapter;
    private Chiller currentChiller;
    private TextView mEmptyListMessage;
    private EditText textToSend;
    private RelativeLayout layoutSend;
    /**
     * True when the shown chiller's nick matches the stored profile's nick; it hides the send box
     * and is passed to the adapter.
     */
    private boolean myProfile;

    public ValorationTextFragment() {
    }

    public static ValorationTextFragment newInstance(Chiller chiller) {
        ValorationTextFragment fragment = new ValorationTextFragment();
        // Set here, but onCreate computes it again from the arguments Bundle, so a fragment
        // recreated by the system still gets the right value.
        fragment.myProfile = fragment.isMyProfile(chiller);

        Bundle args = new Bundle();
        args.putParcelable(CHILLER_KEY, chiller);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        items = new ArrayList<>();

        if (getArguments() != null) {
            currentChiller = getArguments().getParcelable(CHILLER_KEY);

            // Fields set in newInstance do not survive recreation from arguments, so ownership is
            // worked out again from the parcelled Chiller.
            myProfile = isMyProfile(currentChiller);
        }

        if (mListener != null) {
            // Without a chiller the title becomes the prefix followed by a single space.
            String nick = currentChiller != null ? currentChiller.nick : "";
            String title = getString(R.string.valorations_of) + " " + nick;
            mListener.setTitleNavigationBar(title);
            mListener.showHideBackButton(true);
        }

        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_valoration_text, container, false);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        mEmptyListMessage = rootView.findViewById(R.id.emptyTextView);
        textToSend = rootView.findViewById(R.id.text_to_send);
        RelativeLayout sendButton = rootView.findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);

        mEmptyListMessage.setText(R.string.valuation_empty_list);

        layoutSend = rootView.findViewById(R.id.send_text_layout);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Needs myProfile already set by onCreate, because the adapter receives the flag only
        // here.
        adapter = new ValorationTextAdapter(this, items, myProfile);
        recyclerView.setAdapter(adapter);

        // Without a chiller no fetch is queued and reloadData never runs, so the list, the empty
        // message and the send box keep their layout defaults.
        if (currentChiller != null) {
            showHud();
            E510Utils.getJobManager().addJobInBackground(
                    new JobGetValorationsText("GET_USER_COMMENTS", currentChiller.nick));
        }

        FontUtils.setStandarTypeValueText(rootView, getContext());

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Removes items left by earlier fragments; nothing is inflated afterwards, so this
            // screen shows no menu items of its own.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
        } catch (Exception e){
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }

    /**
     * Returns false if either profile or either nick is null; otherwise it compares the nicks
     * exactly, case included.
     */
    private boolean isMyProfile(Chiller userProfile) {
        Chiller profile = CAStorage.getProfile();

        return userProfile != null && profile != null &&
                userProfile.nick != null && profile.nick != null &&
                userProfile.nick.equals(profile.nick);
    }

    /**
     * Example: on another user's profile with three comments, one by the signed-in nick, showSend
     * starts true, the loop hits that comment, and the send box is hidden. On the user's own
     * profile, or with no stored profile, the box is always hidden.
     */
    private void reloadData() {
        boolean showSend = false;
        Chiller profile = CAStorage.getProfile();
        if (!myProfile && profile != null) {
            showSend = true;
            for (int i = 0; i < items.size(); i++) {
                UsuariosComentario item = items.get(i);
                if (profile.nick.equals(item.nick)) {
                    // The user already left a comment, so no further one can be sent
                    showSend = false;
                    break;
                }
            }
        }

        if (showSend){
            layoutSend.setVisibility(View.VISIBLE);
        }else{
            layoutSend.setVisibility(View.GONE);
        }

        // Runs after every successful reply, which also empties the box once a sent comment comes
        // back.
        textToSend.setText("");

        if (items.size() == 0) {
            mEmptyListMessage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            mEmptyListMessage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Trims the text before sending, so "  nice  " is sent as "nice" and input made only of spaces
     * queues nothing. The reply is tagged "SET_USER_COMMENT".
     */
    private void sendTextMessage() {
        String ma = textToSend.getText().toString();
        if (ma != null && ma.trim().length() > 0) {
            ma = ma.trim();
            showHud();
            E510Utils.getJobManager().addJobInBackground(
                    new JobSetValorationsText("SET_USER_COMMENT", currentChiller.nick, ma));
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            switch (v.getId()) {
                case R.id.send_button:
                    // Rejects only a fully empty box; whitespace-only text is stopped later by the
                    // trim check in sendTextMessage.
                    if (!textToSend.getText().toString().equals("")) {
                        sendTextMessage();
                    }
                    break;
            }
        }
    }

    /**
     * Receives row actions from the adapter: id is the tapped view and object is that row's
     * UsuariosComentario.
     */
    @Override
    public void onClickView(int id, Object object) {
        if (id == R.id.txtReport) {
            Chiller profile = CAStorage.getProfile();
            // Only premium users can report; the email has an empty body and a subject built from
            // the report label, the comment's nick and its valor.
            if (profile != null && profile.isPremium()) {
                if (object != null && object instanceof UsuariosComentario) {
                    UsuariosComentario comment = (UsuariosComentario) object;
                    String emailAddress[] = {Constants.getInstance().EMAIL_INFO_CHILL};
                    String body = "";
                    String subject = getString(R.string.report_chill) + " - " + "Comment: " + comment.nick + " - " + comment.valor;
                    Intent sendEmail = ShareUtils.shareEmail(subject, emailAddress, body);
                    getActivity().startActivity(Intent.createChooser(sendEmail, getString(R.string.send_email)));
                }
            } else {
                showAlertSubscribe();
            }
        } else if (id == R.id.deleteValorationButton) {
            if (object != null && object instanceof UsuariosComentario) {
                // Asks for confirmation first; only the positive button queues the delete job, and
                // its reply arrives tagged "USUARIO_COMENTARIO_DELETED".
                showAlert(getString(R.string.app_name), getString(R.string.delete_valoration_message),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                UsuariosComentario item = (UsuariosComentario) object;
                                showHud();
                                E510Utils.getJobManager().addJobInBackground(
                                        new JobDeleteUsuariosComentario("USUARIO_COMENTARIO_DELETED", item));
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                );
            }
        } else if (id == R.id.user_img) {
            if (object != null && object instanceof UsuariosComentario) {
                UsuariosComentario comment = (UsuariosComentario) object;
                // Opens the commenter's profile by nick on top of this screen.
                ChillerDetailFragment fragment = ChillerDetailFragment.newInstancesWithChillerNick(comment.nick, false);
                mListener.addFragmentAnimated(fragment);
            }
        }
    }

    /**
     * Runs on the main thread. Code 0 means success. A single UsuariosComentario in the reply is
     * removed from the list by idComentario; only the first match is removed, and then the method
     * returns. Any other reply object is taken as the full list and replaces the contents. Cast or
     * other exceptions are logged by the outer catch.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse event) {
        try {
            if (event != null) {
                if ("GET_USER_COMMENTS".equals(event.senderCode) || "SET_USER_COMMENT".equals(event.senderCode) ||
                        "USUARIO_COMENTARIO_DELETED".equals(event.senderCode)) {
                    // The progress overlay is hidden for every matching reply, whether it
                    // succeeded or failed.
                    hideHud();
                    if (event.code == 0) {
                        if (event.object != null && event.object instanceof UsuariosComentario) {
                            UsuariosComentario comment = (UsuariosComentario) event.object;
                            for (int i = 0; i < items.size(); i++) {
                                UsuariosComentario item = items.get(i);
                                if (item.idComentario == comment.idComentario) {
                                    items.remove(i);
                                    adapter.notifyDataSetChanged();
                                    reloadData();
                                    return;
                                }
                            }
                        } else {
                            ArrayList<UsuariosComentario> auxItems = (ArrayList<UsuariosComentario>) event.object;
                            items.clear();
                            items.addAll(auxItems);
                            adapter.notifyDataSetChanged();
                            reloadData();
                        }
                    } else {
                        // A non-zero code leaves the list untouched and hands the error to the
                        // base fragment's handling.
                        processResponse(event);
                    }
                }
            } else {
                LogUtil.logE(TAG, "onMessageEvent: eventresponse == null");
            }
        } catch (Exception ex) {
            LogUtil.logE(TAG, "onMessageEvent: " + ex.getMessage(), ex);
        }
    }
}
