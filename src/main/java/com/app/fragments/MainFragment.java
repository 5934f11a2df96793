/*
 * Base fragment for a VPN connect screen. It signs in to Firebase, anonymously if no user exists,
 * and then listens to two nodes. Each change to the "servers" node replaces the local repository's
 * server table, and the repository's observed server list refills and re-sorts the spinner. The
 * "announcements" node supplies the newest announcement card. The connect button validates the
 * credentials and server address, saves them in preferences and starts a permission activity that
 * carries the profile UUID and credentials. Subclasses supply the ads, the service connector
 * (taken in onResume and unbound in onPause), the permission activity class and the version name;
 * VPN errors arrive by local broadcast between onStart and onStop.
 */
package com.app.fragments;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.LogsActivity;
import com.app.R;
import com.app.VpnProfile;
import com.app.api.GrantPermissionsActivity;
import com.app.core.OpenVpnService;
import com.app.core.VPNConnector;
import com.app.databinding.BossVpnLayoutBinding;
import com.app.db.VpnRepository;
import com.app.model.Announcement;
import com.app.model.Server;
import com.app.utils.PrefsManager;
import com.app.utils.VpnProfileHelper;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Random;
import java.util.regex.Pattern;

/**
 * Concrete subclasses implement initAds, getConnection, getVPNPermissionsClass and getVersionName.
 * Every UI method here dereferences binding, so each must run between onCreateView and
 * onDestroyView.
 */
public abstract class MainFragment extends Fragment {



    /**
     * Matches a dotted quad whose four octets are each limited to 0–255: "25[0-5]" covers 250–255,
     * "2[0-4]\d" covers 200–249 and "[01]?\d\d?" covers 0–199. The pattern has no anchors, so only
     * matches() requires the whole input to fit.
     */
    protected static final String IPADDRESS_PATTERN =
            "(([01]?\\d\\d?|2[0-4]\\d|25[0-5])\\.){3}([01]?\\d\\d?|2[0-4]\\d|25[0-5])";



    /**
     * Assigned in onCreateView and read by nearly every method and listener below.
     */
    protected BossVpnLayoutBinding binding;

    protected final FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();

    /**
     * Stays null until authentication completes and initFirebaseListeners runs, which is why
     * onDestroyView checks it before removing the listener.
     */
    protected DatabaseReference serverRef;
    /**
     * A query rather than a reference, so that only the last child by key is delivered.
     */
    protected Query announcementRef;


    protected Pattern hostPattern = Pattern.compile(
            "^(((?!-)[A-Za-z0-9-]{1,63}(?<!-)\\.)+[A-Za-z]{2,6}|localhost|(([0-9]{1,3}\\.){3})"
                    + "[0-9]{1,3})(:[0-9]{1,5})?$");

    protected static final String ANNOUNCEMENT_REF = "announcements";

    /**
     * Created in onCreate, so it exists before onViewCreated subscribes to it.
     */
    protected VpnRepository vpnRepository;

    /**
     * Built in onViewCreated over the private "servers" shared preferences. It holds the last
     * credentials, the last server name and the last spinner position.
     */
    protected PrefsManager prefsManager;

    protected ServerSpinnerAdapter spinnerAdapter;
    /**
     * Tracks the spinner's choice and is cleared by onNothingSelected. validateAndConnect checks
     * its address, but connects to the server at the spinner's current position.
     */
    protected Server selectedServer;
    protected static final String SERVERS_REF = "servers";
    protected static final String TAG = "MainFragment";
    /**
     * This list is given to the spinner adapter. The code mutates it in place and then calls
     * notifyDataSetChanged, instead of reassigning it.
     */
    protected List<Server> serverList = new ArrayList<>();

    /**
     * Created in onViewCreated and registered only while the fragment is started.
     */
    protected ErrorReceiver errorReceiver;

    /**
     * The last state that updateUI has applied. It starts as disconnected, so the first
     * non-disconnected state reported switches the screen into its connected form.
     */
    protected int mConnectionState = OpenVpnService.STATE_DISCONNECTED;


