// Part of the Firebase Realtime Database stand-in: push keys. 8 characters of the time in
// milliseconds, then 12 random characters, from an alphabet in ASCII order, so keys sort by the
// time they were made; keys made in the same millisecond count up from the previous one.
package com.google.firebase.database;

import java.security.SecureRandom;

final class PushKeys {
    private static final String CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final int[] lastRandom = new int[12];
    private static long lastTime;

    private PushKeys() {
    }

    static synchronized String next() {
        long now = System.currentTimeMillis();
        if (now == lastTime) {
            int i = 11;
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i--] = 0;
            }
            if (i >= 0) {
                lastRandom[i]++;
            }
        } else {
            lastTime = now;
            for (int i = 0; i < 12; i++) {
                lastRandom[i] = RANDOM.nextInt(64);
            }
        }
        char[] key = new char[20];
        long t = now;
        for (int i = 7; i >= 0; i--) {
            key[i] = CHARS.charAt((int) (t % 64));
            t /= 64;
        }
        for (int i = 0; i < 12; i++) {
            key[8 + i] = CHARS.charAt(lastRandom[i]);
        }
        return new String(key);
    }
}
