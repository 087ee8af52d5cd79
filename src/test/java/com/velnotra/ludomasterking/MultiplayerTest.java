/*
 * Plays the other device against a real GameController. Shadows supply Wi-Fi Direct and Bluetooth
 * calls, broadcasts stand in for radio events, and Peer writes and reads NetworkMessage lines over
 * loopback TCP or a Bluetooth socket's streams. The app is driven by clicks and the main looper
 * while its network threads run for real, so waitFor and Peer.expect poll, idling the looper and
 * yielding, for up to ten seconds. Tests cover hosting, joining, lobby, game and disconnects, then
 * the protocol's ids, order, duplicates, repeats and seats. tearDown restores the shared statics
 * and singleton and closes every tracked link.
 */
package com.velnotra.ludomasterking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pInfo;
import android.net.wifi.p2p.WifiP2pManager;
import android.net.wifi.p2p.WifiP2pManager.ActionListener;
import android.net.wifi.p2p.WifiP2pManager.Channel;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import java.io.*;
import java.net.*;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiManager;
import org.robolectric.shadows.ShadowWifiP2pManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Multiplayer over Wi-Fi Direct and Bluetooth through the app's own screens. The other device is
 * this test: it speaks MultiplayerManager's protocol (NetworkMessage JSON lines) over a loopback
 * socket on port 28363, or over the streams of Robolectric's Bluetooth sockets.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MultiplayerTest.P2pManager.class, MultiplayerTest.P2pWifi.class, MultiplayerTest.Device.class})
public class MultiplayerTest {

    /**
     * Robolectric 4.18.1's ShadowWifiP2pManager lacks these calls (the real ones fail on its bare
     * Channel). requestPeers reports the peers this test's radio sees.
     */
    @Implements(WifiP2pManager.class)
    public static class P2pManager extends ShadowWifiP2pManager {
        /**
         * Shared and static: joinWifi adds the host phone, requestPeers reports a copy, and
         * tearDown clears the list so peers do not leak into the next test.
         */
        static final ArrayList<WifiP2pDevice> peers = new ArrayList<>();
        /**
         * This and the next four do nothing and never call the listener, so the app hears neither
         * success nor failure from them.
         */
        @Implementation protected void discoverPeers(Channel c, ActionListener l) { }
        @Implementation protected void stopPeerDiscovery(Channel c, ActionListener l) { }
        @Implementation protected void cancelConnect(Channel c, ActionListener l) { }
        @Implementation protected void clearServiceRequests(Channel c, ActionListener l) { }
        @Implementation protected void clearLocalServices(Channel c, ActionListener l) { }
        @Implementation protected void requestPeers(Channel c, WifiP2pManager.PeerListListener l) {
            // The device list is built from a copy of the test's list.
            l.onPeersAvailable(new WifiP2pDeviceList(new ArrayList<>(peers)));
        }
    }

    /** Robolectric's WifiManager reports no features; whether this device has Wi-Fi Direct. */
    @Implements(WifiManager.class)
    public static class P2pWifi extends ShadowWifiManager {
        static boolean p2p = true;
        /**
         * Static, so a test can turn Wi-Fi Direct support off before the multiplayer screen opens
         * again; tearDown sets it back to true.
         */
        @Implementation protected boolean isP2pSupported() { return p2p; }
    }

