package com.e510.chill.view.custom;

/**
 * Interface CAValorationClickListener
 *
 * @category View
 * @package com.e510.chill.view.custom
 */
public interface CAValorationClickListener {
    /**
     * Called after a star click has already updated the value; setValorationValue does not call
     * it.
     */
    void onClickValoration();
}
