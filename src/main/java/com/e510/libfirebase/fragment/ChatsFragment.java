/*
 * Lists the signed-in user's chats in a RecyclerView, built from the shared chat list held by
 * E510Firebase.INSTANCE.chats. onCreateView creates the views and adapter. orderRows then filters
 * that shared list by the lowercase search text and sorts it newest first into currentList.
 * reloadData copies currentList into the adapter and shows either the list or the empty message.
 * onResume, returning via back press and EventBus chat or message events all run this path again.
 * Subclasses can replace the layouts, font, row holder, row binding and getData, and an
 * OnChatClick, if set, takes over row clicks.
 */
package com.e510.libfirebase.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.libfirebase.E510Firebase;
import com.e510.libfirebase.R;
import com.e510.libfirebase.domain.Chat;
import com.e510.libfirebase.domain.holder.ChatHolder;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.utils.FontUtils;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.VXArrayList;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragmento donde se muestran todos los chats del usuario.
 * <p/>
 * Utiliza un recycler view para mostrar los chats, filtrados opcionalmente por un texto de busqueda
 * y ordenados del mas reciente al mas antiguo.
 */
public class ChatsFragment extends BaseFragment {

    private static final String TAG = LogUtil.makeLogTag(ChatsFragment.class);
    protected static Query sChatQuery;
    private RecyclerView mRecyclerView;
    public RecyclerView getmRecyclerView(){
        return mRecyclerView;
    }

    /**
     * Filtered, sorted rows; the adapter keeps its own copy, so changes here reach the screen only
     * through reloadData.
     */
    public ArrayList<Chat> currentList;

    protected TextView mEmptyListMessage;
    private FirebaseUser currentUser;
    private String searchText;
    private OnChatClick onChatClick;
    private ChatsAdapter adapter;

    /**
     * Cleared by orderRows, so reloadData calls getData only if it runs before the first
     * orderRows.
     */
    boolean isFirstTime = true;

    public ChatsFragment() {
        // Required empty public constructor
    }

    /**
     * Metodo para obtener la nueva instancia del fragmento
     *
     * @return New instance of fragment ChatsFragment.
     */
    public static ChatsFragment newInstance() {
        return new ChatsFragment();
    }

    protected FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getSearchText() {
        return searchText;
    }


    /* METHOD TO OVERRIDE */
    protected int getFragmentLayout() {
        return R.layout.fragment_chats;
    }

    protected int getRowLayout() {
        return R.layout.row_chat;
    }
    /* END METHOD TO OVERRIDE */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View mview = inflater.inflate(getFragmentLayout(), container, false);
        mRecyclerView = (RecyclerView) mview.findViewById(R.id.list_threads);
        mEmptyListMessage = (TextView) mview.findViewById(R.id.emptyTextView);

        mRecyclerView.setHasFixedSize(true);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Must run before updateRows, because orderRows fills currentList, which is created here.
        initClases();

        updateRows();

        if (getFont() != null) {
            FontUtils.setTypeValueText(mview, getFont(), getContext());
        }

