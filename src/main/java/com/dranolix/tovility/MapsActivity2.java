/*
 * Shows a map with one marker for each record under "location" whose status is "aktif", and
 * centres the camera once on the record whose uid matches the "uidFocus" extra. onCreate checks
 * sign-in, reads the extra, requests the map asynchronously, wires the map-type button and
 * attaches a live listener to the signed-in user's "users" record. onMapReady then configures the
 * map and, only when location permission is held, runs a one-time query that builds the markers.
 * Markers live in a list indexed by their position in the query result, so a later run moves
 * existing markers instead of adding new ones.
 */
package com.dranolix.tovility;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.dranolix.tovility.model.UserDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MapsActivity2 extends FragmentActivity implements OnMapReadyCallback {
    private GoogleMap mMap;
    public Button map;
    private FirebaseAuth mAuth;
    private static final CharSequence[] MAP_TYPE_ITEMS ={"Road","Sattelite","Terrain","Hybrid"};


    private void showMapTypeSelectorDialog() {
        // Until onMapReady there is no map to switch, so a tap does nothing.
        if (mMap == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Map Type");

        // Map type constants run NORMAL=1 to HYBRID=4, in the same order as MAP_TYPE_ITEMS, so
        // subtracting one gives the row to pre-check. Example: SATELLITE (2) checks row 1.
        // MAP_TYPE_NONE (0) gives -1, which leaves no row checked.
        int curMapTypeIndex = mMap.getMapType() - 1;
        builder.setSingleChoiceItems(MAP_TYPE_ITEMS, curMapTypeIndex, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Adding one turns the tapped row back into a map type constant. Any index outside
                // 1 to 4 falls back to the road map.
                switch(i+1){
                    case GoogleMap.MAP_TYPE_NORMAL:
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        break;
                    case GoogleMap.MAP_TYPE_SATELLITE:
                        mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                        break;

                    case GoogleMap.MAP_TYPE_TERRAIN:
                        mMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                        break;

                    case GoogleMap.MAP_TYPE_HYBRID:
                        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        break;
                    default:
                        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                }
                dialogInterface.dismiss();

            }
        });
        AlertDialog dialog = builder.create();
        // A tap outside the dialog closes it and keeps the current map type.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }



    private FirebaseDatabase database = FirebaseDatabase.getInstance();
    private DatabaseReference locationRef = database.getReference().child("location");
    private DatabaseReference usersRef = database.getReference().child("users");
    UserDAO user = new UserDAO();
    /**
     * Holds the marker for each position in the "aktif" query result. Index i of the latest result
     * reuses list entry i.
     */
    List<Marker> list = new ArrayList<>();
    int i = 10;
    /**
     * Set to false after the first camera move to the focused uid, so later runs do not pull the
     * camera back.
     */
    boolean zoom = true;
    String uidFocus;
    LatLng latLng;
    Marker marker;
    boolean isStatus;
    DatabaseReference statusRef;
    ValueEventListener statusListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maps);
         map = findViewById(R.id.map_image_type);
        mAuth = FirebaseAuth.getInstance();
        // With no signed-in user, onCreate returns before the map is requested or the status
        // listener is added. statusRef then stays null, which onDestroy checks.
        if(mAuth.getCurrentUser() == null){
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            Toast.makeText(this, "Your Not Login",Toast.LENGTH_SHORT).show();
            return;
        }

        // The launching intent must carry extras. getExtras() returns null when it has none, and
        // this chained call would then throw.
        uidFocus = getIntent().getExtras().getString("uidFocus");
        Log.v("uidFocus", uidFocus);
        // Obtain the SupportMapFragment and get notified when the map is ready to be used.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
        map.setOnClickListener(view -> showMapTypeSelectorDialog());
        status();
    }
    /**
     * This listener stays attached until onDestroy and fires on every change to the current user's
     * record. Once the status reads "tidak aktif", the user is sent to BerandaActivity and this
     * screen closes.
     */
    private void status(){
        statusRef = usersRef.child(mAuth.getCurrentUser().getUid());
        statusListener = statusRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                if (dataSnapshot.hasChild("status")) {
                    // Objects.equals also handles a missing or null value. Any status other than
                    // "tidak aktif" leaves the screen open.
                    isStatus = Objects.equals(dataSnapshot.child("status").getValue(), "tidak aktif");
                    if (isStatus) {
                        Intent intent = new Intent(MapsActivity2.this, BerandaActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Configures the map UI once the map is ready and, if location permission
     * has been granted, loads the markers and enables the my-location layer.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.getUiSettings().setTiltGesturesEnabled(true);
        mMap.getUiSettings().setZoomControlsEnabled(true);
        mMap.getUiSettings().setMapToolbarEnabled(true);
        mMap.getUiSettings().setMyLocationButtonEnabled(true);
        // setMyLocationEnabled needs a location permission. If neither fine nor coarse location is
        // granted, the method stops here, so no markers load and the my-location layer stays off.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        addMarkersToMap(googleMap);
        googleMap.setMyLocationEnabled(true);


    }

    private void addMarkersToMap(final GoogleMap mMap) {

        // The single-value read loads markers once for each call. Later location changes do not
        // update the map unless this method runs again.
        locationRef.orderByChild("status").equalTo("aktif").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                // Restarting the counter at zero keeps the result's order aligned with the indexes
                // of the stored markers.
                i = 0;
                for (DataSnapshot s : dataSnapshot.getChildren()) {
                    user = s.getValue(UserDAO.class);
                    int imageBitmap;
                    Log.v("berapa", user.getName());
                    // Coordinates are stored as strings and parsed here. A value that is not
                    // numeric makes parseDouble throw.
                    latLng = new LatLng(Double.parseDouble(user.getLat()), Double.parseDouble(user.getLong()));

                    // Unknown statusKendaraan values fall through to the normal icon. A null value
                    // throws, because a string switch cannot take null.
                    switch (user.getStatusKendaraan()) {
                        case "normal":
                            imageBitmap = R.mipmap.normal;
                            break;
                        case "kopdar":
                            imageBitmap = R.mipmap.kopdar;
                            break;
                        case "sos":
                            imageBitmap = R.mipmap.sos;
                           break;
                        default:
                            imageBitmap = R.mipmap.normal;

                    }
                    // The list has exactly i entries only when no marker exists yet at this
                    // position, so one is added. Example: a first run over three records grows the
                    // list from 0 to 3, and a second run with three records moves those same
                    // markers. The pairing of marker and record depends only on order.
                    if (list.size() == i) {

                        list.add(i, marker = mMap.addMarker(new MarkerOptions().position(latLng).title(user.getPolnum())
                                .snippet(user.getName() + ", #" + user.getNra())
                                .flat(true)
                                .anchor(0.5f, 0.5f)
                                .alpha(0.91f)
                                .icon(BitmapDescriptorFactory.fromResource(imageBitmap))));
                    } else {

                        list.get(i).setPosition(latLng);
                    }
                  if(user.getUid().equals(uidFocus)){
                      if(zoom){
                          mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
                          // The minimum zoom of 15 keeps the first view close on the focused user.
                          mMap.setMinZoomPreference(15f);
                          zoom= false;
                      }

                    }

                    i++;
                    Log.v("iterrate", String.valueOf(i));
                }

                // When the camera starts moving after this point, the minimum zoom is cleared, so
                // the user can zoom out past 15 again.
                mMap.setOnCameraMoveStartedListener(
                        new GoogleMap.OnCameraMoveStartedListener() {
                            @Override
                            public void onCameraMoveStarted(int reason) {
                                mMap.resetMinMaxZoomPreference();
                            }});
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }


    @Override
    public void onDestroy() {
        // statusRef is null when onCreate returned early, and then there is no listener to remove.
        if (statusRef != null) {
            statusRef.removeEventListener(statusListener);
        }
        super.onDestroy();
        System.gc();

        finish();
        Toast.makeText(this, "maps Exit", Toast.LENGTH_SHORT).show();
    }
}
