package com.e510.libfirebase.domain.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e510.libfirebase.domain.MensajeLabel;

/**
 * A label row between the messages of a chat, such as the date the following messages were sent.
 * The mensaje_label row is itself the TextView.
 */
public class MensajeLabelHolder extends RecyclerView.ViewHolder {

    public MensajeLabelHolder(View v) {
        super(v);
    }

    public void bind(MensajeLabel mensajeLabel) {
        ((TextView) itemView).setText(mensajeLabel.getText());
    }
}
