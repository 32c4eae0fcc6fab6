/*
 * Runs a chat screen: messages for the current chat are read from the local store into
 * currentList, expanded into date labels, messages and an optional load-more button, and shown in
 * a bottom-anchored RecyclerView. Outgoing text, image, video and recorded audio messages are
 * built by populateMessage, stored locally through saveMessage and then pushed to Firebase by
 * sendMessage, which creates the chat on the first message when currentChat is null. EventBus
 * events update the block banner, the title and the peer's online flag, and refreshData re-reads
 * the store when called from outside. currentChat, currentList, limitMessages and messagesReceived
 * are shared by the loading, sending and adapter code.
 */
package com.e510.libfirebase.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.libfirebase.E510Firebase;
import com.e510.libfirebase.E510FirebaseConstants;
import com.e510.libfirebase.E510FirebaseListener;
import com.e510.libfirebase.R;
import com.e510.libfirebase.domain.Chat;
import com.e510.libfirebase.domain.ChatButton;
import com.e510.libfirebase.domain.ChatInterface;
import com.e510.libfirebase.domain.Mensaje;
import com.e510.libfirebase.domain.MensajeLabel;
import com.e510.libfirebase.domain.Usuario;
import com.e510.libfirebase.domain.holder.ChatButtonHolder;
import com.e510.libfirebase.domain.holder.MensajeEnviadoHolder;
import com.e510.libfirebase.domain.holder.MensajeHolder;
import com.e510.libfirebase.domain.holder.MensajeLabelHolder;
import com.e510.libfirebase.domain.holder.MensajeRecibidoHolder;
import com.e510.libfirebase.manager.database.LocalDataConnector;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.manager.VXPermissionManager;
import com.e510.libutils.utils.DateUtils;
import com.e510.libutils.utils.FileUtils;
import com.e510.libutils.utils.FontUtils;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.ScreenUtils;
import com.e510.libutils.utils.VXArrayList;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.kbeanie.multipicker.api.CameraImagePicker;
import com.kbeanie.multipicker.api.CameraVideoPicker;
import com.kbeanie.multipicker.api.ImagePicker;
import com.kbeanie.multipicker.api.VideoPicker;
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback;
import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback;
import com.kbeanie.multipicker.api.entity.ChosenImage;
import com.kbeanie.multipicker.api.entity.ChosenVideo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment that also serves as the click listener for the send and attach views and as the
 * callback for the image and video pickers, so each picked file comes back here to be sent.
 */
public class ChatFragment extends BaseFragment implements View.OnClickListener, ImagePickerCallback, VideoPickerCallback {

    /**
     * The keys written here must match the ones onCreate reads back; a bundle built this way has
     * no "chat" entry, so currentChat starts out null there.
     */
    protected static Bundle createBundle(String chillerKey, String chillerAlias, String myUserName) {
        Bundle teamAchievementBundle = new Bundle();
        teamAchievementBundle.putString("chillerKey", chillerKey);
        teamAchievementBundle.putString("chillerAlias", chillerAlias);
        teamAchievementBundle.putString("myUserName", myUserName);
        return teamAchievementBundle;
    }

    /**
     * The chat is stored as a parcelable under "chat"; chillerKey, chillerAlias and myUserName
     * stay null for fragments built from this bundle.
     */
    protected static Bundle createBundle(Chat chat) {
        Bundle teamAchievementBundle = new Bundle();
        teamAchievementBundle.putParcelable("chat", chat);
        return teamAchievementBundle;
    }
    /**
     * Fields are set directly and also through the arguments. onCreate overwrites them from the
     * arguments and, because this bundle carries no "chat", runs the same lookup of currentChat
     * again.
     */
    public static ChatFragment newInstance(String chillerKey, String chillerAlias, String myUserName) {
        ChatFragment chatFragment = new ChatFragment();
        chatFragment.chillerKey = chillerKey;
        chatFragment.chillerAlias = chillerAlias;
        chatFragment.myUserName = myUserName;

        // chatsUsers maps a user key to a chat id and chats maps that id to a Chat, so an earlier
        // chat with this user is reused instead of starting a new one.
        if (E510Firebase.INSTANCE.chatsUsers != null && E510Firebase.INSTANCE.chatsUsers.containsKey(chillerKey)) {
            String chatId = E510Firebase.INSTANCE.chatsUsers.get(chillerKey);
            Chat chat = (Chat) E510Firebase.INSTANCE.chats.get(chatId);
            chatFragment.currentChat = chat;
        }

        chatFragment.setArguments(createBundle(chillerKey, chillerAlias, myUserName));

        return chatFragment;
    }
    /**
     * Only the chat is passed, so getChatUserId and setChatTitle depend on the chat's own fields
     * rather than on chillerKey or chillerAlias.
     */
    public static ChatFragment newInstance(Chat chat) {
        ChatFragment chatFragment = new ChatFragment();
        chatFragment.setArguments(createBundle(chat));
        return chatFragment;
    }

    private static final String TAG = LogUtil.makeLogTag(ChatFragment.class);

    /**
     * Page size, used three ways: the first read limit, the amount added on each load-more tap,
     * and the list size at which createChatArray adds the load-more button.
     */
    private static final int MORE_MESSAGES_QUANTITY = 50;

    /**
     * View types returned by MessagesAdapter.getItemViewType; onCreateViewHolder and
     * onBindViewHolder branch on them to pick a layout and holder class.
     */
    public static final int ViewTypeMine = 1;
    public static final int ViewTypeReply = 2;
    public static final int ViewTypeButtonMoreChatLines = 3;
    public static final int ViewTypeLabel = 4;
    public static final int ViewTypeAudio = 5;
    private LinearLayoutManager layoutManager;

    /**
     * Read when the object is constructed, so a signed-in Firebase user must exist by then; the
     * uid decides which messages are drawn as mine.
     */
    protected String currentUserUid = FirebaseAuth.getInstance().getCurrentUser().getUid();
    private RecyclerView mRecyclerView;
    private MessagesAdapter adapter;
    private TextView mEmptyListMessage;
    protected Chat currentChat;
    /**
     * Messages in the order the local store returns them. getData clears and refills it,
     * saveMessage appends to it, and the adapter's chatArray is rebuilt from it.
     */
    private ArrayList<Mensaje> currentList;
    private RelativeLayout layoutResource;
    private EditText textToSend;
    private TextView textBloqChat;

    private String chillerKey;
    protected String chillerAlias;
    private String myUserName;

