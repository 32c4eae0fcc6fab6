/*
 * Shows a message sent by the current user. Audio goes to MensajeHolder.bind, and images and
 * videos load a locally stored file with Glide or show a spinner while E510Firebase.checkFile is
 * called. Any other type, and any deleted message, shows linkified text in sent-side colours.
 * Every message then gets its time, click listeners with sent-message long presses, and a status
 * icon taken from m.status.
 */
package com.e510.libfirebase.domain.holder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.e510.libfirebase.E510Firebase;
import com.e510.libfirebase.R;
import com.e510.libfirebase.domain.Mensaje;
import com.e510.libutils.fragment.BaseFragment;
import com.e510.libutils.utils.DateUtils;
import com.e510.libutils.utils.ImageUtils;

import java.io.File;

public class MensajeEnviadoHolder extends MensajeHolder {

    private final ImageView imgStatus;

    public MensajeEnviadoHolder(final BaseFragment fragment, Context context, View itemView) {
        super(fragment, context, itemView);

        imgStatus = (ImageView) itemView.findViewById(R.id.img_status);

    }

    @Override
    public void bind(Mensaje m) {

        // type "3" = audio, "1" = image, "2" = video
        if(m.type.equals("3") && !m.isDeleted()){

            super.bind(m);

        } else if((m.type.equals("1") || m.type.equals("2"))  && !m.isDeleted()){

            setTexto("");

            imgView.setVisibility(View.VISIBLE);
            texto.setVisibility(View.GONE);
            audioRelativeLayout.setVisibility(View.GONE);

            String filePath = E510Firebase.INSTANCE.getMensajeFilePath(m);

            File imageFile = new File(filePath);

            // When the file exists, the play overlay appears only for video ("2"). When it is
            // missing, the old bitmap is cleared so a recycled row doesn't show another message's
            // picture.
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
                imgView.setImageBitmap(null);
                E510Firebase.INSTANCE.checkFile(m, null);
            }

        }else{

            audioRelativeLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            imgView.setVisibility(View.GONE);
            playIcon.setVisibility(View.GONE);

            texto.setVisibility(View.VISIBLE);

            setTextoWithClickableURL(m.getText(), R.color.textRightChat, R.color.textChatClickableSended);
        }

        setTextoTime(DateUtils.getHour(m.getFechaCreacion()));

        // Passing true means that, for a message that is not deleted, long presses on the image
        // and on the text report the Mensaje itself to the fragment.
        addClickListeners(m, true);

        // A deleted message, or an unknown status code, leaves drawable null, and
        // setImageDrawable(null) then clears the icon. For a message that is not deleted, m.status
        // must be non-null or equals throws.
        Drawable drawable = null;

        if(!m.isDeleted()) {

            if (m.status.equals("0")) {
                drawable = ImageUtils.getDrawable(context, R.drawable.icon_clock);
            } else if (m.status.equals("1")) {
                drawable = ImageUtils.getDrawable(context, R.drawable.single_check);
            } else if (m.status.equals("2")) {
                drawable = ImageUtils.getDrawable(context, R.drawable.double_check);
            } else if (m.status.equals("3")) {
                drawable = ImageUtils.getDrawable(context, R.drawable.double_check_read);
            } else if (m.status.equals("-1")) {
                drawable = ImageUtils.getDrawable(context, R.drawable.icon_error);
            }
        }

        imgStatus.setImageDrawable(drawable);
    }

}
