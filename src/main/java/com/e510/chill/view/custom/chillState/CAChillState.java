/*
 * A compound view that shows a chill's status as a coloured bar with a date section, a status
 * label and a menu icon, and reports taps to a StateClick listener. init inflates the chill_state
 * layout into this view and installs a touch listener on the parent layout.
 * selectRightViewforState picks one visual style from the chill's flags, applies its colours and
 * label, shows or hides the menu icon and records an action code in state. On finger-up the touch
 * listener reads that code to choose which callback to fire, so what a tap does depends on the
 * last selectRightViewforState call.
 */
package com.e510.chill.view.custom.chillState;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.ChillManager;
import com.e510.chill.model.Chill;
import com.e510.chill.utils.Utils;

public class CAChillState extends RelativeLayout {

    private RelativeLayout dateSectionLayout;
    private TextView txtChillDateDay;
    private TextView txtChillDateMonth;
    private RelativeLayout chillStateLayoutParent;
    private RelativeLayout chillStateLayoutRight;
    private TextView txtState;
    private ImageView imgMenuIcon;
    /**
     * Kept from init and used to resolve colours and strings in the paint helpers.
     */
    private Context context;

    /**
     * Optional: each click helper checks for null, so taps are silently dropped until a listener
     * is set.
     */
    private StateClick stateClick;

    /**
     * The date views are exposed so callers can fill in the day and month, since this class only
     * ever sets their colour.
     */
    public TextView getTxtChillDateDay() {
        return this.txtChillDateDay;
    }

    public TextView getTxtChillDateMonth() {
        return this.txtChillDateMonth;
    }

    public void setStateClick(StateClick stateClick){
        this.stateClick = stateClick;
    }

    public CAChillState(Context context) {
        super(context);
        init(context);
    }

