package com.e510.chill.view;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.view.ContextThemeWrapper;

import com.e510.chill.R;
import com.e510.libutils.view.RoundedImageView;
import com.google.android.gms.maps.MapView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The chat and map layouts inflate with the view classes and parents their holders cast to. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ChatLayoutsInflateTest {

    @Test
    public void chatAndMapLayoutsInflateWithTheTypesTheCodeCasts() {
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));

        View bubble = inflater.inflate(R.layout.chat_bubble_right, null);
        View img = bubble.findViewById(R.id.imgView);
        assertTrue(img instanceof RoundedImageView);
        // MensajeHolder.setTextoMaxWidth casts both layout params to RelativeLayout's.
        assertTrue(img.getLayoutParams() instanceof RelativeLayout.LayoutParams);
        assertTrue(bubble.findViewById(R.id.audioRelativeLayout).getLayoutParams() instanceof RelativeLayout.LayoutParams);

        View row = inflater.inflate(R.layout.row_chats_list, null);
        assertTrue(row.findViewById(R.id.img_thread_image) instanceof CircleImageView);
        assertTrue(row.findViewById(R.id.square_catalogue) instanceof LinearLayout);

        View chat = inflater.inflate(R.layout.fragment_chiller_chat, null);
        assertTrue(chat.findViewById(R.id.recordCounter) instanceof Chronometer);
        assertTrue(chat.findViewById(R.id.layout_container_top) instanceof RelativeLayout);

        View ubication = inflater.inflate(R.layout.fragment_ubication, null);
        assertTrue(ubication.findViewById(R.id.map) instanceof MapView);
    }
}
