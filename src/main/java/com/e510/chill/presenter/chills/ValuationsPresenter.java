/*
 * Drives the ratings screen of a single chill. It fetches all ratings for the chill in the
 * background, fills the list and star bar from the result, and lets the user submit one star
 * rating after a confirmation dialog. Fetch and save run as jobs tagged "GET_CHILL_RATING" and
 * "SAVE_CHILL_RATING", and their responses come back through onMessageEvent, which dispatches by
 * that tag. The fetched Valoration is kept as shared state that gates saving, sets the stars'
 * reset value and feeds the title count.
 */
package com.e510.chill.presenter.chills;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobGetChillRating;
import com.e510.chill.manager.jobs.backend.JobSaveChillRating;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Chill;
import com.e510.chill.model.ChillRating;
import com.e510.chill.model.Chiller;
import com.e510.chill.model.Valoration;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.Utils;
import com.e510.chill.view.adapter.ChillsValorationListAdapter;
import com.e510.chill.view.adapter.OnClickItem;
import com.e510.chill.view.custom.CAValorationClickListener;
import com.e510.chill.view.fragment.chills.ValuationsFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.utils.VXArrayList;
import com.e510.libutils.view.decorator.SeparatorRecyclerViewDecorator;

import org.greenrobot.eventbus.EventBus;

public class ValuationsPresenter implements CAValorationClickListener, OnClickItem {

    private static final String TAG = LogUtil.makeLogTag(ValuationsPresenter.class);
    private ValuationsFragment valuationsFragment;
    private ChillsValorationListAdapter adapter;
    /**
     * Result of the last successful fetch. It is null until GET_CHILL_RATING succeeds, and
     * saveValoration will not save while it is null.
     */
    private Valoration valoration;

    public ValuationsPresenter(ValuationsFragment valuationsFragment) {
        this.valuationsFragment = valuationsFragment;
        // init runs from the constructor, so the fragment's star bar and list views must already
        // exist when the presenter is built.
        init();
    }

    private void getData() {
        Chill chill = valuationsFragment.getChill();
        // Without a chill nothing is requested and no HUD is shown, so the list stays empty.
        if (chill != null) {
            valuationsFragment.showHud();
            // onMessageEvent matches this tag as the senderCode that routes the result to
            // chillRatingAction.
            E510Utils.getJobManager().addJobInBackground(new JobGetChillRating("GET_CHILL_RATING", chill.idChills));
        }

    }

    /**
     * Builds the confirm text by putting the number at %1 and the star word at %2. A value of 1
     * uses R.string.star, and any higher value, say 3, uses R.string.stars.
     */
    private String getValorationMessage(int valor) {
        String mssg = valuationsFragment.getString(R.string.are_you_sure_add_valoration).replace("%1", String.valueOf(valor));
        mssg = valor > 1 ? mssg.replace("%2", valuationsFragment.getString(R.string.stars)) : mssg.replace("%2", valuationsFragment.getString(R.string.star));
        return mssg;
    }

