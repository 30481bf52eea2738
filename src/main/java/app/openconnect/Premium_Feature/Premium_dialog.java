/*
 * Presents a subscription offer: an image carousel, three selectable plan boxes, purchase and
 * trial buttons, a terms link and a restore check. On creation it connects a billing client and
 * asynchronously queries subscription details into six SkuDetails fields, then fills the price
 * labels once the three paid plans are known. Tapping a box records the choice in click_box, and
 * the purchase or trial button launches the billing flow for the matching details, defaulting to
 * the yearly one. Completed purchases return through the client's listener to handlePurchase,
 * which acknowledges them and records the paid state in the "DATA" preferences and DataManager.
 */
package app.openconnect.Premium_Feature;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import app.openconnect.DataManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.obrovan.fffvpn.R;
import com.tbuonomo.viewpagerdotsindicator.SpringDotsIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Dialog that is also the click listener for its plan boxes and its close, purchase and trial
 * buttons; onClick switches on the view id.
 */
public class Premium_dialog extends Dialog
        implements
        View.OnClickListener {
    /**
     * Host activity from the constructor, used for preferences, toasts, intents, drawables, the
     * billing client and as the activity passed to launchBillingFlow; most paths check it for null
     * first.
     */
    Activity contexts;
    ViewPager viewPager;
    SpringDotsIndicator dotsIndicator;
    LinearLayout mPremiumLowBtn, mPremiumMiddleBtn, mPremiumHighBtn;
    TextView restore, fourth, third, thirdmonth, twelveemonth, twelveeemonth, fourthmonth;
    Button premium_btn, freetrial_subs;
    TextView terms_page;

    /**
     * Selected plan key written by onClick: "premium_low", "premium_mid" or "premium_high". Empty
     * means nothing was chosen, and the purchase and trial buttons then fall back to the yearly
     * details.
     */
    String click_box = "";
    ImageView mCloseBtn;
    /**
     * Preferences file "DATA" opened in onCreate; handlePurchase writes the "payment_status" flag
     * into it.
     */
    SharedPreferences payment_status_preference;
    /**
     * Becomes true only after a purchase acknowledgement returns OK, and is then copied into
     * preferences.
     */
    boolean payment_status;
    private static String TAG = "Premium:SUBS";
    /**
     * Built in onCreate with a purchases listener, or in isUserHasSubscription_premium without one
     * if onCreate did not build it.
     */
    private BillingClient mBillingClient;
    /**
     * Paid plan details, filled asynchronously by set_prices_item and getProducts; each stays null
     * until a query returns its product id, and onClick treats null as not purchasable.
     */
    private SkuDetails weeklySub;
    private SkuDetails monthlySub;
    private SkuDetails yearlySub;
    /**
     * Trial-button counterparts, filled only by getProducts from the "1month", "6month" and
     * "1year" ids.
     */
    private SkuDetails weeklySubFree;
    private SkuDetails monthlySubFree;
    private SkuDetails yearlySubFree;

    /**
     * Only stores the activity; views and billing are set up in onCreate, so no other field is
     * usable before the dialog is shown.
     */
    public Premium_dialog(Activity a, int theme) {

        super(a, theme);
        this.contexts = a;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.premium);

        // Opened before the billing client exists, so it is already set when a purchase callback
        // reaches handlePurchase.
        payment_status_preference = contexts.getSharedPreferences("DATA", Context.MODE_PRIVATE);

        viewPager = findViewById(R.id.viewPager);

        dotsIndicator = findViewById(R.id.spring_dots_indicator);
        mPremiumLowBtn = findViewById(R.id.premium_low);
        mPremiumMiddleBtn = findViewById(R.id.premium_mid);
        mPremiumHighBtn = findViewById(R.id.premium_high);
        mCloseBtn = findViewById(R.id.premium_close_btn);
        restore = findViewById(R.id.restore);
        premium_btn = findViewById(R.id.premium);
        terms_page = findViewById(R.id.terms_page);
        freetrial_subs = findViewById(R.id.freetrial);

        third = findViewById(R.id.third);
        thirdmonth = findViewById(R.id.thirdmonth);
        twelveemonth = findViewById(R.id.twelveemonth);
        twelveeemonth = findViewById(R.id.twelveeemonth);
        fourthmonth = findViewById(R.id.fourthmonth);
        fourth = findViewById(R.id.fourth);

        // Opens the terms page with an ACTION_VIEW intent; if no activity handles it,
        // viewtermsBrowser is tried with the app's store listing instead.
        terms_page.setOnClickListener(view -> {
            if (contexts != null) {
                try {
                    contexts.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://terms-page.example/view/terms")));
                } catch (ActivityNotFoundException anf) {
                    viewtermsBrowser(contexts, "https://play.google.com/store/apps/details?id=" + contexts.getPackageName());
                }
            }
        });

        // Restore only reports subscription status through a toast; it changes neither
        // payment_status nor the preferences.
        restore.setOnClickListener(view -> isUserHasSubscription_premium());

        mPremiumLowBtn.setOnClickListener(this);
        mPremiumMiddleBtn.setOnClickListener(this);
        mPremiumHighBtn.setOnClickListener(this);
        mCloseBtn.setOnClickListener(this);
        premium_btn.setOnClickListener(this);
        freetrial_subs.setOnClickListener(this);

        // Everything below needs the activity; with a null activity the carousel gets no adapter
        // and no billing client is created here.
        if (contexts != null) {


            images_viewpager viewPagerAdapter = new images_viewpager(contexts);
            viewPager.setAdapter(viewPagerAdapter);
            dotsIndicator.setViewPager(viewPager);
            // All three callbacks are empty, so page changes trigger nothing beyond what the dots
            // indicator does itself.
            viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int i, float v, int i1) {
                }

                @Override
                public void onPageSelected(int i) {
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                }

            });

            // Purchases listener: on an OK result every returned purchase goes to handlePurchase;
            // any other response code, such as a user cancel, and a null list are ignored without
            // a message.
            mBillingClient = BillingClient.newBuilder(contexts).setListener((billingResult, list) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    for (Purchase purchase : list) {
                        handlePurchase(purchase);
                    }
                }
            }).enablePendingPurchases().build();


            // Connecting is asynchronous; the product queries can only run once setup finishes,
            // which is why they start from this callback.
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    //here you can get all details of your mProducts from the  play console like (price , sku )
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

                        // Fills all six details fields but sets no labels.
                        getProducts();


                    }
                    // Runs whatever the setup result; it queries the three paid plans again and
                    // writes their prices into the labels.
                    set_prices_item();

                }

                @Override
                public void onBillingServiceDisconnected() {
                    // A dropped connection is only logged; no reconnect is attempted here.
                    Log.d(TAG, "onBillingServiceDisconnected");
                }
            });
        }
    }


    /**
     * Queries the three paid ids and stores each result with the same id-to-field mapping
     * getProducts uses, so whichever of the two queries returns last leaves those fields holding
     * equivalent details. Labels are written only when all three fields are non-null; because the
     * check sits inside the loop, with three results they are set on the iteration that fills the
     * last one.
     */
    private void set_prices_item() {
        Log.d(TAG, "getProducts");

        List<String> skuList = new ArrayList<>();

        skuList.add("all_future_for_onemonth");
        skuList.add("all_future_for_sixmonth");
        skuList.add("all_future_for_oneyear");

        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build();
        mBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                if (!skuDetailsList.isEmpty()) {
                    for (SkuDetails skuDetails : skuDetailsList) {

                        // Ids outside the switch are skipped; "all_future_for_onemonth" goes to
                        // weeklySub, "all_future_for_sixmonth" to monthlySub and
                        // "all_future_for_oneyear" to yearlySub.
                        switch (skuDetails.getSku()) {
                            case "all_future_for_onemonth":
                                weeklySub = skuDetails;
                                break;
                            case "all_future_for_sixmonth":
                                monthlySub = skuDetails;
                                break;
                            case "all_future_for_oneyear":
                                yearlySub = skuDetails;

                                break;
                        }

                        if (monthlySub != null && yearlySub != null && weeklySub != null) {

                            Log.d("All_Prices", "  " + monthlySub.getPrice() + "     " + yearlySub.getPrice() + "     " + weeklySub.getPrice());

                            // Example: for a yearly price string "$29.99" the first label shows
                            // "$29.99" and the second " $29.99/mo"; the price is shown as the
                            // store returns it, with only a suffix appended and no per-month
                            // division.
                            twelveemonth.setText("" + yearlySub.getPrice());
                            thirdmonth.setText("" + monthlySub.getPrice());
                            third.setText("" + weeklySub.getPrice());

                            twelveeemonth.setText(" " + yearlySub.getPrice() + "/mo");
                            fourthmonth.setText(" " + monthlySub.getPrice() + "/mo");
                            fourth.setText(" " + weeklySub.getPrice() + "/wk");

                        }
                    }
                }
            } else {
                // A failed result or null list gives one toast; an OK result with an empty list
                // shows nothing and leaves the labels unchanged.
                if (contexts != null) {
                    Toast.makeText(contexts, "Error in retrieving products from store", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Reconnects the client, reads the cached subscriptions synchronously, then waits for the
     * history query and uses its response code only as a gate: on OK the toast depends on whether
     * the cached list is empty, otherwise it always says "No Subscription".
     */
    private void isUserHasSubscription_premium() {

        if (mBillingClient == null) {
            mBillingClient = BillingClient.newBuilder(contexts).enablePendingPurchases().build();
        }
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {

                // Read before the history query so the lambda below can use it; the setup result
                // code is not checked first.
                Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);

                mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, (billingResult1, list) -> {

                    if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {


                        // Objects.requireNonNull throws NullPointerException if the purchases list
                        // is null, so the toast choice relies on the query having produced a list.
                        List<Purchase> purchases = Objects.requireNonNull(purchasesResult.getPurchasesList());
                        if (!purchases.isEmpty()) {
                            Toast.makeText(contexts, "Already Subscribed", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(contexts, "No Subscription", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(contexts, "No Subscription", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d("billingprocess", "onBillingServiceDisconnected");
            }
        });
    }

    /**
     * Starts the intent only when some activity resolves it, so with no handler or a null context
     * it does nothing rather than throw ActivityNotFoundException.
     */
    public void viewtermsBrowser(Context c, String url) {
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (c != null) {
            if (i.resolveActivity(c.getPackageManager()) != null) {
                c.startActivity(i);
            }

        }
    }

    /**
     * Queries all six subscription ids in one request. Paid ids go to the same fields
     * set_prices_item fills, trial ids to the Free fields read by the trial button; no labels
     * change here, and unknown ids fall through the switch.
     */
    private void getProducts() {
        Log.d(TAG, "getProducts");

        List<String> skuList = new ArrayList<>();

        skuList.add("1month");
        skuList.add("all_future_for_onemonth");
        skuList.add("6month");
        skuList.add("all_future_for_sixmonth");
        skuList.add("1year");
        skuList.add("all_future_for_oneyear");

        SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS).build();
        mBillingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> {

            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                if (!skuDetailsList.isEmpty()) {
                    for (SkuDetails skuDetails : skuDetailsList) {

                        switch (skuDetails.getSku()) {
                            case "all_future_for_onemonth":
                                weeklySub = skuDetails;
                                break;
                            case "all_future_for_sixmonth":
                                monthlySub = skuDetails;
                                break;
                            case "all_future_for_oneyear":
                                yearlySub = skuDetails;
                                break;
                            case "1month":
                                weeklySubFree = skuDetails;
                                break;
                            case "6month":
                                monthlySubFree = skuDetails;
                                break;
                            case "1year":
                                yearlySubFree = skuDetails;
                                break;
                        }

                    }
                }
            } else {
                if (contexts != null) {
                    Toast.makeText(contexts, "Error in retrieving products from store", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Only purchases in the PURCHASED state are handled; pending ones are ignored. The listener
     * below is used only for unacknowledged purchases, so an already acknowledged purchase changes
     * no flag and leaves the dialog open.
     */
    private void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // On OK it stores payment_status true, sets DataManager.ADMOB_ENABLE false and closes
            // the dialog. On any other code it stores false and sets ADMOB_ENABLE true, so a
            // failed acknowledgement clears a flag stored earlier.
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = billingResult -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    payment_status = true;
                    SharedPreferences.Editor editor = payment_status_preference.edit();
                    if (editor != null) {
                        editor.putBoolean("payment_status", payment_status).apply();
                    }
                    DataManager.ADMOB_ENABLE = false;
                    Log.d("Heree", "aa");
                    dismiss();
                } else {

                    Log.d("No_Payment_Achieved", "no_subs");

                    if (payment_status_preference != null) {
                        SharedPreferences.Editor editor = payment_status_preference.edit();
                        if (editor != null) {
                            editor.putBoolean("payment_status", false).apply();
                            DataManager.ADMOB_ENABLE = true;
                        }
                    }
                }
            };

            // Acknowledgement is asynchronous; the log line below runs before the listener is
            // called.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);

                Log.d("Heree22", "aa");
            }

        }

    }

    /**
     * Purchase and trial taps read click_box, so a plan must be tapped first to pick anything
     * other than the yearly default; the close button just dismisses.
     */
    @Override
    public void onClick(View v) {
        if (contexts != null) {
            switch (v.getId()) {
                case R.id.premium_low:
                    // Clearing all three backgrounds before highlighting the tapped box keeps
                    // exactly one box highlighted, matching click_box, when the choice changes.
                    mPremiumLowBtn.setBackground(null);
                    mPremiumMiddleBtn.setBackground(null);
                    mPremiumHighBtn.setBackground(null);
                    mPremiumLowBtn.setBackground(ContextCompat.getDrawable(contexts, R.drawable.shape_premium_left));
                    click_box = "premium_low";

                    break;
                case R.id.premium_mid:
                    mPremiumLowBtn.setBackground(null);
                    mPremiumMiddleBtn.setBackground(null);
                    mPremiumHighBtn.setBackground(null);
                    mPremiumMiddleBtn.setBackground(ContextCompat.getDrawable(contexts, R.drawable.shape_premium_middle));
                    click_box = "premium_mid";

                    break;
                case R.id.premium_high:
                    mPremiumLowBtn.setBackground(null);
                    mPremiumMiddleBtn.setBackground(null);
                    mPremiumHighBtn.setBackground(null);
                    mPremiumHighBtn.setBackground(ContextCompat.getDrawable(contexts, R.drawable.shape_premium_right));
                    click_box = "premium_high";
                    break;
                case R.id.premium_close_btn:
                    this.dismiss();
                    break;
                // Each branch toasts "Error" when the chosen details are still null or when
                // launchBillingFlow returns a non-OK code; the result of a launched flow arrives
                // later through the purchases listener. Example: with click_box empty and
                // yearlySub loaded, the last branch launches the yearly flow.
                case R.id.premium:
                    if (click_box.equals("premium_low")) {

                        if (weeklySub != null) {
                            BillingFlowParams billingFlowParam = BillingFlowParams.newBuilder().setSkuDetails(weeklySub).build();
                            BillingResult responseCode = mBillingClient.launchBillingFlow(contexts, billingFlowParam);
                            if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                Toast.makeText(contexts, "Error", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(contexts, "Error", Toast.LENGTH_SHORT).show();
                        }

                    } else if (click_box.equals("premium_mid")) {

                        if (monthlySub != null) {
                            BillingFlowParams billingFlowParam = BillingFlowParams.newBuilder().setSkuDetails(monthlySub).build();
                            BillingResult responseCode = mBillingClient.launchBillingFlow(contexts, billingFlowParam);
                            if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                Toast.makeText(contexts, "Error", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(contexts, "Error", Toast.LENGTH_SHORT).show();
                        }
                    } else if (click_box.equals("premium_high")) {

                        if (yearlySub != null) {
                            BillingFlowParams billingFlowParam = BillingFlowParams.newBuilder().setSkuDetails(yearlySub).build();
                            BillingResult responseCode = mBillingClient.launchBillingFlow(contexts, billingFlowParam);
                            if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                Toast.makeText(contexts, "Error", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(contexts, "Error", Toast.LENGTH_SHORT).show();
                        }
                    } else if (yearlySub != null) {
                        BillingFlowParams billingFlowParam = BillingFlowParams.newBuilder().setSkuDetails(yearlySub).build();
                        BillingResult responseCode = mBillingClient.launchBillingFlow(contexts, billingFlowParam);
                        if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Toast.makeText(contexts, "Error", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(contexts, "Error", Toast.LENGTH_SHORT).show();
                    }

                    break;
                // Same selection rules as the purchase button but with the trial details, which
                // only getProducts fills; if billing setup did not return OK they stay null and
                // every tap here toasts "Error".
                case R.id.freetrial:

                    if (click_box.equals("premium_low")) {
                        if (weeklySubFree != null) {
                            BillingFlowParams billingFlowParam = BillingFlowParams.newBuilder().setSkuDetails(weeklySubFree).build();
                            BillingResult responseCode = mBillingClient.launchBillingFlow(contexts, billingFlowParam);
                            if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                Toast.makeText(contexts, "Error", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(contexts, "Error", Toast.LENGTH_SHORT).show();
                        }

                    } else if (click_box.equals("premium_mid")) {
                        if (monthlySubFree != null) {
                            BillingFlowParams billingFlowParam = BillingFlowParams.newBuilder().setSkuDetails(monthlySubFree).build();
                            BillingResult responseCode = mBillingClient.launchBillingFlow(contexts, billingFlowParam);
                            if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                Toast.makeText(contexts, "Error", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(contexts, "Error", Toast.LENGTH_SHORT).show();
                        }
                    } else if (click_box.equals("premium_high")) {
                        if (yearlySubFree != null) {
                            BillingFlowParams billingFlowParam = BillingFlowParams.newBuilder().setSkuDetails(yearlySubFree).build();
                            BillingResult responseCode = mBillingClient.launchBillingFlow(contexts, billingFlowParam);
                            if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                                Toast.makeText(contexts, "Error", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(contexts, "Error", Toast.LENGTH_SHORT).show();
                        }
                    } else if (yearlySubFree != null) {
                        BillingFlowParams billingFlowParam = BillingFlowParams.newBuilder().setSkuDetails(yearlySubFree).build();
                        BillingResult responseCode = mBillingClient.launchBillingFlow(contexts, billingFlowParam);
                        if (responseCode.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                            Toast.makeText(contexts, "Error", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(contexts, "Error", Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    }
}
