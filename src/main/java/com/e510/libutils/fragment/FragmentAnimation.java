/*
 * Transition styles accepted by some of the host's addFragment and addFullFragment methods.
 */
package com.e510.libutils.fragment;

public enum FragmentAnimation {
    NONE,
    NONE_WAIT,
    PUSH,
    NONE_PUSH,
    MODAL,
    ALPHA
}
