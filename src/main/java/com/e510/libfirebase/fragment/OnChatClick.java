package com.e510.libfirebase.fragment;

import com.e510.libfirebase.domain.Chat;

/**
 * Lets a host handle taps and long presses on chat rows.
 */
public interface OnChatClick {
    public void onClick(Chat mChat);
    public void onLongClick(Chat mChat);
}
