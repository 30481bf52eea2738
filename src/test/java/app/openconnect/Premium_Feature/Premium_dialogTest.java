/*
 * Drives the premium dialog under Robolectric: each test builds MainActivity, takes the dialog it
 * shows, and works the dialog's views by id. Billing runs against the BillingClient class under
 * stubs. TestStore switches that client between unpaid and paid. Prices come from its product
 * list, and purchases land in its static purchase list. That list, the paid flag and
 * DataManager.ADMOB_ENABLE are all static, so start resets all three before each test and
 * resetStore clears the store afterwards, and no test sees another's purchases.
 */
package app.openconnect.Premium_Feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.openconnect.DataManager;
import app.openconnect.MainActivity;

import com.android.billingclient.api.TestStore;
import com.obrovan.fffvpn.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class Premium_dialogTest {
    private MainActivity activity;
    private Premium_dialog dialog;

    @Before
    public void start() {
        TestStore.setPaid(false);
        DataManager.ADMOB_ENABLE = true;
        // setup() runs onCreate, which shows the dialog, so the next line finds it as the latest
        // dialog; this holds only while nothing else opens a dialog first.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        dialog = (Premium_dialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Leaves the static store unpaid and empty even when a test switched it to paid, so later
     * tests start from nothing held.
     */
    @After
    public void resetStore() {
        TestStore.setPaid(false);
    }

    private View view(int id) {
        return dialog.findViewById(id);
    }

    private void tap(int id) {
        view(id).performClick();
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Reads the flag the dialog saves after a purchase; a missing key counts as unpaid.
     */
    private boolean paymentStatus() {
        return activity.getSharedPreferences("DATA", Context.MODE_PRIVATE).getBoolean("payment_status", false);
    }

    /**
     * Draws the shown dialog with native graphics and writes it as a PNG under target; only
     * isShowing is asserted, and an unwritable target folder fails the test with IOException.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void startShowsThePremiumScreen() throws IOException {
        assertTrue(dialog.isShowing());
        View screen = dialog.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/premium.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * The expected texts show each plan's price written twice, once bare and once with a leading
     * space and a per-period suffix.
     */
    @Test
    public void openShowsTheStorePrices() {
        assertEquals("$1.99", text(R.id.third));
        assertEquals(" $1.99/wk", text(R.id.fourth));
        assertEquals("$4.99", text(R.id.thirdmonth));
        assertEquals(" $4.99/mo", text(R.id.fourthmonth));
        assertEquals("$7.99", text(R.id.twelveemonth));
        assertEquals(" $7.99/mo", text(R.id.twelveeemonth));
    }

    /**
     * The indicator's first child holds one dot per page and its last child is the marker that
     * slides to the current page. After moving to page 1, idling the main looper lets the pending
     * scroll settle, so the marker's offset must match dot 1's left edge within one pixel. All
     * three pages then sit in the pager, because the pages on both sides of page 1 are kept.
     */
    @Test
    public void browseShowsThePagesAndTheDotsFollow() {
        ViewPager pager = (ViewPager) view(R.id.viewPager);
        ViewGroup indicator = (ViewGroup) view(R.id.spring_dots_indicator);
        ViewGroup dots = (ViewGroup) indicator.getChildAt(0);
        View currentDot = indicator.getChildAt(indicator.getChildCount() - 1);
        assertTrue(pager.getAdapter() instanceof images_viewpager);
        assertEquals(3, dots.getChildCount());

        dots.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());

        pager.setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(dots.getChildAt(1).getLeft(), currentDot.getTranslationX(), 1f);
        assertEquals(3, pager.getChildCount());
    }

    /**
     * Only the picked plan keeps a background: picking high clears the middle one, and low was
     * never set.
     */
    @Test
    public void pickHighlightsOnlyThePickedPlan() {
        tap(R.id.premium_mid);
        assertEquals(R.drawable.shape_premium_middle, shadowOf(view(R.id.premium_mid).getBackground()).getCreatedFromResId());
        tap(R.id.premium_high);
        assertNull(view(R.id.premium_low).getBackground());
        assertNull(view(R.id.premium_mid).getBackground());
        assertEquals(R.drawable.shape_premium_right, shadowOf(view(R.id.premium_high).getBackground()).getCreatedFromResId());
    }

    /**
     * The terms button starts a view intent for the terms address instead of showing it inside the
     * dialog.
     */
    @Test
    public void termsOpensTheTermsPage() {
        tap(R.id.terms_page);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://terms-page.example/view/terms", intent.getDataString());
    }

    @Test
    public void closeDismissesTheScreen() {
        tap(R.id.premium_close_btn);
        assertFalse(dialog.isShowing());
    }

    /**
     * With the store unpaid, the billing flow reports a cancel. So nothing is held, payment_status
     * stays unset, ADMOB_ENABLE stays true and the dialog stays open.
     */
    @Test
    public void subscribeUnpaidBuysNothing() {
        tap(R.id.premium_mid);
        tap(R.id.premium);
        assertEquals(Collections.emptyList(), TestStore.held());
        assertFalse(paymentStatus());
        assertTrue(DataManager.ADMOB_ENABLE);
        assertTrue(dialog.isShowing());
    }

    /**
     * Paid: picking the low plan and tapping the free trial buys the 1month product. The dialog
     * acknowledges that purchase, saves payment_status, sets ADMOB_ENABLE false and closes.
     */
    @Test
    public void paidFreeTrialUnlocksPremium() {
        TestStore.setPaid(true);
        tap(R.id.premium_low);
        tap(R.id.freetrial);
        assertEquals(List.of("1month acknowledged"), TestStore.held());
        assertTrue(paymentStatus());
        assertFalse(DataManager.ADMOB_ENABLE);
        assertFalse(dialog.isShowing());
    }

    /**
     * Restore checks what the store holds: nothing gives one toast. Subscribing with no plan
     * picked buys all_future_for_oneyear, and after that restore gives the other toast.
     */
    @Test
    public void restoreTellsWhetherTheStoreHoldsASubscription() {
        tap(R.id.restore);
        assertEquals("No Subscription", ShadowToast.getTextOfLatestToast());

        TestStore.setPaid(true);
        tap(R.id.premium);
        assertEquals(List.of("all_future_for_oneyear acknowledged"), TestStore.held());
        tap(R.id.restore);
        assertEquals("Already Subscribed", ShadowToast.getTextOfLatestToast());
    }
}
