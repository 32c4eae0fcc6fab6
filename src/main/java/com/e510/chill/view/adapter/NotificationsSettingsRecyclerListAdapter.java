/*
 * Shows one row per notification option id, each with a localized title and an on/off switch. The
 * switch state is read from the NotificationSetting whose idNotification equals the row's id.
 * Tapping the switch flips that setting's enabled field in place, so the list returned by
 * getNotificationSettings holds the user's edits for the caller to read back.
 * setNotificationSettings may come after construction; until it does, every row is shown
 * unchecked.
 */
package com.e510.chill.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.e510.chill.R;
import com.e510.chill.model.NotificationSetting;
import com.e510.chill.model.Option;
import com.e510.chill.utils.FontUtils;
import com.e510.libutils.utils.VXArrayList;
import com.kyleduo.switchbutton.SwitchButton;

import java.util.ArrayList;

/**
 * Rows come from options, a list of id strings; the settings list is only looked up by id, so its
 * size and order do not change the rows.
 */
public class NotificationsSettingsRecyclerListAdapter extends RecyclerView.Adapter<NotificationsSettingsRecyclerListAdapter.NotificationSettingsRecyclerListAdapterViewHolder> {
    private Context context;
    private ArrayList options;
    private OnClickItem onClickItem;
    /**
     * Starts empty so binding works before any settings are supplied, and is replaced wholesale by
     * setNotificationSettings.
     */
    private VXArrayList notificationSettings;

    public NotificationsSettingsRecyclerListAdapter(Context context, ArrayList options) {
        this.options = options;
        this.context = context;
        this.notificationSettings = new VXArrayList();
    }

    @NonNull
    @Override
    public NotificationSettingsRecyclerListAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_notifications_settings, parent, false);
        NotificationSettingsRecyclerListAdapterViewHolder adapterViewHolder = new NotificationSettingsRecyclerListAdapterViewHolder(view);
        return adapterViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull NotificationSettingsRecyclerListAdapterViewHolder holder, int position) {
        // options is a raw list, so each element must be a String or this cast throws
        // ClassCastException.
        String option = (String) options.get(position);

        FontUtils.setStandarTypeValueText(holder.itemView, context);
        holder.title.setText(getTitle(option));

        // Linear search by id. The first matching setting wins and later duplicates are ignored. A
        // row with no matching setting is shown unchecked with no listener.
        holder.enabledSwitch.setOnClickListener(null);
        holder.enabledSwitch.setChecked(false);
        // Every element of notificationSettings must be a NotificationSetting, or this cast fails
        // while iterating.
        for (NotificationSetting notificationSetting: (Iterable<NotificationSetting>) notificationSettings) {
            if (notificationSetting.idNotification.equals(option)) {
                // enabled is an int, and any nonzero value shows as checked, so 1 and 2 both turn
                // the switch on.
                holder.enabledSwitch.setChecked(notificationSetting.enabled != 0);
                // The listener captures this row's setting object, so a toggle edits the shared
                // list directly instead of a copy.
                holder.enabledSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Flips between 0 and 1 only: 0 becomes 1, and any nonzero value such as 2
                        // becomes 0. No notify is needed, because the switch already shows its own
                        // new state.
                        notificationSetting.enabled = notificationSetting.enabled == 0 ? 1 : 0;
                    }
                });
                break;
            }
        }
    }

    /**
     * Replaces the reference rather than copying it, so later edits from the switches land in the
     * caller's own list.
     */
    public void setNotificationSettings(VXArrayList notificationSettings) {
        this.notificationSettings = notificationSettings;
        notifyDataSetChanged();
    }

    /**
     * Returns the same list the switches edit, with the current toggles applied.
     */
    public VXArrayList getNotificationSettings() {
        return notificationSettings;
    }

    /**
     * Maps a known option id to its string resource. An unknown id falls through to null, which
     * leaves the title blank.
     */
    private String getTitle(String notificationId) {
        switch (notificationId) {
            case "notification_type_new_meeting":
                return context.getResources().getString(R.string.notification_type_new_meeting);
            case "notification_type_new_valoration":
                return context.getResources().getString(R.string.notification_type_new_valoration);
            case "notification_type_like_profile":
                return context.getResources().getString(R.string.notification_type_like_profile);
            case "notification_type_new_user":
                return context.getResources().getString(R.string.notification_type_new_user);
            case "notification_type_photo":
                return context.getResources().getString(R.string.notification_type_photo);
            case "notification_type_gallery_permissions":
                return context.getResources().getString(R.string.notification_type_gallery_permissions);
            case "notification_type_new_follower":
                return context.getResources().getString(R.string.notification_type_new_follower);
            case "notification_type_uploaded_photo":
                return context.getResources().getString(R.string.notification_type_uploaded_photo);
            case "notification_type_like_photo":
                return context.getResources().getString(R.string.notification_type_like_photo);
        }

        return null;
    }

    /**
     * The stored listener is read only by onClickRoW.
     */
    public void setOnClickItem(OnClickItem onClickItem) {
        this.onClickItem = onClickItem;
    }

    @Override
    public int getItemCount() {
        return this.options.size();
    }

    public static class NotificationSettingsRecyclerListAdapterViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private SwitchButton enabledSwitch;

        public NotificationSettingsRecyclerListAdapterViewHolder(@NonNull View itemView) {
            super(itemView);

            this.title = itemView.findViewById(R.id.title);
            this.enabledSwitch = itemView.findViewById(R.id.enabledSwitch);
        }
    }

    /**
     * Sets a row click that passes data to onClickItem, and does nothing while no listener is set.
     */
    private void onClickRoW(View view, Option data) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickItem != null) {
                    onClickItem.onClick(v, data);
                }
            }
        });
    }
}
