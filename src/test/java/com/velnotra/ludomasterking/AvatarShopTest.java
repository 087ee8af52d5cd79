/*
 * Robolectric tests that drive GameController through its avatar grid, seat-avatar dialog and
 * shop, checking coins and unlock and selection flags both on screen and in the GameController
 * preferences file. Each test seeds coins with start, idles the main looper after every tap so
 * fragment changes and posted work finish, and reads rows through grid, item and text. Billing
 * answers come from BillingClient's test product and purchase hooks, and the @After method puts
 * back the static AvatarRegistry and those hooks so tests do not leak into each other.
 */
package com.velnotra.ludomasterking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Avatars (buy, select, seat dialog) and the shop (video reward and its cooldown, coin packs). */
@RunWith(RobolectricTestRunner.class)
public class AvatarShopTest {
    /**
     * Copied when JUnit builds the test instance, before any test changes the registry, so
     * restoreStatics can put each entry back by index.
     */
    private final List<AvatarRegistry.Avatar> savedAvatars = new ArrayList<>(AvatarRegistry.avatars);
    private GameController activity;

    @Before
    public void setUp() throws Exception {
        // One test product, coin_small at $0.99; the shop test expects this price on row 1.
        BillingClient.setTestProducts(Arrays.asList(new SkuDetails("{\"productId\":\"coin_small\",\"price\":\"$0.99\"}")));
    }

