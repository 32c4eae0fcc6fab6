/*
 * Shows and edits the comments on one gallery photo whose id and owner nick come from the
 * arguments. A background job fetches the comments, and each job's result comes back as a bus
 * event that onMessageEvent matches by sender code. Posting or deleting a comment starts another
 * job; a successful post triggers a fresh fetch, while a successful delete removes the matching
 * item from the local list. The items list is filled in place so the adapter made in onCreateView
 * keeps pointing at it. Each job is preceded by showHud and each matching response calls hideHud.
 */
package com.e510.chill.view.fragment.chillers;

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
import com.e510.chill.manager.jobs.backend.JobDeleteComentarUsuarioFotos;
import com.e510.chill.manager.jobs.backend.JobGetGalleryPhotoComments;
import com.e510.chill.manager.jobs.backend.JobSetGalleryPhotoComments;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.UsuariosFotosComentarios;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.adapter.GalleryPhotoCommentsAdapter;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.ShareUtils;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GalleryPhotoCommentsFragment extends BaseFragment implements View.OnClickListener {

    private final static String TAG = LogUtil.makeLogTag(GalleryPhotoCommentsFragment.class);
    private static final String CHILLER_KEY = "CHILLER_KEY";
    private static final String PHOTO_ID_KEY = "PHOTO_ID_KEY";
    private RecyclerView recyclerView;
    private TextView mEmptyListMessage;
    private EditText textToSend;
    private RelativeLayout layoutSend;
    /**
     * Created once in onCreate and only cleared and refilled afterwards, because the adapter holds
     * this same reference; assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<UsuariosFotosComentarios> items;
    /**
     * Whether the photo owner's nick matches the stored profile; passed to the adapter when the
     * view is built.
     */
    private boolean myProfile;
    private GalleryPhotoCommentsAdapter adapter;
    private String currentChiller;
    private int photoID;


    public static GalleryPhotoCommentsFragment newInstance(String nick, int idPhoto) {
        GalleryPhotoCommentsFragment galleryPhotoCommentsFragment = new GalleryPhotoCommentsFragment();
        // Also computed here, although onCreate recomputes it from the arguments, which is what
        // keeps it right after the fragment is recreated from its Bundle.
        galleryPhotoCommentsFragment.myProfile = galleryPhotoCommentsFragment.isMyProfile(nick);
        Bundle args = new Bundle();
        args.putString(CHILLER_KEY, nick);
        args.putInt(PHOTO_ID_KEY, idPhoto);
        galleryPhotoCommentsFragment.setArguments(args);
        return galleryPhotoCommentsFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = new ArrayList<UsuariosFotosComentarios>();
        if (getArguments() != null) {
            currentChiller = getArguments().getString(CHILLER_KEY);
            // Recomputed from the saved nick so a recreated fragment, built without newInstance,
            // still knows whether the profile is its own.
            this.myProfile = isMyProfile(currentChiller);
            photoID = getArguments().getInt(PHOTO_ID_KEY);
        }

        if (mListener != null) {
            mListener.setTitleNavigationBar(getString(R.string.comments));
            mListener.showHideBackButton(true);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gallery_comments, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mEmptyListMessage = (TextView) view.findViewById(R.id.emptyTextView);
        textToSend = (EditText) view.findViewById(R.id.text_to_send);
        RelativeLayout sendButton = (RelativeLayout) view.findViewById(R.id.send_button);
        sendButton.setOnClickListener(this);
        mEmptyListMessage.setText(R.string.comments_empty);

        layoutSend = (RelativeLayout) view.findViewById(R.id.send_text_layout);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new GalleryPhotoCommentsAdapter(this, items, myProfile);
        recyclerView.setAdapter(adapter);

        // A fetch starts only when a nick was supplied; with no arguments nothing is requested and
        // the list stays empty.
        if (currentChiller != null) {
            showHud();
            // The sender code given to the job is the string onMessageEvent matches to route its
            // reply back here.
            E510Utils.getJobManager().addJobInBackground(new JobGetGalleryPhotoComments("GET_PHOTO_COMMENTS", String.valueOf(photoID)));
        }

        FontUtils.setStandarTypeValueText(view, getContext());

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Clears other fragments' items and inflates nothing, so this screen shows no menu
            // items of its own.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
        } catch (final Exception e) {
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }

    private boolean isMyProfile(String nick) {
        Chiller chiller = CAStorage.getProfile();

        // Every part must be non-null and the nicks equal; with no stored profile the result is
        // false.
        if (nick != null && chiller != null && chiller.nick != null && nick.equals(chiller.nick)) {
            return true;
        }
        return false;
    }

    private void reloadData() {
        // Runs on each successful fetch or delete, so after a post the typed text is cleared once
        // the refreshed list arrives.
        layoutSend.setVisibility(View.VISIBLE);
        textToSend.setText("");

        // Switches between the empty message and the list by item count; for example, deleting the
        // last comment leaves size 0 and shows the message.
        if (items.size() == 0) {
            mEmptyListMessage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            mEmptyListMessage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void sendTextMessage() {
        String text = textToSend.getText().toString();
        // Whitespace-only input is ignored; for example, "  nice  " is sent as "nice".
        if (text != null && text.trim().length() > 0) {
            text = text.trim();
            showHud();
            E510Utils.getJobManager().addJobInBackground(new JobSetGalleryPhotoComments("SET_PHOTO_COMMENT", String.valueOf(photoID), text));
        }
    }

    @Override
    public void onClick(View view) {

        if (view != null) {
            switch (view.getId()) {
                case R.id.send_button:
                    // This check only rejects an exactly empty field; input of just spaces passes
                    // here and is dropped inside sendTextMessage.
                    if (!textToSend.getText().toString().equals("")) {
                        sendTextMessage();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void onClickView(int viewId, Object value) {
        switch (viewId) {
            case R.id.txtReport:
                // instanceof already rejects null, so the value is always a comment inside this
                // branch.
                if (value != null && value instanceof UsuariosFotosComentarios) {
                    UsuariosFotosComentarios valoration = (UsuariosFotosComentarios) value;
                    String[] to = {Constants.getInstance().EMAIL_INFO_CHILL};
                    // Builds a report email to the address from Constants whose text names the
                    // comment's nick and content, then lets the user pick an email app.
                    Intent email = ShareUtils.shareEmail(getString(R.string.report_chill) + " - Comment: " + valoration.nick + " - " + valoration.comentario, to, "");
                    this.getActivity().startActivity(Intent.createChooser(email, getString(R.string.send_email)));
                }
                break;
            case R.id.deleteValorationButton:
                if (value != null && value instanceof UsuariosFotosComentarios) {
                    UsuariosFotosComentarios valoration = (UsuariosFotosComentarios) value;
                    showHud();
                    // The whole comment goes to the job; the object returned in its response is
                    // used to find and remove the local item.
                    E510Utils.getJobManager().addJobInBackground(new JobDeleteComentarUsuarioFotos("USUARIO_FOTO_COMENTARIO_DELETED", valoration));
                }
                break;
            case R.id.user_img:
                if (value != null && value instanceof UsuariosFotosComentarios) {
                    UsuariosFotosComentarios comment = (UsuariosFotosComentarios) value;
                    // Opens the profile of the comment's author.
                    ChillerDetailFragment fragment = ChillerDetailFragment.newInstancesWithChillerNick(comment.nick, false);
                    mListener.addFragmentAnimated(fragment);
                }
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse eventResponse) {
        try {
            if (eventResponse != null) {
                if ("GET_PHOTO_COMMENTS".equals(eventResponse.senderCode)) {
                    hideHud();
                    // Code 0 is treated as success; any other code is handed to processResponse
                    // and the list is left as it was.
                    if (eventResponse.code == 0) {
                        items.clear();
                        // The response object must be a list of comments; any other type throws
                        // here and is caught and logged by the outer catch.
                        items.addAll((ArrayList<UsuariosFotosComentarios>) eventResponse.object);
                        adapter.notifyDataSetChanged();
                        reloadData();

                    } else {
                        processResponse(eventResponse);
                    }
                } else if ("SET_PHOTO_COMMENT".equals(eventResponse.senderCode)) {
                    hideHud();
                    if (eventResponse.code == 0) {
                        // The spinner is hidden and shown again at once because a fresh fetch
                        // starts, and that fetch's reply hides it.
                        showHud();
                        E510Utils.getJobManager().addJobInBackground(new JobGetGalleryPhotoComments("GET_PHOTO_COMMENTS", String.valueOf(photoID)));
                    } else {
                        processResponse(eventResponse);
                    }
                } else if ("USUARIO_FOTO_COMENTARIO_DELETED".equals(eventResponse.senderCode)) {
                    hideHud();
                    if (eventResponse.code == 0) {
                        UsuariosFotosComentarios object = (UsuariosFotosComentarios) eventResponse.object;
                        // Removes the item whose comment id equals that of the returned object.
                        for (int i = 0; i < items.size(); i++) {
                            // Removes only the first item with the same comment id; if none
                            // matches, the list is unchanged but still redrawn.
                            if (items.get(i).idUsuariosFotosComentarios == object.idUsuariosFotosComentarios) {
                                items.remove(i);
                                break;
                            }
                        }
                        adapter.notifyDataSetChanged();
                        reloadData();
                    } else {
                        processResponse(eventResponse);
                    }
                }
            } else {
                // A null event is only logged; nothing on screen changes.
                LogUtil.logE(TAG, "onMessageEvent: eventresponse == null");
            }
        } catch (Exception e) {
            // Any exception while handling a response, such as a failed cast, is logged instead of
            // propagating to the event bus.
            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean isSecondLevel() {
        return true;
    }

    @Override
    public boolean needEventBus() {
        return true;
    }
}