        return mview;
    }

    private void initClases() {
        currentUser = FirebaseAuth.getInstance().getCurrentUser();
        currentList = new ArrayList<>();
        adapter = new ChatsAdapter(this, currentList);
        // Fires only on range insertions; the notifyDataSetChanged used by reloadData triggers
        // onChanged instead, so this never runs on a plain reload.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                // autoscroll
                mRecyclerView.smoothScrollToPosition(adapter.getItemCount());
            }
        });
        mRecyclerView.setAdapter(adapter);
    }

    /**
     * Null by default, which skips all font setup; subclasses return a value to pass to FontUtils
     * for the whole view and each row.
     */
    public String getFont() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
        reloadData();
    }

    @Override
    public boolean needEventBus() {
        return true;
    }

    @Override
    public void onBecomeFrontFromBackPressed() {
        // The filter is cleared and the rows rebuilt only when a search was active; the adapter is
        // refreshed in every case.
        if (searchText != null && searchText.length() > 0){
            updateRows(null);
            reloadData();
        }
        adapter.notifyDataSetChanged();
    }

    private void updateRows()
    {
        orderRows();
    }

    public void updateRows(String afilter)
    {
        // Lowercasing here and on each chat field makes matching case-insensitive, e.g. "Ana"
        // becomes "ana" and matches a chat named "Mariana".
        searchText = afilter != null ? afilter.toLowerCase() : null;
        orderRows();
    }

    public void orderRows()
    {
        try
        {
            ArrayList<Chat> chatList = new ArrayList<>();
            VXArrayList sort = E510Firebase.INSTANCE.chats;
            // When the shared list is null, chatList stays empty, so currentList is cleared and
            // reloadData shows the empty message.
            if (sort != null)
            {
                for (int i = 0; i < sort.size(); i++)
                {
                    Chat chat = (Chat)sort.get(i);
                    if (searchText != null && searchText.length() > 0)
                    {
                        // A chat is kept if its name or its umText contains the search text. A
                        // null chatName throws before currentList is touched, so the previous rows
                        // stay.
                        if (chat.chatName.toLowerCase().contains(searchText) || (chat.getUmText() != null && chat.getUmText().toLowerCase().contains(searchText)))
                        {
                            chatList.add(chat);
                        }
                    }
                    else
                    {
                        chatList.add(chat);
                    }
                }
                // Sorts by umFechaCreacion, largest first, with missing values last. For example,
                // values 200 and 100 give compare(200, 100) = 100.compareTo(200) = -1, so 200
                // comes first.
                Collections.sort(chatList, new Comparator<Chat>() {
                    @Override
                    public int compare(Chat x, Chat y) {
                        try {
                            if (x.getUmFechaCreacion() == null) return y.getUmFechaCreacion() == null ? 0 : 1;
                            if (y.getUmFechaCreacion() == null) return -1;
                            return new Long(y.getUmFechaCreacion()).compareTo(new Long(x.getUmFechaCreacion()));
                        } catch (Exception e) {
                            LogUtil.logE(TAG, e.getMessage(), e);
                        }
                        return 0;
                    }
                });
            }
            // Refilled in place so the public currentList reference never changes.
            currentList.clear();
            currentList.addAll(chatList);
        }
        catch (Exception e)
        {
            LogUtil.logE(TAG, e.getMessage(), e);
        }

        // Set even after a caught exception, so getData is not reached after the first orderRows.
        isFirstTime = false;
    }

    public void reloadData() {
        if (!isFirstTime) {
            if (currentList.size() > 0) {
                // The adapter must get the new copy before notifyDataSetChanged, or it would
                // redraw its old rows.
                adapter.createChatArray(currentList);
                mEmptyListMessage.setVisibility(View.GONE);
                mRecyclerView.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            } else {
                // The adapter is not refreshed here, so it keeps its old rows hidden until the
                // list is non-empty again.
                mRecyclerView.setVisibility(View.GONE);
                mEmptyListMessage.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            getData();
        }
    }

    /**
     * Empty hook for subclasses; it is only reached through reloadData while isFirstTime is still
     * true.
     */
    protected void getData() {}

    protected void setOnChatClick(OnChatClick onChatClick) {
        this.onChatClick = onChatClick;
    }

    @Override
    public void onClickView(int position, Object object) {
        // A set OnChatClick replaces the default of pushing a ChatFragment for the chat through
        // mListener.
        if(object instanceof Chat){
            if(onChatClick != null){
                onChatClick.onClick((Chat) object);
            }else {
                //obtenemos el fragmento del chat
                ChatFragment chatFragment = ChatFragment.newInstance((Chat) object);
                //se añade un nuevo fragmento al stack
                mListener.addFragment(chatFragment);
            }
        }
    }

    @Override
    public void onLongClickView(int position, Object object) {
        // Long presses do nothing unless an OnChatClick is set.
        if(object instanceof Chat){
            if(onChatClick != null){
                onChatClick.onLongClick((Chat) object);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse event) {
        try {
            if (event != null) {
                // Only these three sender codes rebuild the list; any other event is ignored.
                if ("Firebase_MESSAGE_RECEIVED".equals(event.senderCode) || "Firebase_CHAT_UPDATED".equals(event.senderCode) || "Firebase_MESSAGE_UPDATED".equals(event.senderCode)) {
                    // Must come before reloadData, which only copies whatever currentList holds.
                    updateRows();
                    reloadData();
                }
            }
        }
        catch (Exception e)
        {
            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
        }
    }

    // Adapter class chats.
    class ChatsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater mInflater;
        private Context context;
        private BaseFragment baseFragment;
        private ArrayList<Chat> chatArray;

        /**
         * Context and inflater come from the fragment, so the adapter must be built after the
         * fragment is attached.
         */
        public ChatsAdapter(BaseFragment fragment, ArrayList<Chat> threadArray) {
            this.mInflater = LayoutInflater.from(fragment.getContext());
            this.context = fragment.getContext();
            this.baseFragment = fragment;
            createChatArray(threadArray);
        }

        /**
         * Copies the array instead of keeping it. A null array leaves the current rows as they
         * are.
         */
        public void createChatArray(ArrayList<Chat> array) {
            if (this.chatArray == null) {
                this.chatArray = new ArrayList<>();
            }
            if (array != null) {
                this.chatArray.clear();
                this.chatArray.addAll(array);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder holder = getViewHolder(parent,viewType);
            // The font is applied once per created holder, not on each bind, since recycled
            // holders keep it.
            if(getFont() != null) {
                FontUtils.setTypeValueText(holder.itemView, getFont(), getContext());
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Chat chat = chatArray.get(position);
            bindChat(holder, chat);
        }

        @Override
        public int getItemCount() {
            return chatArray.size();
        }
    }

    /**
     * uid stays null when nobody is signed in. The cast needs getViewHolder to return a
     * ChatHolder, so a subclass that overrides one of the two must keep them matched.
     */
    protected void bindChat(RecyclerView.ViewHolder holder, Chat chat){
        String uid = null;
        if(currentUser != null){
            uid = currentUser.getUid();
        }
        ((ChatHolder) holder).bind(chat, uid);
    }

    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType){
        // Inflates the row without attaching it, as RecyclerView attaches rows itself.
        return new ChatHolder(this, LayoutInflater.from(parent.getContext())
                .inflate(getRowLayout(), parent, false));
    }
}
