/*
 * Robolectric tests drive AuthActivity through the SDK stub's config and the in-memory billing
 * stub. Both stubs keep static state, so every case sets the config and products before building
 * the activity. The billing stub posts its answers to the main looper, so the screen shows only
 * progress until later lifecycle steps or idleMainLooper run them. The cases cover styling from
 * the config, closing when the config is inactive or the product is owned, the error snackbar and
 * cancelling.
 */
package com.elbelor.multiTabApp.billing;

import static org.junit.Assert.*;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.elbelor.sdk.ElbelorSDK;
import com.wBroker_16182066.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AuthActivityTest {
    /**
     * The SDK stub hands over whatever config was set last, so it must be set before building;
     * build(null) makes the activity receive null.
     */
    private static ActivityController<AuthActivity> build(String config) {
        ElbelorSDK.setAuthConfig(config);
        return Robolectric.buildActivity(AuthActivity.class);
    }

    private static String config(boolean active, String id) {
        // Availability is reset because it is static, and an earlier case may have turned it off.
        BillingClient.setAvailable(true);
        // Each case uses its own product id, so entries left in the static catalogue by other
        // cases don't interfere.
        BillingClient.addProduct("inapp", id, "Full", "All tabs", "$2", "2.0", "USD");
        return "{active:" + active + ",inappKey:" + id
                + ",buttonText:Buy,buttonTintColor:FF0000,backgroundColor:'#00FF00',buttonTextColor:''}";
    }

    private static AuthActivity buy(AuthActivity activity, int result) {
        // The stub resets the result after each purchase, so it is set just before the click;
        // idling then delivers the posted answer.
        BillingClient.setNextPurchaseResult(result);
        activity.findViewById(R.id.buy_button).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void assertError(AuthActivity activity) {
        assertEquals("Sorry, connection failed.", ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void opensHiddenShowsProductAndBuys() {
        ActivityController<AuthActivity> controller = build(config(true, "full")).create();
        AuthActivity activity = controller.get();
        TextView button = activity.findViewById(R.id.buy_button);
        View progress = activity.findViewById(R.id.progress_bar);
        // Right after create, the product answer is still queued, so only the progress bar shows.
        assertEquals(View.GONE, button.getVisibility());
        assertEquals(View.VISIBLE, progress.getVisibility());
        // These lifecycle steps let the looper run the queued answer, which fills the screen.
        controller.start().resume().visible();
        assertEquals("Full", ((TextView) activity.findViewById(R.id.title)).getText());
        assertEquals("Price: $2", ((TextView) activity.findViewById(R.id.price_text)).getText());
        assertEquals("Buy", button.getText());
        assertEquals(Color.RED, ((ColorDrawable) button.getBackground()).getColor());
        assertEquals(Color.BLUE, button.getCurrentTextColor());
        assertEquals(Color.GREEN, ((ColorDrawable) ((View) button.getParent()).getBackground()).getColor());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(View.GONE, progress.getVisibility());
        assertTrue(buy(activity, BillingClient.OK).isFinishing());
        // The event carries the product's value and currency (2.0, USD), not its display price
        // "$2".
        assertEquals("inapp_access_new_purchase {currency=USD, value=2.0}", ShadowLog.getLogsForTag("StatController").get(0).msg);
    }

    @Test
    public void inactiveConfigOrOwnedProductCloses() {
        AuthActivity inactive = build(config(false, "inactive")).setup().get();
        assertTrue(inactive.isFinishing());
        assertEquals(View.GONE, inactive.findViewById(R.id.buy_button).getVisibility());
        ActivityController<AuthActivity> owned = build(config(true, "owned"));
        // The product is marked owned before setup runs, so the product answer already reports it
        // as owned.
        BillingClient.setOwned("owned");
        assertTrue(owned.setup().get().isFinishing());
    }

    @Test
    public void errorsShowSnackbarButCancelDoesNot() {
        // Four failures share one message: no config, a key missing from the catalogue, an
        // unavailable store and a purchase that fails with a code other than OK or cancel.
        assertError(build(null).setup().get());
        assertError(build("{active:true,inappKey:absent}").setup().get());
        ActivityController<AuthActivity> offline = build(config(true, "offline"));
        // Availability is turned off after config(), which turns it back on, so that call cannot
        // undo it.
        BillingClient.setAvailable(false);
        assertError(offline.setup().get());
        assertError(buy(build(config(true, "failed")).setup().get(), 6));
        AuthActivity cancelled = buy(build(config(true, "cancelled")).setup().get(), BillingClient.USER_CANCELED);
        // A user cancel shows no snackbar and leaves the screen open.
        assertNull(cancelled.findViewById(com.google.android.material.R.id.snackbar_text));
        assertFalse(cancelled.isFinishing());
    }

    @Test
    public void backPressKeepsScreenAndDestroyDropsLateAnswer() {
        AuthActivity activity = build(config(true, "back")).setup().get();
        // The screen ignores back presses and stays open.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // The activity is destroyed before its queued answer runs; the button must stay hidden
        // after idling, which shows the late answer was dropped.
        ActivityController<AuthActivity> late = build(config(true, "late")).create().destroy();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, late.get().findViewById(R.id.buy_button).getVisibility());
    }
}
