/*
 * Binds one row of a chat list from a Chat. It shows the name, a last-message preview or a
 * "writing" notice, the last-message time, the avatar, an unread badge and a delivery tick. It
 * then sends clicks and long clicks on the row's square layout to the owning BaseFragment along
 * with that Chat. Views are looked up once in the constructor and reused on every rebind, so bind
 * sets each of them on every call.
 */
package com.e510.libfirebase.domain.holder;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e510.libfirebase.R;
import com.e510.libfirebase.domain.Chat;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.utils.ImageUtils;
import com.e510.libutils.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

public class ChatHolder extends RecyclerView.ViewHolder{

    /**
     * The fragment supplies the strings and colours through its context, and it receives the row's
     * click and long-click callbacks.
     */
    private BaseFragment fragment;
    private final TextView mNameField;
    private final TextView mTextField;
    private final ImageView imgStatus;
    protected final TextView mTimeLastMessage;
    private final TextView mTxtUnreadMessages;

    private final LinearLayout mLinearLayout;
    protected final CircleImageView imgThread;

    public ChatHolder(BaseFragment fragment, View v) {
        super(v);

        this.fragment = fragment;

        mNameField = (TextView) itemView.findViewById(R.id.chat_sdk_txt);
        imgStatus = (ImageView) itemView.findViewById(R.id.img_status);
        mTextField = (TextView) itemView.findViewById(R.id.txt_last_message);
        mTimeLastMessage = (TextView) itemView.findViewById(R.id.txt_last_message_date);
        mLinearLayout = (LinearLayout) itemView.findViewById(R.id.square_catalogue);
        imgThread = (CircleImageView) itemView.findViewById(R.id.img_thread_image);
        mTxtUnreadMessages = (TextView) itemView.findViewById(R.id.txt_unread_messages);

    }

    /**
     * A recycled holder keeps the previous chat's view state, so each branch below sets both text
     * and colour. Without that, a row could keep another chat's highlight or icon.
     */
    public void bind(final Chat chat, String currentUserUid) {
        setName(chat.getChatName());

        // Any non-null writing value replaces the preview with the localized "writing" string in
        // the primary colour. The else branch restores black text.
        if(chat.writing != null){
            setText(fragment.getString(R.string.chat_writing));
            mTextField.setTextColor(Utils.getColor(fragment.getContext(), R.color.colorPrimary));
        }else {
            setText(chat.getUmText());
            mTextField.setTextColor(Utils.getColor(fragment.getContext(), android.R.color.black));
        }

        // A null date becomes "" rather than the word "null". A non-null date is passed on as its
        // string form.
        setTextTimeLastMessage("" + (chat.getUmFechaCreacion() != null ? chat.getUmFechaCreacion() : ""));

        setAvatar(chat.getUid());

        setUnreadMessages(chat.getNumMensajesSinLeer());

        // The tick is shown only for a message the current user sent while nobody is writing. For
        // example, umSenderId "a" with currentUserUid "a" and umStatus "2" shows the double check,
        // while currentUserUid "b" passes null and hides the icon.
        String um_status = null;
        if(chat.writing == null && currentUserUid != null && chat.umSenderId != null && chat.umSenderId.equals(currentUserUid)){
            um_status = chat.umStatus;
        }

        setStatus(um_status);

        addSquareClick(mLinearLayout, chat);

    }

    /**
     * The badge is hidden only for null or the exact string "0". Any other string, such as "00",
     * is shown verbatim.
     */
    private void setUnreadMessages(String numUnreadMessages){
        if(numUnreadMessages != null && !"0".equals(numUnreadMessages)){
            mTxtUnreadMessages.setText(numUnreadMessages);
            mTxtUnreadMessages.setVisibility(View.VISIBLE);
        }else{
            mTxtUnreadMessages.setVisibility(View.GONE);
        }
    }

    /**
     * The codes "0", "1", "2", "3" and "-1" map to the clock, single check, double check, read and
     * error icons. Any other non-null code, such as "4", leaves drawable null and hides the icon,
     * the same as null does.
     */
    private void setStatus(String status){

        if(status != null) {

            Drawable drawable = null;
            if (status.equals("0")) {
                drawable = ImageUtils.getDrawable(fragment.getContext(), R.drawable.icon_clock);
            } else if (status.equals("1")) {
                drawable = ImageUtils.getDrawable(fragment.getContext(), R.drawable.single_check);
            } else if (status.equals("2")) {
                drawable = ImageUtils.getDrawable(fragment.getContext(), R.drawable.double_check);
            } else if (status.equals("3")) {
                drawable = ImageUtils.getDrawable(fragment.getContext(), R.drawable.double_check_read);
            } else if (status.equals("-1")) {
                drawable = ImageUtils.getDrawable(fragment.getContext(), R.drawable.icon_error);
            }

            if (drawable != null) {
                imgStatus.setImageDrawable(drawable);
                imgStatus.setVisibility(View.VISIBLE);
            } else {
                imgStatus.setVisibility(View.GONE);
            }
        }else{
            imgStatus.setVisibility(View.GONE);
        }

    }

    private void setName(String name) {
        mNameField.setText(name);
    }

    private void setText(String text) {
        mTextField.setText(text);
    }

    protected void setTextTimeLastMessage(String text) {
        throw new UnsupportedOperationException("Not implemented, yet");
    }

    /**
     * Listeners are replaced on every bind, so they capture the current Chat. Because the
     * long-click handler returns false, the long press is not consumed, and the ordinary click
     * handler can also fire when the finger is released.
     */
    private void addSquareClick(LinearLayout ll, final Chat chat){
        ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragment.onClickView(v.getId(), chat);
            }
        });
        ll.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                fragment.onLongClickView(v.getId(), chat);
                return false;
            }
        });
    }

    protected void setAvatar(String avatarUrl) {
        throw new UnsupportedOperationException("Not implemented, yet");
    }
}