    public CAChillState(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CAChillState(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all three constructors. Inflating with attachToRoot true makes this view the
     * parent, so the lookups below search the inflated children.
     */
    private void init(Context context){
        this.context = context;
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) context.getSystemService(infService);
        View view = li.inflate(R.layout.chill_state, this, true);

        this.txtChillDateDay = (TextView) view.findViewById((R.id.chill_date_day));
        this.txtChillDateMonth = (TextView) view.findViewById((R.id.chill_date_month));

        this.txtState = (TextView) view.findViewById(R.id.state_text);

        this.dateSectionLayout = view.findViewById(R.id.date_section);


        this.chillStateLayoutParent = view.findViewById((R.id.chill_state_layout_parent));

        // Returns true for every event, which consumes the touch sequence so ACTION_UP is
        // delivered here. Only that action triggers a callback.
        this.chillStateLayoutParent.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (MotionEvent.ACTION_UP == motionEvent.getAction()) {
                    // WITHOUT_ACTION (-1) matches no case, so taps in the cancelled, finished,
                    // own, paid, unavailable and full states do nothing.
                    switch (state){
                        case ACCEPT:
                            clickOnAccepted();
                            break;
                        case I_WANT_GO:
                            clickOnIWantGo();
                            break;
                        case PENDING_HOST_ACCEPTED:
                            clickOnCancelRequestIWantGo();
                            break;
                        case PENDING_GUEST_ACCEPTED:
                            clickOnPendingAcceptByGuest();
                            break;
                        case REJECTED_GUEST:
                            clickOnRejectedByGuest();
                            break;
                    }
                }
                return true;
            }
        });

        this.chillStateLayoutRight = view.findViewById(R.id.chill_state_layout_right);

        this.imgMenuIcon = view.findViewById(R.id.menu_icon);
    }

    /**
     * Sets the background of the date section and of the whole bar from two colour resources. The
     * date colour is applied even when withoutDateLayout has hidden that section.
     */
    private void paintView(int resDateColor, int resBg){
        this.dateSectionLayout.setBackgroundColor(Utils.getColor(context, resDateColor));
        this.chillStateLayoutParent.setBackgroundColor(Utils.getColor(context, resBg));
    }

    /**
     * Applies one colour to the day, month and status text and tints the menu icon with the same
     * colour.
     */
    private void paintTextAndIcon(int res){
        this.txtChillDateDay.setTextColor(Utils.getColor(context, res));
        this.txtChillDateMonth.setTextColor(Utils.getColor(context, res));
        this.txtState.setTextColor(Utils.getColor(context, res));
        this.imgMenuIcon.setColorFilter(Utils.getColor(context, res));
    }

    private void putTextState(int res){
        this.txtState.setText(context.getString(res));
    }

    private void selectViewMyChill(){
        paintView(R.color.state_my_chill_date_layout, R.color.state_my_chill);
        paintTextAndIcon(R.color.white);
        putTextState(R.string.hoster);
    }

    private void selectViewRejectedState(){
        paintView(R.color.state_chill_rejected_date_layout, R.color.state_chill_rejected_layout);
        paintTextAndIcon(R.color.white);
        putTextState(R.string.rejected_state);
    }

    private void selectViewCancelledState(){
        paintView(R.color.state_chill_cancelled_date_layout, R.color.state_chill_cancelled_layout);
        paintTextAndIcon(R.color.black);
        putTextState(R.string.cancelled);
    }

    private void selectViewPendingAcceptedByHost(){
        paintView(R.color.state_chill_pending_accepted_by_host_date_layout, R.color.state_chill_pending_accepted_by_host_layout);
        paintTextAndIcon(R.color.white);
        putTextState(R.string.pending_state);
    }

    /**
     * Uses the same label as the pending-by-host style, so only the colours tell the two pending
     * states apart.
     */
    private void selectViewPendingAcceptedByGuest(){
        paintView(R.color.state_chill_pending_accepted_by_guest_date_layout, R.color.state_chill_pending_accepted_by_guest_layout);
        paintTextAndIcon(R.color.white);
        putTextState(R.string.pending_state);
    }

    private void selectViewAcceptedSate(){
        paintView(R.color.state_chill_accepted_date_layout, R.color.state_chill_accepted_layout);
        paintTextAndIcon(R.color.white);
        putTextState(R.string.pay);
    }

    private void selectViewIWantGoState(){
        paintView(R.color.state_chill_i_want_go_date_layout, R.color.state_chill_i_want_go_layout);
        paintTextAndIcon(R.color.white);
        putTextState(R.string.i_want_go_state);
    }

    private void selectViewPayed(){
        paintView(R.color.state_chill_payed_date_layout, R.color.state_chill_payed_layout);
        paintTextAndIcon(R.color.white);
        putTextState(R.string.accept_state);
    }

    /**
     * Reuses the rejected colours with a different label.
     */
    private void selectViewNotAvailable(){
        paintView(R.color.state_chill_rejected_date_layout, R.color.state_chill_rejected_layout);
        paintTextAndIcon(R.color.white);
        putTextState(R.string.no_available);
    }

    /**
     * Shares the finished colours, and only the label differs.
     */
    private void selectViewFullCapacity(){
        paintView(R.color.state_chill_finished_date_layout, R.color.state_chill_finished_layout);
        paintTextAndIcon(R.color.black);
        putTextState(R.string.sold_out_state);
    }

    private void selectViewFinishState(){
        paintView(R.color.state_chill_finished_date_layout, R.color.state_chill_finished_layout);
        paintTextAndIcon(R.color.black);
        putTextState(R.string.finish_state);
    }

    //CONSTANTS PRIVATE OF STATES
    private static final int ACCEPT = 0;
    private static final int I_WANT_GO = 1;
    private static final int PENDING_HOST_ACCEPTED= 2;
    private static final int PENDING_GUEST_ACCEPTED= 3;
    private static final int REJECTED_GUEST= 4;
    private static final int WITHOUT_ACTION= -1;

    /**
     * Action code read by the touch listener. Its default is 0, which equals ACCEPT, so a tap
     * before selectRightViewforState has run fires clickOnAccepted.
     */
    private int state;

    /**
     * Hides the date section with GONE, and nothing in this class makes it visible again.
     */
    public void withoutDateLayout(){
        this.dateSectionLayout.setVisibility(View.GONE);
    }

    private void clickOnAccepted(){
        if(stateClick != null){
            stateClick.clickOnAccepted();
        }
    }

    private void clickOnIWantGo(){
        if(stateClick != null){
            stateClick.clickOnIWantGo();
        }
    }

    private void clickOnPendingAcceptByGuest(){
        if(stateClick != null){
            stateClick.clickOnPendingAcceptByGuest();
        }
    }

    private void clickOnRejectedByGuest(){
        if(stateClick != null){
            stateClick.clickOnRejectedByGuest();
        }
    }

    /**
     * Bound to the PENDING_HOST_ACCEPTED state by the touch listener.
     */
    private void clickOnCancelRequestIWantGo(){
        if(stateClick != null){
            stateClick.clickCancelRequestIWantGo();
        }
    }

    private void showMenuIcon(){
        this.imgMenuIcon.setVisibility(VISIBLE);
    }

    private void hideMenuIcon(){
        this.imgMenuIcon.setVisibility(GONE);
    }

    /**
     * Checks run top-down and the first match wins. Cancelled beats finished, which beats the
     * host's own chill, and for other chills availability, payment and capacity come before the
     * request states. Example: a chill that is paid and also in accept state shows the paid style
     * with no action, because isPayed is tested first. Each branch that sets WITHOUT_ACTION hides
     * the menu icon, and each actionable branch shows it.
     */
    public void selectRightViewforState(Chill chill){
        if(!chill.isCanceledChill()) {
            if(!chill.isFinishedChill()){
                if(chill.isNotMyChill()) {
                    // A result of -1 from getBoteForChill selects the not-available style.
                    if (ChillManager.getBoteForChill(chill) == -1) {
                        selectViewNotAvailable();
                        this.state = WITHOUT_ACTION;
                        hideMenuIcon();
                    } else if (chill.isPayed()) {
                        selectViewPayed();
                        this.state = WITHOUT_ACTION;
                        hideMenuIcon();
                    } else if (ChillApplication.isSwingerApp() && chill.isFullCapacity()) {
                        selectViewFullCapacity();
                        this.state = WITHOUT_ACTION;
                        hideMenuIcon();
                    } else if (chill.isWantToGoState()) {
                        selectViewIWantGoState();
                        this.state = I_WANT_GO;
                        showMenuIcon();
                    } else if (chill.isRejectedState()) {
                        selectViewRejectedState();
                        this.state = REJECTED_GUEST;
                        showMenuIcon();
                    }else if (chill.isAcceptState() && chill.isChillFree()) {
                        selectViewPayed();
                        this.state = ACCEPT;
                        showMenuIcon();
                    } else if (chill.isAcceptState()) {
                        selectViewAcceptedSate();
                        this.state = ACCEPT;
                        showMenuIcon();
                    } else if (chill.isPendingAcceptByMeState()) {
                        selectViewPendingAcceptedByGuest();
                        state = PENDING_GUEST_ACCEPTED;
                        showMenuIcon();
                    } else {
                        selectViewPendingAcceptedByHost();
                        this.state = PENDING_HOST_ACCEPTED;
                        showMenuIcon();
                    }
                }else {
                    selectViewMyChill();
                    this.state = WITHOUT_ACTION;
                    hideMenuIcon();
                }
            }else{
                selectViewFinishState();
                this.state = WITHOUT_ACTION;
                hideMenuIcon();
            }
        }else{
            selectViewCancelledState();
            this.state = WITHOUT_ACTION;
            hideMenuIcon();
        }
    }
}
