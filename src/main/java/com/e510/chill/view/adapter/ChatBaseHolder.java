/*
 * Customises a chat list row from the Firebase chat library by picking the avatar for a chat and
 * formatting the time of its last message. Both methods override hooks of ChatHolder and write
 * into views that the base class holds, imgThread and mTimeLastMessage.
 */
package com.e510.chill.view.adapter;

import android.view.View;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.model.Chiller;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.DateUtils;
import com.e510.chill.utils.ImageUtils;
import com.e510.libfirebase.E510Firebase;
import com.e510.libfirebase.domain.Chat;
import com.e510.libfirebase.domain.holder.ChatHolder;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.utils.LogUtil;

import java.util.Date;

public class ChatBaseHolder extends ChatHolder {

    private final static String TAG = LogUtil.makeLogTag(ChatBaseHolder.class);

    public ChatBaseHolder(BaseFragment f, View v) {
        super(f, v);
    }

    /**
     * The avatar comes first from the known user whose key equals the chat's name, then from the
     * chat's own thumbnail, then from the default drawable. A user who is found but has a null or
     * empty thumbnail goes straight to the default, without trying the chat's thumbnail.
     */
    @Override
    protected void setAvatar(String id) {
        Chat chat = E510Firebase.INSTANCE.chats.get(id);
        Chiller chiller = null;
        if (ChillApplication.INSTANCE.chillers != null && chat != null) {
            chiller = ChillApplication.INSTANCE.chillers.get(chat.chatName);
        }
        String thumbnail = "";
        if (chiller != null) {
            thumbnail = chiller.getThumbnail();
        } else if (chat != null && chat.getThumbnail() != null){
            thumbnail = chat.getThumbnail();
        }
        if (thumbnail != null && !thumbnail.equals("")) {
            ImageUtils.loadImg(ChillApplication.INSTANCE.getApplicationContext(), imgThread, Constants.getInstance().API_AWS_URL_AVATAR + thumbnail, R.drawable.avatar_default);
        } else {
            imgThread.setImageDrawable(ImageUtils.getDrawable(ChillApplication.INSTANCE.getApplicationContext(), R.drawable.avatar_default));
        }
    }

    /**
     * Expects the time as milliseconds in a decimal string. Null or empty clears the label, and a
     * value that does not parse is logged while the label keeps its previous text.
     */
    @Override
    protected void setTextTimeLastMessage(String timeLastMessage) {
        try {
            if (timeLastMessage != null && !timeLastMessage.equals("")) {
                Date d = new Date(Long.parseLong(timeLastMessage));
                mTimeLastMessage.setText(DateUtils.getDateChatLastMessage(d.getTime()));
            } else {
                mTimeLastMessage.setText("");
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, e.getMessage(), e);
        }
    }
}
