/*
 * Subscription paywall that shows the monthly price, starts the purchase through BillingManager
 * and offers account deletion from the toolbar menu. onCreate wires the continue button to
 * purchaseItem and asks BillingManager for the price, which fills the message text when its
 * callback fires. Results arrive as bus events in onMessageEvent: SAVE_RECEIPT_DATA opens
 * MainActivity, and DELETE_ACCOUNT either logs out or hands the response to processResponse.
 * Deletion runs from the menu item to the bottom sheet, then a confirmation alert, then a
 * background job.
 */
package com.e510.chill.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.e510.chill.ChillApplication;
import com.e510.chill.R;
import com.e510.chill.manager.iap.BillingManager;
import com.e510.chill.manager.jobs.backend.JobRemoveAccount;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.utils.ImageUtils;
import com.e510.chill.utils.Utils;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.view.bottomsheetdialog.BottomSheetItem;
import com.e510.libutils.view.bottomsheetdialog.MyBottomSheetDialog;
import com.e510.libutils.view.bottomsheetdialog.OnClickItemFromBottomSheetDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SubscriptionActivity extends CABaseActivity implements OnClickItemFromBottomSheetDialog
{
    private TextView txtSubscription;
    private MyBottomSheetDialog myBottomSheetDialog;

    private static final String TAG = LogUtil.makeLogTag(SubscriptionActivity.class);

    /**
     * Action codes carried by the bottom-sheet items; onClick acts only on
     * BOTTOM_SHEET_DELETE_ACCOUNT, and cancel just dismisses the sheet.
     */
    private static final int BOTTOM_SHEET_DELETE_ACCOUNT = 1;
    private static final int BOTTOM_SHEET_CANCEL = -1;


    private BillingManager billingService;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Only non-swinger builds tint the image with the primary colour and show the verified
        // badge.
        if (!ChillApplication.isSwingerApp()) {
            ImageView imageView = (ImageView) findViewById(R.id.image);
            ImageUtils.setColoredMaskDrawable(imageView.getDrawable(), Utils.getColor(this, R.color.colorPrimary));

            findViewById(R.id.imgVerified).setVisibility(View.VISIBLE);
        }

        Button btn = findViewById(R.id.btnContinue);

        btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                purchaseItem();
            }
        });

        txtSubscription = (TextView) findViewById(R.id.txt1);

        FontUtils.setStandarTypeValueText(btn, getBaseContext());
        FontUtils.setStandarTypeValueText(txtSubscription, getBaseContext(), "VAGRounded-Thin.otf");
        FontUtils.setStandarTypeValueText(findViewById(R.id.txt2), getBaseContext(), "VAGRounded-Thin.otf");

        // The price lookup runs last, after txtSubscription is assigned, because
        // setPriceSubscription writes into it.
        checkPriceSubscription();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Clearing before inflating keeps repeated calls from stacking duplicate items; if
        // anything throws, true is returned so the menu is still shown.
        try {
            // Inflate the menu; this adds items to the action bar if it is present.
            menu.clear();
            this.getMenuInflater().inflate(R.menu.menu_subscription, menu);
            return super.onCreateOptionsMenu(menu);
        } catch (Exception e) {
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {

            int id = item.getItemId();

            if (id == R.id.subscription_menu) {
                myBottomSheetDialog = MyBottomSheetDialog.getInstance(this, getBottomSheetMenu(), "VAGRounded-Light.otf");
                myBottomSheetDialog.setOnClickItem(this);
                myBottomSheetDialog.show();
            }

        } catch (Exception e) {
            LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
        }
        // Returns false for every item, including the one handled here.
        return false;
    }

    /**
     * Rebuilds the text as message1, the highlighted price, then message2. With price "4.99", the
     * text " 4.99" gets a span from 0 to 5, colouring the leading space and the price but not the
     * swinger trailing space. A null price leaves the text untouched.
     */
    private void setPriceSubscription(String price){
        if (price != null) {

            try {
                txtSubscription.setText(getString(R.string.alert_subscription_message1));

                String priceSubscription = " " + price + (ChillApplication.isSwingerApp() ? " " : "");

                Spannable spannableString = new SpannableString(priceSubscription);
                spannableString.setSpan(
                        new ForegroundColorSpan(Utils.getColor(SubscriptionActivity.this, R.color.colorPrimaryRed)),
                        0, price.length() + 1,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

                txtSubscription.append(spannableString);
                txtSubscription.append(getString(R.string.alert_subscription_message2));

            } catch (Exception e) {
                LogUtil.logE(TAG, "Error: " + e.getMessage(), e);
            }
        }
    }

    private void checkPriceSubscription()
    {
        // An empty price shows the message at once, with only spacing between its two parts, until
        // a real price replaces it.
        setPriceSubscription("");

        String itemId = "bonus_monthly_1";

        // If the callback brings a null price, the placeholder text stays.
        BillingManager.getInstance().getItemsSubscriptionAvailableToPurchase(itemId, new BillingManager.PriceInfoListener(){

            @Override
            public void onGetPriceInfo(String productId, String priceInfo){
                if(priceInfo!=null){
                    setPriceSubscription(priceInfo);
                }
            }
        });
    }


    private void purchaseItem(){
        purchaseItem("bonus_monthly_1", 10002);
    }

    /**
     * Only "vital_2021" and "vital_2021_low" are bought as one-time "inapp" products; every other
     * id, including "bonus_monthly_1" from the button, is bought as "subs".
     */
    private void purchaseItem(String itemId, int action) {

        boolean isVital;

        isVital = (itemId.equals("vital_2021") || itemId.equals("vital_2021_low"));

        String purchaseType = isVital ? "inapp" : "subs";

        BillingManager.getInstance().purchaseItem(this, itemId,
                purchaseType
        );

    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    @Override
    public void onMessageEvent(VXEventResponse eventResponse) {
        // SAVE_RECEIPT_DATA hides the progress indicator and replaces this screen with
        // MainActivity; other sender codes apart from DELETE_ACCOUNT are ignored.
        if (eventResponse != null && eventResponse.senderCode.equals("SAVE_RECEIPT_DATA" )) {
            hideHud();
            Intent intent = new Intent(SubscriptionActivity.this, MainActivity.class);
            startActivity(intent);
            finish();

        }else if(eventResponse != null && eventResponse.senderCode.equals("DELETE_ACCOUNT" )) {
            hideHud();
            // Code 0 counts as a completed deletion and triggers logout; any other code is handed
            // to processResponse.
            if(eventResponse.code == 0) {
                logoutFromeDeleteUser();
            }else {
                processResponse(eventResponse);
            }
        }
    }

    protected ArrayList<BottomSheetItem> getBottomSheetMenu()
    {
        Resources resources = getResources();
        ArrayList<BottomSheetItem> bottomSheetItemList = new ArrayList<>();
        bottomSheetItemList.add(new BottomSheetItem(resources.getString(R.string.delete_account), R.color.colorPrimaryRed, BOTTOM_SHEET_DELETE_ACCOUNT));

        bottomSheetItemList.add(new BottomSheetItem(resources.getString(R.string.cancel), R.color.colorPrimaryRed, BOTTOM_SHEET_CANCEL));
        return bottomSheetItemList;
    }

    @Override
    public void onClick(View v, Object object) {

        // Any row click dismisses the sheet, whether delete or cancel was chosen.
        if (v.getId() == R.id.id_row_bottom_sheet)
        {
            BottomSheetItem item = (BottomSheetItem) object;
            if (item.getAction() == BOTTOM_SHEET_DELETE_ACCOUNT)
            {
                deleteAccount();
            }

            myBottomSheetDialog.dismiss();

        }
    }

    /**
     * Nothing is sent until the user confirms. Confirming shows the hud and queues the job, whose
     * DELETE_ACCOUNT result comes back through onMessageEvent, which hides the hud again; the
     * negative listener does nothing.
     */
    private void deleteAccount()
    {
        String msg = getResources().getString(R.string.are_you_sure_delete_account);

        showAlert(getString(R.string.info),
                msg,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {
                        showHud();
                        E510Utils.getJobManager().addJobInBackground(new JobRemoveAccount("DELETE_ACCOUNT"));
                    }
                },
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i)
                    {

                    }
                });
    }
}