    /**
     * Decides whether a tapped star value may be sent. Only a user with no rating yet, on a
     * finished chill that is not theirs and is paid, gets the confirm dialog; every other case
     * shows an alert explaining why. The failed flag stays true for those alerts and also when a
     * rating already exists, so the final block puts the stars back to the stored rating or to
     * zero.
     */
    private void saveValoration(final int value) {
        // Before the fetch has finished there is nothing to check against, so the tap is undone.
        if (valoration == null) {
            valuationsFragment.getValorationStars().setValorationValue(0);
            return;
        }
        boolean failed = true;
        Chill chill = valuationsFragment.getChill();
        String title_deafult = valuationsFragment.getResources().getString(R.string.app_name);
        if (valoration.getMyRating() == null) {
            if (chill.isFinishedChill()) {
                if (chill.isNotMyChill()) {
                    if (chill.isPayed()) {
                        valuationsFragment.showAlert(valuationsFragment.getString(R.string.confirm), getValorationMessage(value), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                valuationsFragment.showHud();
                                // The HUD shown here is hidden by saveChillRatingAction when the
                                // job answers.
                                E510Utils.getJobManager().addJobInBackground(new JobSaveChillRating("SAVE_CHILL_RATING", valuationsFragment.getChill().idChills, value));
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                valuationsFragment.getValorationStars().setValorationValue(0);
                            }
                        });
                        // Only this branch leaves the tapped stars in place, because the dialog
                        // callbacks handle them.
                        failed = false;
                    } else {
                        valuationsFragment.showAlert(title_deafult, valuationsFragment.getResources().getString(R.string.valoration_chill_not_accept), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }
                } else {
                    valuationsFragment.showAlert(title_deafult, valuationsFragment.getResources().getString(R.string.valoration_my_chill), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
            } else if (chill.isCanceledChill()) {
                valuationsFragment.showAlert(title_deafult, valuationsFragment.getResources().getString(R.string.valoration_chill_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

            } else {
                // For a chill that is neither finished nor cancelled, the alert gives the first
                // blocking reason. Ownership is checked first, then payment, and only if both pass
                // does it say the chill has not finished.
                if (!chill.isNotMyChill()) {
                    valuationsFragment.showAlert(title_deafult, valuationsFragment.getResources().getString(R.string.valoration_my_chill), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                } else if (!chill.isPayed()) {

                    valuationsFragment.showAlert(title_deafult, valuationsFragment.getResources().getString(R.string.valoration_chill_not_accept), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                } else {
                    valuationsFragment.showAlert(title_deafult, valuationsFragment.getResources().getString(R.string.valoration_chill_not_finish), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                }
            }
        }
        // A user who already rated sees their stored value again, so a tap never changes an
        // existing rating.
        if (failed) {
            if (valoration.getMyRating() != null) {
                valuationsFragment.getValorationStars().setValorationValue(valoration.getMyRating().valor);
            } else {
                valuationsFragment.getValorationStars().setValorationValue(0);
            }
        }
    }

    private void init() {
        // Taps can arrive before the fetch completes; saveValoration guards against the still-null
        // valoration.
        valuationsFragment.getValorationStars().setCaValorationClickListener(this);
        initRecyclerView();
        getData();
    }

    public void initRecyclerView() {
        Context context = valuationsFragment.getContext();
        LinearLayoutManager lm = new LinearLayoutManager(context);
        valuationsFragment.getValorationsList().setLayoutManager(lm);
        adapter = new ChillsValorationListAdapter(context, new VXArrayList());
        adapter.setOnClickItem(this);
        valuationsFragment.getValorationsList().addItemDecoration(new SeparatorRecyclerViewDecorator(valuationsFragment.getContext()
                , Utils.getColor(valuationsFragment.getContext(), R.color.grey_light), 0.5f));
        valuationsFragment.getValorationsList().setAdapter(adapter);
    }

    private boolean iWasInTheChill() {
        Chill chill = valuationsFragment.getChill();
        if (chill.chiller.nick.equals(CAStorage.getProfile().nick)) {
            return true;
        }

        for (Chiller chiller : chill.usuarios) {
            if (CAStorage.getProfile() != null && chiller.nick.equals(CAStorage.getProfile().nick)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Locks the stars and shows the user's existing rating. With null, the stars stay enabled for
     * a first rating.
     */
    public void startMyRatingManager(ChillRating chillRating) {
        if (chillRating != null) {
            valuationsFragment.getValorationStars().setEnabled(false);
            valuationsFragment.getValorationStars().setValorationValue(chillRating.valor);
        }
    }

    /**
     * A null or empty list shows the empty-list text instead of filling the adapter.
     */
    public void startChillsRatingManager(VXArrayList chillsRating) {
        if (chillsRating != null && chillsRating.size() != 0) {
            adapter.setChillsRating(chillsRating);
        } else {
            valuationsFragment.getEmptyListText().setVisibility(View.VISIBLE);
        }

    }

    /**
     * On success (code 0) the stars lock, the chill takes the server's average, and the title
     * count grows by one, because the cached valoration does not hold the new rating. For example,
     * with no own rating and 4 others, the title goes from 4 to 5. Two events then ask other
     * screens to refresh. On failure the stars are cleared and a generic error follows the
     * fragment's processResponse.
     */
    private void saveChillRatingAction(VXEventResponse response) {
        valuationsFragment.hideHud();
        if (response.code == 0) {
            valuationsFragment.getValorationStars().setEnabled(false);
            Chill c = (Chill) response.object;
            valuationsFragment.getChill().valoracionMedia = c.valoracionMedia;
            updatedTitle(getTotalChillsValorations(valoration) + 1);
            EventBus.getDefault().post(new VXEventResponse(response.code, null, "REFRESH_CHILL_LIST"));
            EventBus.getDefault().post(new VXEventResponse(response.code, null, c, "UPDATE_DETAIL_CHILL_VALUATION"));
        } else {
            valuationsFragment.processResponse(response);
            valuationsFragment.getValorationStars().setValorationValue(0);
            valuationsFragment.showAlert(valuationsFragment.getString(R.string.error_message));
        }

    }

    /**
     * The word is singular only for exactly 1, so both 0 and 5 take the plural resource. Nothing
     * happens without a listener.
     */
    private void updatedTitle(int valorations) {
        if (valuationsFragment.mListener != null) {
            int total = valorations;
            String valoratio = total == 1 ? valuationsFragment.getString(R.string.valoration) : valuationsFragment.getString(R.string.valorations);
            valuationsFragment.mListener.setTitleNavigationBar(String.valueOf(total) + Constants.SPACE + valoratio);
        }
    }

    /**
     * The user's own rating counts as 1, plus the size of the others' list. For example, 1 own
     * rating and 3 others gives 4, and a null list adds nothing.
     */
    private int getTotalChillsValorations(Valoration valoration) {
        int total = 0;
        if (valoration.getMyRating() != null) {
            total = 1;
        }
        if (valoration.getChillsRating() != null) {
            total += valoration.getChillsRating().size();
        }
        return total;
    }

    /**
     * On success the fetched Valoration is cached and drives the list, the user's own stars and
     * the title. A non-zero code goes to processResponse and leaves valoration as it was.
     */
    private void chillRatingAction(VXEventResponse response) {
        valuationsFragment.hideHud();
        if (response.code == 0) {
            valoration = (Valoration) response.object;
            startChillsRatingManager(valoration.getChillsRating());
            startMyRatingManager(valoration.getMyRating());
            updatedTitle(getTotalChillsValorations(valoration));
        } else {
            valuationsFragment.processResponse(response);
        }
    }

    /**
     * Other sender codes are ignored, a null response is logged, and any exception thrown by the
     * handlers is logged rather than propagated.
     */
    public void onMessageEvent(VXEventResponse response) {
        try {
            if (response != null) {
                if ("GET_CHILL_RATING".equals(response.senderCode)) {
                    chillRatingAction(response);
                } else if ("SAVE_CHILL_RATING".equals(response.senderCode)) {
                    saveChillRatingAction(response);
                }
            } else {
                LogUtil.logE(TAG, "onMessageEvent: eventresponse == null");
            }
        } catch (Exception e) {
            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
        }
    }

    @Override
    public void onClickValoration() {
        // The star bar already holds the tapped value, which saveValoration either keeps or
        // resets.
        saveValoration(valuationsFragment.getValorationStars().getValorationValue());
    }

    @Override
    public void onClick(View view, Object object) {
        switch (view.getId()) {
            case R.id.valoration_img:
                break;
        }
    }
}
