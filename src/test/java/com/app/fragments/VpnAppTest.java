/*
 * Drives the app under Robolectric: a created service instance is registered as what the app's
 * bind receives, the main activity is launched from the package's launcher intent, and tests act
 * on the main fragment's binding and check the screen. Server data comes from a JSON file named by
 * a system property, which some tests replace and the After hook restores. Work finishing on other
 * threads is awaited by repeatedly idling the main looper.
 */
package com.app.fragments;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.alvitec.vpn.MainActivity;
import com.alvitec.vpn.VkGrantPermissions;
import com.alvitec.vpn.VkVpnService;
import com.app.LogsActivity;
import com.app.core.ProfileManager;
import com.app.databinding.BossVpnLayoutBinding;
import com.app.model.Server;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** Runs the app as Android would: VkVpnService bound, MainActivity from the launcher intent. */
@RunWith(RobolectricTestRunner.class)
public class VpnAppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Read before any test replaces it, so restoreDatabase can put the original path back.
     */
    private final String database = System.getProperty("firebase.database");
    private VkVpnService service;
    private ActivityController<MainActivity> controller;
    private MainFragment fragment;
    private BossVpnLayoutBinding binding;

    /**
     * Waits for the expected server count: 3 with the default data, 1 when the list holds only its
     * "No servers" entry.
     */
    private void start(int servers) throws Exception {
        service = Robolectric.buildService(VkVpnService.class).create().get();
        // An action-less intent gets the local binder from onBind, and registering it makes the
        // app's bindService deliver this same instance.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, VkVpnService.class), service.onBind(new Intent()));
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainActivity.class, launch).setup();
        // BaseFragmentActivity adds its fragment into the content container, so it is found by
        // that container id.
        fragment = (MainFragment) controller.get().getSupportFragmentManager().findFragmentById(android.R.id.content);
        binding = fragment.binding;
        waitFor(() -> fragment.serverList.size() == servers);
    }

    private void waitFor(BooleanSupplier condition) throws Exception {
        // Up to 500 rounds of 20 ms sleeps, about ten seconds in all, running posted main-thread
        // work between checks; the final assert fails if the condition is still false.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    private String state() {
        return binding.tvConnection.getText().toString();
    }

    /**
     * Writes the JSON to a temp file and points the property at it; only reads of the property
     * made afterwards see the new data.
     */
    private void useDatabase(String json) throws Exception {
        File file = File.createTempFile("firebase", ".json");
        Files.write(file.toPath(), json.getBytes());
        System.setProperty("firebase.database", file.getPath());
    }

    @After
    public void restoreDatabase() {
        System.setProperty("firebase.database", database);
    }

    /** Connects to Zurich; the user allows the VPN. */
    private void connect() throws Exception {
        // Position 2 is Zurich in the sorted list that
        // serversAreSortedWithTheSavedPositionSelected checks.
        binding.spinnerServers.setSelection(2);
        waitFor(() -> fragment.selectedServer.getServerName().equals("Zurich"));
        binding.editUsername.setText("demo");
        binding.editPassword.setText("secret");
        // Clearing earlier recorded starts makes getNextStartedService below return the start
        // issued by the grant activity.
        shadowOf(app).clearStartedServices(); // the binding's
        binding.btnConnect.performClick();
        // The click launches the permission activity; building it runs its onCreate, whose consent
        // request is then answered with RESULT_OK.
        Intent grant = shadowOf(controller.get()).getNextStartedActivity();
        Activity granting = Robolectric.buildActivity(VkGrantPermissions.class, grant).create().get();
        shadowOf(granting).receiveResult(shadowOf(granting).getNextStartedActivity(), Activity.RESULT_OK, null);
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
    }

    /** Starts the service as VkGrantPermissions does, for a profile of this address. */
    private void startService(String address, String user, String password) {
        // Skips the screen and the grant step; the profile is created in this process, so the
        // service's ProfileManager lookup finds it.
        service.onStartCommand(new Intent().putExtra("EXTRA_SERVER_NAME", "Test")
                .putExtra(app.getPackageName() + ".UUID", ProfileManager.create(address).getUUID().toString())
                .putExtra("EXTRA_USER_NAME", user).putExtra("EXTRA_PASSWORD", password), 0, 1);
    }

    @Test
    public void launcherShowsTheMainScreen() throws Exception {
        start(3);
        assertEquals("Version 1.0", binding.tvVersion.getText().toString());
        assertEquals("Disconnected", state());
        assertEquals(View.GONE, binding.adView.getVisibility());
    }

    @Test
    public void serversAreSortedWithTheSavedPositionSelected() throws Exception {
        // The expected order puts lower-case amsterdam before Berlin, so the sort ignores case,
        // and the saved position indexes the sorted list.
        app.getSharedPreferences("servers", 0).edit().putInt("server_position", 2).commit();
        start(3);
        assertEquals("[amsterdam, Berlin, Zurich]", fragment.serverList.toString());
        assertEquals("Zurich", fragment.selectedServer.getServerName());
    }

    @Test
    public void chosenServerStaysSelectedWhileTheDatabaseHasIt() throws Exception {
        start(3);
        binding.spinnerServers.setSelection(1);
        waitFor(() -> fragment.selectedServer.getServerName().equals("Berlin"));
        binding.spinnerServers.setSelection(0);
        waitFor(() -> fragment.selectedServer.getServerName().equals("amsterdam"));

        // A different saved position is stored before reloading, to show that the current choice
        // wins while the reloaded list still holds that server.
        fragment.prefsManager.setLastConnectedServerPosition(2);
        Server chosen = fragment.serverList.get(0);
        fragment.initFirebaseListeners();
        waitFor(() -> fragment.serverList.size() == 3 && fragment.serverList.get(0) != chosen);
        assertEquals(0, binding.spinnerServers.getSelectedItemPosition());

        fragment.prefsManager.setLastConnectedServerPosition(1);
        // The new data drops amsterdam, so the chosen server is gone and the saved position 1
        // applies, which selects Zurich.
        useDatabase("{'servers': {'s1': {'serverName': 'Berlin'}, 's2': {'serverName': 'Zurich'}}}");
        // Detaching destroys the fragment's view and attaching creates it again; the next check
        // shows a live subscription after reattaching.
        fragment.getParentFragmentManager().beginTransaction().detach(fragment).commitNow();
        fragment.getParentFragmentManager().beginTransaction().attach(fragment).commitNow();
        assertFalse(fragment.disposable.isDisposed());
        waitFor(() -> fragment.serverList.size() == 2);
        assertEquals("Zurich", fragment.selectedServer.getServerName());
    }

    @Test
    public void lastAnnouncementByKeyIsShownAndAnUpdateOpensTheStore() throws Exception {
        start(3);
        assertEquals(View.VISIBLE, binding.tvAnnounce.getVisibility());
        assertEquals("Update available", binding.includeAnnouncement.tvTitle.getText().toString());
        // Clicking an update announcement starts an activity for a market details URI of the
        // package.
        binding.includeAnnouncement.annoncementRoot.performClick();
        assertEquals("market://details?id=com.alvitec.vpn",
                shadowOf(controller.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void emptyDatabaseShowsNoServersAndNoAnnouncement() throws Exception {
        // An empty servers node leaves the list with a single "No servers" entry, hence start(1).
        useDatabase("{'servers': {}}");
        start(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[No servers]", fragment.serverList.toString());
        assertEquals(View.GONE, binding.includeAnnouncement.annoncementRoot.getVisibility());
    }

    @Test
    public void connectsThroughTheServiceAndDisconnectsOrCancels() throws Exception {
        try (ServerSocket server = new ServerSocket(1194)) {
            start(3);
            connect();
            assertEquals("demo", fragment.prefsManager.getLastUsername());
            assertEquals("secret", fragment.prefsManager.getLastPassword());
            assertEquals("Zurich", fragment.prefsManager.getLastConnectedServerName());
            // The overlay shows while connecting and is hidden once the state reads connected.
            assertEquals(View.VISIBLE, binding.overlay.getVisibility());

            waitFor(() -> state().equals("Connected to Zurich"));
            assertFalse(binding.editUsername.isEnabled());
            assertEquals("Disconnect", binding.btnConnect.getText().toString());
            assertEquals(View.GONE, binding.overlay.getVisibility());
            // The notification text comes from the service's overrides, and its content intent
            // must open the main activity.
            Notification notification = shadowOf(service).getLastForegroundNotification();
            assertEquals("The VPN is connected", shadowOf(notification).getContentText());
            assertEquals(MainActivity.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

            binding.btnConnect.performClick();
            waitFor(() -> state().equals("Disconnected"));
            assertNull(shadowOf(service).getLastForegroundNotification());

            connect(); // and Cancel
            // Cancel hides the overlay at once; the sleep and idle then give the attempt time to
            // finish or fail before the state is checked.
            binding.btnCancel.performClick();
            assertEquals(View.GONE, binding.overlay.getVisibility());
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Disconnected", state());
        }
    }

    @Test
    public void invalidInputStartsNothing() throws Exception {
        start(3);
        binding.editPassword.setText("secret");
        binding.btnConnect.performClick();
        assertEquals("Enter your user name", binding.tilUsername.getError().toString());
        assertNull(binding.tilPassword.getError());

        binding.editUsername.setText("demo");
        binding.spinnerServers.setSelection(1);
        waitFor(() -> fragment.selectedServer.getServerName().equals("Berlin"));
        // Berlin, at position 1, fails with the "no address" toast, and no grant activity is
        // launched.
        binding.btnConnect.performClick();
        assertEquals("no address", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void refusedConnectionsReachTheScreenAndTheLogs() throws Exception {
        start(3);
        // Port 0 lets the system pick a free local port, and the address is built from the port it
        // bound.
        try (ServerSocket server = new ServerSocket(0)) {
            String address = "localhost:" + server.getLocalPort();
            // Shown by hand because starting the service directly skips the click that shows it; a
            // failure must hide it again.
            binding.overlay.setVisibility(View.VISIBLE);
            startService(address, "demo", "wrong");
            waitFor(() -> binding.tilPassword.getError() != null);
            assertEquals("Wrong password for demo", binding.tilPassword.getError().toString());
            assertEquals(View.GONE, binding.overlay.getVisibility());

            startService(address, "nobody", "secret");
            waitFor(() -> binding.tilUsername.getError() != null);
            assertEquals("Unknown user name: nobody", binding.tilUsername.getError().toString());
        }
        // A failure at this address is neither a user name nor a password error, so it appears as
        // a toast prefixed with the address.
        startService("localhost:1", "demo", "secret");
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("localhost:1: "));
        assertEquals("Disconnected", state());

        binding.tvLogs.performClick();
        Intent logs = shadowOf(controller.get()).getNextStartedActivity();
        ListView lines = (ListView) shadowOf(Robolectric.buildActivity(LogsActivity.class, logs).setup().get())
                .getContentView();
        // The last two lines are the error and the Disconnected line that stopVPN appends after
        // it.
        int last = lines.getCount() - 1;
        assertTrue(lines.getItemAtPosition(last - 1).toString().startsWith("Error: localhost:1: "));
        assertEquals("Disconnected", lines.getItemAtPosition(last));
    }

    @Test
    public void missingCredentialsAreAskedFor() throws Exception {
        try (ServerSocket server = new ServerSocket(0)) {
            start(3);
            startService("localhost:" + server.getLocalPort(), null, "");
            // Only startActiveDialog builds this dialog, so the screen must call it once the
            // waiting state is broadcast.
            waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            // The first child is the user name field and the second the password field, in the
            // order startActiveDialog adds them.
            ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
            ((EditText) fields.getChildAt(0)).setText("demo");
            ((EditText) fields.getChildAt(1)).setText("secret");
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> state().equals("Connected to "));
        }
    }
}
