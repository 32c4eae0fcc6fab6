/*
 * Shows a subscription screen with monthly, six-month, yearly and lifetime plans, each with a
 * full-price button and a discount-code link that starts a billing purchase. onCreate binds the
 * views, sets their fonts and click handlers, then calls checkPriceSubscription. That method fills
 * every price label with an empty price and asks BillingManager for each product's real price; the
 * callbacks reach the set…Price methods, which update views on the UI thread. The menu opens a
 * bottom sheet whose delete option confirms and queues a JobRemoveAccount. Its result, like a
 * saved receipt, returns through onMessageEvent, keyed by senderCode.
 */
package com.e510.chill.view.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcel;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.e510.chill.R;
import com.e510.chill.manager.iap.BillingManager;
import com.e510.chill.manager.jobs.backend.JobRemoveAccount;
import com.e510.chill.utils.FontUtils;
import com.e510.chill.view.fragment.SubscriptionCodeFragment;
import com.e510.libutils.E510Utils;
import com.e510.libutils.events.VXEventResponse;
import com.e510.libutils.fragment.listener.BaseFragmentListener;
import com.e510.libutils.utils.LogUtil;
import com.e510.libutils.view.bottomsheetdialog.BottomSheetItem;
import com.e510.libutils.view.bottomsheetdialog.MyBottomSheetDialog;
import com.e510.libutils.view.bottomsheetdialog.OnClickItemFromBottomSheetDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements OnClickItemFromBottomSheetDialog so that the bottom sheet built in
 * onOptionsItemSelected reports row taps back to this activity's onClick.
 */
public class SubscriptionNewActivity extends CABaseActivity implements OnClickItemFromBottomSheetDialog {

    //BOTTOM_SHEET_CONST
    private static final int BOTTOM_SHEET_CANCEL = -1;
    /**
     * These action codes are stored in each BottomSheetItem and compared in onClick; only the
     * delete code has a branch, and cancel just falls through to the dismiss.
     */
    private static final int BOTTOM_SHEET_DELETE_ACCOUNT = 1;

    //LOG
    private static final String TAG = LogUtil.makeLogTag(SubscriptionNewActivity.class);

    //LAYOUT_ELEMENTS
    private TextView titleTextView;
    /**
     * Monthly plan views; the price setters write into them even after onCreate hides all but the
     * title.
     */
    private TextView subtitleTextView;
    private Button subscribeButton;
    private TextView discountTextView;

    private TextView semestralTitleTextView;
    private TextView semestralSubtitleTextView;
    private Button subscribeSemestralButton;
    private TextView discountSemestralTextView;

    private TextView anualTitleTextView;
    private TextView anualSubtitleTextView;
    private Button subscribeAnualButton;
    private TextView discountAnualTextView;

    private TextView lifetimeTitleTextView;
    private TextView lifetimeDescriptionTextView;
    private TextView lifetimePriceTextView;
    private Button lifetimeButton;
    private TextView lifetimeDiscountTextView;
    /**
     * Only receives a font in onCreate; this class gives it no text or click handler.
     */
    private TextView moreInfoTextView;

    //BOTTOM SHEET
    private MyBottomSheetDialog myBottomSheetDialog;

