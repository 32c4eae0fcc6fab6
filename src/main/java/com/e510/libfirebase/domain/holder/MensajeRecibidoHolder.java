/*
 * Shows a message received from someone else. Audio goes to MensajeHolder.bind, and images and
 * videos load a locally stored file with Glide or show a spinner while E510Firebase.checkFile is
 * called. Any other type, and any deleted message, shows linkified text in received-side colours.
 * There is no status icon, and the click listeners use the non-sent variant.
 */
package com.e510.libfirebase.domain.holder;

import android.content.Context;
import android.view.View;

import com.bumptech.glide.Glide;
import com.e510.libfirebase.E510Firebase;
import com.e510.libfirebase.R;
import com.e510.libfirebase.domain.Mensaje;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.utils.DateUtils;

import java.io.File;

public class MensajeRecibidoHolder extends MensajeHolder {

    public MensajeRecibidoHolder(final BaseFragment fragment, Context context, View itemView) {
        super(fragment, context, itemView);
    }

    @Override
    public void bind(Mensaje m) {

        // type "3" = audio, "1" = image, "2" = video
        if(m.type.equals("3") && !m.isDeleted()){

            super.bind(m);

        }  else if((m.type.equals("1") || m.type.equals("2")) && !m.isDeleted()){

            setTexto("");

            imgView.setVisibility(View.VISIBLE);
            texto.setVisibility(View.GONE);
            audioRelativeLayout.setVisibility(View.GONE);

            String filePath = E510Firebase.INSTANCE.getMensajeFilePath(m);

            File imageFile = new File(filePath);

            if(imageFile.exists()){

                if(m.type.equals("2")) {
                    playIcon.setVisibility(View.VISIBLE);
                } else {
                    playIcon.setVisibility(View.GONE);
                }

                progressBar.setVisibility(View.GONE);
                Glide.with(context).load(imageFile).
                        asBitmap().
                        centerCrop().
                        into(imgView);

            }else{
                playIcon.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // Clearing the bitmap keeps a recycled row from showing the previous message's
                // image while the spinner is up.
                imgView.setImageBitmap(null);
                E510Firebase.INSTANCE.checkFile(m, null);
            }

        }else{

            audioRelativeLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            imgView.setVisibility(View.GONE);
            playIcon.setVisibility(View.GONE);

            texto.setVisibility(View.VISIBLE);

            setTextoWithClickableURL(m.getText(), R.color.textLeftChat, R.color.textChatClickableReceived);
        }

        setTextoTime(DateUtils.getHour(m.getFechaCreacion()));

        // With the non-sent variant, a click on the image forwards the Mensaje, and a long press
        // on the text forwards its string without consuming the event.
        addClickListeners(m);
    }
}
