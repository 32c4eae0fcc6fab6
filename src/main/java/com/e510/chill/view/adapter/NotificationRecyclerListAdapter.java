package com.e510.chill.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.model.Notification;
import com.e510.chill.presenter.notifications.NotificationsPresenter;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.DateUtils;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.utils.ImageUtils;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

/**
 * Notification list with a text filter. notifications holds every item, and filterNotifications is
 * what gets bound and counted.
 */
public class NotificationRecyclerListAdapter extends RecyclerView.Adapter<NotificationRecyclerListAdapter.EventRecyclerListAdapterViewHolder> {

    private OnClickItem onClickItem;

    private NotificationsPresenter presenter;

    private Context context;

    private ArrayList<Notification> notifications;

    public ArrayList<Notification> filterNotifications;

    public NotificationRecyclerListAdapter(Context context, ArrayList<Notification> notifications, NotificationsPresenter presenter) {
        this.notifications = notifications;
        // Both fields start as the same list. cleanQueryFilter restores that shared reference.
        this.filterNotifications = notifications;

        this.presenter = presenter;

        this.context = context;
    }

    @Override
    public EventRecyclerListAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notification, parent, false);

        return new EventRecyclerListAdapterViewHolder(view);

    }

    @Override
    public void onBindViewHolder(EventRecyclerListAdapterViewHolder holder, int position) {

        Notification notification = filterNotifications.get(position);

        FontUtils.setStandarTypeValueText(holder.itemView, this.context);
        holder.title.setText(notification.titulo);

        // Literal text replacement of "%1" with the nick, not String.format.
        holder.user.setText(context.getResources().getString(R.string.posted_by).replace("%1", notification.nick));

        holder.time.setText(DateUtils.getTimeElapsed(this.context, notification.timestamp));

        // The premium badge is never shown in the swinger app, whatever the notification says.
        holder.imgPremium.setVisibility(notification.isPremium() && !ChillApplication.isSwingerApp() ? View.VISIBLE : View.GONE);

        // Type "3" hides the actions, delete button and text. Type "4" shows delete and text
        // without setting the text here.
        if (notification.tipo.equals("3")) {

            holder.layoutActions.setVisibility(View.GONE);
            holder.btnDeleteNotification.setVisibility(View.GONE);
            holder.notification.setVisibility(View.GONE);
        } else if (notification.tipo.equals("4")) {

            holder.layoutActions.setVisibility(View.GONE);
            holder.btnDeleteNotification.setVisibility(View.VISIBLE);
            holder.notification.setVisibility(View.VISIBLE);
        } else if (notification.tipo.equals("1") || notification.tipo.equals("2")) {

            // For types "1" and "2", estado "0" is still pending, so it shows accept/refuse. Any
            // other state shows the result text instead.
            if (notification.estado.equals("0")) {

                holder.layoutActions.setVisibility(View.VISIBLE);
                holder.btnDeleteNotification.setVisibility(View.GONE);
                holder.notification.setVisibility(View.GONE);

            } else {

                holder.layoutActions.setVisibility(View.GONE);
                holder.btnDeleteNotification.setVisibility(View.VISIBLE);
                holder.notification.setVisibility(View.VISIBLE);
                // The colour comes without the leading '#'. For example, "FF8800" becomes
                // "#FF8800". Color.parseColor throws IllegalArgumentException for an unknown
                // format.
                holder.notification.setTextColor(Color.parseColor("#" + notification.color));
                holder.notification.setText(notification.texto);

            }

        } else {

            holder.layoutActions.setVisibility(View.GONE);
            holder.btnDeleteNotification.setVisibility(View.VISIBLE);
            holder.notification.setVisibility(View.VISIBLE);

            holder.notification.setTextColor(Color.parseColor("#" + notification.color));
            holder.notification.setText(notification.texto);

        }


        // Empty text hides the text view, overriding any branch above that made it visible.
        if (holder.notification.getText().length() < 1) {
            holder.notification.setVisibility(View.GONE);
        }

        // The constant comes first, so a null leida counts as unread and gets the unread
        // background.
        if ("1".equals(notification.leida)) {
            holder.notification_container.setBackgroundColor(holder.itemView.getResources().getColor(android.R.color.white));
        } else {
            holder.notification_container.setBackgroundColor(holder.itemView.getResources().getColor(R.color.notification_unread));
        }

        // All five views send the same notification to one listener, which tells them apart by
        // view id.
        onClickItem(holder.notification_container, notification);
        onClickItem(holder.btnAccept, notification);
        onClickItem(holder.btnCancel, notification);
        onClickItem(holder.btnDeleteNotification, notification);
        onClickItem(holder.photoUser, notification);

        ImageUtils.loadImg(this.context, holder.photoUser, Constants.getInstance().API_AWS_URL_AVATAR + notification.getThumbnail());

    }

    private void onClickItem(View view, final Notification notification) {

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItem != null) {
                    onClickItem.onClick(v, notification);
                }
            }
        });
    }

    public void setOnClickItem(OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }

    @Override
    public int getItemCount() {

        // A null filtered list counts as empty.
        if (filterNotifications != null) {
            return filterNotifications.size();
        } else {
            return 0;
        }
    }

    /**
     * Case-insensitive match on title, then text, then nick. The else-if chain adds each
     * notification at most once. An empty or blank query shows the full list itself again, so that
     * later changes to it are shown.
     */
    public void applyQueryFilter(String query) {

        ArrayList<Notification> notifications = new ArrayList<>();

        for (Notification notification : this.notifications) {

            if (notification.titulo.toUpperCase().contains(query.trim().toUpperCase())) {
                notifications.add(notification);
            } else if (notification.texto.toUpperCase().contains(query.trim().toUpperCase())) {
                notifications.add(notification);
            } else if (notification.nick.toUpperCase().contains(query.trim().toUpperCase())) {
                notifications.add(notification);
            }

        }

        this.filterNotifications = query.trim().isEmpty() ? this.notifications : notifications;

        // The presenter is told about the new filtered list before the views are refreshed.
        presenter.updateEmptyListViewMessage();

        notifyDataSetChanged();
    }

    /**
     * Restores the full list without calling the presenter's empty-message update.
     */
    public void cleanQueryFilter() {
        this.filterNotifications = notifications;
        notifyDataSetChanged();
    }

    public static class EventRecyclerListAdapterViewHolder extends RecyclerView.ViewHolder {

        private TextView title;

        private TextView user;

        private TextView time;

        private View btnAccept;

        private FloatingActionButton btnCancel;

        private CircleImageView photoUser;

        private ImageView imgPremium;

        private TextView notification;

        private RelativeLayout layoutActions;

        private RelativeLayout notification_container;

        private ImageButton btnDeleteNotification;

        public EventRecyclerListAdapterViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.notification_title);
            user = (TextView) itemView.findViewById(R.id.notification_user);
            time = (TextView) itemView.findViewById(R.id.notification_time);
            btnAccept = itemView.findViewById(R.id.notification_accept_button);
            btnCancel = (FloatingActionButton) itemView.findViewById(R.id.notification_refuse_button);
            photoUser = (CircleImageView) itemView.findViewById(R.id.notification_img);
            imgPremium = (ImageView) itemView.findViewById(R.id.chiller_premium);

            notification = (TextView) itemView.findViewById(R.id.notification_text);

            layoutActions = (RelativeLayout) itemView.findViewById(R.id.layout_actions);

            notification_container = (RelativeLayout) itemView.findViewById(R.id.notification_container);

            btnDeleteNotification = (ImageButton) itemView.findViewById(R.id.btnDeleteNotification);
        }
    }
}