    /** Robolectric's devices hand out an RFCOMM socket every time; here making one can fail. */
    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        static boolean noSocket;
        @Implementation protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // When set, making the socket throws, so the app's client connect meets an IOException
            // on its own thread.
            if (noSocket) throw new IOException("Service discovery failed");
            return super.createRfcommSocketToServiceRecord(uuid);
        }
    }

    // The Wi-Fi group owner address and the address the host's server listens on; test peers bind
    // other 127.0.0.x addresses, and the host answers each with its own address as id.
    static final String HOST = "127.0.0.1";
    // The local adapter address that bluetoothOn sets.
    static final String LOCAL_BT = "00:11:22:33:44:55";
    // The host and join buttons for both radios, which all hide when the device has neither.
    static final int[] RADIO_BUTTONS = {R.id.bluetoothHostButton, R.id.bluetoothClientButton,
            R.id.wifiP2pHostButton, R.id.wifiP2pClientButton};
    GameController activity;
    // Everything passed to track(); closed at teardown so sockets and the listening port are freed
    // for the next test.
    final List<Closeable> open = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        // Static switches are reset first, so a failed test still leaves the defaults for the next
        // one.
        P2pWifi.p2p = true;
        Device.noSocket = false;
        P2pManager.peers.clear();
        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        try {
            // The manager is reset while it exists; the finally block clears the singleton and
            // closes the test's links even if reset throws.
            if (MultiplayerManager.getInstance() != null) MultiplayerManager.getInstance().reset();
        } finally {
            ReflectionHelpers.setStaticField(MultiplayerManager.class, "instance", null);
            for (Closeable c : open) c.close();
        }
    }

    // ---- multiplayer as a user runs it ----

    @Test
    public void multiplayerScreenOffersTheRadiosTheDeviceHas() {
        openMultiplayer();
        // With Bluetooth and Wi-Fi Direct both supported, all four buttons show.
        for (int id : RADIO_BUTTONS) assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        // Both radios are turned off before the screen opens again, and the reopened screen hides
        // every button and shows the not-available texts.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        P2pWifi.p2p = false;
        clickText(R.string.multiplayer);
        for (int id : RADIO_BUTTONS) assertEquals(View.GONE, activity.findViewById(id).getVisibility());
        assertEquals(activity.getString(R.string.bluetooth_not_available), text(R.id.bluetoothText));
        assertEquals(activity.getString(R.string.wifip2p_not_available), text(R.id.wifiP2pText));
    }

    @Test
    public void wifiHostPlaysWithJoinedPeer() throws Exception {
        openMultiplayer();
        // Hosting shows a waiting dialog until the radio reports a formed group with this device
        // as owner; groupFormed(true) ends the wait.
        click(R.id.wifiP2pHostButton);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        groupFormed(true);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Peer peer = track(Peer.tcp("127.0.0.2"));
        // Type 1 is the join: the peer names the host as its own id, and the reply tells it its id
        // as the host sees it, the seats taken and the stake.
        peer.send(1, HOST, new JSONObject().put("participant_id", HOST).toString());
        JSONObject answer = peer.expect(1);
        assertEquals("127.0.0.2", answer.getString("participant_id"));
        assertEquals("host", answer.getJSONArray("participants").getJSONObject(0).getString("participant_name"));
        // The stake stays 0 until the host picks an entry fee.
        assertEquals(0, answer.getInt("coin_amount"));

        // Type 8 is a seat update: the peer takes seat 1 with color 7 and avatar 5, which the
        // lobby shows as ic_avatar_5.
        peer.send(8, null, setup("127.0.0.2", "Remote", 1, 7, 5, true));
        // The lobby changes only after the app's connection thread has read the line, so the test
        // polls for the name.
        waitFor(() -> text(R.id.participant_0_name).equals("Remote"));
        ImageView avatar = activity.findViewById(R.id.participant_0_avatar);
        assertEquals(R.drawable.ic_avatar_5, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        ((EditText) activity.findViewById(R.id.my_participant_name)).setText("Hosty");
        // Typing in the own name field sends the name to peers as a type 8 update.
        assertEquals("Hosty", peer.expect(8).getString("participant_name"));
        click(R.id.my_participant_color);
        AlertDialog colors = (AlertDialog) ShadowDialog.getLatestDialog();
        // Color 17 is 5 × 3 + 2, the color the tests give seat 3; confirming it sends one update
        // that moves the host to seat 3 with that color.
        colors.getWindow().getDecorView().findViewWithTag("17").performClick();
        colors.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        JSONObject moved = peer.expect(8);
        assertEquals(3, moved.getInt("participant_player_id"));
        assertEquals(17, moved.getInt("participant_color_id"));
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(1);
        // Spinner entry 1 sets the entry fee, which peers receive as type 41 with 500 coins.
        assertEquals(500, peer.expect(41).getInt("coin_amount"));

        // Type 6 marks the peer ready; once its ready mark shows, the host's ready button starts
        // the game and sends type 6 to the peer.
        peer.send(6, null, null);
        waitFor(() -> activity.findViewById(R.id.participant_0_ready).getVisibility() == View.VISIBLE);
        click(R.id.ready_button);
        peer.expect(6);
        assertTrue(screen() instanceof GameFragment);
        // The 500-coin fee is taken from the host's 1,000 coins when the game starts.
        assertEquals(500, activity.getCoins());
        // Seat 1 (the peer) plays first: a six takes a piece out, a two then passes the turn.
        peer.send(31, null, "{\"dice_points\":6}");
        peer.send(32, null, move(1, 0, 6));
        waitFor(() -> activity.getPlayer(1).pieces[0].stepCount == 1);
        // settle lets the move animation end before the next roll is sent.
        settle();
        peer.send(31, null, "{\"dice_points\":2}");
        peer.send(32, null, move(1, 0, 2));
        // A two moves that piece from step 1 to step 3, and the turn passes to seat 3, the host.
        waitFor(() -> activity.getCurrentPlayer() == activity.getPlayer(3));
        assertEquals(3, activity.getPlayer(1).pieces[0].stepCount);
        settle();
        // On the host's turn a tap rolls its dice, and the value goes to the peer as type 31.
        tap();
        assertEquals(activity.getDiceValue(), peer.expect(31).getInt("dice_points"));
    }

    @Test
    public void wifiJoinShowsHostAndOthers() throws Exception {
        Peer host = joinWifi();
        JSONArray seats = new JSONArray().put(new JSONObject(setup(HOST, "Hosty", 0, 2, 0, true)))
                .put(new JSONObject(setup("127.0.0.3", "Other", 1, 7, 3, true)));
        // The four-argument send keeps message id -1 for the answer and leaves the peer's lastId
        // unchanged.
        host.send(-1, 1, HOST, answer(HOST, seats, 500));
        // The joiner answers with a seat update for seat 2, the first free one after seats 0 and
        // 1, marked connected.
        JSONObject seated = host.expect(8);
        assertEquals(2, seated.getInt("participant_player_id"));
        assertTrue(seated.getBoolean("participant_connected"));
        assertTrue(screen() instanceof MultiplayerGameSetupFragment);
        assertEquals("Hosty", text(R.id.participant_0_name));
        assertEquals("Other", text(R.id.participant_1_name));
        assertEquals(500, activity.getEntryFee());
    }

    @Test
    public void bluetoothHostPlaysWithJoinedPeer() throws Exception {
        BluetoothAdapter adapter = bluetoothOn();
        openMultiplayer();
        click(R.id.bluetoothHostButton);
        click(R.id.bluetooth_discoverable_button);
        // The discoverable button asks the system for discoverability through an activity started
        // for result.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        // Once the radio reports connectable and discoverable, the button hides.
        radio(new Intent(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_SCAN_MODE, BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE));
        assertEquals(View.GONE, activity.findViewById(R.id.bluetooth_discoverable_button).getVisibility());

        BluetoothDevice phone = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        // Reaches through private fields of the Bluetooth session to its server thread's listening
        // socket, so that a phone's connection can be injected there.
        Object server = getField(getField(getField(
                MultiplayerManager.getInstance().getBluetoothSession(), "connection"), "serverThread"), "serverSocket");
        // deviceConnected hands back the socket the app accepts; Peer talks over its shadow
        // streams.
        Peer peer = track(Peer.bluetooth(shadowOf((BluetoothServerSocket) server).deviceConnected(phone)));
        peer.send(1, LOCAL_BT, new JSONObject().put("participant_id", LOCAL_BT).toString());
        // The host gives the remote device's real address as its id, whatever id the peer wrote.
        assertEquals(phone.getAddress(), peer.expect(1).getString("participant_id"));
        peer.send(8, null, setup(phone.getAddress(), "Remote", 1, 7, 0, true));
        waitFor(() -> text(R.id.participant_0_name).equals("Remote"));
        peer.send(6, null, null);
        waitFor(() -> activity.findViewById(R.id.participant_0_ready).getVisibility() == View.VISIBLE);
        click(R.id.ready_button);
        peer.expect(6);
        assertTrue(screen() instanceof GameFragment);
        tap();
        assertEquals(activity.getDiceValue(), peer.expect(31).getInt("dice_points"));
        peer.close();
        // With its only opponent gone, the host leaves the game for the menu and shows
        // opponent_disconnected.
        waitFor(() -> screen() instanceof MainMenuFragment);
        assertEquals(activity.getString(R.string.opponent_disconnected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bluetoothJoinThroughDeviceDialog() throws Exception {
        BluetoothAdapter adapter = bluetoothOn();
        BluetoothDevice paired = adapter.getRemoteDevice("AA:BB:CC:DD:EE:02");
        shadowOf(paired).setName("Paired phone");
        // The bonded device fills the paired list of the join dialog.
        shadowOf(adapter).setBondedDevices(Collections.singleton(paired));
        openMultiplayer();
        click(R.id.bluetoothClientButton);
        AlertDialog devices = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Paired phone", rowName(devices.findViewById(R.id.pairedList)));

        Button scan = devices.findViewById(R.id.scanButton);
        scan.performClick();
        // Scanning starts discovery and turns the button into Stop scan.
        assertTrue(adapter.isDiscovering());
        assertEquals(activity.getString(R.string.stop_scan), scan.getText().toString());
        BluetoothDevice phone = adapter.getRemoteDevice("AA:BB:CC:DD:EE:03");
        shadowOf(phone).setName("Host phone");
        // The found and finished broadcasts add the phone to the found list and set the button
        // back to Scan.
        radio(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, phone));
        radio(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        assertEquals(activity.getString(R.string.scan), scan.getText().toString());
        RecyclerView found = devices.findViewById(R.id.foundList);
        assertEquals("Host phone", rowName(found));

        // Robolectric hands out one RFCOMM socket for every device; it only lacks the device.
        BluetoothSocket socket = phone.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Sets the phone as the socket's device, so the app sees the link as going to the phone's
        // address.
        ReflectionHelpers.setField(socket, "mDevice", phone);
        Peer host = track(Peer.bluetooth(socket));
        // Clicking the found row connects, and the app's first line is a type 1 join naming the
        // host by the phone's address.
        found.getChildAt(0).performClick();
        assertEquals(phone.getAddress(), host.expect(1).getString("participant_id"));
        JSONArray seats = new JSONArray().put(new JSONObject(setup(phone.getAddress(), "Hosty", 0, 2, 0, true)));
        host.send(-1, 1, LOCAL_BT, answer(LOCAL_BT, seats, 0));
        // With only seat 0 taken, the joiner claims seat 1, and the device dialog closes.
        assertEquals(1, host.expect(8).getInt("participant_player_id"));
        assertFalse(devices.isShowing());
        assertEquals("Hosty", text(R.id.participant_0_name));
        host.close();
        waitFor(() -> screen() instanceof MainMenuFragment);
        // When the host leaves, a joiner shows server_disconnected rather than
        // opponent_disconnected.
        assertEquals(activity.getString(R.string.server_disconnected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bluetoothJoinFailsWhenNoSocketCanBeMade() throws Exception {
        BluetoothAdapter adapter = bluetoothOn();
        shadowOf(adapter).setBondedDevices(Collections.singleton(adapter.getRemoteDevice("AA:BB:CC:DD:EE:02")));
        openMultiplayer();
        click(R.id.bluetoothClientButton);
        AlertDialog devices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Set after the dialog is open, so only the connect from the click fails.
        Device.noSocket = true;
        List<Throwable> crashes = new ArrayList<>();
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        // The connect runs on its own thread, where an uncaught exception would not fail the test;
        // this handler records any such exception instead.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ((RecyclerView) devices.findViewById(R.id.pairedList)).getChildAt(0).performClick();
            ((Thread) getField(getField(MultiplayerManager.getInstance().getBluetoothSession(), "connection"), "clientThread")).join(5000);
        } finally {
            // The original handler is put back even if the click or join throws.
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // After the connect thread ends, idling runs what it posted; no thread crashed, and the
        // user sees the connection-failed toast.
        ShadowLooper.idleMainLooper();
        assertEquals(Collections.emptyList(), crashes);
        assertEquals(activity.getString(R.string.connection_failed), ShadowToast.getTextOfLatestToast());
    }

    // ---- the protocol's rules ----

    @Test
    public void hostHandlesEarlyMessagesInOrderAndDropsDuplicates() throws Exception {
        hostWifi();
        Peer peer = seated("127.0.0.2", 1, "A");
        // seated used ids 1 and 2; here id 4 arrives before 3 and then again. The host applies 3,
        // then 4, and drops the repeat, so the name ends as Fourth, not Third or Again.
        peer.send(4, 8, null, setup("127.0.0.2", "Fourth", 1, 7, 0, false));
        peer.send(3, 8, null, setup("127.0.0.2", "Third", 1, 7, 0, false));
        peer.send(4, 8, null, setup("127.0.0.2", "Again", 1, 7, 0, false));
        // Id 5, ready, comes after the reordered pair, so the ready mark shows only after all of
        // them are handled.
        peer.send(5, 6, null, null);
        waitFor(() -> activity.findViewById(R.id.participant_0_ready).getVisibility() == View.VISIBLE);
        assertEquals("Fourth", activity.getPlayer(1).name);
    }

    /**
     * A sender that asks for a message again, replays its own last one, or writes from the
     * placeholder address (Android's 02:00:00:00:00:00 for its own Bluetooth address) is answered
     * and then heard as before.
     */
    @Test
    public void hostAnswersRepeatsAndReplaysAndKnowsThePlaceholderAddress() throws Exception {
        hostWifi();
        Peer a = seated("127.0.0.2", 1, "A");
        // Type 4 asks for a message again; asking for id -1 brings back the join answer as type 1.
        a.send(4, null, "{\"message_id\":-1}");
        assertEquals("127.0.0.2", a.expect(1).getString("participant_id"));
        // Sending the last id again as type 3 is a replay, which the host acknowledges with type 0
        // carrying that id.
        a.send(a.lastId, 3, null, "{}");
        JSONObject ack = a.expect(0);
        assertEquals(a.lastId, ack.getInt("message_id"));
        a.send(-1, 0, null, ack.toString()); // the acknowledgement as the app builds it, heard by the app
        Socket link = (Socket) a.link;
        // A second Peer on the same socket writes under the placeholder address but carries on A's
        // id count, so its ready is taken as A's.
        Peer same = new Peer("02:00:00:00:00:00", link, link.getInputStream(), link.getOutputStream());
        same.lastId = a.lastId;
        same.send(6, null, null);
        waitFor(() -> activity.findViewById(R.id.participant_0_ready).getVisibility() == View.VISIBLE);
    }

    @Test
    public void joinerKeepsItsSeatWhenTheHostLeftItFree() throws Exception {
        Peer host = joinWifi();
        // The host sits in seat 3 and leaves seat 0 free, so the joiner takes seat 0 and seats 1
        // and 2 stay inactive.
        host.send(-1, 1, HOST, answer(HOST, new JSONArray().put(new JSONObject(setup(HOST, "Hosty", 3, 17, 0, true))), 0));
        assertEquals(0, host.expect(8).getInt("participant_player_id"));
        assertEquals(Arrays.asList(1, 2), activity.getInactivePlayers());
    }

    @Test
    public void joinAnsweredWithAFullTableLeaves() throws Exception {
        Peer host = joinWifi();
        JSONArray seats = new JSONArray();
        // All four seats are taken, with colors 2, 7, 12 and 17.
        for (int seat = 0; seat < 4; seat++) seats.put(new JSONObject(setup("127.0.0." + (seat + 1), "P" + seat, seat, 5 * seat + 2, 0, true)));
        host.send(-1, 1, HOST, answer(HOST, seats, 0));
        // The joiner sends type 2, returns to the menu and shows game_full_error.
        host.expect(2);
        assertTrue(screen() instanceof MainMenuFragment);
        assertEquals(activity.getString(R.string.game_full_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playerLeavingTheLobbyIsRemovedForAll() throws Exception {
        hostWifi();
        Peer a = seated("127.0.0.2", 1, "A");
        Peer b = seated("127.0.0.3", 2, "B");
        Peer c = seated("127.0.0.4", 3, "C");
        // Each new seat is sent to those already seated: A hears about B and C, and B hears about
        // C.
        assertEquals("B", a.expect(8).getString("participant_name"));
        assertEquals("C", a.expect(8).getString("participant_name"));
        assertEquals("C", b.expect(8).getString("participant_name"));
        a.close();
        // Type 7 tells each remaining peer who left.
        assertEquals("127.0.0.2", b.expect(7).getString("participant_id"));
        assertEquals("127.0.0.2", c.expect(7).getString("participant_id"));
        // Seat 1's row hides and its player turns inactive, while B stays in row 1 and the host
        // can still press ready.
        waitFor(() -> activity.findViewById(R.id.participant_0_name).getVisibility() == View.GONE);
        assertFalse(activity.getPlayer(1).active);
        assertEquals("B", text(R.id.participant_1_name));
        assertTrue(activity.findViewById(R.id.ready_button).isEnabled());
    }

    @Test
    public void playersLeavingDuringAGame() throws Exception {
        hostWifi();
        Peer a = seated("127.0.0.2", 1, "A");
        Peer b = seated("127.0.0.3", 2, "B");
        a.send(6, null, null);
        b.send(6, null, null);
        waitFor(() -> activity.findViewById(R.id.participant_0_ready).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.participant_1_ready).getVisibility() == View.VISIBLE);
        click(R.id.ready_button);
        assertTrue(screen() instanceof GameFragment);
        ((Socket) b.link).setSoLinger(true, 0); // B's connection drops (reset)
        b.close();
        // During a game, a leaving player is announced to the others and its pieces are hidden,
        // and the game goes on while an opponent remains.
        assertEquals("127.0.0.3", a.expect(7).getString("participant_id"));
        waitFor(() -> activity.getPlayer(2).pieces[0].getVisibility() == View.GONE);
        assertTrue(screen() instanceof GameFragment);
        a.close();
        // With the last opponent gone, the host goes back to the menu.
        waitFor(() -> screen() instanceof MainMenuFragment);
        assertEquals(activity.getString(R.string.opponent_disconnected), ShadowToast.getTextOfLatestToast());
    }

    // ---- the app's side ----

    void openMultiplayer() {
        // Each test builds its own activity; the Multiplayer button is found by its string.
        activity = Robolectric.buildActivity(GameController.class).setup().get();
        clickText(R.string.multiplayer);
    }

    void hostWifi() throws Exception {
        openMultiplayer();
        click(R.id.wifiP2pHostButton);
        groupFormed(true);
    }

    /** A peer that joins the Wi-Fi host and takes a seat in its lobby. */
    Peer seated(String address, int seat, String name) throws Exception {
        // Seat colors follow 5 × seat + 2, so seat 1 gets 7; the wait checks both active and name,
        // since the update arrives through the app's reader thread.
        Peer peer = track(Peer.tcp(address));
        peer.send(1, HOST, new JSONObject().put("participant_id", HOST).toString());
        peer.expect(1);
        peer.send(8, null, setup(address, name, seat, 5 * seat + 2, 0, true));
        waitFor(() -> activity.getPlayer(seat).active && name.equals(activity.getPlayer(seat).name));
        return peer;
    }

    /** Joins a Wi-Fi Direct host found in the device list; returns the host once it has the join. */
    Peer joinWifi() throws Exception {
        WifiP2pDevice phone = new WifiP2pDevice();
        phone.deviceName = "Host phone";
        phone.deviceAddress = "02:11:22:33:44:55";
        // The shadow reports this phone when the app asks for peers.
        P2pManager.peers.add(phone);
        // The test listens on the host port itself, because the app as joiner connects to the
        // group owner, here loopback.
        ServerSocket server = track(new ServerSocket());
        // Reuse lets the port be bound again right after an earlier test closed it; the timeout
        // keeps accept from waiting more than 10 s.
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(HOST, 28363));
        server.setSoTimeout(10000);
        openMultiplayer();
        click(R.id.wifiP2pClientButton);
        AlertDialog devices = (AlertDialog) ShadowDialog.getLatestDialog();
        // Discovery started and then peers changed make the app list the host phone in the dialog.
        radio(new Intent(WifiP2pManager.WIFI_P2P_DISCOVERY_CHANGED_ACTION)
                .putExtra(WifiP2pManager.EXTRA_DISCOVERY_STATE, WifiP2pManager.WIFI_P2P_DISCOVERY_STARTED));
        radio(new Intent(WifiP2pManager.WIFI_P2P_PEERS_CHANGED_ACTION));
        RecyclerView list = devices.findViewById(R.id.list);
        assertEquals("Host phone", rowName(list));
        list.getChildAt(0).performClick();
        // Clicking the row starts a connection and shows its progress bar.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.progressBar).getVisibility());
        // This device is not the owner, so the app opens a TCP link to the owner at 127.0.0.1.
        groupFormed(false);
        Socket link = track(server.accept());
        Peer host = track(new Peer(HOST, link, link.getInputStream(), link.getOutputStream()));
        // The app's first line is a type 1 join that names the host.
        assertEquals(HOST, host.expect(1).getString("participant_id"));
        waitFor(() -> !devices.isShowing());
        return host;
    }

    BluetoothAdapter bluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setAddress(LOCAL_BT);
        return adapter;
    }

    /** The radio reports a formed group whose owner is on loopback. */
    void groupFormed(boolean owner) throws Exception {
        WifiP2pInfo info = new WifiP2pInfo();
        info.groupFormed = true;
        info.isGroupOwner = owner;
        info.groupOwnerAddress = InetAddress.getByName(HOST);
        // The manager's Wi-Fi Direct controller owns the channel, and the info is stored under
        // that exact channel so a lookup on it by the app returns this info.
        Object controller = getField(MultiplayerManager.getInstance().getWifiP2pSession(), "wifiDirect");
        shadowOf((WifiP2pManager) activity.getSystemService(WifiP2pManager.class))
                .setConnectionInfo(getField(controller, "channel"), info);
        // A connected network state in the broadcast is what makes the app act on the formed
        // group.
        radio(new Intent(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION).putExtra(WifiP2pManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, 13, 0, true, NetworkInfo.State.CONNECTED)));
    }

    void radio(Intent intent) {
        activity.sendBroadcast(intent);
        // Receivers run from the looper, so idling delivers the broadcast before the method
        // returns.
        ShadowLooper.idleMainLooper();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    void clickText(int text) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        // Clicks the first view whose text matches the string.
        found.get(0).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Lets the running animations end (the clock is the main looper's). */
    static void settle() {
        // Two seconds of looper time are enough for the move and dice animations the tests wait
        // on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    void tap() {
        // A bare up event at (1, 1) reaches the activity's touch handling, which rolls the dice on
        // the host's turn.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String rowName(RecyclerView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString();
    }

    Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragmentLayout);
    }

    /** Idles the main looper (and lets its clock run) until the condition holds; at most 10 s. */
    static void waitFor(BooleanSupplier condition) {
        // Wall-clock deadline, because the app's network threads run in real time while idleFor
        // moves only the looper's clock; yielding gives those threads room between checks.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > deadline) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.yield();
        }
    }

    <T extends Closeable> T track(T c) {
        open.add(c);
        return c;
    }

    // ---- the other device's messages ----

    static String setup(String id, String name, int seat, int color, int avatar, boolean joined) throws Exception {
        // Every seat the test sends has last message id 0, a coin maximum of 1,000 and the given
        // connected flag.
        return new JSONObject().put("participant_id", id).put("participant_name", name)
                .put("participant_player_id", seat).put("participant_color_id", color)
                .put("participant_avatar_id", avatar).put("participant_last_message_id", 0)
                .put("coin_max_amount", 1000).put("participant_connected", joined).toString();
    }

    static String answer(String joiner, JSONArray seats, int stake) throws Exception {
        // The join answer: the joiner's id as the host sees it, the occupied seats and the stake.
        return new JSONObject().put("participant_id", joiner).put("participants", seats).put("coin_amount", stake).toString();
    }

    static String move(int seat, int piece, int distance) throws Exception {
        // A move of one piece of one seat by the rolled distance.
        return new JSONObject().put("move_piece_player_id", seat).put("move_piece_id", piece)
                .put("move_piece_distance", distance).toString();
    }

    /** One line-based link to the app, framed as the app's connection threads frame it. */
    static class Peer implements Closeable {
        final String id;
        final Closeable link;
        final BufferedReader in;
        final Writer out;
        /**
         * Id of the last message sent with the three-argument send, starting at 0 so the first is
         * 1.
         */
        int lastId;

        Peer(String id, Closeable link, InputStream in, OutputStream out) {
            this.id = id;
            this.link = link;
            // readLine accepts the CRLF that send writes.
            this.in = new BufferedReader(new InputStreamReader(in));
            this.out = new OutputStreamWriter(out);
        }

        static Peer tcp(String localAddress) throws Exception {
            // Binding a chosen loopback address before connecting makes the host see that address
            // as the peer's id; port 0 lets the system pick the local port, and the connect gives
            // up after 3 s.
            Socket socket = new Socket();
            socket.bind(new InetSocketAddress(localAddress, 0));
            socket.connect(new InetSocketAddress(HOST, 28363), 3000);
            return new Peer(localAddress, socket, socket.getInputStream(), socket.getOutputStream());
        }

        /** Closing what the app reads from ends the link as the other device leaving does. */
        static Peer bluetooth(BluetoothSocket socket) {
            // The peer writes into the feeder, which is what the app reads, and reads the sink the
            // app writes into.
            return new Peer(socket.getRemoteDevice().getAddress(), shadowOf(socket).getInputStreamFeeder(), shadowOf(socket).getOutputStreamSink(),
                    shadowOf(socket).getInputStreamFeeder());
        }

        void send(int type, String to, String body) throws Exception {
            // Pre-increment: the first message gets id 1, the next 2, and so on.
            send(++lastId, type, to, body);
        }

        void send(int messageId, int type, String to, String body) throws Exception {
            // With no target given, the message goes without a recipient list.
            List<String> recipients = to == null ? null : Collections.singletonList(to);
            // Each message is one JSON line ended by CRLF.
            out.write(new NetworkMessage(messageId, type, id, recipients, body).toJson() + "\r\n");
            out.flush();
        }

        /** Reads until a message of this type arrives (at most 10 s) and returns its body. */
        JSONObject expect(int type) throws Exception {
            long deadline = System.currentTimeMillis() + 10000;
            while (System.currentTimeMillis() < deadline) {
                ShadowLooper.idleMainLooper();
                // ready() keeps readLine from blocking, so the looper keeps being idled while the
                // app replies; lines of other types are read and dropped.
                if (in.ready()) {
                    NetworkMessage message = new NetworkMessage();
                    message.parseJson(in.readLine());
                    if (message.messageType == type) {
                        // A missing or JSON null body becomes an empty object, so callers always
                        // get an object back.
                        return new JSONObject(message.message == null || message.message.equals("null") ? "{}" : message.message);
                    }
                }
                Thread.yield();
            }
            throw new AssertionError("no message of type " + type);
        }

        @Override
        public void close() throws IOException {
            // Closes the socket, or for Bluetooth the feeder, which ends the app's read of this
            // link.
            link.close();
        }
    }
}