    /**
     * Crear la actividad de suscripciones.
     *
     * @param savedInstanceState estado guardado de la actividad.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_subscription);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // getSupportActionBar() is only non-null after setSupportActionBar above, so this order is
        // required; the title is hidden and the toolbar is left for the menu.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //inicializar los label

        titleTextView = findViewById(R.id.titleTextView);
        subtitleTextView = findViewById(R.id.subtitleTextView);
        subscribeButton = findViewById(R.id.subscribeButton);
        discountTextView = findViewById(R.id.discountTextView);

        // The monthly subtitle, button and discount link are set GONE here, and nothing in this
        // class makes them visible again, although their listeners and price setters still run.
        subtitleTextView.setVisibility(View.GONE);
        subscribeButton.setVisibility(View.GONE);
        discountTextView.setVisibility(View.GONE);

        semestralTitleTextView = findViewById(R.id.semestralTitleTextView);
        semestralSubtitleTextView = findViewById(R.id.semestralSubtitleTextView);
        subscribeSemestralButton = findViewById(R.id.subscribeSemestralButton);
        discountSemestralTextView = findViewById(R.id.discountSemestralTextView);

        anualTitleTextView = findViewById(R.id.anualTitleTextView);
        anualSubtitleTextView = findViewById(R.id.anualSubtitleTextView);
        subscribeAnualButton = findViewById(R.id.subscribeAnualButton);
        discountAnualTextView = findViewById(R.id.discountAnualTextView);

        lifetimeTitleTextView = findViewById(R.id.lifetimeTitleTextView);
        lifetimeDescriptionTextView = findViewById(R.id.lifetimeDescriptionTextView);
        lifetimePriceTextView = findViewById(R.id.lifetimePriceTextView);
        lifetimeButton = findViewById(R.id.lifetimeButton);
        lifetimeDiscountTextView = findViewById(R.id.lifetimeDiscountTextView);
        moreInfoTextView = findViewById(R.id.moreInfoTextView);


        //setear fuentes a los labels
        String standardTypeFont = "VAGRounded-Bold.otf";
        // Bold is used for titles and buttons, thin for descriptive and discount text, in the
        // calls below.
        String standardTypeValueFont = "VAGRounded-Thin.otf";

        FontUtils.setStandarTypeValueText(titleTextView, getBaseContext(), standardTypeFont);
        FontUtils.setStandarTypeValueText(subtitleTextView, getBaseContext(), standardTypeValueFont);
        FontUtils.setStandarTypeValueText(subscribeButton, getBaseContext(), standardTypeFont);
        FontUtils.setStandarTypeValueText(discountTextView, getBaseContext(), standardTypeValueFont);

        FontUtils.setStandarTypeValueText(semestralTitleTextView, getBaseContext(), standardTypeFont);
        FontUtils.setStandarTypeValueText(semestralSubtitleTextView, getBaseContext(), standardTypeValueFont);
        FontUtils.setStandarTypeValueText(subscribeSemestralButton, getBaseContext(), standardTypeFont);
        FontUtils.setStandarTypeValueText(discountSemestralTextView, getBaseContext(), standardTypeValueFont);

        FontUtils.setStandarTypeValueText(anualTitleTextView, getBaseContext(), standardTypeFont);
        FontUtils.setStandarTypeValueText(anualSubtitleTextView, getBaseContext(), standardTypeValueFont);
        FontUtils.setStandarTypeValueText(subscribeAnualButton, getBaseContext(), standardTypeFont);
        FontUtils.setStandarTypeValueText(discountAnualTextView, getBaseContext(), standardTypeValueFont);

        FontUtils.setStandarTypeValueText(lifetimeTitleTextView, getBaseContext(), standardTypeFont);
        FontUtils.setStandarTypeValueText(lifetimeDescriptionTextView, getBaseContext(), standardTypeValueFont);
        FontUtils.setStandarTypeValueText(lifetimePriceTextView, getBaseContext(), standardTypeValueFont);
        FontUtils.setStandarTypeValueText(lifetimeButton, getBaseContext(), standardTypeFont);
        FontUtils.setStandarTypeValueText(lifetimeDiscountTextView, getBaseContext(), standardTypeValueFont);

        FontUtils.setStandarTypeValueText(moreInfoTextView, getBaseContext(), standardTypeFont);


        //textos de descuento
        discountTextView.setText(Html.fromHtml(getString(R.string.premium_discount_button)));
        discountSemestralTextView.setText(Html.fromHtml(getString(R.string.premium_discount_button)));
        discountAnualTextView.setText(Html.fromHtml(getString(R.string.premium_discount_button)));
        lifetimeDiscountTextView.setText(Html.fromHtml(getString(R.string.premium_discount_button)));

        //Listener
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // purchaseItem sends this SKU with type "subs", since it is not one of the two
                // lifetime SKUs.
                purchaseItem("mensual_2021", 10003);
            }
        });

        discountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ir a Ingreso del código para descuento
                BaseFragmentListener baseFragmentListener = new BaseFragmentListener() {
                    @Override
                    public void onActionPressed(int action) {
                        if (action == 3) {
                            purchaseItem("mensual_2021_low", 10004);
                        }
                    }

                    @Override
                    public void onPerformBackPressed() {
                    }

                    @Override
                    public void updateToolbar() {
                    }

                    // describeContents returns 0 and writeToParcel writes nothing, so no state of
                    // this listener goes into a parcel.
                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                    }
                };
                // The listener object passed here is the only link back from the code fragment to
                // the purchase call above.
                addFullFragment(SubscriptionCodeFragment.newInstance(baseFragmentListener));
            }
        });

        subscribeSemestralButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseItem("semestral_2021", 10007);
            }
        });

        // Same flow as the monthly link, but action 3 buys the discounted six-month SKU.
        discountSemestralTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ir a Ingreso del código para descuento
                BaseFragmentListener baseFragmentListener = new BaseFragmentListener() {
                    @Override
                    public void onActionPressed(int action) {
                        if (action == 3) {
                            purchaseItem("semestral_2021_low", 10008);
                        }
                    }

                    @Override
                    public void onPerformBackPressed() {
                    }

                    @Override
                    public void updateToolbar() {
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                    }
                };
                addFullFragment(SubscriptionCodeFragment.newInstance(baseFragmentListener));
            }
        });

        subscribeAnualButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                purchaseItem("anual_2021", 10009);
            }
        });

        // Same flow as the monthly link, but action 3 buys the discounted yearly SKU.
        discountAnualTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ir a Ingreso del código para descuento
                BaseFragmentListener baseFragmentListener = new BaseFragmentListener() {
                    @Override
                    public void onActionPressed(int action) {
                        if (action == 3) {
                            purchaseItem("anual_2021_low", 10010);
                        }
                    }

                    @Override
                    public void onPerformBackPressed() {
                    }

                    @Override
                    public void updateToolbar() {
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                    }
                };
                addFullFragment(SubscriptionCodeFragment.newInstance(baseFragmentListener));
            }
        });

        // Same flow again; action 3 buys the discounted lifetime SKU, which purchaseItem sends as
        // "inapp".
        lifetimeDiscountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //ir a Ingreso del código para descuento
                BaseFragmentListener baseFragmentListener = new BaseFragmentListener() {
                    @Override
                    public void onActionPressed(int action) {
                        if (action == 3) {
                            purchaseItem("vital_2021_low", 10006);
                        }
                    }

                    @Override
                    public void onPerformBackPressed() {
                    }

                    @Override
                    public void updateToolbar() {
                    }

                    @Override
                    public int describeContents() {
                        return 0;
                    }

                    @Override
                    public void writeToParcel(Parcel dest, int flags) {
                    }
                };
                addFullFragment(SubscriptionCodeFragment.newInstance(baseFragmentListener));
            }
        });

        lifetimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Full-price lifetime SKU; purchaseItem sends it as "inapp", not "subs".
                purchaseItem("vital_2021", 10005);
            }
        });

        // Prices are requested last, once every view field and listener exists, because the
        // billing callbacks write into those fields.
        checkPriceSubscription();
    }

    /**
     * Crear el menu de suscripciones.
     *
     * @param menu menu de opciones
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        try {
            // Clearing first keeps repeated calls from adding the subscription item a second time.
            menu.clear();
            getMenuInflater().inflate(R.menu.menu_subscription, menu);
            return super.onCreateOptionsMenu(menu);
        } catch (Exception ex) {
            LogUtil.logE(TAG, "Error: " + ex.getMessage(), ex);
            // When inflation fails, the error is logged and true is still returned, so the menu is
            // displayed with whatever it holds.
            return true;
        }
    }

    /**
     * Seleccionar una opcion del menu.
     *
     * @param item seleccionado
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        try {
            int id = item.getItemId();

            // Other item ids fall through without action.
            if (id == R.id.subscription_menu) {
                //mandar action_sheet con opcion de borrar la cuenta
                myBottomSheetDialog = MyBottomSheetDialog.getInstance(
                        this,
                        getBottomSheetMenu(),
                        "VAGRounded-Light.otf");
                // The click target is set before show() so taps reach onClick. The dialog is kept
                // in the field so onClick can dismiss it.
                myBottomSheetDialog.setOnClickItem(this);
                myBottomSheetDialog.show();
            }


        } catch (Exception ex) {
            LogUtil.logE(TAG, "Error: " + ex.getMessage(), ex);
        }
        // Returns false in every case, including after the sheet was shown.
        return false;
    }

    /**
     * Se asigna el resultado mensual.
     *
     * @param price precio para mostrar en el texto
     */
    private void setPriceSubscription(final String price) {

        // Callers include BillingManager callbacks whose thread is not fixed here, so the view
        // update is posted to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An empty string passes this check: checkPriceSubscription's first call with
                    // "" shows the templates with an empty bold price.
                    if (price != null) {


                        // premium_description must hold a format specifier; it receives the price
                        // wrapped in a bold, colored HTML span, which Html.fromHtml turns into
                        // styled text.
                        subtitleTextView.setText(Html.fromHtml(String.format(
                                getString(R.string.premium_description),
                                "<font color='#ba1c1c'><b>" + price + "</b></font>")));

                        // Builds a two-line button: subscribe_now, a newline, then the short
                        // description formatted with the plain price. For example, "Subscribe" and
                        // "%s / month" with price "4.99" give "Subscribe\n4.99 / month".
                        String priceString = getString(R.string.subscribe_now) + "\n" +
                                String.format(getString(R.string.premium_description_short),
                                        price);
                        subscribeButton.setText(priceString);
                    }
                } catch (Exception ex) {
                    LogUtil.logE(TAG, "Error: " + ex.getMessage(), ex);
                }
            }
        });

    }

    /**
     * Se asigna el texto con descuento del premium suscription mensual.
     *
     * @param price precio para mostrar en el texto
     */
    private void setDiscountPriceSubscription(final String price) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (price != null) {

                        // The resource is wrapped in <u> and used as the format template.
                        // String.format ignores extra arguments, so the price appears only if the
                        // resource contains a specifier.
                        String discountString =
                                "<u>" + getString(R.string.premium_discount_button) + "</u>";

                        discountTextView.setText(Html.fromHtml(String.format(
                                discountString,
                                price)));
                    }
                } catch (Exception ex) {
                    LogUtil.logE(TAG, "Error: " + ex.getMessage(), ex);
                }
            }
        });

    }

    /**
     * Se asigna el resultado del Lifetime.
     *
     * @param price precio para mostrar en el texto
     */
    private void setLifetimePrice(final String price) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (price != null) {


                        // Same colored bold span as the monthly subtitle, but with the
                        // premium_promotion_price template.
                        lifetimePriceTextView.setText(Html.fromHtml(String.format(
                                getString(R.string.premium_promotion_price),
                                "<font color='#ba1c1c'><b>" + price + "</b></font>")));

                        // Unlike the subscription buttons, the price is appended as is on the
                        // second line, with no format template.
                        String priceString = getString(R.string.premium_promotion_button) + "\n" + price;

                        lifetimeButton.setText(priceString);
                    }
                } catch (Exception ex) {
                    LogUtil.logE(TAG, "Error: " + ex.getMessage(), ex);
                }
            }
        });

    }

    /**
     * Se asigna el descuento de lifetime.
     *
     * @param price precio para mostrar en el texto
     */
    private void setLifetimePriceDiscount(final String price) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (price != null) {

                        // Same underlined template pattern as the monthly discount, applied to the
                        // lifetime discount link.
                        String discountString =
                                "<u>" + getString(R.string.premium_discount_button) + "</u>";

                        lifetimeDiscountTextView.setText(Html.fromHtml(String.format(
                                discountString,
                                price)));
                    }
                } catch (Exception ex) {
                    LogUtil.logE(TAG, "Error: " + ex.getMessage(), ex);
                }
            }
        });

    }

    /**
     * Se asigna el resultado semestral.
     *
     * @param price precio para mostrar en el texto
     */
    private void setSemestralPrice(final String price) {

        // Same two-part update as the monthly setter, using the semestral resources and views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (price != null) {

                        semestralSubtitleTextView.setText(Html.fromHtml(String.format(
                                getString(R.string.premium_semestral_description),
                                "<font color='#ba1c1c'><b>" + price + "</b></font>")));

                        String priceString = getString(R.string.subscribe_now) + "\n" +
                                String.format(getString(R.string.premium_semestral_description_short),
                                        price);
                        subscribeSemestralButton.setText(priceString);
                    }
                } catch (Exception ex) {
                    LogUtil.logE(TAG, "Error: " + ex.getMessage(), ex);
                }
            }
        });

    }

    /**
     * Se asigna el descuento semestral.
     *
     * @param price precio para mostrar en el texto
     */
    private void setSemestralPriceDiscount(final String price) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (price != null) {

                        // Same underlined template pattern as the monthly discount, for the
                        // six-month link.
                        String discountString =
                                "<u>" + getString(R.string.premium_discount_button) + "</u>";

                        discountSemestralTextView.setText(Html.fromHtml(String.format(
                                discountString,
                                price)));
                    }
                } catch (Exception ex) {
                    LogUtil.logE(TAG, "Error: " + ex.getMessage(), ex);
                }
            }
        });

    }

    /**
     * Se asigna el resultado anual.
     *
     * @param price precio para mostrar en el texto
     */
    private void setAnualPrice(final String price) {

        // Same two-part update as the monthly setter, using the anual resources and views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (price != null) {

                        anualSubtitleTextView.setText(Html.fromHtml(String.format(
                                getString(R.string.premium_anual_description),
                                "<font color='#ba1c1c'><b>" + price + "</b></font>")));

                        String priceString = getString(R.string.subscribe_now) + "\n" +
                                String.format(getString(R.string.premium_anual_description_short),
                                        price);
                        subscribeAnualButton.setText(priceString);
                    }
                } catch (Exception ex) {
                    LogUtil.logE(TAG, "Error: " + ex.getMessage(), ex);
                }
            }
        });

    }

    /**
     * Se asigna el descuento anual.
     *
     * @param price precio para mostrar en el texto
     */
    private void setAnualPriceDiscount(final String price) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (price != null) {

                        // Same underlined template pattern as the monthly discount, for the yearly
                        // link.
                        String discountString =
                                "<u>" + getString(R.string.premium_discount_button) + "</u>";

                        discountAnualTextView.setText(Html.fromHtml(String.format(
                                discountString,
                                price)));
                    }
                } catch (Exception ex) {
                    LogUtil.logE(TAG, "Error: " + ex.getMessage(), ex);
                }
            }
        });

    }

    /**
     * Buscar los precios de las suscripciones mensual, semestral, anual y lifetime, con y sin descuento.
     */
    private void checkPriceSubscription() {
        // Every label is first set with an empty price so the templates appear at once. Real
        // prices overwrite them as each billing callback arrives, in no fixed order.
        setPriceSubscription("");
        setDiscountPriceSubscription("");
        setSemestralPrice("");
        setSemestralPriceDiscount("");
        setAnualPrice("");
        setAnualPriceDiscount("");
        setLifetimePrice("");
        setLifetimePriceDiscount("");

        //Monthly_price
        BillingManager.getInstance().getItemsSubscriptionAvailableToPurchase(
                "mensual_2021",
                new BillingManager.PriceInfoListener() {
                    @Override
                    public void onGetPriceInfo(String itemID, String price) {
                        // A null price leaves the placeholder text from the empty-string call
                        // above.
                        if (price != null) {
                            setPriceSubscription(price);
                        }
                    }
                });

        //Discount
        BillingManager.getInstance().getItemsSubscriptionAvailableToPurchase(
                "mensual_2021_low",
                new BillingManager.PriceInfoListener() {
                    @Override
                    public void onGetPriceInfo(String itemID, String price) {
                        // The discounted price goes only to the discount link, not to a button.
                        if (price != null) {
                            setDiscountPriceSubscription(price);
                        }
                    }
                });

        //Lifetime_price
        BillingManager.getInstance().getItemsInAppAvailableToPurchase(
                "vital_2021",
                new BillingManager.PriceInfoListener() {
                    @Override
                    public void onGetPriceInfo(String itemID, String price) {
                        // Lifetime prices use the in-app query rather than the subscription one,
                        // matching the "inapp" type that purchaseItem uses for these SKUs.
                        if (price != null) {
                            setLifetimePrice(price);
                        }
                    }
                });

        //Lifetime_price_discount
        BillingManager.getInstance().getItemsInAppAvailableToPurchase(
                "vital_2021_low",
                new BillingManager.PriceInfoListener() {
                    @Override
                    public void onGetPriceInfo(String itemID, String price) {
                        if (price != null) {
                            setLifetimePriceDiscount(price);
                        }
                    }
                });

        //Semestral
        BillingManager.getInstance().getItemsSubscriptionAvailableToPurchase(
                "semestral_2021",
                new BillingManager.PriceInfoListener() {
                    @Override
                    public void onGetPriceInfo(String itemID, String price) {
                        // Six-month prices use the subscription query, like the monthly and yearly
                        // plans.
                        if (price != null) {
                            setSemestralPrice(price);
                        }
                    }
                });

        //Semestral Discount
        BillingManager.getInstance().getItemsSubscriptionAvailableToPurchase(
                "semestral_2021_low",
                new BillingManager.PriceInfoListener() {
                    @Override
                    public void onGetPriceInfo(String itemID, String price) {
                        if (price != null) {
                            setSemestralPriceDiscount(price);
                        }
                    }
                });

        //Anual
        BillingManager.getInstance().getItemsSubscriptionAvailableToPurchase(
                "anual_2021",
                new BillingManager.PriceInfoListener() {
                    @Override
                    public void onGetPriceInfo(String itemID, String price) {
                        if (price != null) {
                            setAnualPrice(price);
                        }
                    }
                });

        //Anual Discount
        BillingManager.getInstance().getItemsSubscriptionAvailableToPurchase(
                "anual_2021_low",
                new BillingManager.PriceInfoListener() {
                    @Override
                    public void onGetPriceInfo(String itemID, String price) {
                        if (price != null) {
                            setAnualPriceDiscount(price);
                        }
                    }
                });

    }

    /**
     * Iniciar la compra de una suscripcion o de un producto lifetime.
     */
    private void purchaseItem(String sku, int what) {
        // "subs" and "inapp" are the Play Billing product types. Only the two exact lifetime SKUs
        // get "inapp"; any other string, including an unknown one, defaults to "subs".
        String skuType = "subs";
        if (sku.equals("vital_2021") || sku.equals("vital_2021_low")) {
            skuType = "inapp";
        }

        // The activity is passed as the host for the purchase flow. Completion is seen here only
        // through the SAVE_RECEIPT_DATA event in onMessageEvent.
        BillingManager.getInstance().purchaseItem(this, sku, skuType);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(VXEventResponse response) {
        // EventBus delivers this on the main thread. A null response is ignored, and responses
        // with any other senderCode are ignored too.
        if (response != null && response.senderCode.equals("SAVE_RECEIPT_DATA")) {
            hideHud();

            //ir a main
            startActivity(new Intent(this, MainActivity.class));
            // Finishing after starting MainActivity removes this screen from the back stack once
            // the receipt is saved.
            finish();
        } else if (response != null && response.senderCode.equals("DELETE_ACCOUNT")) {
            hideHud();
            // A code of 0 means the removal succeeded and the user is logged out; any other code
            // is handed to processResponse.
            if (response.code == 0) {
                logoutFromeDeleteUser();
            } else {
                processResponse(response);
            }
        }

    }

    /**
     * Carga las opciones del bottom sheet.
     */
    protected ArrayList<BottomSheetItem> getBottomSheetMenu() {
        // The list is rebuilt each time the menu is opened; it is not cached.
        Resources resources = getResources();

        ArrayList<BottomSheetItem> itemList = new ArrayList<>();

        // Rows appear in insertion order, so delete sits above cancel; both use the same red
        // color.
        itemList.add(new BottomSheetItem(
                resources.getString(R.string.delete_account),
                R.color.colorPrimaryRed,
                BOTTOM_SHEET_DELETE_ACCOUNT));

        itemList.add(new BottomSheetItem(
                resources.getString(R.string.cancel),
                R.color.colorPrimaryRed,
                BOTTOM_SHEET_CANCEL));

        return itemList;
    }

    @Override
    public void onClick(View view, Object object) {
        // Only taps on a bottom-sheet row are handled, and the object is cast on the assumption
        // that the dialog passes the tapped BottomSheetItem.
        if (view.getId() == R.id.id_row_bottom_sheet) {
            //escoger que opcion fue
            int action = ((BottomSheetItem) object).getAction();
            if (action == BOTTOM_SHEET_DELETE_ACCOUNT) {
                //abrir alerta
                deleteAccount();
            }

            // Dismisses for every row, delete or cancel. It relies on myBottomSheetDialog having
            // been set in onOptionsItemSelected before the sheet could be tapped.
            myBottomSheetDialog.dismiss();
        }
    }

    //DELETE_ACCOUNT

    /**
     * Pide confirmacion y borra la cuenta del usuario.
     */
    private void deleteAccount() {
        // Nothing is sent until the user confirms this alert.
        String message = getResources().getString(R.string.are_you_sure_delete_account);

        showAlert(getString(R.string.info), message, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress indicator shown here is hidden in onMessageEvent when the
                // DELETE_ACCOUNT response arrives.
                showHud();

                // "DELETE_ACCOUNT" must match the senderCode checked in onMessageEvent; otherwise
                // the result is not handled and the progress indicator stays on screen.
                JobRemoveAccount jobRemoveAccount = new JobRemoveAccount("DELETE_ACCOUNT");
                E510Utils.getJobManager().addJobInBackground(jobRemoveAccount);
            }
        }, new DialogInterface.OnClickListener() {
            // The negative button closes the alert without sending anything.
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //dismissed
            }
        });
    }
}
