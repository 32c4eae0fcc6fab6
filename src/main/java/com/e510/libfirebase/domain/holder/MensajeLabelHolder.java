package com.e510.libfirebase.domain.holder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e510.libfirebase.R;
import com.e510.libfirebase.domain.MensajeLabel;

/**
 * A label row between the messages of a chat, such as the date the following messages were sent.
 */
public class MensajeLabelHolder extends RecyclerView.ViewHolder {

    private final TextView txtLabel;

    public MensajeLabelHolder(View v) {
        super(v);
        txtLabel = (TextView) v.findViewById(R.id.txt_mensaje_label);
    }

    public void bind(MensajeLabel mensajeLabel) {
        txtLabel.setText(mensajeLabel.getText());
    }
}
