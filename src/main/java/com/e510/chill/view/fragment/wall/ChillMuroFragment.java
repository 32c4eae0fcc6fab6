/*
 * Shows the comment wall of a chill, lets the user post and delete comments, and can open a
 * commenter's profile. The screen starts from either a full Chill or only its id. On the first
 * resume it queues a wall fetch directly, or first fetches the chill and loads the wall only after
 * the profile, premium, verification and access checks pass. Each background job's reply comes
 * back through onMessageEvent and is told apart by its sender code. The handler replaces or trims
 * the shared items list, refreshes the adapter and empty message, and adjusts scrolling. After a
 * successful fetch or send it also updates the chill's comment count and posts refresh events for
 * other views. showHud and hideHud bracket each job by toggling isLoading, the spinner and the
 * send button.
 */
package com.e510.chill.view.fragment.wall;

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

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobDeleteChillMuroComment;
import com.e510.chill.manager.jobs.backend.JobGetChill;
import com.e510.chill.manager.jobs.backend.JobGetChillMuro;
import com.e510.chill.manager.jobs.backend.JobSetChillMuroText;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chill;
import com.e510.chill.model.ChillMuroComment;
import com.e510.chill.model.Chiller;
import com.e510.chill.utils.DataManager;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.utils.LocationUtils;
import com.e510.chill.view.adapter.ChillMuroAdapter;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.chill.view.fragment.chillers.ChillerDetailFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.VXArrayList;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChillMuroFragment extends CABaseFragment implements View.OnClickListener {
    private final static String TAG = LogUtil.makeLogTag(ChillMuroFragment.class);

    private static final String CHILL_KEY = "CHILL_KEY";
    /**
     * Each newInstance fills only one of these two keys, so onCreate reads null for the other.
     */
    private static final String CHILL_ID_KEY = "CHILL_ID_KEY";

    //send text views
    private EditText textToSend;
    private RelativeLayout sendBtn, layoutSend, spinView;

    //current chill
    private Chill currentChill;
    private String idCurrentChill;

    //list
    private RecyclerView recyclerView;
    private TextView mEmptyListMessage;
    private ArrayList<ChillMuroComment> items;
    private ChillMuroAdapter adapter;
    private LinearLayoutManager layoutManager;

    /**
     * firstResume makes the initial load happen once per instance. firstLoad makes only the first
     * wall result force a scroll to the bottom. isLoading mirrors the spinner state.
     */
    private boolean firstResume, isLoading, firstLoad;


    /**
     * Returns "" when there is no chill or its idChills is null; otherwise it returns the id as
     * text.
     */
    public String getIdChill(){
        return currentChill != null && currentChill.idChills != null ? currentChill.idChills + "" : "";
    }

    /**
     * Disabling the send button while a job runs stops onClick from firing, so no second text is
     * queued before the reply arrives.
     */
    @Override
    public void showHud() {
        isLoading = true;
        spinView.setVisibility(View.VISIBLE);
        sendBtn.setEnabled(false);
    }

    @Override
    public void hideHud() {
        isLoading = false;
        spinView.setVisibility(View.GONE);
        sendBtn.setEnabled(true);
    }

    public static ChillMuroFragment newInstance(String idCurrentChill) {
        ChillMuroFragment fragment = new ChillMuroFragment();
        Bundle args = new Bundle();
        args.putString(CHILL_ID_KEY, idCurrentChill);
        fragment.setArguments(args);
        return fragment;
    }

    public static ChillMuroFragment newInstance(Chill currentChill) {
        ChillMuroFragment fragment = new ChillMuroFragment();
        Bundle args = new Bundle();
        args.putParcelable(CHILL_KEY, currentChill);
        fragment.setArguments(args);
        return fragment;
    }

    public ChillMuroFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        items = new ArrayList<>();
        firstLoad = true;
        firstResume = true;

        // Only one of the two fields gets a value here. When both are non-null, loadData uses
        // currentChill.
        if (getArguments() != null) {
            this.idCurrentChill = getArguments().getString(CHILL_ID_KEY);
            this.currentChill = getArguments().getParcelable(CHILL_KEY);
        }

        if (mListener != null) {
            // When only an id was given, the title stays blank until the GET_CHILL reply sets it.
            String title = "";
            if (currentChill != null) {
                title = currentChill.titulo;
            }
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
        sendBtn = rootView.findViewById(R.id.send_button);
        sendBtn.setOnClickListener(this);
        layoutSend = rootView.findViewById(R.id.send_text_layout);
        spinView = rootView.findViewById(R.id.spin_view);


        this.layoutManager = new LinearLayoutManager(getContext());
        this.layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        this.layoutManager.setSmoothScrollbarEnabled(false);
        this.recyclerView.setLayoutManager(layoutManager);
        // The adapter is given the same items list this fragment mutates, so every change to items
        // is followed by notifyDataSetChanged.
        adapter = new ChillMuroAdapter(this, items);
        recyclerView.setAdapter(adapter);

        //add font to view
        FontUtils.setStandarTypeValueText(rootView, getContext());

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Later resumes do not reload; after the first load the wall changes only through replies
        // to jobs queued here.
        if (firstResume) {
            firstResume = false;

            if (currentChill != null || idCurrentChill != null) {
                showHud();
                loadData();
            }
        }
    }

    @Override
    public boolean isSecondLevel() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
        } catch (Exception e) {
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }


    public void loadData() {
        // Example: started with id "12", there is no chill yet, so JobGetChill is queued. If
        // access is granted, its reply stores currentChill and calls loadData again, which now
        // takes this first branch and queues GET_CHILL_MURO.
        if (currentChill != null) {
            E510Utils.getJobManager().addJobInBackground(new JobGetChillMuro("GET_CHILL_MURO", String.valueOf(currentChill.idChills)));
        } else if (this.idCurrentChill != null) {
            // The user's coordinates are read under the keys "LATITUDE" and "LONGITUDE" and passed
            // to the job as strings.
            VXArrayList lastLocation = LocationUtils.getUserLatLong(getActivity());
            E510Utils.getJobManager().addJobInBackground(new JobGetChill("GET_CHILL", this.idCurrentChill, (String) lastLocation.get("LATITUDE"), (String) lastLocation.get("LONGITUDE")));
        }
    }

    /**
     * Clears the input after every successful fetch or send, then shows either the empty message
     * or the list depending on whether items is empty.
     */
    private void reloadData() {
        textToSend.setText("");
        if (this.items.size() == 0) {
            mEmptyListMessage.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            mEmptyListMessage.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * With fromDB true it always jumps to the last comment. Otherwise it scrolls only if the last
     * item was already fully visible, so someone reading older comments is not moved. Example:
     * with 10 items lastPos is 9, and it scrolls only when findLastCompletelyVisibleItemPosition
     * also returns 9. Any exception is only logged.
     */
    public void checkScrollToBottom(boolean fromDB) {
        try {
            int lastPos = adapter.getItemCount() - 1;
            int lastItem = layoutManager.findLastCompletelyVisibleItemPosition();

            if (fromDB || lastItem == lastPos) {
                recyclerView.scrollToPosition(lastPos);
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, e.getMessage());
        }
    }

    /**
     * Leading and trailing whitespace is trimmed, and whitespace-only text is not sent. The job
     * uses currentChill.idChills, so a chill must already be loaded.
     */
    private void sendTextMessage() {
        String text = textToSend.getText().toString();
        if (text != null && text.trim().length() > 0) {
            text = text.trim();
            showHud();
            E510Utils.getJobManager().addJobInBackground(new JobSetChillMuroText("SET_CHILL_MURO_TEXT", String.valueOf(currentChill.idChills), text));
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            int id = v.getId();
            // if we click on buttons
            if (id == com.e510.libfirebase.R.id.send_button) {
                // Skips the call only for an exactly empty box; sendTextMessage also rejects text
                // made of whitespace alone.
                if (!textToSend.getText().toString().equals("")) {
                    sendTextMessage();
                }
            }
        }
    }

    @Override
    public void onClickView(int id, Object item) {
        // The whole comment is sent to the delete job, and the reply returns it so the matching
        // entry can be removed from the list.
        if (id == R.id.deleteValorationButton) {
            ChillMuroComment valoration = (ChillMuroComment) item;
            showHud();
            E510Utils.getJobManager().addJobInBackground(new JobDeleteChillMuroComment("DELETE_CHILL_MURO_TEXT", valoration));
        } else if (id == R.id.img) {
            Chiller chiller = CAStorage.getProfile();

            // Only a premium profile opens the commenter's detail screen; otherwise the subscribe
            // alert is shown.
            if (chiller != null && chiller.isPremium()) {
                ChillMuroComment item2 = (ChillMuroComment) item;
                ChillerDetailFragment chillerFragment = ChillerDetailFragment.newInstancesWithChillerNick(item2.nick, false);
                mListener.addFragmentAnimated(chillerFragment);
            } else {
                showAlertSubscribe();
            }
        }
    }

    @Override
    public boolean needEventBus() {
        return true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse eventResponse) {
        try {
            if (eventResponse != null) {

                // Both the fetch and the send reply carry the full wall list, so the same code
                // replaces items in both cases.
                if ("GET_CHILL_MURO".equals(eventResponse.senderCode) ||
                        "SET_CHILL_MURO_TEXT".equals(eventResponse.senderCode)) {
                    hideHud();

                    if (eventResponse.code == 0) {
                        this.items.clear();
                        this.items.addAll((ArrayList) eventResponse.object);
                        adapter.notifyDataSetChanged();
                        reloadData();

                        // After the user's own post the list always jumps to the bottom; after a
                        // fetch it does so only on the first load.
                        if ("SET_CHILL_MURO_TEXT".equals(eventResponse.senderCode)) {
                            checkScrollToBottom(true);
                        } else {
                            checkScrollToBottom(firstLoad);
                        }

                        // The new comment count is stored on the chill and passed to DataManager
                        // before the refresh events are posted.
                        currentChill.numMuro = items.size();
                        DataManager.changeNumMuroOfChill(currentChill);

                        //fire event for update data at another views (ej chillList, chillDetail)
                        EventBus.getDefault().post(new VXEventResponse("UPDATE_CHILL_LIST_VIEW"));
                        EventBus.getDefault().post(new VXEventResponse("UPDATE_DETAIL_CHILL_VIEW"));

                        // Cleared only after a successful load, so a failed first fetch still
                        // forces the scroll on the next success.
                        firstLoad = false;

                    } else {
                        processResponse(eventResponse);
                    }
                } else if ("DELETE_CHILL_MURO_TEXT".equals(eventResponse.senderCode)) {
                    hideHud();
                    if (eventResponse.code == 0) {
                        //delete valoration of list
                        ChillMuroComment valorationDeleted = (ChillMuroComment) eventResponse.object;
                        boolean isDeleted = false;
                        int positionDelete = 0;

                        // Searches for the first entry with the same idChillMuro. If none matches,
                        // the list is left unchanged.
                        for (int i = 0; i < this.items.size() && !isDeleted; i++) {
                            if (this.items.get(i).idChillMuro == valorationDeleted.idChillMuro) {
                                positionDelete = i;
                                isDeleted = true;
                            }
                        }

                        if (isDeleted) {
                            this.items.remove(positionDelete);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        processResponse(eventResponse);
                    }
                } else if ("GET_CHILL".equals(eventResponse.senderCode)) {
                    // Stays true on every path except the one that passes all checks, and that
                    // path sets it to false.
                    boolean close = true;

                    if (eventResponse.code == 0) {
                        this.currentChill = (Chill) eventResponse.object;

                        if (this.currentChill != null) {
                            if (mListener != null) {
                                String title = "";
                                if (currentChill != null) {
                                    title = currentChill.titulo;
                                }
                                mListener.setTitleNavigationBar(title);
                            }

                            Chiller chiller = CAStorage.getProfile();

                            //if user hasnt profile, create profile
                            if (!hasUserProfile()) {
                                showCreateProfileDialog();
                            }
                            //if is NOT premium, show alertview
                            else if (chiller != null && !chiller.isPremium()) {
                                showAlertSubscribe();
                            }
                            //if account has not verified the user
                            else if (!isUserWithVerifiedProfile()) {
                                showAlertProfileNotVerified();
                            } else {
                                //check if user is the host of the chill
                                boolean isAsistente;
                                // Any failure while reading the nicknames, such as a chill with no
                                // host, is treated as the user not being the host.
                                try {
                                    String nickUser = CAStorage.getProfile().nick;
                                    isAsistente = this.currentChill.chiller.nick.equals(nickUser);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    isAsistente = false;
                                }

                                //only the host, users that are asistentes (paid chill)
                                //OR users that are ADMIN can see the info
                                if (isAsistente || this.currentChill.chillIsPaidAndShowFullInfo() || ChillApplication.INSTANCE.isAdmin) {
                                    loadData();
                                    close = false;
                                } else {
                                    showAlert(getString(R.string.app_name), getString(R.string.alert_muro_chill_only_asistentes));
                                }
                            }
                        }

                        //close this fragment if the wall cannot be shown
                        if (close) {
                            hideHud();
                            closeThis();
                        }

                    } else {
                        hideHud();
                        // If no chill was ever loaded, the send button stays disabled, because
                        // sendTextMessage needs currentChill.
                        if (this.currentChill == null) {
                            sendBtn.setEnabled(false);
                        }
                        processResponse(eventResponse);
                    }


                }
            } else {
                LogUtil.logE(TAG, "onMessageEvent: eventresponse == null");
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
        }
    }

}
