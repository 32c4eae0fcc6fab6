package com.e510.libfirebase.domain.holder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The "more messages" row at the top of a chat. The whole chat_button row is the button.
 */
public class ChatButtonHolder extends RecyclerView.ViewHolder {

    public ChatButtonHolder(View v) {
        super(v);
    }

    public void onButtonClick(View.OnClickListener listener) {
        itemView.setOnClickListener(listener);
    }
}
