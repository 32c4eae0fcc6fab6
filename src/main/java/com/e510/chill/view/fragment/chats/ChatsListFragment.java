/*
 * Shows the signed-in user's chats in a list whose adapter and RecyclerView come from the
 * ChatsFragment parent; this class supplies the row layout, the view holder and the binding, and
 * adds thin grey separators between rows. In onCreate it registers itself as the OnChatClick
 * receiver, and each ChatBaseHolder is also given this fragment. A tap pushes a ChatFragment for
 * that chat. A long press opens a bottom sheet offering delete or cancel. The toolbar search view
 * filters rows on every keystroke by passing the trimmed query to updateRows and then calling
 * reloadData.
 */
package com.e510.chill.view.fragment.chats;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;
import com.e510.chill.view.adapter.ChatBaseHolder;
import com.e510.libfirebase.E510Firebase;
import com.e510.libfirebase.domain.Chat;
import com.e510.libfirebase.fragment.ChatsFragment;
import com.e510.libfirebase.fragment.OnChatClick;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.Utils;
import com.e510.libutils.view.bottomsheetdialog.BottomSheetItem;
import com.e510.libutils.view.bottomsheetdialog.MyBottomSheetDialog;
import com.e510.libutils.view.bottomsheetdialog.OnClickItemFromBottomSheetDialog;
import com.e510.libutils.view.decorator.SeparatorRecyclerViewDecorator;

import java.util.ArrayList;

/**
 * List of Chats from current user.
 */
public class ChatsListFragment extends ChatsFragment implements OnChatClick {

    private static final String TAG = LogUtil.makeLogTag(ChatsListFragment.class);
    /**
     * Thickness given to the separator decorator for each line drawn between rows.
     */
    private static float SEPARATOR_LINE_HEIGHT = 0.5f;

    private MenuItem searchItem;
    private SearchView searchView;

    /**
     * Set to true once orderRows has run; nothing in this class sets it back to false.
     */
    private boolean orderedRows;

    @Override
    protected int getRowLayout() { return R.layout.row_chats_list; }

    @Override
    public int getFragmentLayout() {
        return R.layout.fragment_list_chats;
    }

    @Override
    public int getTitleId() {return R.string.my_chats;}

    public static ChatsFragment newInstance() {
        return new ChatsListFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this the framework would not call onCreateOptionsMenu, where the search view is
        // set up.
        setHasOptionsMenu(true);
        if (mListener != null) mListener.setTitleNavigationBar(getTitleId());

        // Makes onClick and onLongClick below the handlers for chat row taps.
        setOnChatClick(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The separator is added only when the parent's onCreateView produced a recycler view.
        if(getmRecyclerView() != null) {
            // init and add separador de linha
            SeparatorRecyclerViewDecorator separatorDecorator = new SeparatorRecyclerViewDecorator(getContext(), Utils.getColor(getContext(), R.color.grey_light), SEPARATOR_LINE_HEIGHT);
            getmRecyclerView().addItemDecoration(separatorDecorator);
        }

        return view;
    }

    /*********** CLICK LISTENER IMPLEMENT BELOW *************/

    /**
     * Save that the rows were ordered
     */
    @Override
    public void orderRows() {
        super.orderRows();
        // The parent sorts first, so the flag is only set after the rows are ordered.
        orderedRows = true;
    }

    /*
     * Opens the clicked chat
     */
    @Override
    public void onClick(Chat chat) {
        ChatFragment fragment = ChatFragment.newInstance(chat);
        // The chat screen is pushed through the host listener with an animated transition.
        mListener.addFragmentAnimated(fragment);
    }

    /*
     * Long click on a chat: offers to delete it
     */
    @Override
    public void onLongClick(final Chat chat) {
        // Each item carries an action code, 1 for delete and 0 for cancel, which the click handler
        // below matches.
        ArrayList<BottomSheetItem> items = new ArrayList<>();
        items.add(new BottomSheetItem(
                getString(R.string.delete),R.color.colorPrimaryRed, 1)
        );
        items.add(new BottomSheetItem(
                getString(R.string.cancel), R.color.colorPrimaryRed, 0)
        );

        final MyBottomSheetDialog bottomSheetDialog = MyBottomSheetDialog.getInstance(getContext(), items, "VAGRounded-Light.otf");
        bottomSheetDialog.setOnClickItem(new OnClickItemFromBottomSheetDialog() {

            @Override
            public void onClick(View view, Object o) {
                BottomSheetItem item = (BottomSheetItem) o;

                // action 0 = cancel, action 1 = delete
                if (item.getAction() == 0) {
                    bottomSheetDialog.dismiss();
                } else if (item.getAction() == 1) {
                    // Deletes through the shared Firebase singleton, then closes the sheet; an
                    // item with any other action code leaves the sheet open.
                    E510Firebase.INSTANCE.deleteChat(chat);
                    bottomSheetDialog.dismiss();
                }
            }
        });
        bottomSheetDialog.show();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            // Clearing first stops items from earlier fragments or repeated calls from stacking up
            // before this menu is inflated.
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
            inflater.inflate(R.menu.menu_chat_list, menu);

            searchItem = menu.findItem(R.id.action_search);
            searchView = (SearchView) searchItem.getActionView();
            // Lets the expanded search field use the full toolbar width instead of the default
            // cap.
            searchView.setMaxWidth(Integer.MAX_VALUE);

            searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    // Returning false leaves submit to SearchView's default handling, since
                    // filtering already happens on each change.
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    // Trimming means surrounding spaces do not change the filter, so " ana "
                    // filters the same as "ana".
                    String text = newText.trim();

                    // The rows are filtered before the reload, so the list redraws with the
                    // filtered rows.
                    updateRows(text);
                    reloadData();

                    return false;
                }
            });

        } catch (Exception e) {
            // Any failure while building the menu is logged and swallowed, leaving the menu in
            // whatever state it had reached.
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }

    /*********** IMPLEMENTED METHODS OF PARENT CLASS *****************/

    /**
     * Bind the current chat to the current line
     */
    @Override
    protected void bindChat(RecyclerView.ViewHolder holder, Chat chat) {

        // Stays null when no user is signed in, and the holder then receives null.
        String myUid = null;
        // verifica se existe usario logado para dar o bind no view holder
        if (getCurrentUser() != null) myUid = getCurrentUser().getUid();

        // The cast holds because getViewHolder creates only ChatBaseHolder instances.
        ChatBaseHolder viewHolder = (ChatBaseHolder) holder;
        viewHolder.bind(chat, myUid);
    }

    @Override
    protected RecyclerView.ViewHolder getViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching it to the parent, because the RecyclerView
        // attaches it itself.
        return new ChatBaseHolder(this, LayoutInflater.from(parent.getContext()).
                inflate(getRowLayout(), parent, false));
    }

    @Override
    public String getFont() {
        // This is the same font file used by the long-press bottom sheet.
        return "VAGRounded-Light.otf";
    }
}
