/*
 * Displays the ticket for one chill, identified by an id passed as an argument. While no ticket is
 * loaded, onResume shows the progress indicator and queues a background JobGetTicket tagged
 * "GET_QR_TICKET". The reply arrives on the main thread through onMessageEvent. On success it
 * stores the ticket and fills the card through addValuesToView; on failure it hides the indicator,
 * hands the error to processResponse and closes the screen.
 */
package com.e510.chill.view.fragment.ticket;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.e510.chill.R;
import com.e510.chill.manager.jobs.backend.JobGetTicket;
import com.e510.chill.manager.storage.CAStorage;
import com.e510.chill.model.Ticket;
import com.e510.chill.utils.Constants;
import com.e510.chill.utils.DateUtils;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.utils.ImageUtils;
import com.e510.chill.utils.NumberUtils;
import com.e510.chill.view.fragment.CABaseFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.interfaces.DetailInterface;
import com.e510.libutils.utils.LogUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TicketFragment extends CABaseFragment implements DetailInterface {

    private final static String TAG = LogUtil.makeLogTag(TicketFragment.class);

    /**
     * Bundle key that newInstance writes the chill id under and onCreate reads it back from.
     */
    private static final String ID_CHILL_KEY = "ID_CHILL_KEY";

    //current ticket
    private String idChill;
    private Ticket currentTicket;

    //Views
    private ImageView imgChill, imgQR;
    private TextView txtNickHost, txtTitleChill, txtDateChill, txtPriceChill, txtChiller;
    private CardView cardView;

    public TicketFragment() {
        // Required empty public constructor
    }

    /**
     * The id goes into the arguments so that onCreate can restore it after the fragment is
     * recreated.
     */
    public static TicketFragment newInstance(String idChill) {
        TicketFragment fragment = new TicketFragment();
        Bundle args = new Bundle();
        args.putString(ID_CHILL_KEY, idChill);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            this.idChill = getArguments().getString(ID_CHILL_KEY);
        }

        if(mListener != null){
            // The title reuses the ticket label resource with every ":" removed, because
            // String.replace replaces all occurrences.
            String title = getString(R.string.collection_ticket_colon);
            title = title.replace(":","");
            mListener.setTitleNavigationBar(title);
        }

        // Needed for onCreateOptionsMenu to be called; that method clears the menu before
        // delegating to the base class.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_ticket, container, false);

        cardView = rootView.findViewById(R.id.card_ticket);
        imgChill = rootView.findViewById(R.id.imgChill);
        txtNickHost = rootView.findViewById(R.id.txtNickHost);
        txtTitleChill = rootView.findViewById(R.id.txtTitleChill);
        txtDateChill = rootView.findViewById(R.id.txtDateChill);
        txtPriceChill = rootView.findViewById(R.id.txtPriceChill);
        imgQR = rootView.findViewById(R.id.imgQR);
        txtChiller = rootView.findViewById(R.id.txtChiller);

        FontUtils.setStandarTypeValueText(rootView, getContext());
        // These three text views get the bold rounded font after the standard font has been
        // applied to the whole tree, so this later call decides their typeface.
        FontUtils.setTypeValueText(txtNickHost, "VAGRounded-Bold.otf", getContext());
        FontUtils.setTypeValueText(txtTitleChill, "VAGRounded-Bold.otf", getContext());
        FontUtils.setTypeValueText(txtChiller, "VAGRounded-Bold.otf", getContext());

        return rootView;
    }

    @Override
    public boolean isSecondLevel() {
        return true;
    }

    /**
     * Does nothing while currentTicket is null. The chill image URL joins the base and the image
     * name with "/", but the QR name is appended directly to API_AWS_URL_TICKET with no separator.
     */
    @Override
    public void addValuesToView() {
        if(currentTicket != null){
            ImageUtils.loadImg(getContext(), imgChill, Constants.getInstance().API_AWS_URL + "/" + currentTicket.imgChill);
            ImageUtils.loadImgWithoutPlaceholder(getContext(), imgQR, Constants.getInstance().API_AWS_URL_TICKET + currentTicket.imgQR);
            txtNickHost.setText(currentTicket.nick);
            txtTitleChill.setText(currentTicket.title);
            txtDateChill.setText(DateUtils.getDateText(getContext(), currentTicket.date));
            // The price is formatted with "€" as the currency symbol.
            String price = NumberUtils.getCorrectFormatValue(currentTicket.price, "€");
            txtPriceChill.setText(price);
            // The attendee name comes from the locally stored profile, not from the ticket.
            txtChiller.setText(CAStorage.getProfile().nick);
            // The card is made visible only after every field has been filled.
            cardView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        //only call this job if there isn't current ticket
        if(currentTicket == null && idChill != null){
            showHud();
            // "GET_QR_TICKET" is the sender code that onMessageEvent matches to recognise this
            // reply.
            E510Utils.getJobManager().addJobInBackground(new JobGetTicket("GET_QR_TICKET", idChill));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {
            menu.clear();
            super.onCreateOptionsMenu(menu, inflater);
        } catch (Exception e) {
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
    }

    @Override
    public boolean needEventBus() {
        return true;
    }

    /**
     * Runs on the main thread so it can update views. Responses with any other sender code are
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse eventResponse) {
        try {
            if (eventResponse != null) {

                if ("GET_QR_TICKET".equals(eventResponse.senderCode)) {
                    // The progress indicator is hidden on both success and failure.
                    hideHud();

                    // A code of 0 means success, and the response object is then cast to Ticket.
                    if (eventResponse.code == 0) {
                        currentTicket = (Ticket) eventResponse.object;
                        addValuesToView();
                    } else {
                        // On failure there is nothing to display, so the error is handed to
                        // processResponse and the screen closes.
                        processResponse(eventResponse);
                        closeThis();
                    }
                }
            } else {
                LogUtil.logE(TAG, "onMessageEvent: eventresponse == null");
            }

        } catch (Exception e) {
            LogUtil.logE(TAG, "onMessageEvent: " + e.getMessage(), e);
        }
    }

}
