/*
 * Home screen that first confirms a signed-in account, then keeps several live database listeners:
 * one on the user's own record drives the profile card, the premium and ad state and the active or
 * inactive layout; one on an update flag shows a blocking dialog; and a query on accounts whose
 * status is "aktif" fills a searchable member list. A billing checkout started in onCreate
 * reconciles the subscription with the premiumUser field. onStart checks GPS settings, writes a
 * version string and copies profile fields into static fields of AllMethods. The listener handles
 * are stored so onDestroy can remove them, and a foreground service is started or stopped to
 * follow the account status.
 */
package com.dranolix.tovility;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dranolix.tovility.adapter.MemberAdapter;
import com.dranolix.tovility.app.MumlaActivity;
import com.dranolix.tovility.model.UserDAO;
import com.dranolix.tovility.service.MyService;
import com.dranolix.tovility.util.AllMethods;
import com.dranolix.tovility.util.Util;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.EmptyRequestListener;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;

/**
 * Implements the GoogleApiClient callbacks only so this activity can be passed to the builder in
 * enableGps; all three callbacks are empty.
 */
public class BerandaActivity extends AppCompatActivity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * list holds every active member except the signed-in user, and the child listener in userView
     * rebuilds it; filteredList is cleared and refilled from list on every search keystroke.
     */
    List<UserDAO> list, filteredList;
    private Context context;
    private static final String TAG = "BERANDA_";
    private FirebaseAuth mAuth;
    private ImageView profilImageView, statusKendaraan;
    private Button btnAktif, btnLogout;
    private TextView nraTextView, nameAktif, nraAktif, desc;
    private ImageButton chatBeranda;

    /**
     * Handles returned when the listeners are registered, kept so onDestroy can detach exactly
     * these listeners.
     */
    ChildEventListener mChild;
    ValueEventListener mPremium, mUpdate, mSync;
    /**
     * Set only after the login check passes; onDestroy reads null as "no listeners were
     * registered".
     */
    private String uid;

    private ProgressBar updateProgressBar;

    private ImageButton logoutButton, userImageView, upgradeImageView, infoImageView,
            mapImageView, shareImageView;

    /**
     * isPremiumUser mirrors the premiumUser field of the user record; isUpdate mirrors the update9
     * flag.
     */
    boolean isPremiumUser = false, isUpdate;

    private AdView mAdView;
    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference myRef = database.getReference("users");
    private DatabaseReference mRef = database.getReference("statuses");
    private DatabaseReference mLoc = database.getReference("location");
    private DatabaseReference mRefUp = database.getReference("update");
    DatabaseReference userDb;

    private RelativeLayout headerLayout, inactiveLayout;

    /**
     * Starts as an empty object so a uid can be set before any snapshot arrives; the syncData
     * listener and the onStart read replace it with each snapshot.
     */
    private UserDAO user = new UserDAO();
    UserDAO u;

    Intent serviceIntent;

    /**
     * Request code handed to startResolutionForResult and matched again in onActivityResult to
     * pick the GPS outcome toast.
     */
    public static final int REQUEST_LOCATION = 999;
    private GoogleApiClient googleApiClient;
    private PendingResult<LocationSettingsResult> pendingResult;
    private LocationSettingsRequest.Builder locationSettingsRequest;
    private LocationManager locationManager;

    private ActivityCheckout mCheckout;
    /**
     * One product id is used both to start the subscription purchase and to test ownership when
     * the inventory loads.
     */
    private static final String SKU = "tovility";
    boolean isStatus;
    RecyclerView.Adapter adapter;
    RecyclerView.LayoutManager layoutManager;
    RecyclerView recyclerView;
    private SearchView searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_beranda);

        // A missing connection only produces a toast; setup continues and the database listeners
        // wait for connectivity.
        if (!Util.verificaConexao(this)) {
            Util.initToast(BerandaActivity.this, "No Internet");
        }

        serviceIntent = new Intent(this, MyService.class);
        // Views must be bound before any listener is registered, because the callbacks touch
        // mAdView, desc and the layouts.
        bindViews();
        list = new ArrayList<>();
        filteredList = new ArrayList<>();
        mAuth = FirebaseAuth.getInstance();
        // The checkout is started before the login check, so the mCheckout.stop() in onDestroy
        // also has a started checkout when the activity finishes early.
        mCheckout = Checkout.forActivity(this, Application.get(this).getBilling());
        mCheckout.start();
        mCheckout.loadInventory(Inventory.Request.create()
                .loadAllPurchases(), new InventoryCallback());

        // Calling finish() inside onCreate makes Android skip onStart, onResume and onPause and go
        // straight to onDestroy; the return leaves uid null, so no listener is registered or
        // removed.
        if (mAuth.getCurrentUser() == null) {
            startActivity(new Intent(this, LoginActivity.class));
            Toast.makeText(this, "Your Not Login", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        uid = mAuth.getUid();
        Log.v("USER_", mAuth.getCurrentUser().getUid());
        // If premiumUser is absent, setPremium(false) writes it, and this same listener fires
        // again with the stored false. It then writes account "free", shows the banner and loads
        // an ad.
        mPremium = myRef.child(mAuth.getCurrentUser().getUid()).addValueEventListener(new ValueEventListener() {


            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild("premiumUser")) {
                    // The stored value is cast straight to Boolean, so the field must hold a
                    // boolean in the database.
                    isPremiumUser = (boolean) dataSnapshot.child("premiumUser").getValue();
                    if (isPremiumUser) {
                        myRef.child(mAuth.getCurrentUser().getUid()).child("account").setValue("premium");
                        mAdView.setVisibility(View.GONE);
                        upgradeImageView.setVisibility(View.GONE);

                    } else {
                        myRef.child(mAuth.getCurrentUser().getUid()).child("account").setValue("free");
                        mAdView.setVisibility(View.VISIBLE);
                        AdRequest adRequest = new AdRequest.Builder().build();
                        mAdView.loadAd(adRequest);

                        upgradeImageView.setVisibility(View.VISIBLE);
                    }
                } else {
                    setPremium(false);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                isPremiumUser = false;
            }

        });
        Log.v("USER_", mAuth.getCurrentUser().getUid());
        // Persistent listener on update/update: whenever update9 becomes true, another
        // non-cancelable dialog is shown, and its only button opens the app's store listing.
        mUpdate = mRefUp.child("update").addValueEventListener(new ValueEventListener() {


            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild("update9")) {
                    isUpdate = (boolean) dataSnapshot.child("update9").getValue();
                    if (isUpdate == true) {
                        AlertDialog alertDialog = new AlertDialog.Builder(BerandaActivity.this)
                                .setTitle("NEW VERSION AVAILABLE !!!!")
                                .setMessage("PLEASE, UPDATE YOUR APP TO THE NEWS VERSION !!!!!")
                                .setIcon(R.mipmap.ic_launcher)
                                .setPositiveButton("UPDATE NOW !!!", (dialogInterface, i) -> {
                                    final Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.dranolix.tovility");
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    startActivity(intent);
                                    Toast.makeText(BerandaActivity.this, "Update", Toast.LENGTH_SHORT).show();
                                })
                                .create();
                        // With cancelable off, neither Back nor an outside touch closes the
                        // dialog; only the button press closes it.
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                isUpdate = false;
            }

        });
        // The logout icon is bound here rather than in bindViews, but before its click listener is
        // set.
        logoutButton = findViewById(R.id.logout_image_view);
        upgradeImageView.setOnClickListener((b) -> showPremiumDialog());
        infoImageView.setOnClickListener((b) -> showInfoDialog());
        logoutButton.setOnClickListener((b) -> signOut());
        userImageView.setOnClickListener((b) -> startActivity(new Intent(this, UpdateActivity1.class)));
        // The message is built at click time from the latest user snapshot, so it names the
        // current name, nra and polnum.
        btnAktif.setOnClickListener((b) -> {
            Intent i = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://api.whatsapp.com/send?phone=6200000000000&text=Hai Admin TOVILITY App! Akun aplikasi saya a/n "
                            + user.getName() + ", #" + user.getNra() + ", dengan Nopol : " + user.getPolnum() + "belum aktif. minta tolong untuk di aktifkan. terima kasih"));
            // Restricting the intent to one package means it fails with ActivityNotFoundException
            // if that app is missing; the catch turns this into a toast.
            i.setPackage("com.whatsapp");

            try {
                startActivity(i);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "WhatsApp tidak terpasang", Toast.LENGTH_SHORT).show();
            }

        });
        btnLogout.setOnClickListener((b) -> signOut());
        // Sends the invitation text through the system chooser, so any app that accepts plain text
        // can share it.
        shareImageView.setOnClickListener((b) -> {

            Intent myIntent = new Intent(Intent.ACTION_SEND);
            myIntent.setType("text/plain");
            String shareBody = "Gabung ke Aplikasi tovility sekarang https://play.google.com/store/apps/details?id=com.dranolix.tovility";

            myIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            startActivity(Intent.createChooser(myIntent, "Share using"));

        });

        statusKendaraan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                statusKendaraanDialog();
            }
        });

        chatBeranda.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(BerandaActivity.this, MumlaActivity.class);
                startActivity(intent);

            }
        });

        // Filters the member list as the user types; submit returns false, so the SearchView keeps
        // its default handling.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String query) {
                // Matching is case-insensitive, because both the query and the fields are
                // lowercased.
                String userInput = query.toLowerCase();
                filteredList.clear();
                for (int i = 0; i < list.size(); i++) {
                    // The else-if chain adds each member at most once: polnum is tested first,
                    // then nra, then name. A field equal to the current user's uid (ignoring case)
                    // does not count as a match. For example, the query "ab" matches polnum "XAB1"
                    // because "xab1" contains "ab". An empty query matches every non-null field,
                    // so the whole list is shown again.
                    if (list.get(i).getPolnum() != null && list.get(i).getPolnum().toLowerCase().contains(userInput) && list.get(i).getPolnum().equalsIgnoreCase(user.getUid()) == false) {
                        filteredList.add(list.get(i));
                    } else if (list.get(i).getNra() != null && list.get(i).getNra().toLowerCase().contains(userInput) && list.get(i).getNra().equalsIgnoreCase(user.getUid()) == false) {
                        filteredList.add(list.get(i));
                    } else if(list.get(i).getName().toLowerCase().contains(userInput) && list.get(i).getName().equalsIgnoreCase(user.getUid())==false){
                        filteredList.add(list.get(i));
                    }
                }

                // A fresh adapter over filteredList is installed on each keystroke, and the
                // RecyclerView is reconfigured with it.
                adapter = new MemberAdapter(filteredList, BerandaActivity.this);
                setUpRecyclerView();
                return true;
            }
        });
        // Slides the header out while the search field has focus and back in when focus leaves,
        // which gives the results more room.
        searchView.setOnQueryTextFocusChangeListener((inputSearchList, hasFocus) -> {
            if (hasFocus) {
                headerLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_out_top));
                headerLayout.setVisibility(View.GONE);
            }else {
                headerLayout.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.abc_slide_in_top));
                headerLayout.setVisibility(View.VISIBLE);
            }
        });

        // syncData must run first, because it sets user.uid and attaches the listener that decides
        // the active or inactive layout; userView then starts filling the member list.
        syncData();
        userView();

    }

    /**
     * Listens to the accounts whose status equals "aktif". The signed-in user's own key is skipped
     * in every callback, and list is rebuilt and rebound on each change.
     */
    private void userView() {
        userDb = database.getReference("users");
        mChild = userDb.orderByChild("status").equalTo("aktif").addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {
                // The uid comes from the snapshot key and is copied onto the object, because later
                // lookups in onChildChanged and onChildRemoved compare by uid.
                if(dataSnapshot.getKey().equalsIgnoreCase(mAuth.getUid()) == false){
                UserDAO users = dataSnapshot.getValue(UserDAO.class);
                users.setUid(dataSnapshot.getKey());
                list.add(users);

                adapter = new MemberAdapter(list, BerandaActivity.this);
                setUpRecyclerView();
            }
            }

                    @Override
                    public void onChildChanged (DataSnapshot dataSnapshot, String s){
                // Builds a new list in which the entry with the matching uid is replaced in place,
                // so the display order does not change.
                if(dataSnapshot.getKey().equalsIgnoreCase(mAuth.getUid()) == false){
                UserDAO users = dataSnapshot.getValue(UserDAO.class);
                users.setUid(dataSnapshot.getKey());
                List<UserDAO> newUser = new ArrayList<>();
                for (UserDAO user : list) {
                    if (user.getUid().equals(users.getUid())) {
                        newUser.add(users);
                    } else {
                        newUser.add(user);
                    }
                }
                list = newUser;
                adapter = new MemberAdapter(list, BerandaActivity.this);
                setUpRecyclerView();
            }
            }

                    @Override
                    public void onChildRemoved (DataSnapshot dataSnapshot){
                // This also fires when a member's status stops being "aktif", because the child
                // then leaves the query; that member is dropped by uid.
                if(dataSnapshot.getKey().equalsIgnoreCase(mAuth.getUid()) == false){
                UserDAO users = dataSnapshot.getValue(UserDAO.class);
                users.setUid(dataSnapshot.getKey());
                List<UserDAO> newUser = new ArrayList<>();
                for (UserDAO user : list) {
                    if (!user.getUid().equals(users.getUid())) {
                        newUser.add(user);
                    }
                }
                list = newUser;
                adapter = new MemberAdapter(list, BerandaActivity.this);
                setUpRecyclerView();
            }
            }

                    // Moves are ignored; list keeps arrival order, not query order.
                    @Override
                    public void onChildMoved (DataSnapshot dataSnapshot, String s){

            }

                    @Override
                    public void onCancelled (DatabaseError databaseError){

            }
        });
    }


    /**
     * Must run after setContentView, or every findViewById returns null.
     */
    private void bindViews() {

        mAdView = findViewById(R.id.adView);
        upgradeImageView = findViewById(R.id.upgrade_image_view);

        desc = findViewById(R.id.desc);
        btnAktif = findViewById(R.id.dummy_button);
        btnLogout = findViewById(R.id.logout_button);
        headerLayout = findViewById(R.id.rl);
        inactiveLayout = findViewById(R.id.rlb);
        searchView = findViewById(R.id.beranda_search_view);
        recyclerView = findViewById(R.id.member_recycler_view);
        nameAktif = findViewById(R.id.name_aktif);
        nraAktif = findViewById(R.id.nra_aktif);
        nraTextView = findViewById(R.id.nra_beranda);
        userImageView = findViewById(R.id.user_image_view);
        infoImageView=findViewById(R.id.info_image_view);
        profilImageView = findViewById(R.id.profil_image_view);
        statusKendaraan = findViewById(R.id.status_kendaraan_image_view);
        mapImageView = findViewById(R.id.map_image_view);
        shareImageView = findViewById(R.id.share_image_view);

        updateProgressBar = findViewById(R.id.update2_progressbar);
        chatBeranda = findViewById(R.id.chat_beranda);

    }

    /**
     * Expects a signed-in user, since getCurrentUser() is dereferenced before the null check at
     * the end. The listener re-runs on every change to the user's record and re-applies the whole
     * profile.
     */
    public void syncData() {


        FirebaseUser firebaseUser = mAuth.getCurrentUser();
        user.setUid(firebaseUser.getUid());
        mSync = myRef.child(mAuth.getCurrentUser().getUid()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                user = dataSnapshot.getValue(UserDAO.class);
                // A null polnum is concatenated as the text "null". A polnum of "b 1 x" shows as
                // "B 1 X".
                desc.setText((user.getPolnum() != null ? user.getPolnum().toUpperCase() : null) + "\n" + user.getName() + "\n" + user.getKota() + "\n" + user.getProvince());
                // Each required field that is missing sends the user to UpdateActivity1 through
                // check().
                if (user.getPolnum() == null) {
                    check();
                }
                if (user.getNra() != null) {
                    nraTextView.setText("#" + user.getNra());
                } else {
                    check();
                }
                if (user.getName() == null) {
                    check();
                }
                if (user.getKota() == null) {
                    check();
                }
                if (user.getProvince() == null) {
                    check();
                }

                if (user.getPhoto() != null) {
                    RequestOptions options = new RequestOptions()
                            .override(300)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .placeholder(R.drawable.bvl1)
                            .error(R.drawable.bvl1);

                    Glide.with(getApplicationContext())

                            .applyDefaultRequestOptions(options)
                            .load(user.getPhoto())
                            .into(profilImageView);
                }
                // The status string chooses the marker icon: "sos", "normal" and "kopdar" have
                // their own images, and unknown values fall back to normal. "keluar" clears the
                // image (resource 0) and signs the user out.
                if (user.getStatusKendaraan() != null) {
                    int imgResource;
                    switch (user.getStatusKendaraan()) {

                        case "sos":

                            imgResource = R.mipmap.sos;

                            break;
                        case "normal":

                            imgResource = R.mipmap.normal;

                            break;
                        case "kopdar":

                            imgResource = R.mipmap.kopdar;
                            break;
                        case "keluar":

                            imgResource = 0;
                            signOut();
                            break;
                        default:
                            imgResource = R.mipmap.normal;
                            break;
                    }
                    statusKendaraan.setImageResource(imgResource);
                } else {
                    check();
                }
                // "aktif" shows the member list and starts the location service; "tidak aktif"
                // shows the inactive panel with the user's nra and name and stops the service. Any
                // other value leaves the layout as it is.
                if (user.getStatus() != null) {
                    switch (user.getStatus()) {

                        case "aktif":
                            aktif();
                            startService();
                            break;
                        case "tidak aktif":
                            tidakAktif();

                            user = dataSnapshot.getValue(UserDAO.class);

                            nraAktif.setText("#" + user.getNra());
                            nameAktif.setText(user.getName());
                            stopService();
                            break;
                    }} else {
                    check();
                }

                // The click listener is set again on each snapshot, so it reads the latest
                // statusKendaraan. "sos" opens MapsActivity, anything else opens MapsActivity2,
                // and both are focused on the user's own uid.
                mapImageView.setOnClickListener((map) -> {
                    Intent intent1;

                    if ("sos".equals(user.getStatusKendaraan())) {
                        intent1 = new Intent(BerandaActivity.this, MapsActivity.class);
                    } else {
                        intent1 = new Intent(BerandaActivity.this, MapsActivity2.class);

                    }
                    intent1.putExtra("uidFocus", mAuth.getUid());
                    startActivity(intent1);
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }

        });
        // Runs right after registration, not inside the callback; a user who is already signed out
        // sees LoginActivity.
        if (mAuth.getCurrentUser() == null) {

            startActivity(new Intent(this, LoginActivity.class));
            Toast.makeText(this, "Your Not Login", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Sends the user to the profile form with a toast. It can be called several times from one
     * snapshot if several fields are missing.
     */
    private void check() {
        startActivity(new Intent(this, UpdateActivity1.class));
        Toast.makeText(this, "Your Data Not Valid", Toast.LENGTH_SHORT).show();
    }

    /**
     * Starts the subscription purchase for SKU with no extra payload; PurchaseListener receives
     * the result.
     */
    private void purchase() {
        mCheckout.startPurchaseFlow(ProductTypes.SUBSCRIPTION, SKU, null, new PurchaseListener());
    }

    /**
     * The result goes to the checkout first, so billing results reach the purchase listener. The
     * GPS request code is then checked, and context comes from onStart.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCheckout.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        LocationSettingsStates.fromIntent(data);
        switch (requestCode) {
            case (REQUEST_LOCATION):
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        Toast.makeText(context, "Gps enabled", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    case Activity.RESULT_CANCELED: {
                        Toast.makeText(context, "Gps Canceled", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    default: {
                        break;
                    }
                }
                break;
        }
    }

    /**
     * On a successful purchase it writes premiumUser true, and the mPremium listener then hides
     * the ad and the upgrade icon. It also calls syncData again.
     */
    private class PurchaseListener extends EmptyRequestListener<Purchase> {
        @Override
        public void onSuccess(@Nonnull Purchase result) {

            setPremium(true);
            syncData();

        }
    }

    /**
     * Runs once the inventory requested in onCreate has loaded. It overwrites the stored premium
     * flag with the store's answer, so an account whose subscription is not owned is set back to
     * free.
     */
    private class InventoryCallback implements Inventory.Callback {


        @Override
        public void onLoaded(@Nonnull Inventory.Products products) {
            final Inventory.Product product = products.get(ProductTypes.SUBSCRIPTION);
            // If the device does not support subscriptions, the stored flag is left unchanged.
            if (!product.supported) {

                return;
            }

            if (product.isPurchased(SKU)) {
                setPremium(true);
            } else {
                setPremium(false);
            }
        }
    }

    /**
     * Writes the flag to the user record and keeps a local copy. The database write is what
     * triggers the UI change, through the mPremium listener.
     */
    private void setPremium(boolean b) {
        myRef.child(mAuth.getUid()).child("premiumUser").setValue(b);
        isPremiumUser = b;

    }

    /**
     * Called after every adapter replacement; each call sets a new one-column grid layout manager
     * and the same caching options.
     */
    private void setUpRecyclerView() {
        recyclerView.setAdapter(adapter);
        Log.v(TAG, String.valueOf(list.size()));
        layoutManager = new GridLayoutManager(BerandaActivity.this, 1);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setItemViewCacheSize(20);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        recyclerView.setNestedScrollingEnabled(false);

    }

    /**
     * The "keluar" status is written before signOut(), because getCurrentUser() returns null
     * afterwards and the uid would be lost. The service is then stopped and the activity finished.
     */
    private void signOut() {
        mRef.child(mAuth.getCurrentUser().getUid()).child("statusKendaraan").setValue("keluar");
        mAuth.signOut();
        startActivity(new Intent(this, LoginActivity.class));
        stopService();
        finish();

    }

    private void stopService() {
        stopService(serviceIntent);
    }

    /**
     * From Android O on, a service started in the background has to be started as a foreground
     * service; otherwise a plain start is used.
     */
    private void startService() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent);
        } else {
            startService(serviceIntent);
        }
    }

    /**
     * Frees the ad view and stops the checkout. The listeners are detached only if onCreate got
     * past the login check. The child listener is removed through a query built with the same
     * ordering and filter as in userView.
     */
    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        mCheckout.stop();
        if (uid != null) {
            myRef.child(uid).removeEventListener(mPremium);
            myRef.child(uid).removeEventListener(mSync);
            mRefUp.child("update").removeEventListener(mUpdate);
            userDb.orderByChild("status").equalTo("aktif").removeEventListener(mChild);
        }
        super.onDestroy();
    }

    /**
     * context is assigned here, so enableGps and onActivityResult rely on onStart having run. Each
     * start writes the app version to the user record and reads the profile once.
     */
    @Override
    protected void onStart() {
        super.onStart();
        context = this;
        locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            enableGps();
        }
        myRef.child(mAuth.getCurrentUser().getUid()).child("version").setValue("12.09");

        FirebaseUser firebaseUser = mAuth.getCurrentUser();
        user.setUid(firebaseUser.getUid());
        database.getReference("users")
                .child(firebaseUser.getUid())

                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        user = dataSnapshot.getValue(UserDAO.class);
                        user.setUid(firebaseUser.getUid());
                        // The char '#' joined to a String yields a String, so an nra of "123" is
                        // stored as "#123" in NRA and as "123" in NRA1.
                        AllMethods.NRA = '#' + user.getNra();
                        AllMethods.NRA1 = user.getNra();
                        AllMethods.name = user.getName();
                        AllMethods.region = user.getKota();
                        AllMethods.photo = user.getPhoto();
                        Log.e(TAG, "onDataChange: " + AllMethods.NRA + AllMethods.NRA1 + AllMethods.name + AllMethods.region + AllMethods.photo);

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });


    }


    /**
     * Connects the location client, then asks right away whether the current settings meet a
     * high-accuracy request.
     */
    public void enableGps() {
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        googleApiClient.connect();
        requestLocationSetting();
    }

    public void requestLocationSetting() {
        // Asks for a high-accuracy fix every 10000 ms and at most every 5000 ms; the settings
        // check is measured against this request.
        LocationRequest locationRequest = LocationRequest.create().setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY).setFastestInterval(5000).setInterval(10000);
        locationSettingsRequest = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        checkLocationSetting();
    }

    public void checkLocationSetting() {

        // SUCCESS needs no action. RESOLUTION_REQUIRED opens the system dialog that turns location
        // on, and its result arrives in onActivityResult under REQUEST_LOCATION. Other status
        // codes and a failed intent send are ignored.
        pendingResult = LocationServices.SettingsApi.checkLocationSettings(googleApiClient, locationSettingsRequest.build());
        pendingResult.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult result) {
                final Status status = result.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        break;
                    //Gps Aktif

                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            status.startResolutionForResult(BerandaActivity.this, REQUEST_LOCATION);
                        } catch (IntentSender.SendIntentException e) {
                        }
                        break;
                }
            }
        });
    }


    /**
     * On each return to the foreground, writes "beranda" under statuses and hides the update
     * progress bar.
     */
    @Override
    protected void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
        mRef.child(mAuth.getCurrentUser().getUid()).child("statusKendaraan").setValue("beranda");

        updateProgressBar.setVisibility(View.GONE);
        Log.v("test", "resume");
        super.onResume();
    }


    /**
     * Each choice writes the same value to three nodes: users, statuses and location. The write to
     * users fires the syncData listener, which updates the marker icon.
     */
    private void statusKendaraanDialog() {
        final Dialog dialog = new Dialog(BerandaActivity.this);
        //set judul
        dialog.setTitle("Marker Status");
        //set layout
        dialog.setContentView(R.layout.status);
        //inisialisasi click img
        ImageView normal = dialog.findViewById(R.id.normal_dialog_imageview);
        ImageView kopdar = dialog.findViewById(R.id.kopdar_dialog_imageview);
        ImageView sos = dialog.findViewById(R.id.sos_dialog_imageview);
        //set action
        dialog.show();
        normal.setOnClickListener((n) -> {
            myRef.child(mAuth.getUid()).child("statusKendaraan").setValue("normal");
            mRef.child(mAuth.getUid()).child("statusKendaraan").setValue("normal");
            mLoc.child(mAuth.getUid()).child("statusKendaraan").setValue("normal");
            Toast.makeText(BerandaActivity.this, "Status : Normal", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });
        kopdar.setOnClickListener((k) -> {
            myRef.child(mAuth.getUid()).child("statusKendaraan").setValue("kopdar");
            mRef.child(mAuth.getUid()).child("statusKendaraan").setValue("kopdar");
            mLoc.child(mAuth.getUid()).child("statusKendaraan").setValue("kopdar");
            Toast.makeText(BerandaActivity.this, "Status : Kopdar", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });
        sos.setOnClickListener((s) -> {
            myRef.child(mAuth.getUid()).child("statusKendaraan").setValue("sos");
            mRef.child(mAuth.getUid()).child("statusKendaraan").setValue("sos");
            mLoc.child(mAuth.getUid()).child("statusKendaraan").setValue("sos");
            Toast.makeText(BerandaActivity.this, "Status : SOS", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });
    }

    /**
     * "Upgrade" starts the purchase flow; "Batal" only closes the dialog.
     */
    public void showPremiumDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("UPGRADE TO PREMIUM")
                .setMessage("Upgrade your App to Premium no ads")
                .setPositiveButton("Upgrade", (dialog, which) -> purchase())
                .setNegativeButton("Batal", (dialogInterface, i) -> dialogInterface.dismiss());
        // The dialog built by create() is discarded; show() builds and shows another one from the
        // same builder.
        builder.create();
        builder.show();
    }

    /**
     * Shows the hard-coded version text; "Cek Update" opens the app's store listing.
     */
    public void showInfoDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Info Aplikasi")
                .setMessage("Anda Menggunakan tovility App Versi 12.09.")
                .setPositiveButton("Cek Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        final Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.dranolix.tovility");
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);


                    }
                })

                .setNegativeButton("Batal", (dialogInterface, i) -> dialogInterface.dismiss());
        builder.create();
        builder.show();
    }

    /**
     * Pauses the ad view while the activity is not in the foreground; onResume resumes it.
     */
    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
    }

    /**
     * Writes "tidak aktif" under statuses and swaps the header, search field and list for the
     * inactive panel. aktif() does the reverse.
     */
    public void tidakAktif() {
        mRef.child(mAuth.getCurrentUser().getUid()).child("statusKendaraan").setValue("tidak aktif");
        headerLayout.setVisibility(View.GONE);
        searchView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);

        inactiveLayout.setVisibility(View.VISIBLE);


    }

    /**
     * Writes "aktif" under statuses and restores the header, search field and list while hiding
     * the inactive panel.
     */
    public void aktif() {
        mRef.child(mAuth.getCurrentUser().getUid()).child("statusKendaraan").setValue("aktif");
        headerLayout.setVisibility(View.VISIBLE);
        searchView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.VISIBLE);

        inactiveLayout.setVisibility(View.GONE);

    }

    /**
     * The three connection callbacks do nothing; the settings check in checkLocationSetting does
     * not depend on them.
     */
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Back opens the launcher home screen as a new task, then finishes this activity. Back
     * therefore never returns to the screen that opened it, and onDestroy detaches the listeners;
     * System.gc() is only a hint to the runtime.
     */
    @Override
    public void onBackPressed() {
        Intent a = new Intent(Intent.ACTION_MAIN);
        a.addCategory(Intent.CATEGORY_HOME);
        a.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        a.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(a);
        System.gc();
        finish();
    }

}