    @After
    public void restoreStatics() {
        for (int i = 0; i < savedAvatars.size(); i++) {
            AvatarRegistry.avatars.set(i, savedAvatars.get(i));
        }
        AvatarRegistry.selectedAvatar = savedAvatars.get(0);
        BillingClient.setTestProducts(null);
        BillingClient.setTestPurchase(null);
    }

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE; keys such as pref_c and pref_selected_avatar_id in this
        // file are the ones the activity reads and writes.
        return RuntimeEnvironment.getApplication().getSharedPreferences("GameController", 0);
    }

    private void start(int coins) {
        // commit writes synchronously, so the activity built on the next line already starts with
        // these coins.
        prefs().edit().putInt("pref_c", coins).commit();
        activity = Robolectric.buildActivity(GameController.class).setup().get();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private RecyclerView grid() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout);
        return fragment.getView().findViewById(R.id.list);
    }

    private static View item(RecyclerView list, int position) {
        // Returns the row only if it has been laid out; a position with no view holder makes this
        // throw.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) item(list, position).findViewById(id)).getText().toString();
    }

    private static void tap(RecyclerView list, int position) {
        item(list, position).performClick();
        idle();
    }

    private static int resId(ImageView view) {
        // The resource id the drawable was loaded from, which lets tests compare avatar images
        // with R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void buyThenSelectAvatarIsSavedAndSurvivesRestart() {
        // 5000 coins is exactly the price shown for avatar 1, so the purchase leaves 5000 - 5000 =
        // 0.
        start(5000);
        activity.findViewById(R.id.playerAvatar).performClick();
        idle();
        RecyclerView list = grid();
        assertEquals(132, list.getAdapter().getItemCount());
        assertEquals("Select", text(list, 0, R.id.avatar_content));
        assertEquals("Unlock for 5000 coins", text(list, 1, R.id.avatar_content));
        // A locked avatar carries a foreground overlay on its image; after the purchase it is
        // removed.
        assertTrue(((ImageView) item(list, 1).findViewById(R.id.avatar_image)).getForeground() != null);

        tap(list, 1);
        assertEquals(0, activity.getCoins());
        assertEquals(0, prefs().getInt("pref_c", -1));
        assertEquals("Select", text(list, 1, R.id.avatar_content));
        assertNull(((ImageView) item(list, 1).findViewById(R.id.avatar_image)).getForeground());

        // The second tap on the now unlocked row selects it instead of buying, saving id 1 and
        // changing the player avatar.
        tap(list, 1);
        assertEquals(1, prefs().getInt("pref_selected_avatar_id", -1));
        assertEquals(R.drawable.ic_avatar_1, resId(activity.findViewById(R.id.playerAvatar)));

        // A restart starts from the saved values, not from the registry this process already changed.
        AvatarRegistry.avatars.set(1, savedAvatars.get(1));
        AvatarRegistry.selectedAvatar = savedAvatars.get(0);
        // A fresh activity built without start keeps the preferences written above, including
        // pref_c = 0.
        activity = Robolectric.buildActivity(GameController.class).setup().get();
        assertTrue(AvatarRegistry.getAvatar(1).unlocked);
        assertEquals(1, AvatarRegistry.selectedAvatar.id);
        assertEquals(0, activity.getCoins());
        assertEquals(R.drawable.ic_avatar_1, resId(activity.findViewById(R.id.playerAvatar)));
    }

    @Test
    public void tooFewCoinsForAvatarOpensShopWithToast() {
        // One coin short of the 5000 price, so the tap fails and switches to the shop.
        start(4999);
        activity.ShowAvatars(null);
        idle();
        tap(grid(), 1);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout) instanceof ShopListFragment);
        assertEquals("You don't have enough coins.", ShadowToast.getTextOfLatestToast());
        assertEquals(4999, activity.getCoins());
        assertFalse(AvatarRegistry.getAvatar(1).unlocked);
        assertFalse(prefs().getBoolean("pref_a_1_u", false));
    }

    @Test
    public void avatarTappedInSeatDialogGoesToThatSeat() {
        // Marks avatar 3 unlocked in preferences before the activity loads them, so tapping it in
        // the seat dialog assigns it.
        prefs().edit().putBoolean("pref_a_3_u", true).commit();
        start(1000);
        activity.OnSingleplayerClick(null);
        idle();
        ImageView seat = activity.findViewById(R.id.player_2_avatar);
        seat.performClick();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.list);
        tap(list, 3);
        assertEquals(R.drawable.ic_avatar_3, activity.getPlayer(2).avatarResId);
        assertEquals(R.drawable.ic_avatar_3, resId(seat));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void videoGivesCoinsThenComesBackAfterFiveMinutes() {
        start(1000);
        activity.findViewById(R.id.coinsLayout).performClick();
        idle();
        RecyclerView list = grid();
        // Five rows: the video reward first, then coin_small with its $0.99 test price; with only
        // that product registered, row 2 shows an empty price.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Watch video ad", text(list, 0, R.id.price));
        assertEquals("750 coins", text(list, 0, R.id.reward));
        assertEquals("$0.99", text(list, 1, R.id.price));
        assertEquals("5,000 coins", text(list, 1, R.id.reward));
        assertEquals("", text(list, 2, R.id.price));

        // Watching pays 750: 1000 + 750 = 1750, and the row switches to the cooldown label.
        tap(list, 0);
        assertEquals(1750, activity.getCoins());
        assertEquals("Come back later", text(list, 0, R.id.price));
        tap(list, 0);
        assertEquals("This item is not available right now.", ShadowToast.getTextOfLatestToast());
        assertEquals(1750, activity.getCoins());
    }

    @Test
    public void videoCooldownLastsFiveMinutes() {
        // The app reads the wall clock (new Date()), which the looper does not move: the saved watch
        // time is moved back instead.
        start(1000);
        activity.ShowShop(null);
        idle();
        RecyclerView list = grid();
        long now = System.currentTimeMillis();
        // 290_000 ms is 4 min 50 s before now, still inside the five-minute cooldown, so the tap
        // pays nothing.
        prefs().edit().putLong("pref_ltrvas", now - 290_000).commit();
        tap(list, 0);
        assertEquals(1000, activity.getCoins());
        // At exactly 300_000 ms the cooldown has ended and the tap pays 750.
        prefs().edit().putLong("pref_ltrvas", now - 300_000).commit();
        tap(list, 0);
        assertEquals(1750, activity.getCoins());
    }

    @Test
    public void videoTappedWhileLoadingIsShownOnceLoaded() {
        start(1000);
        activity.ShowShop(null);
        idle();
        item(grid(), 0).performClick();
        // runOneTask runs a single queued task instead of draining the looper, leaving the next
        // video still loading when the second tap comes.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the first video pays and closes; the next one loads
        // A watch time of 0 lies far in the past, which clears the cooldown for the second tap.
        prefs().edit().putLong("pref_ltrvas", 0).commit();
        item(grid(), 0).performClick();
        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait.isShowing());
        idle();
        assertFalse(wait.isShowing());
        // Two rewards of 750 on top of 1000: 1000 + 750 + 750 = 2500.
        assertEquals(2500, activity.getCoins());
    }

    @Test
    public void coinPackAnsweredUnpaidAddsNothing() {
        start(1000);
        activity.ShowShop(null);
        idle();
        // Row 1 is the coin_small pack; no test purchase is set, so billing answers without a
        // payment.
        tap(grid(), 1);
        assertEquals("This item is not available right now.", ShadowToast.getTextOfLatestToast());
        assertEquals(1000, activity.getCoins());
        assertEquals(1000, prefs().getInt("pref_c", -1));
    }

    @Test
    public void purchaseWithBadSignatureCreditsNothing() throws Exception {
        start(1000);
        activity.ShowShop(null);
        idle();
        // The purchase names coin_small with token t1, but its signature fails verification, so no
        // coins are credited.
        BillingClient.setTestPurchase(new Purchase("{\"productId\":\"coin_small\",\"purchaseToken\":\"t1\"}", "AAAA"));
        tap(grid(), 1);
        assertEquals("Your purchase could not be verified.", ShadowToast.getTextOfLatestToast());
        assertEquals(1000, activity.getCoins());
    }
}
