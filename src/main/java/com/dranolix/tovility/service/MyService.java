/*
 * A started service that keeps writing the device's fused location for the signed-in user to the
 * database under location/<uid>, and watches the statuses node so it can alert on other users.
 * onCreate checks for a signed-in user. On Android O and later it also posts a foreground
 * notification, and then it requests location updates. onStartCommand creates the shared alarm
 * player and attaches the status listener. That listener stores each changed entry in changedUser
 * before calling a notification builder, and both builders read changedUser for their titles.
 * onDestroy detaches the listener and the location callback and releases the player.
 */
package com.dranolix.tovility.service;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.dranolix.tovility.MapsActivity;
import com.dranolix.tovility.MapsActivity2;
import com.dranolix.tovility.R;
import com.dranolix.tovility.model.UserDAO;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class MyService extends Service {
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * The location callback writes each signed-in user's coordinates under location/<uid>.
     */
    DatabaseReference locationRef = database.getReference().child("location");

    List<UserDAO> list;
    FirebaseAuth mAuth;
    /**
     * The SOS and KOPDAR alerts both post on this one channel id, so they share a single channel's
     * settings.
     */
    private static final String PRIMARY_CHANNEL = "default";


    ChildEventListener mListener;
    private MediaPlayer mp;
    private FusedLocationProviderClient client;
    private LocationCallback locationCallback;
    private FirebaseUser user;
    /**
     * Listened to from onStartCommand; each child key is a uid, compared with the signed-in user's
     * uid to skip their own entry.
     */
    private DatabaseReference mStats = database.getReference().child("statuses");
    /**
     * Starts as an empty UserDAO and is overwritten by every changed status entry before a
     * notification is built.
     */
    private UserDAO changedUser = new UserDAO();

    @Override
    public void onCreate() {
        super.onCreate();
        mAuth = FirebaseAuth.getInstance();


        // stopSelf only requests the stop, so the foreground notification and location request
        // below still run in this call.
        if (mAuth.getCurrentUser() ==null) {

            stopSelf();
            if (mListener !=null) {
                mStats.removeEventListener(mListener);
            }
        }


        //location service start
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = "my_channel_01";
            // This channel serves only the foreground notification, at default importance, apart
            // from the alert channel.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                    .setContentTitle("Location Service")
                    .setContentText("This Service")
                    .setAutoCancel(true);
            // Foreground id 1 differs from the alert ids 2 and 3, so an alert never replaces the
            // foreground notification.
            startForeground(1, builder.build());
        }
        // location service end

        requestLocationUpdates();
    }


    /**
     * Builds a high-accuracy request asking for a fix about every 10000 ms and accepting fixes as
     * often as every 5000 ms. The callback is registered only when fine location permission is
     * granted; otherwise locationCallback stays null, and onDestroy checks for that.
     */
    private void requestLocationUpdates() {
        LocationRequest request = new LocationRequest();
        request.setInterval(10000);
        request.setFastestInterval(5000);
        request.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        client = LocationServices.getFusedLocationProviderClient(this);

        int permission = ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION);

        if (permission == PackageManager.PERMISSION_GRANTED) { // Request location updates and when an update is
            // received, store the location in Firebase
            client.requestLocationUpdates(request, locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    mAuth = FirebaseAuth.getInstance();
                    // getLastLocation gives the most recent fix in the delivered batch.
                    Location location = locationResult.getLastLocation();
                    if (location != null && mAuth.getCurrentUser() !=null)  {
                        double lat = location.getLatitude();
                        double aLong = location.getLongitude();

                        // Coordinates are stored as decimal strings; for example, latitude -6.2 is
                        // written as "-6.2", and the longitude key is "Long" with a capital L.
                        locationRef.child(mAuth.getUid()).child("lat").setValue(String.valueOf(lat));
                        locationRef.child(mAuth.getUid()).child("Long").setValue(String.valueOf(aLong));
                    }
                }
            }, null);
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        mAuth = FirebaseAuth.getInstance();

        // One player is created for the service and is shared by the listener below.
        if (mp == null) {
            mp = MediaPlayer.create(getApplicationContext(), R.raw.smoke_alarm);
        }

        // user is captured here once per start; the listener uses this value, not the sign-in
        // state at the moment a change arrives.
        user = mAuth.getCurrentUser();


        // Only changes to existing status entries raise alerts. Added, removed and moved entries
        // are ignored. A later start command replaces the listener.
        if (mListener != null) {
            mStats.removeEventListener(mListener);
        }
        mListener = mStats.addChildEventListener(new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

                list = new ArrayList<>();

                // The changed entry is kept in changedUser because both notification builders read
                // its name and number.
                changedUser = snapshot.getValue(UserDAO.class);
                list.add(changedUser);
                // The user's own status never raises an alert, and the uid match ignores case.
                // "sos" plays the alarm and posts notification 2, while "kopdar" posts
                // notification 3. With no user signed in at start, none is raised.
                if (user != null && !snapshot.getKey().equalsIgnoreCase(user.getUid())  &&  Objects.equals(snapshot.child("statusKendaraan").getValue(), "sos") ) {
                    mp.start();

                    showSosNotification(snapshot.getKey());
                } else if (user != null && !snapshot.getKey().equalsIgnoreCase(user.getUid())  &&  Objects.equals(snapshot.child("statusKendaraan").getValue(), "kopdar")) {
                    showKopdarNotification(snapshot.getKey());

                }

            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });



        // The intent is never read, so a sticky restart with a null intent still creates the
        // player and attaches the listener.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so the service can be used only by starting it.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * The title reads changedUser, so this must run after changedUser is set from the changed
     * snapshot. uid reaches MapsActivity as "uidFocus".
     */
    public void showSosNotification(String uid) {
                            // code untuk notifikasi
                            NotificationCompat.Builder mBuilder =
                                    new NotificationCompat.Builder(this)
                                            .setSmallIcon(R.mipmap.sos)
                                            .setContentTitle(changedUser.getName() + ", #" + changedUser.getNra()+ " dalam masalah")
                                            .setContentText("Bantu Sekarang")
                                            .setPriority(NotificationCompat.PRIORITY_MAX)
                                            .setAutoCancel(true);

                            Intent notificationIntent = new Intent(this, MapsActivity.class);
                            notificationIntent.putExtra("uidFocus", uid);
                            Log.v("uidFocus2", uid);

                            // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent
                            // per target activity and overwrites its extras, so the newest uid is
                            // delivered. This agrees with id 2 replacing the previous SOS alert.
                            PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            mBuilder.setContentIntent(intent);

                            NotificationManager mNotificationManager =
                                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

                            // == Android O ==
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                String channelName = "SOS";
                                int importance = NotificationManager.IMPORTANCE_HIGH;

                                // The channel is created on every call; registering an id that
                                // already exists does not add a second channel.
                                NotificationChannel mChannel = new NotificationChannel(PRIMARY_CHANNEL, channelName, importance);
                                mChannel.enableLights(true);

                                // Below Android O no channel id is set and the builder's priority
                                // is used instead.
                                mBuilder.setChannelId(PRIMARY_CHANNEL);
                                mNotificationManager.createNotificationChannel(mChannel);
                            }

                            // A fixed id 2 means a newer SOS alert replaces the earlier one rather
                            // than stacking.
                            mNotificationManager.notify(2, mBuilder.build());
    }
    /**
     * Works like showSosNotification, and its title likewise reads changedUser. It opens
     * MapsActivity2, plays the default notification sound instead of the alarm player, and posts
     * with id 3.
     */
    public void showKopdarNotification(String uid) {
        // code untuk notifikasi
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.kopdar)
                        .setContentTitle(changedUser.getName() + ", #" + changedUser.getNra()+ " kopdar")
                        .setContentText("cek kopdar location now!!!")
                        .setAutoCancel(true)
                        .setPriority(NotificationCompat.PRIORITY_MAX)
                        .setSound(Settings.System.DEFAULT_NOTIFICATION_URI);

        Intent notificationIntent = new Intent(this, MapsActivity2.class);
        notificationIntent.putExtra("uidFocus", uid);
        Log.v("uidFocus2", uid);

        PendingIntent intent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(intent);

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // == Android O ==
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = "KOPDAR";
            int importance = NotificationManager.IMPORTANCE_HIGH;

            NotificationChannel mChannel = new NotificationChannel(PRIMARY_CHANNEL, channelName, importance);
            mChannel.enableLights(true);

            mBuilder.setChannelId(PRIMARY_CHANNEL);
            mNotificationManager.createNotificationChannel(mChannel);
        }

        // A fixed id 3 keeps a single KOPDAR alert, separate from the SOS alert's id 2.
        mNotificationManager.notify(3, mBuilder.build());
    }

    /**
     * Undoes onStartCommand and requestLocationUpdates. Each null check covers a step that may
     * never have run; for example, locationCallback stays null when permission was denied.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mListener !=null) {
            mStats.removeEventListener(mListener);
        }
        if (locationCallback != null) {
            client.removeLocationUpdates(locationCallback);
        }
        if (mp != null) {
            mp.release();
        }
        stopSelf();
    }

}
