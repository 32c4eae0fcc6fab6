package com.e510.chill;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.e510.libutils.view.RoundedImageView;
import com.google.android.material.tabs.TabLayout;

import me.relex.circleindicator.CircleIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Inflates layouts whose views the code casts, and checks the types and parents it relies on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ResdLayoutsTest {

    private View inflate(int layout) {
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        return inflater.inflate(layout, new RelativeLayout(inflater.getContext()), false);
    }

    @Test
    public void chatScreenAndBubbleHoldTheViewsTheChatBinds() {
        View chat = inflate(R.layout.fragment_chat);
        assertTrue(chat.findViewById(R.id.chat) instanceof RecyclerView);
        assertTrue(chat.findViewById(R.id.recordCounter) instanceof Chronometer);
        assertTrue(chat.findViewById(R.id.send_button) instanceof RelativeLayout);

        // MensajeHolder casts the image's and the audio panel's params to RelativeLayout's.
        View bubble = inflate(R.layout.right_bubble);
        View img = bubble.findViewById(R.id.imgView);
        assertTrue(img instanceof RoundedImageView);
        assertTrue(img.getLayoutParams() instanceof RelativeLayout.LayoutParams);
        assertTrue(bubble.findViewById(R.id.audioRelativeLayout).getLayoutParams() instanceof RelativeLayout.LayoutParams);
    }

    @Test
    public void pagerListAndCodeScreensInflate() {
        assertTrue(inflate(R.layout.fragment_welcome).findViewById(R.id.circlePageIndicator) instanceof CircleIndicator);
        assertTrue(inflate(R.layout.fragment_follows_followers).findViewById(R.id.tabs) instanceof TabLayout);
        assertTrue(inflate(R.layout.fragment_follows_followers_list).findViewById(R.id.swipeToRefresh) instanceof SwipeRefreshLayout);
        assertTrue(inflate(R.layout.fragment_ticket).findViewById(R.id.card_ticket) instanceof CardView);
        // The code fragments size the web view through LinearLayout params.
        assertTrue(inflate(R.layout.fragment_clubcode).findViewById(R.id.webView).getLayoutParams() instanceof LinearLayout.LayoutParams);
        assertTrue(inflate(R.layout.pay_alert_fragment).findViewById(R.id.txtBote) != null);
    }
}