    /**
     * The local read limit is limitMessages + messagesReceived; after one load-more tap and two
     * incoming messages, that is 100 + 2 = 102 rows.
     */
    private int limitMessages;
    private int messagesReceived;
    /**
     * Set when load-more finds nothing new locally. mensajeRecuperado is the oldest message on
     * screen and serves both as the cursor for getOldMessages and as the marker createChatArray
     * uses to hide the button.
     */
    private boolean recuperarFromFirebaseClicked;
    private Mensaje mensajeRecuperado;

    /**
     * When true, every touch on the record button is swallowed and goes to showAlertPremium, so no
     * recording starts.
     */
    protected boolean needPremiumAlert;

    /**
     * True between a successful startRecord and the next stop or cancel, so that only the first of
     * those acts on a recording.
     */
    private boolean audioRecording;
    private RelativeLayout recordButton, sendButton;
    private RelativeLayout recordRelativeLayout;
    /**
     * Pixels of leftward drag that cancel a recording; MotionEvent.getX is relative to the button,
     * so an x of -160 cancels and -100 does not.
     */
    private float distCanMove = 150;
    private Chronometer recordCounter;
    /**
     * Absolute path of the temporary recording file; cancelRecord deletes the file and sets this
     * to null.
     */
    private String outputAudioFileURL;

    private ImagePicker imagePicker;
    private CameraImagePicker cameraPicker;
    private CameraVideoPicker videoCamera;
    private VideoPicker videoPicker;
    /**
     * Path returned by the camera pickers, kept through onSaveInstanceState so onActivityResult
     * can reinitialize a recreated camera picker.
     */
    private String pickerPath;

    /**
     * While true, reloadData loads through getData instead of rendering; getData clears it before
     * calling reloadData.
     */
    boolean isFirstTime=true;
    /**
     * Makes reloadData jump to the last row once, the first time a non-empty list is rendered.
     */
    boolean isFirstTimeToShowFirstListPosition=true;
    /**
     * Updated from connection events; it gates the typing notification and the "online" subtitle.
     */
    private boolean currentChillerOnline;
    /**
     * Throttles typing notifications to at most one per 1500 ms while the user types.
     */
    private boolean isSendingWriting;

    /**
     * Subclasses may supply another layout, but it must contain every id that onCreateView looks
     * up.
     */
    protected int getFragmentLayout() {
        return R.layout.fragment_chat;
    }

    /**
     * Returns the live list that getData and saveMessage mutate, not a snapshot.
     */
    public ArrayList<Mensaje> getCurrentList() {
        return currentList;
    }