    /**
     * Decides whether the connect button disconnects or validates and connects. Only updateUI
     * changes it.
     */
    protected boolean connected = false;
    /**
     * Replaced in each onResume and unbound in onPause. The cancel button and disconnectVPN
     * dereference its service without a null check.
     */
    protected VPNConnector mConn;

    /**
     * Holds the server sync chains so onDestroyView can cancel any that are still running.
     */
    final CompositeDisposable disposable = new CompositeDisposable();

    /**
     * All view Listeners
     */


    protected ValueEventListener announcementListener = new ValueEventListener() {
        // Because the query is limited to the last child, this loop sees at most one announcement.
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            // A missing or empty announcements node hides the card.
            if (dataSnapshot.exists() && dataSnapshot.hasChildren()) {
                for (DataSnapshot d : dataSnapshot.getChildren()) {
                    Announcement announcement = d.getValue(Announcement.class);
                    if (announcement != null) {
                        // An update announcement is shown only when its versionCode is above -1
                        // and is hidden otherwise; every other announcement is always shown.
                        if (announcement.isIsUpdate()) {
                            if (announcement.getVersionCode() > -1) {
                                populateAnnouncement(announcement);
                            } else hideAnnouncement();
                        } else {
                            populateAnnouncement(announcement);
                        }
                    } else {
                        // A child that fails to deserialize leaves the card in whatever state it
                        // already had.
                        Log.d(TAG, "onDataChange: Announcement is null");
                    }
                }
            } else {
                hideAnnouncement();
            }
        }



        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            // On cancellation the card's current visibility is kept.
            Log.i(TAG, "Announcement onCancelled: ", databaseError.toException());
        }
    };


    /**
     * Shows the card and the announcement label together, then fills the title and message. Only
     * update announcements attach a click handler, which sends the user to the store listing.
     */
    protected void populateAnnouncement(Announcement announcement) {
        Log.d(TAG, "populateAnnouncement: Gotten: " + announcement);
        binding.includeAnnouncement.annoncementRoot.setVisibility(View.VISIBLE);
        binding.tvAnnounce.setVisibility(View.VISIBLE);
        binding.includeAnnouncement.tvTitle.setText(announcement.getTitle());
        binding.includeAnnouncement.tvMessage.setText(announcement.getMessage());
        if (announcement.isIsUpdate()) {
            binding.includeAnnouncement.annoncementRoot.setOnClickListener(view -> {
                Log.d(TAG, "populateAnnouncement: Opening playstore...");
                openPlayStore();
            });
        }
    }

    /**
     * Mirrors the remote "servers" node into the local database. When the node is missing or empty
     * nothing runs, so the servers cached locally stay in place.
     */
    protected ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists() && dataSnapshot.hasChildren()) {
                Log.i(TAG, "onDataChange: Delete local and add the servers");
                // Deleting first keeps servers that were removed remotely from lingering.
                // fromCallable delays the snapshot conversion until the delete has finished, and
                // the insert then receives the converted list. An error at any step reaches the
                // error callback, and the returned Disposable is tracked so the chain can be
                // cancelled.
                disposable.add(
                        vpnRepository.deleteAllServers()
                                .flatMap(
                                        integer -> Single.fromCallable(() -> snapshotsToList(dataSnapshot))
                                )
                                .flatMap(
                                        s -> vpnRepository.addServers(s)
                                )
                                .subscribe(
                                        l -> Log.i(TAG, "onDataChange: Inserted: " + l.size()),
                                        t -> Log.e(TAG, "onDataChange: ", t)
                                )
                );
            }
        }


        @Override
        public void onCancelled(@NonNull DatabaseError databaseError) {
            Log.i(TAG, "onCancelled: ", databaseError.toException());
        }
    };

    /**
     * Deserializes each child into a Server in snapshot order and drops the ones that come back
     * null. An empty snapshot gives an empty list.
     */
    final List<Server> snapshotsToList(DataSnapshot dataSnapshot) {
        List<Server> servers = new ArrayList<>();

        for (DataSnapshot d : dataSnapshot.getChildren()) {
            Server s = d.getValue(Server.class);
            Log.i(TAG, "snapshotsToList: Adding server: " + (s != null ? s : "null"));
            if (s != null) {
                servers.add(s);
            }
        }
        return servers;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The repository is built as soon as the fragment is created, ahead of the view-based
        // setup.
        vpnRepository = new VpnRepository(getContext());
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned root view
        // itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.boss_vpn_layout, container, false);

        return binding.getRoot();
    }



    /**
     * Runs only after authenticateFirebase has confirmed a user. Each call adds both listeners
     * again, so it should run once per view; onDestroyView removes them.
     */
    protected void initFirebaseListeners() {
        // Get data from firebase
        Log.d(TAG, "initFirebaseListeners: Getting data");
        serverRef = firebaseDatabase
                .getReference()
                .child(SERVERS_REF);

        // Keeps the servers node cached and synced locally even while it is not being read.
        serverRef.keepSynced(true);
        serverRef.addValueEventListener(listener);


        // Orders by key and keeps one item: with keys "a1" and "a2", only "a2" is delivered.
        announcementRef = firebaseDatabase
                .getReference()
                .child(ANNOUNCEMENT_REF)
                .orderByKey()
                .limitToLast(1);

        announcementRef.addValueEventListener(announcementListener);
    }

    /**
     * Removing the listeners stops Firebase callbacks from touching a destroyed binding.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (serverRef != null) serverRef.removeEventListener(listener);


        if (announcementRef != null) announcementRef.removeEventListener(announcementListener);



        // clear() cancels the pending chains but, unlike dispose(), leaves the container usable
        // when the view is created again.
        if (!disposable.isDisposed()) disposable.clear();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //--------------------------Init the prefrences manager----------------------------
        errorReceiver = new ErrorReceiver();

        prefsManager = new PrefsManager(getContext().getSharedPreferences("servers", Context.MODE_PRIVATE));

        // A "loading" placeholder fills the spinner until the first local emission replaces the
        // list.
        serverList.add(getDefaultServer());

        spinnerAdapter = new ServerSpinnerAdapter(getContext(), R.id.tv_category, serverList);
        binding.spinnerServers.setAdapter(spinnerAdapter);

        binding.tvConnection.setText(getString(R.string.server_state_disconnected));
        binding.tvExpiryDate.setVisibility(View.GONE);
        //-----------------------------Firebase init--------------------------------------------------------

        authenticateFirebase();

        //----------------------------------------Ads------------------------------------------------
        initAds();

        // An index outside the list leaves selectedServer unchanged.
        binding.spinnerServers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (i >= 0 && i < serverList.size()) {
                    selectedServer = spinnerAdapter.getItem(i);
                }
                Log.d(TAG, "onItemSelected: " + selectedServer);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                selectedServer = null;
                Log.d(TAG, "onNothingSelected: ");
            }
        });

        // The same button serves for connecting and disconnecting, depending on the connected
        // flag.
        binding.btnConnect.setOnClickListener(view1 -> {
            if (connected) {
                disconnectVPN();
            } else {
                validateAndConnect();
            }
        });

        binding.editUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Typing clears any error set by validation or by ErrorReceiver.
                binding.tilUsername.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        binding.editPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Clears a password error as soon as the text changes.
                binding.tilPassword.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // Hidden until the announcement listener decides to show a card.
        hideAnnouncement();

        binding.btnCancel.setOnClickListener(view1 -> {
            // Requires mConn to have been set by onResume.
            mConn.service.stopVPN();
            hideLoading();
        });



        // Refills the credentials saved by the last validateAndConnect call.
        binding.editUsername.setText(prefsManager.getLastUsername());
        binding.editPassword.setText(prefsManager.getLastPassword());

        binding.tvVersion.setText(getString(R.string.version, getVersionName()));

        binding.tvLogs.setVisibility(View.GONE);
        binding.tvLogs.setOnClickListener(view1 -> {
            startActivity(new Intent(getActivity(), LogsActivity.class));
        });


        // Observing with the view lifecycle owner stops delivery once the view is destroyed. The
        // lambda parameter shadows the field, hence this.serverList. Each emission replaces the
        // contents of the list and reruns initData.
        vpnRepository.getAllServers()
                .observe(getViewLifecycleOwner(), serverList -> {
                    Log.i(TAG, "onViewCreated: Getting Local serverrs");
                    this.serverList.clear();
                    this.serverList.addAll(serverList);
                    initData();
                });
    }

    /**
     * Sorts the servers by name and then picks a selection. First choice is the previously
     * selected server if it is still listed and is not the loading placeholder. Next is the saved
     * last-connected position if it is in range. Otherwise a random position is chosen: with 3
     * servers and a saved position of 5, 3 > 5 is false, so the pick comes from 0–2.
     */
    private void initData() {
        // Initiate the spinner
        if (serverList.size() > 0) {
            /*Sort the list*/
            Comparator<Server> serverComparator = (s1, s2) -> {
                String name1 = s1.getServerName().toLowerCase();
                String name2 = s2.getServerName().toLowerCase();

                return name1.compareTo(name2);
            };

            Collections.sort(serverList, serverComparator);



            //notifying the data set changed in adapter
            spinnerAdapter.notifyDataSetChanged();
            // The placeholder check and the contains check both rely on Server.equals, because
            // getDefaultServer builds a new object on each call.
            if (selectedServer != null && !selectedServer.equals(getDefaultServer()) && serverList.contains(selectedServer)) {
                // get the current selected server
                Log.d(TAG, "onDataChange: restoring selected server");
                binding.spinnerServers.setSelection(spinnerAdapter.getPosition(selectedServer));
            } else {
                Log.d(TAG, "onDataChange: No selected server");
                int position = prefsManager.getLastConnectedServerPosition();
                if (serverList.size() > position) {
                    Log.d(TAG, "onDataChange: Selecting last connected position " + position);
                    binding.spinnerServers.setSelection(position);
                } else {
                    // Seeded with the current time.
                    Random random = new Random(Calendar.getInstance().getTimeInMillis());
                    int selection = random.nextInt(serverList.size() > 0 ? serverList.size() : 1);
                    Log.i(TAG, "onDataChange: Randomly selecting server POSITION = " + selection);
                    binding.spinnerServers.setSelection(selection);
                }

            }

            // Reads the position back from the spinner so that selectedServer matches it without
            // waiting for the selection callback.
            int currentPos = binding.spinnerServers.getSelectedItemPosition();
            if (currentPos >= 0 && currentPos < serverList.size())
                selectedServer = spinnerAdapter.getItem(currentPos);

            Log.d(TAG, "onDataChange: Current server: " + selectedServer);

        } else {
            // With no servers, a "no servers" placeholder is shown. Only its name is set, so its
            // address fails the host check in validateAndConnect.
            serverList.clear();
            serverList.add(getNoServer());
            spinnerAdapter.notifyDataSetChanged();

            Log.i(TAG, "initData: No servers");

        }
    }

    private Server getDefaultServer() {
        Server s = new Server();
        s.setServerName(getString(R.string.loading));
        return s;
    }

    private Server getNoServer() {
        Server s = new Server();
        s.setServerName(getString(R.string.no_servers));
        return s;
    }

    protected void hideAnnouncement() {
        binding.includeAnnouncement.annoncementRoot.setVisibility(View.GONE);
        binding.tvAnnounce.setVisibility(View.GONE);
    }


    /**
     * Only asks the service to stop. The screen changes later, when updateUI sees the disconnected
     * state.
     */
    protected void disconnectVPN() {
        Toast.makeText(getContext(), R.string.disconnecting_vpn, Toast.LENGTH_SHORT).show();
        mConn.service.stopVPN();
    }


    /**
     * If anonymous sign-in fails, the failure is only logged and no listeners are attached, so the
     * spinner keeps showing the servers already stored locally.
     */
    protected void authenticateFirebase() {
        FirebaseAuth authInstance = FirebaseAuth.getInstance();

        Log.d(TAG, "authenticateFirebase: Checking auth state");
        if (authInstance.getCurrentUser() == null) {
            Log.d(TAG, "authenticateFirebase: User is not authenticated, try to sign in");
            authInstance.signInAnonymously().addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(@NonNull Task<AuthResult> task) {
                    if (!task.isSuccessful()) {
                        Log.e(TAG, "onComplete: ", task.getException());
                        return;
                    }
                    Log.d(TAG, "onComplete: User signed in sucessfully");

                    initFirebaseListeners();

                }
            });
        } else {
            Log.d(TAG, "authenticateFirebase: User is already signed in");
            initFirebaseListeners();
        }
    }

    protected abstract void initAds();

    @Override
    public void onResume() {
        super.onResume();

        // A fresh connector is taken on every resume to pair with the unbind in onPause.
        mConn = getConnection();
    }


    @Override
    public void onPause() {
        // Stops the active dialog before unbinding, while the connector is still bound.
        mConn.stopActiveDialog();
        mConn.unbind();
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getContext() != null) {
            // The action string here must equal the one checked in ErrorReceiver.onReceive.
            LocalBroadcastManager.getInstance(getContext())
                    .registerReceiver(errorReceiver, new IntentFilter("com.toofanboss.VPN_ERRORS"));
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (getContext() != null)
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(errorReceiver);

    }

    /**
     * Starts the service's active dialog on every call, but changes the screen only when the state
     * differs from mConnectionState. Any move into disconnected re-enables the inputs. A move out
     * of disconnected locks the inputs, hides the loading overlay and shows the saved server name.
     * Moves between two non-disconnected states only record the new state. Example: from
     * disconnected to state X the second branch runs; a later X to Y runs neither branch.
     */
    protected void updateUI(OpenVpnService mService) {
        int state = mService.getConnectionState();
        mService.startActiveDialog(getActivity());
        if (mConnectionState != state) {

            if (state == OpenVpnService.STATE_DISCONNECTED) {
                binding.tvConnection.setText(getString(R.string.server_state_disconnected));
                binding.editUsername.setEnabled(true);
                binding.editPassword.setEnabled(true);
                binding.spinnerServers.setEnabled(true);
                binding.btnConnect.setText(R.string.connect);
                connected = false;
            } else if (mConnectionState == OpenVpnService.STATE_DISCONNECTED) {
                binding.tvConnection.setText(getString(R.string.connected, prefsManager.getLastConnectedServerName()));
                binding.editUsername.setEnabled(false);
                binding.editPassword.setEnabled(false);
                binding.spinnerServers.setEnabled(false);
                binding.btnConnect.setText(R.string.disconnect);
                hideLoading();

                binding.editUsername.setText(prefsManager.getLastUsername());
                binding.editPassword.setText(prefsManager.getLastPassword());
                connected = true;
            }

            mConnectionState = state;

        }
    }

    protected abstract VPNConnector getConnection();

    protected void validateAndConnect() {
        // All three must hold: a password, a username, and a selected server whose address matches
        // hostPattern. A null server or empty address is tested as "", which fails.
        if (!TextUtils.isEmpty(binding.editPassword.getText()) &&
                !TextUtils.isEmpty(binding.editUsername.getText()) && hostPattern.matcher(selectedServer != null && !TextUtils.isEmpty(selectedServer.getServerIpAddress()) ? selectedServer.getServerIpAddress() : "").matches()
        ) {
            //Get the server
            Server server = spinnerAdapter.getItem(binding.spinnerServers.getSelectedItemPosition());
            if (server != null)
                showLoading(server.getServerName());
            Log.d(TAG, "validateAndConnect: " + server);

            //Save the credentials to prevent re-entering credentials
            prefsManager.setLastPassword(binding.editPassword.getText().toString());
            prefsManager.setLastUsername(binding.editUsername.getText().toString());

            if (server != null) {

                //Save the name of the server to set it when connected
                prefsManager.setLastConnectedServerName(server.getServerName());

                //get the position
                int position = binding.spinnerServers.getSelectedItemPosition();
                Log.d(TAG, "validateAndConnect: Last connected position is " + position);
                // Saved so that initData can restore this position later.
                prefsManager.setLastConnectedServerPosition(position);


                startVPN(server);
            } else {
                Toast.makeText(getContext(), getString(R.string.error_cant_connect_ss), Toast.LENGTH_SHORT).show();
            }

        } else {
            //Show Error
            if (TextUtils.isEmpty(binding.editUsername.getText())) {
                // Each failing check reports itself, so several errors can show at once.
                binding.tilUsername.setError(getString(R.string.enter_username));
            }
            if (TextUtils.isEmpty(binding.editPassword.getText())) {
                binding.tilPassword.setError(getString(R.string.enter_password));
            }
            if (!hostPattern.matcher(selectedServer != null && !TextUtils.isEmpty(selectedServer.getServerIpAddress()) ? selectedServer.getServerIpAddress() : "").matches()) {
                Log.d(TAG, "validateAndConnect: IpAddress does not match the pattern --> "+ selectedServer);
                // The toast shows the rejected address, or a prompt to select a server when there
                // is none.
                Toast.makeText(getContext(), selectedServer != null && !TextUtils.isEmpty(selectedServer.getServerIpAddress()) ? selectedServer.getServerIpAddress() : getString(R.string.select_server), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The profile helper builds a profile, and the permission activity supplied by the subclass
     * receives its UUID under the package name plus ".UUID", along with the credentials and the
     * server name.
     */
    protected void startVPN(Server server) {
        VpnProfile profile = new VpnProfileHelper().createVpnProfile(server, getActivity());
        Log.i(TAG, "startVPN: PROFILE = " + profile);
        Intent intent = new Intent(getActivity(), getVPNPermissionsClass());
        intent.putExtra(getActivity().getPackageName() + ".UUID", profile.getUUID().toString());
        intent.putExtra("EXTRA_USER_NAME", binding.editUsername.getText().toString());
        intent.putExtra("EXTRA_PASSWORD", binding.editPassword.getText().toString());
        intent.putExtra("EXTRA_SERVER_NAME", server.getServerName());
        intent.setAction(Intent.ACTION_MAIN);
        startActivity(intent);
    }


    protected abstract Class<? extends GrantPermissionsActivity> getVPNPermissionsClass();

    /**
     * Shows the overlay and the cancel button together with a progress label naming the server.
     */
    protected void showLoading(String serverName) {
        binding.overlay.setVisibility(View.VISIBLE);
        binding.progressBar.setVisibility(View.VISIBLE);
        binding.tvLoading.setVisibility(View.VISIBLE);
        binding.btnCancel.setVisibility(View.VISIBLE);

        binding.tvLoading.setText(getString(R.string.connecting_to_server, serverName));
    }

    protected abstract String getVersionName();

    /**
     * Hides the four views that showLoading reveals.
     */
    protected void hideLoading() {
        binding.overlay.setVisibility(View.GONE);
        binding.progressBar.setVisibility(View.GONE);
        binding.tvLoading.setVisibility(View.GONE);
        binding.btnCancel.setVisibility(View.GONE);
    }

    /**
     * Tries the market: scheme first and falls back to the web listing when no activity can handle
     * it.
     */
    protected void openPlayStore() {
        String packageName = getActivity().getPackageName();
        try {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException anfe) {
            this.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }


    /**
     * Hides the loading overlay on every matching broadcast and then routes the message by type.
     * Type 1 goes to the username field and type 2 to the password field. A missing type also
     * counts as 2. Type 11 shows a toast, and any other type shows nothing more.
     */
    protected class ErrorReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i(TAG, "onReceive: ");
            if ("com.toofanboss.VPN_ERRORS".equals(intent.getAction())) {
                hideLoading();
                int type = intent.getIntExtra("com.toofanboss.EXTRA_TYPE", 2);
                String message = intent.getStringExtra("com.toofanboss.EXTRA_MESSAGE");
                Log.i(TAG, "onReceive: Handle errors: " + message + " TYPE: " + type);
                switch (type) {
                    case 1:
                        binding.tilUsername.setError(message);
                        break;
                    case 2:
                        binding.tilPassword.setError(message);
                        break;
                    case 11:
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        }
    }
}