    @Override
    public void onBecomeFrontFromBackPressed()  {
        // Re-registers for the peer's connection state and redraws the title when this screen
        // becomes the front one again after a back press.
        E510Firebase.INSTANCE.addOnUserConnectedListener(getChatUserId());

        setChatTitle();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Either createBundle variant may have been used, so keys it did not write come back as
        // null.
        if(getArguments()!=null) {
            currentChat = getArguments().getParcelable("chat");
            chillerKey = getArguments().getString("chillerKey");
            chillerAlias = getArguments().getString("chillerAlias");
            myUserName = getArguments().getString("myUserName");
        }
        // Restores the camera output path so that a result arriving after recreation can still be
        // submitted to a rebuilt picker.
        if (savedInstanceState != null) {
            pickerPath = savedInstanceState.getString("pickerPath");
        }

        // With no chat yet, fall back to the chat on record for chillerKey; otherwise the chat is
        // being opened and its unread count is cleared.
        if(currentChat==null) {
            if (E510Firebase.INSTANCE.chatsUsers != null && E510Firebase.INSTANCE.chatsUsers.containsKey(chillerKey)) {
                String chatId = E510Firebase.INSTANCE.chatsUsers.get(chillerKey);
                Chat chat = (Chat) E510Firebase.INSTANCE.chats.get(chatId);
                currentChat = chat;
            }
        } else {
            // numMensajesSinLeer must hold an integer string. With "4", the global unread total is
            // moved by -4, the chat is saved locally with "0", and an event announces the change.
            int msgUnread = Integer.parseInt(currentChat.numMensajesSinLeer);
            msgUnread= msgUnread*-1;

            currentChat.numMensajesSinLeer="0";
            LocalDataConnector.updateChatNumMensajesSinLeer(currentChat);

            E510Firebase.INSTANCE.incrementTotalMessagesUnread(msgUnread);
            VXEventResponse vxEventResponse = new VXEventResponse(0, "", currentChat, "Firebase_NUM_MESSAGES_UNREAD_RECEIVED");
            EventBus.getDefault().post(vxEventResponse);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("pickerPath", pickerPath);
    }

    @Override
    public void onDestroy() {
        Log.e(TAG, "ChatFragment onDestroy");
        // mListener must be set at this point; clearing the subtitle removes the typing or online
        // text this screen put there.
        mListener.setSubTitleNavigationBar(R.string.empty);
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(getFragmentLayout(), container, false);

        layoutResource = (RelativeLayout)root.findViewById(R.id.add_resource);
        layoutResource.setOnClickListener(this);

        mRecyclerView = root.findViewById(R.id.chat);
        mEmptyListMessage = root.findViewById(R.id.emptyTextView);
        textToSend = (EditText)root.findViewById(R.id.text_to_send);
        textBloqChat = (TextView)root.findViewById(R.id.text_bloq_chat);

        recordRelativeLayout = (RelativeLayout)root.findViewById(R.id.recordRelativeLayout);
        recordButton = (RelativeLayout)root.findViewById(R.id.recordButton);
        sendButton = (RelativeLayout)root.findViewById(R.id.send_button);
        // Hidden at first; with audio enabled the text watcher swaps it with the record button,
        // and otherwise it is shown further down.
        sendButton.setVisibility(View.GONE);
        sendButton.setOnClickListener(this);
        recordCounter = (Chronometer)root.findViewById(R.id.recordCounter);

        mRecyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        layoutManager.setSmoothScrollbarEnabled(false);
        // Stacking from the end keeps the messages anchored to the bottom, the way a chat scrolls.
        layoutManager.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(layoutManager);


        // The title needs the host listener; without one, it is set later through
        // onBecomeFrontFromBackPressed or events.
        if(mListener!=null) {
            setChatTitle();
        }

        if(getFont() != null) {
            FontUtils.setTypeValueText(root, getFont(), getContext());
        }

        if(E510FirebaseConstants.CHAT_AUDIOS_ENABLED) {
            recordRelativeLayout.setVisibility(View.GONE);
            // Press-and-hold recording: a press starts, a release or cancel stops and sends, and a
            // drag far enough to the left discards.
            recordButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // With needPremiumAlert set, every action, including the release, goes to
                    // showAlertPremium, so no recording state is touched.
                    if (needPremiumAlert) {
                        showAlertPremium();
                    } else {
                        if (event.getAction() == MotionEvent.ACTION_DOWN) {
                            startRecord();
                        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                            stopRecord();
                        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                            float movement = event.getX();

                            // Once cancelRecord runs, audioRecording is false, so the later
                            // ACTION_UP reaches stopRecord but sends nothing.
                            if (movement < -distCanMove) {
                                cancelRecord();
                            }
                        }
                        // The event still goes to the view's own handling, while returning true
                        // keeps the MOVE and UP events of the gesture coming to this listener.
                        v.onTouchEvent(event);
                    }
                    return true;
                }
            });
        } else {
            recordRelativeLayout.setVisibility(View.GONE);
            sendButton.setVisibility(View.VISIBLE);
            recordButton.setVisibility(View.GONE);
        }

        // Has to run after the views and layoutManager exist, since it sets the adapter and may
        // load data right away.
        initClases();

        return root;
    }

   /**
    * Owned from startRecord until stopRecord or cancelRecord, each of which releases it and sets
    * it to null.
    */
   private MediaRecorder recorder = null;
   public void startRecord() {
        // Without the microphone permission, this press only asks for it; the user has to press
        // again once it is granted.
        if ( ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ) {
            ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.RECORD_AUDIO }, 4 );
        } else {
            audioRecording = true;

            vibrate();

            recordRelativeLayout.setVisibility(View.VISIBLE);
            recordCounter.setBase(SystemClock.elapsedRealtime());
            recordCounter.start();

            // Keeps parent views from intercepting the touch stream, so the drag-to-cancel MOVE
            // events keep reaching the button.
            recordButton.getParent().requestDisallowInterceptTouchEvent(true);

            try {
                File file=null;
                // createTempFile makes an empty file in the cache directory; that file is deleted
                // below, which leaves only a unique path for the recorder to write to.
                File f = File.createTempFile("record", ".3gp", getActivity().getCacheDir());
                outputAudioFileURL = f.getAbsolutePath();

                if(outputAudioFileURL!=null) {
                    file = new File(outputAudioFileURL);
                }

                if(file!=null && file.exists()) {
                    file.delete();
                }

                // MediaRecorder needs this order: audio source, then output format, then output
                // file and encoder, then prepare and finally start.
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setOutputFile(outputAudioFileURL);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                // If prepare fails, the recorder, flag, counter and panel are rolled back, so a
                // later stop or cancel does nothing.
                try {
                    recorder.prepare();
                } catch (IOException e) {
                    LogUtil.logE(TAG, e.getMessage());
                    recorder.release();
                    recorder = null;
                    audioRecording = false;
                    recordCounter.stop();
                    recordRelativeLayout.setVisibility(View.GONE);
                    return;
                }
                recorder.start();
            } catch (Exception e) {
                LogUtil.logE(TAG, e.getMessage());
            }
        }
    }

    /**
     * Discards the current recording: it stops the counter, hides the panel, releases the recorder
     * and deletes the file, so nothing is sent.
     */
    public void cancelRecord() {
        if(audioRecording) {
            vibrate();

            recordCounter.stop();
            recordRelativeLayout.setVisibility(View.GONE);

            if (recorder != null) {
                try {
                    // MediaRecorder.stop throws a RuntimeException when no valid audio was
                    // captured, for example after a very short press; catching it lets the release
                    // and file deletion still run.
                    recorder.stop();
                } catch (RuntimeException e) {
                    LogUtil.logE(TAG, e.getMessage());
                }
                recorder.reset();
                recorder.release();
                recorder = null;
            }

            File file=null;
            if(outputAudioFileURL!=null) {
                file = new File(outputAudioFileURL);
            }

            if(file!=null && file.exists()) {
                file.delete();
            }

            outputAudioFileURL = null;
        }

        // Reset outside the check so the flag ends up false even if no recording was active.
        audioRecording = false;
    }

    /**
     * Finishes a recording and sends it as an audio message if the file exists. If stop throws, as
     * it does for a recording that is too short, nothing is sent and the catch releases the
     * recorder.
     */
    public void stopRecord() {
        if(audioRecording) {
            vibrate();

            recordCounter.stop();
            recordRelativeLayout.setVisibility(View.GONE);

            try {
                recorder.stop();
                recorder.reset();
                recorder.release();
                recorder = null;

                File file=null;
                if(outputAudioFileURL!=null) {
                    file = new File(outputAudioFileURL);
                }

                if(file!=null && file.exists()) {
                    sendAudioMessage(outputAudioFileURL);
                }

            } catch (RuntimeException e) {
                e.printStackTrace();
                try {
                    // The recorder may already be null if the exception came after release, so it
                    // is only cleaned up when it is still held.
                    if (recorder != null) {
                        recorder.reset();
                        recorder.release();
                        recorder = null;
                    }
                } catch(Exception rex) {
                    rex.printStackTrace();
                }
            }
        }

        audioRecording = false;
    }

    /**
     * Haptic cue on start, stop and cancel of a recording; it needs an attached context, and the
     * device only vibrates if the app holds the vibrate permission.
     */
    private void vibrate() {
        Vibrator v = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrate for 500 milliseconds
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //deprecated in API 26
            v.vibrate(VibrationEffect.createOneShot(500, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            v.vibrate(500);
        }
    }

    /**
     * After a rebuild of chatArray, the last adapter position is the newest message.
     */
    public void scrollToBottom() {
        int lastItem = adapter.getItemCount()-1;
        mRecyclerView.scrollToPosition(lastItem);
    }

    /**
     * Resets paging and the list, attaches a fresh adapter, loads the chat when there is one or
     * shows the empty message otherwise, then installs the text watcher and refreshes the block
     * banner.
     */
    public void initClases() {
        limitMessages = MORE_MESSAGES_QUANTITY;
        messagesReceived = 0;

        currentList = new ArrayList<>();

        // The adapter starts over an empty list; rows appear once reloadData calls
        // createChatArray.
        adapter = new MessagesAdapter(this, currentList);
        mRecyclerView.setAdapter(adapter);

        if (currentChat == null) {
            mEmptyListMessage.setVisibility(View.VISIBLE);
            mRecyclerView.setVisibility(View.GONE);
        } else {
            reloadData();
        }

        textToSend.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // With audio enabled, a non-empty field shows the send button and an empty one
                // shows the record button, so the two never show at once.
                if(E510FirebaseConstants.CHAT_AUDIOS_ENABLED) {
                    if (textToSend.getText().toString().length() > 0) {
                        sendButton.setVisibility(View.VISIBLE);
                        recordButton.setVisibility(View.GONE);
                    } else {
                        sendButton.setVisibility(View.GONE);
                        recordButton.setVisibility(View.VISIBLE);
                    }
                }

                // Typing notifications go out only while the peer is online, a chat exists and
                // there is text. Keystrokes at 0 s, 0.5 s and 1.6 s send at 0 s and 1.6 s only.
                if(!isSendingWriting && currentChillerOnline) {
                    if (currentChat != null) {
                        if (textToSend.getText().toString().length() > 0) {
                            isSendingWriting = true;
                            E510Firebase.INSTANCE.sendWriting(currentChat);

                            // The watcher runs on the main thread, so this Handler clears the
                            // throttle flag on the main thread 1500 ms later.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    isSendingWriting = false;
                                }
                            }, 1500);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        checkIfChatIsBlocked();
    }

    /**
     * Peer id for connection tracking: userDest for a chat of type "0", null for any other type,
     * and chillerKey when there is no chat yet. A null id makes onMessageEvent ignore connection
     * updates.
     */
    public String getChatUserId() {
        String chatUserId = null;

        if (currentChat != null) {
            if("0".equals(currentChat.type)) {
                chatUserId = currentChat.userDest;
            }
        } else {
            chatUserId = chillerKey;
        }

        return chatUserId;
    }

    /**
     * Inner adapter over chatArray, a mixed list of ChatButton, MensajeLabel and Mensaje items; it
     * reads the fragment's paging flags and currentUserUid directly.
     */
    class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater mInflater;
        private Context context;
        /**
         * Used to cap bubble widths in onCreateViewHolder at 70% of the screen for text and 30%
         * for the time.
         */
        private double screenWidth;
        private BaseFragment baseFragment;
        private ArrayList<ChatInterface> chatArray;

        public MessagesAdapter(BaseFragment fragment, ArrayList<Mensaje> messageList) {
            mInflater = LayoutInflater.from(fragment.getContext());
            context = fragment.getContext();
            baseFragment = fragment;
            screenWidth = ScreenUtils.getScreenWidth(getContext());

            createChatArray(messageList);
        }

        /**
         * Replaces chatArray: an optional load-more button, then each message, preceded by a date
         * label the first time its date string appears. Messages on days A, A and B give [label A,
         * m1, m2, label B, m3].
         */
        public void createChatArray(ArrayList<Mensaje> messageList) {
            chatArray = new ArrayList<>();
            if (messageList == null) {
                return;
            }

            boolean addButtonTop = true;
            // If the first message is still mensajeRecuperado, no older message has been placed in
            // front of it.
            if (mensajeRecuperado != null && messageList.size() > 0) {
                if (messageList.get(0).uid.equals(mensajeRecuperado.uid)) {
                    addButtonTop = false;
                }
            }

            // The button is hidden only when a Firebase fetch was requested and the first message
            // is still the one it started from. Otherwise it appears once there are at least 50
            // messages, so 30 messages get no button and 50 do.
            if (!(recuperarFromFirebaseClicked && !addButtonTop)) {
                if (messageList.size() >= MORE_MESSAGES_QUANTITY) {
                    ChatButton chatButton = new ChatButton();
                    chatArray.add(chatButton);
                }
            }

            // Dates already labelled; a date string seen once gets no second label, even if it
            // shows up again later in the list.
            ArrayList<String> fechas = new ArrayList<>();

            for (int i = 0; i < messageList.size(); i++) {
                Mensaje mensaje = messageList.get(i);

                String messageDate = DateUtils.timestampToDateString(mensaje.fechaCreacion);

                if(!fechas.contains(messageDate)) {
                    fechas.add(messageDate);
                    MensajeLabel mensajeLabel = new MensajeLabel(messageDate);
                    chatArray.add(mensajeLabel);
                }

                chatArray.add(mensaje);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            LayoutInflater inflater = LayoutInflater.from(parent.getContext());

            // Layouts come from the overridable getters, so subclasses can restyle rows without
            // changing the adapter.
            if (viewType == ViewTypeButtonMoreChatLines) {
                View view = inflater.inflate(getChatButton(), parent, false);
                viewHolder = new ChatButtonHolder(view);
            } else if (viewType == ViewTypeLabel) {
                View view = inflater.inflate(getMessageLabelLayout(), parent, false);
                viewHolder = new MensajeLabelHolder(view);
            } else {
                if (viewType == ViewTypeMine) {
                    View view = inflater.inflate(getRightBubbleLayout(), parent, false);
                    viewHolder = new MensajeEnviadoHolder(ChatFragment.this, getContext(), view);
                } else if (viewType == ViewTypeReply) {
                    View view = inflater.inflate(getLeftBubbleLayout(), parent, false);
                    viewHolder = new MensajeRecibidoHolder(ChatFragment.this, getContext(), view);
                }

                // Both message holder classes are cast to MensajeHolder here. On a 1080 px screen,
                // the text width is capped at 756 px and the time at 324 px.
                if (viewHolder != null) {
                    ((MensajeHolder)viewHolder).setTextoMaxWidth((int) (screenWidth * 0.7));
                    ((MensajeHolder)viewHolder).setTextoTimeMaxWidth((int) (screenWidth * 0.3));
                }
            }
            // Applies the subclass font, if any, to every new row as it is created.
            if(getFont()!=null) {
                FontUtils.setTypeValueText(viewHolder.itemView, getFont(), context);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int viewType = getItemViewType(position);
            // The click listener is set again each time the button row is bound.
            if (viewType == ViewTypeButtonMoreChatLines) {
                ((ChatButtonHolder) holder).onButtonClick(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Load more: raise the local limit by 50 and re-read. If the list did not
                        // grow, the store has nothing older, so older messages are requested from
                        // Firebase, using the oldest shown message as the cursor.
                        limitMessages += MORE_MESSAGES_QUANTITY;
                        boolean loadedFromLocal = getData ();

                        if(!loadedFromLocal) {
                            recuperarFromFirebaseClicked = true;
                            // currentList is non-empty here, because the button only appears once
                            // there are at least 50 messages.
                            mensajeRecuperado = currentList.get(0);
                            E510Firebase.INSTANCE.getOldMessages(currentChat, mensajeRecuperado.uid);
                        }
                    }
                });
            } else if (viewType == ViewTypeLabel) {
                MensajeLabel mensajeLabel = (MensajeLabel) chatArray.get(position);
                ((MensajeLabelHolder) holder).bind(mensajeLabel);
            } else {
                Mensaje mensaje = (Mensaje) chatArray.get(position);
                if (viewType == ViewTypeMine) {
                    ((MensajeEnviadoHolder) holder).bind(mensaje);
                } else if (viewType == ViewTypeReply) {
                    ((MensajeRecibidoHolder) holder).bind(mensaje);
                }
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Every item in chatArray is one of the three kinds checked here, so the final cast to
            // Mensaje covers the rest.
            ChatInterface chatInterface = (ChatInterface) chatArray.get(position);
            if (chatInterface instanceof ChatButton) {
                return ViewTypeButtonMoreChatLines;
            } else if (chatInterface instanceof MensajeLabel) {
                return ViewTypeLabel;
            } else {
                Mensaje mensaje = (Mensaje) chatInterface;
                // Messages whose sender matches the signed-in uid use the right bubble; every
                // other message uses the left one.
                if (mensaje.getSenderId().equals(currentUserUid)) {
                    return ViewTypeMine;
                } else {
                    return ViewTypeReply;
                }
            }
        }

        @Override
        public int getItemCount() {
            return chatArray.size();
        }
    }

    /**
     * Layout hooks for subclasses; each returned layout must fit the holder class created for its
     * view type.
     */
    protected int getRightBubbleLayout() {
        return R.layout.right_bubble;
    }

    protected int getLeftBubbleLayout() {
        return R.layout.left_bubble;
    }

    protected int getChatButton() {
        return R.layout.chat_button;
    }

    protected int getMessageLabelLayout() {
        return R.layout.mensaje_label;
    }

    /**
     * On the first call, delegates to getData, which calls back here. Later calls rebuild
     * chatArray from currentList and refresh the whole list, or show the empty message when there
     * are no messages.
     */
    private void reloadData () {
        if (!isFirstTime) {
            if (currentList.size() > 0) {
                adapter.createChatArray(currentList);

                mEmptyListMessage.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);

                // A full refresh is used because labels and the button can shift every position.
                adapter.notifyDataSetChanged();

                if (isFirstTimeToShowFirstListPosition) {
                    isFirstTimeToShowFirstListPosition = false;
                    mRecyclerView.scrollToPosition(adapter.getItemCount() - 1);
                }
            } else {
                mEmptyListMessage.setVisibility(View.VISIBLE);
                mRecyclerView.setVisibility(View.GONE);
            }
        } else {
            getData ();
        }
    }

    /**
     * Refills currentList with up to limitMessages + messagesReceived messages from the store and
     * marks incoming messages not yet at status "3" as "3". It returns whether the list grew: 50
     * before and 62 after returns true, 50 and 50 returns false.
     */
    protected boolean getData () {

        int currentListNumItems = currentList.size();
        int newListNumItems = currentListNumItems;

        if (currentChat != null) {
            // A signed-in user is needed, since its uid is compared with each sender.
            FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();

            currentList.clear();

            VXArrayList messageList = LocalDataConnector.readMessageList(currentChat.getUid(), limitMessages + messagesReceived);

            for(int i=0; i<messageList.size(); i++) {
                Mensaje msg = (Mensaje) messageList.get(i);

                currentList.add(msg);

                if(!msg.senderId.equals(currentUser.getUid())){
                    if(!msg.status.equals("3")) {
                        E510Firebase.INSTANCE.updateMessageStatusInChat(msg, currentChat, "3", false);
                    }
                }
            }

            newListNumItems = currentList.size();
        }

        // Cleared before reloadData so that call renders the list instead of coming back here.
        isFirstTime = false;

        reloadData();

        return newListNumItems > currentListNumItems;
    }

    @Override
    public void onClick(View v) {
        if(v!=null) {
            // Only a non-empty field is sent; the add_resource view goes to attachMedia.
            if (v.getId()==R.id.send_button) {
                if(!textToSend.getText().toString().equals("")) {
                    sendTextMessage();
                }
            } else if (v.getId()==R.id.add_resource) {
                attachMedia();
            }
        }
    }

    private void sendTextMessage(){
        // A message that would create the chat is refused while Firebase reports no connection;
        // with an existing chat it is sent regardless.
        if (currentChat == null && !E510Firebase.INSTANCE.isFirebaseConnected) {
            showAlert(R.string.send_chat_messager_error_connection);
        } else {
            String text = textToSend.getText().toString();
            // A whitespace-only entry just clears the field and sends nothing.
            if (text == null || text.trim().length() <= 0) {
                textToSend.setText("");

            } else {
                text = text.trim();
                sendTextMessage(text, true);
            }
        }
    }

    /**
     * Sent for the caller: stored locally but neither added to currentList nor cleared from the
     * input, so it shows up at the next getData.
     */
    public void sendTextMessage(String text) {
        sendTextMessage(text, false);
    }

    /**
     * Populate, store locally, then push, so the local copy exists before the network call; only
     * the typed path clears the input and scrolls.
     */
    private void sendTextMessage(String text, boolean saveMessageToChat){

        final Mensaje mensaje = new Mensaje();
        mensaje.setText(text);
        mensaje.setType("0");
        populateMessage(mensaje);
        if(saveMessageToChat) {
            saveMessage(mensaje);
        } else {
            LocalDataConnector.storeMessage(mensaje);
        }
        sendMessage(mensaje);

        if(saveMessageToChat) {
            textToSend.setText("");

            scrollToBottom();
        }
    }

    /**
     * Copies the picked image into the chat's media folder, shows it at once, and creates the
     * Firebase message only after the upload succeeds; a copy failure shows an alert and stores
     * nothing.
     */
    private void sendImageMessage(String imagePath){
        if (currentChat == null && !E510Firebase.INSTANCE.isFirebaseConnected) {
            showAlert(R.string.send_chat_messager_error_connection);
        } else {
            final Mensaje mensaje = new Mensaje();
            mensaje.setText(getString(R.string.image));
            mensaje.setType("1");
            populateMessage(mensaje);

            // The folder and the file path come from the message, so populateMessage must already
            // have set its chat and uid.
            String imageDirectory = E510Firebase.INSTANCE.getChatImagePath(mensaje);
            File dir = new File(imageDirectory);
            FileUtils.createDirectory(dir, true);

            File orgFile = new File(imagePath);
            File destFile = new File(E510Firebase.INSTANCE.getMensajeFilePath(mensaje));

            try {
                FileUtils.copy(orgFile, destFile);

                saveMessage(mensaje);

                scrollToBottom();

                // If the upload fails, the message stays only in the local store and in the list
                // on screen.
                E510FirebaseListener e510FirebaseListener = new E510FirebaseListener() {
                    @Override
                    public void onImageSended(boolean success) {
                        if (success) {
                            sendMessage(mensaje);
                        }
                    }

                    @Override
                    public boolean isInChat(Chat chat) {
                        return false;
                    }
                };

                E510Firebase.INSTANCE.sendImage(destFile, mensaje, e510FirebaseListener);
            } catch (IOException e) {
                e.printStackTrace();
                showAlert(R.string.error_message);
            }
        }
    }

    /**
     * Same flow as images with type "2", except the file copy runs on a background thread inside
     * VideoCompressor.
     */
    private void sendVideoMessage(String videoPath){
        if (currentChat == null && !E510Firebase.INSTANCE.isFirebaseConnected) {
            showAlert(R.string.send_chat_messager_error_connection);
        } else {
            final Mensaje mensaje = new Mensaje();
            mensaje.setText(getString(R.string.video));
            mensaje.setType("2");
            populateMessage(mensaje);

            String imageDirectory = E510Firebase.INSTANCE.getChatImagePath(mensaje);
            File dir = new File(imageDirectory);
            FileUtils.createDirectory(dir, true);

            File orgFile = new File(videoPath);
            File destFile = new File(E510Firebase.INSTANCE.getMensajeFilePath(mensaje));

            // Integer division gives whole megabytes: 5,500,000 bytes logs as 5 MB.
            Log.e("xavi1", "file ocupa: " + ((orgFile.length()/1024)/1024) + " MB");

            VideoCompressorParams videoCompressorParams = new VideoCompressorParams(videoPath, destFile, mensaje);
            new VideoCompressor().execute(videoCompressorParams);
        }
    }

    /**
     * Shows a progress hud, copies the video to destFile on a background thread, then, back on the
     * main thread, saves, scrolls and uploads when the copy succeeded.
     */
    class VideoCompressor extends AsyncTask<VideoCompressorParams, Void, Boolean> {
        private String filePath;
        private File destFile;
        private Mensaje mensaje;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (mListener != null) {
                mListener.showHud(R.string.compressing);
            }
            Log.d(TAG, "Start video compression");
        }

        @Override
        protected Boolean doInBackground(VideoCompressorParams... params) {
            boolean isValid = false;
            // The fields set here are read in onPostExecute; AsyncTask makes values written in
            // doInBackground visible there.
            filePath = params[0].filePath;
            destFile = params[0].destFile;
            mensaje = params[0].me;

            try {
                File orgFile = new File(filePath);
                FileUtils.copy(orgFile, destFile);
                isValid = true;
            } catch (Exception e) {
                Log.e(TAG, "Error coping "  + e.getMessage(), e);
            }

            return isValid;
        }

        @Override
        protected void onPostExecute(Boolean compressed) {
            super.onPostExecute(compressed);
            // The hud is hidden whether or not the copy succeeded; after a failure, nothing is
            // saved or sent.
            hideHud();
            //if compression successful
            if (compressed) {
                Log.d(TAG, "Compression successfully!");

                Log.e("xavi2", "file ocupa: " + ((destFile.length()/1024)/1024) + " MB");

                saveMessage(mensaje);

                scrollToBottom();

                E510FirebaseListener e510FirebaseListener = new E510FirebaseListener() {
                    @Override
                    public void onImageSended(boolean success) {
                        if (success) {
                            sendMessage(mensaje);
                        }
                    }

                    @Override
                    public boolean isInChat(Chat chat) {
                        return false;
                    }
                };

                E510Firebase.INSTANCE.sendImage(destFile, mensaje, e510FirebaseListener);
            }
        }

        public void execute(String videoPath, File savedVideo) {
        }
    }

    /**
     * Bundles the source path, the destination and the message, since AsyncTask takes a single
     * parameter type.
     */
    private static class VideoCompressorParams {
        String filePath;
        File destFile;
        Mensaje me;

        VideoCompressorParams(String filePath, File destFile, Mensaje me) {
            this.filePath = filePath;
            this.destFile = destFile;
            this.me = me;
        }

    }

    /**
     * Copies the finished recording into the chat media folder as type "3", then follows the same
     * save, scroll, upload and send-on-success flow as images.
     */
    private void sendAudioMessage(String audioPath) {
        if (currentChat == null && !E510Firebase.INSTANCE.isFirebaseConnected) {
            showAlert(R.string.send_chat_messager_error_connection);
        } else {
            final Mensaje mensaje = new Mensaje();
            mensaje.setText(getString(R.string.voicenote));
            mensaje.setType("3");
            populateMessage(mensaje);

            String imageDirectory = E510Firebase.INSTANCE.getChatImagePath(mensaje);
            File dir = new File(imageDirectory);
            FileUtils.createDirectory(dir, true);

            File orgFile = new File(audioPath);
            File destFile = new File(E510Firebase.INSTANCE.getMensajeFilePath(mensaje));

            try {
                FileUtils.copy(orgFile, destFile);

                saveMessage(mensaje);

                scrollToBottom();

                E510FirebaseListener e510FirebaseListener = new E510FirebaseListener() {
                    @Override
                    public void onImageSended(boolean success) {
                        if (success) {
                            sendMessage(mensaje);
                        }
                    }

                    @Override
                    public boolean isInChat(Chat chat) {
                        return false;
                    }
                };

                E510Firebase.INSTANCE.sendImage(destFile, mensaje, e510FirebaseListener);
            } catch (IOException e) {
                e.printStackTrace();
                showAlert(R.string.error_message);
            }
        }
    }

    /**
     * Chooses the chat id: with no current chat, the id of a deleted chat with this user,
     * otherwise a new id for chillerKey; with a current chat, its uid. It then sets the message
     * id, status "0", sender and the creation time in milliseconds.
     */
    private void populateMessage(Mensaje mensaje) {
        String chatId = null;

        if(currentChat==null) {
            Chat deletedChat = E510Firebase.INSTANCE.hasDeletedChat(chillerKey);

            if (deletedChat != null) {
                chatId = deletedChat.uid;
            }
        }

        if (chatId == null) {
            if (currentChat != null) {
                chatId = currentChat.uid;
            } else {
                chatId = E510Firebase.INSTANCE.getNewChatId(chillerKey);
            }
        }

        mensaje.setUidChat(chatId);
        mensaje.setStatus("0");
        // The message id is derived from the chat id, so it can only be set once the chat id is
        // known.
        mensaje.setUid(E510Firebase.INSTANCE.getNewMessageId(chatId));
        mensaje.setStatus("0");
        mensaje.setSenderId(currentUserUid);
        mensaje.setFechaCreacion(new Date().getTime());
    }

    /**
     * The message is appended last, so a scrollToBottom after this call brings it into view.
     */
    private void saveMessage(Mensaje mensaje) {
        LocalDataConnector.storeMessage(mensaje);
        currentList.add(mensaje);
        reloadData();
    }

    /**
     * The first message creates the chat, with the peer built from chillerKey and chillerAlias,
     * and stores it as currentChat; later messages take the createMessage branch.
     */
    public void sendMessage(final Mensaje mensaje) {
        if (currentChat == null) {
            Usuario usuario = new Usuario();
            usuario.setUserId(chillerKey);
            usuario.setNick(chillerAlias);
            currentChat = E510Firebase.INSTANCE.createChat(usuario, myUserName, mensaje);

        } else {
            E510Firebase.INSTANCE.createMessage(mensaje);

            //Compruebo si el chat que quiero mandar mensaje todavía lo tengo y si no es así lo creo de nuevo y lo vuelvo a añadir al usuario
            E510Firebase.INSTANCE.checkToReAddUserToChat(currentChat, mensaje);
        }
    }

    /**
     * Null by default; a subclass that returns a font gets it applied to the root view and to
     * every row.
     */
    public String getFont() {
        return null;
    }

    @Override
    public void onStart() {
        Log.e(TAG, "ChatFragment onStart");
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Listens for the peer's connection state while the fragment is resumed.
        E510Firebase.INSTANCE.addOnUserConnectedListener(getChatUserId());
    }

    @Override
    public void onPause() {
        Log.e(TAG, "ChatFragment onPause");
        super.onPause();

        // The id is computed again here, so it is the one getChatUserId returns at pause time.
        E510Firebase.INSTANCE.removeOnUserConnectedListener(getChatUserId());

        // Clears the typing or online subtitle, since this screen stops tracking the peer while
        // paused.
        mListener.setSubTitleNavigationBar(R.string.empty);
    }

    @Override
    public void onDetach() {
        Log.e(TAG, "ChatFragment onDetach");
        super.onDetach();
    }

    @Override
    public boolean needEventBus() {
        return true;
    }

    /**
     * Handles three sender codes on the main thread and ignores all others; a bad payload, such as
     * a wrong object type, is caught and logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse vxEventResponse) {
        try {
            if (vxEventResponse == null) {
                return;
            }

            if ("Firebase_NOTIFICATION_CHAT_BLOCKED_UPDATED".equals(vxEventResponse.senderCode)) {
                Chat chat = (Chat) vxEventResponse.object;
                // The event's chat replaces currentChat only when the uids match, so its new
                // status drives the banner and the title.
                if (currentChat != null && chat.uid.equals(currentChat.uid)) {
                    currentChat = chat;
                    checkIfChatIsBlocked();
                    setChatTitle();
                }
            } else if ("Firebase_CHAT_UPDATED".equals(vxEventResponse.senderCode)) {
                Chat chat = (Chat) vxEventResponse.object;

                if (currentChat != null && chat.uid.equals(currentChat.uid)) {
                    setChatTitle();
                }
            } else if ("Firebase_NOTIFICATION_CHAT_USER_CONNECTION_UPDATED".equals(vxEventResponse.senderCode)) {
                HashMap hashMap = (HashMap)vxEventResponse.object;

                String chatWithUserId = getChatUserId();
                if(chatWithUserId!=null && hashMap!=null && hashMap.get("userId")!=null && hashMap.get("online")!=null) {
                    if(((String)hashMap.get("userId")).equals(chatWithUserId)) {
                        if("1".equals((String)hashMap.get("online"))){
                            currentChillerOnline = true;
                        } else {
                            currentChillerOnline = false;
                        }

                        setChatTitle();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
        }
    }

    public Chat getChat() {
        return currentChat;
    }

    public void refreshData() {
        refreshData(true);
    }

    /**
     * For a new message, the read limit is raised by one so the page does not drop an older
     * message. The title is redrawn without the typing subtitle, and the view only follows to the
     * bottom if the last row was fully visible before the reload.
     */
    public void refreshData(boolean isNewMessage) {
        boolean scrolled = false;

        if(isNewMessage) {
            setChatTitle(false);
            messagesReceived += 1;

            // Both positions are taken before getData adds the new row, so they describe the list
            // as the user was viewing it.
            int lastPos = adapter.getItemCount() - 1;
            int lastCompletelyVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
            scrolled = lastCompletelyVisibleItem == lastPos;
        }

        getData();

        LogUtil.logE("xavi", "refreshData scroll " + (scrolled ? "yes" : "no"));

        if (scrolled) {
            scrollToBottom();
        }
    }

    protected boolean isChatBlocked() {
        // Status "-2" or "-1" blocks the chat; with no chat, nothing is blocked.
        return currentChat != null && ("-2".equals(currentChat.status) || "-1".equals(currentChat.status));
    }

    protected void checkIfChatIsBlocked() {
        if (isChatBlocked()) {
            textBloqChat.setVisibility(View.VISIBLE);
            textBloqChat.setText(getChatBlockedText());
        } else {
            textBloqChat.setVisibility(View.GONE);
        }
    }

    /**
     * "-2" uses chat_lock_my, "-1" uses chat_lock_user, and any other status gives an empty
     * string.
     */
    protected String getChatBlockedText() {
        String chatBlockedText = "";
        if (currentChat != null) {
            if ("-2".equals(currentChat.status)) {
                chatBlockedText = getString(R.string.chat_lock_my);
            } else if ("-1".equals(currentChat.status)) {
                chatBlockedText = getString(R.string.chat_lock_user);
            }
        }

        return chatBlockedText;
    }

    private void setChatTitle() {
        setChatTitle(true);
    }

    /**
     * Acts when the active fragment is any ChatFragment, or when there is none, in which case only
     * the title is set. Subtitle order: blocked gives empty, then typing if allowed and set, then
     * online, then empty.
     */
    private void setChatTitle(boolean setMessageWriting) {
        // mListener must be non-null, since it is used without a check.
        BaseFragment baseFragment = mListener.getActiveFragment();
        if (baseFragment != null && baseFragment instanceof ChatFragment) {
            String chatName = "";
            if (currentChat != null) {
                chatName = currentChat.getChatName();
            } else if (chillerAlias != null){
                chatName = chillerAlias;
            }

            mListener.setTitleNavigationBar(chatName);

            if(isChatBlocked()) {
                mListener.setSubTitleNavigationBar(R.string.empty);
            } else {
                if(setMessageWriting && (currentChat != null && currentChat.writing != null)){
                    mListener.setSubTitleNavigationBar(R.string.chat_writing);
                } else if (currentChillerOnline) {
                    mListener.setSubTitleNavigationBar(R.string.chat_user_online);
                } else {
                    mListener.setSubTitleNavigationBar(R.string.empty);
                }
            }
        } else if(baseFragment == null) {
            String chatName = "";
            if (currentChat != null) {
                chatName = currentChat.getChatName();
            } else if (chillerAlias != null){
                chatName = chillerAlias;
            }

            mListener.setTitleNavigationBar(chatName);
        }
    }

    public void attachMedia() {

    }

    public void attachImage() {
        // Permissions are checked one at a time; each missing one is requested and the method
        // returns, so the user has to start again after granting.
        if(!VXPermissionManager.hasWriteExternalPermissions(getActivity())) {
            VXPermissionManager.requestWriteExternalPermission(getActivity(), 3);
        } else if (!VXPermissionManager.hasReadMediaImagesPermissions(getActivity())) {
            VXPermissionManager.requestReadMediaImagesPermission(getActivity(), 5);
        }
        else {
            imagePicker = new ImagePicker(this);
            imagePicker.setCacheLocation(400);
            imagePicker.shouldGenerateMetadata(false);
            imagePicker.shouldGenerateThumbnails(false);
            // 3111 is the request id that onActivityResult matches to send the result back to this
            // picker.
            imagePicker.setRequestId(3111);
            imagePicker.setQuality(80);
            imagePicker.ensureMaxSize(1200, 1200);
            imagePicker.setImagePickerCallback(this);
            imagePicker.pickImage();
        }
    }

    public void attachCamera() {
        if(!VXPermissionManager.hasCameraPermissions(getActivity())) {
            VXPermissionManager.requestCameraPermission(getActivity(), 2);
        } else if (!VXPermissionManager.hasWriteExternalPermissions(getActivity())) {
            VXPermissionManager.requestWriteExternalPermission(getActivity(), 3);
        } else {
            cameraPicker = new CameraImagePicker(this);
            cameraPicker.setCacheLocation(400);
            cameraPicker.setImagePickerCallback(this);
            cameraPicker.shouldGenerateMetadata(false);
            cameraPicker.shouldGenerateThumbnails(false);
            cameraPicker.setQuality(80);
            cameraPicker.ensureMaxSize(1200, 1200);
            // The camera picker returns the output path, which is kept so the result can be
            // recovered after recreation.
            pickerPath = cameraPicker.pickImage();
        }
    }

    /**
     * No permission check here; request id 5333 is the one onActivityResult matches for this
     * picker.
     */
    public void pickVideoSingle() {
        videoPicker = new VideoPicker(this);
        videoPicker.setRequestId(5333);
        videoPicker.setCacheLocation(400);
        videoPicker.setVideoPickerCallback(this);
        videoPicker.shouldGenerateMetadata(false);
        videoPicker.setQuality(80);
        videoPicker.pickVideo();
    }

    /**
     * Only the camera permission is checked before launching; the returned path goes into
     * pickerPath like the image camera's.
     */
    public void pickVideoFromCamera() {
        if(!VXPermissionManager.hasCameraPermissions(getActivity())) {
            VXPermissionManager.requestCameraPermission(getActivity(), 2);
        } else {
            videoCamera = new CameraVideoPicker(this);
            videoCamera.setVideoPickerCallback(this);
            videoCamera.shouldGenerateMetadata(false);
            pickerPath = videoCamera.pickVideo();
        }
    }

    @Override
    public void onImagesChosen(List<ChosenImage> list) {
        LogUtil.logE(TAG, ""+list.size());
        // Only the first chosen image is used, and only if its file exists on disk.
        if(list!=null && list.size()>0) {
            ChosenImage image = list.get(0);

            String filePath = image.getOriginalPath();

            File file = new File(filePath);
            if(file.exists()) {
                sendImageMessage(filePath);
            }
        }
    }

    @Override
    public void onError(String s) {
        LogUtil.logE(TAG, "ImagePicker onError: " + s);
    }

    @Override
    public void onVideosChosen(List<ChosenVideo> list) {
        // Only the first chosen video is used, and only if its file exists on disk.
        if(list!=null && list.size()>0) {
            ChosenVideo video = list.get(0);

            String filePath = video.getOriginalPath();

            File file = new File(filePath);
            if(file.exists()) {
                sendVideoMessage(filePath);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 4222) {
                if (cameraPicker == null) {
                    cameraPicker = new CameraImagePicker(this);
                    cameraPicker.setImagePickerCallback(this);
                    cameraPicker.reinitialize(pickerPath);
                }

                cameraPicker.submit(data);
            } else if (requestCode == 3111) {
                if (imagePicker == null) {
                    imagePicker = new ImagePicker(this);
                    imagePicker.setImagePickerCallback(this);
                }

                imagePicker.submit(data);
            }  else if (requestCode == 6444) {
                if (videoCamera == null) {
                    videoCamera = new CameraVideoPicker(this);
                    videoCamera.setVideoPickerCallback(this);
                    videoCamera.reinitialize(pickerPath);
                }

                videoCamera.submit(data);
            } else if (requestCode == 5333) {
                if (videoPicker == null) {
                    videoPicker = new VideoPicker(this);
                    videoPicker.setVideoPickerCallback(this);
                }

                videoPicker.submit(data);
            }
        }
    }

    protected void showAlertPremium () {

    }
}
