/*
 * Lets the signed-in user edit a profile stored in Firebase Realtime Database and optionally
 * replace its photo in Firebase Storage. onCreate wires the form, then fills it with a single read
 * of the users node filtered on uid equal to the current auth uid, loading any stored photo URL
 * through Glide. Tapping the image opens a chooser whose result lands in onActivityResult and sets
 * filePath, which uploadImage reads later. On save, once the field checks pass, uploadImage starts
 * an asynchronous upload and the form values are written under the user's uid in the users,
 * statuses and location nodes before the activity moves to BerandaActivity.
 */
package com.dranolix.tovility;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.dranolix.tovility.model.UserDAO;

import java.io.IOException;
import java.util.UUID;

public class UpdateActivity1 extends AppCompatActivity {
    private static final String TAG = "U_PROFILE_";
    FirebaseStorage storage;
    StorageReference storageReference;
    Uri uri;
    /**
     * Content URI of the image picked in the chooser; it is null until onActivityResult accepts a
     * result, and uploadImage does nothing while it stays null.
     */
    private Uri filePath;
    private EditText polnumEditText;
    private EditText nameEditText;
    private EditText phonenumEditText;
    private EditText kotaEditText;
    private EditText provinceEditText;
    private ProgressBar progressBar;
    private ImageView updateImageView;
    private EditText nraUpdateText;
    /**
     * Request code tying the chooser started in chooseImage to its result in onActivityResult;
     * results with any other code are ignored there.
     */
    private final int PICK_IMAGE_REQUEST = 71;

    private StorageReference mStorageRef;
    private FirebaseAuth mAuth;

    /**
     * Profile shown in the form. It starts as an empty object and is replaced by the database
     * read, so its photo value is what a save writes back.
     */
    UserDAO user = new UserDAO();
  private FirebaseDatabase database = FirebaseDatabase.getInstance();
/**
 * A save writes under the current uid in each of these three nodes, repeating name and nra across
 * them.
 */
private DatabaseReference myRef = database.getReference().child("users");
private DatabaseReference mRef = database.getReference().child("statuses");
private DatabaseReference mLoc = database.getReference().child("location");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        progressBar = findViewById(R.id.update_progressbar);
        progressBar.setVisibility(View.GONE);
        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();
        mAuth = FirebaseAuth.getInstance();
        polnumEditText = findViewById(R.id.update_polnumb_edit_text);
        nameEditText = findViewById(R.id.update_name_edit_text);
        phonenumEditText = findViewById(R.id.update_number_edit_text);
        kotaEditText = findViewById(R.id.kota_update_edit_text);
        provinceEditText = findViewById(R.id.update_province_edit_text);
        Button updateButton = findViewById(R.id.update_button);
        updateImageView = findViewById(R.id.update_image_view);
        nraUpdateText = findViewById(R.id.update_nra);

            updateImageView.setOnClickListener((v) -> chooseImage());

            //read

        myRef.orderByChild("uid").equalTo(mAuth.getUid()).addListenerForSingleValueEvent(new ValueEventListener() {
              @Override
              public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                  // Each match replaces user, so if several records share this uid the last child
                  // wins; with no match the loop does not run and user keeps its empty default.
                  for (DataSnapshot ds: dataSnapshot.getChildren()) {
                      user = ds.getValue(UserDAO.class);

                  }
                  polnumEditText.setText(user.getPolnum());
                  nameEditText.setText(user.getName());
                  phonenumEditText.setText(user.getPhone());
                  kotaEditText.setText(user.getKota());
                  provinceEditText.setText(user.getProvince());
                  nraUpdateText.setText(user.getNra());
                  // With no stored URL the image view keeps the drawable set in the layout.
                  if (user.getPhoto() != null) {

                      // Scales to 500 pixels, caches both the fetched data and the decoded image
                      // on disk, and shows ic_stub while loading or on error.
                      RequestOptions requestOptions = new RequestOptions()
                              .override(500)
                              .diskCacheStrategy(DiskCacheStrategy.ALL)
                              .placeholder(R.drawable.ic_stub)
                              .error(R.drawable.ic_stub);
                      // Loading through the application context ties the request to the app's
                      // lifetime rather than to this activity.
                      Glide.with(getApplicationContext())
                              .applyDefaultRequestOptions(requestOptions)
                              .load(user.getPhoto())
                              .into(updateImageView);
                  }

              }

              // A cancelled read shows no message and leaves the fields as the layout defined
              // them.
              @Override
              public void onCancelled(@NonNull DatabaseError databaseError) {

              }
          });

            //klik

            updateButton.setOnClickListener((v) -> {
                // Every field is read once as text, so the checks and the writes below use the
                // same snapshot of the form.
                String kota = kotaEditText.getText().toString();
                String name = nameEditText.getText().toString();
                String nra = nraUpdateText.getText().toString();
                String phone = phonenumEditText.getText().toString();
                String polnum = polnumEditText.getText().toString();
                String province = provinceEditText.getText().toString();
                // Checks run in this order and stop at the first failure, marking only that field.
                // Together the first two require nra to be exactly 4 characters: "65" fails the
                // short check, "0065" passes.
                if (nra.length() > 4){
                    nraUpdateText.setError("isikan hanya 4 angka tanpa contoh 0065");
                } else if (nra.length() < 4){
                    nraUpdateText.setError("isikan hanya 4 angka tanpa contoh 0065");
                } else if (nra.isEmpty()) {
                    nraUpdateText.setError("No Lambung tidak boleh kosong");
                } else if (polnum.isEmpty()) {
                    polnumEditText.setError("Nopol tidak boleh kosong");
                } else if (name.isEmpty()) {
                    nameEditText.setError("nama tidak boleh kosong");
                } else if (phone.isEmpty()) {
                    phonenumEditText.setError("nomor tidak boleh kosong");
                } else if (province.isEmpty()) {
                    provinceEditText.setError("Provinsi tidak boleh kosong");
                } else if (kota.isEmpty()) {
                    kotaEditText.setError("Kota tidak boleh kosong");
                } else {
                    // The bar is not hidden again in this handler, because the activity moves on
                    // to BerandaActivity.
                    progressBar.setVisibility(View.VISIBLE);
                    // The upload starts first but runs asynchronously, so the field writes below
                    // are issued before it finishes.
                    uploadImage();
                    //write

                    myRef.child(mAuth.getUid()).child("polnum").setValue(polnum);
                    myRef.child(mAuth.getUid()).child("name").setValue(name);
                    // Email comes from the auth account rather than the form, so a signed-in user
                    // must exist here because getCurrentUser is dereferenced directly.
                    myRef.child(mAuth.getUid()).child("email").setValue(mAuth.getCurrentUser().getEmail());
                    myRef.child(mAuth.getUid()).child("phone").setValue(phone);
                    // Every save keeps the photo read into the form. A URL replaces it only when an
                    // image was picked and its download URL lookup succeeds.
                    myRef.child(mAuth.getUid()).child("photo").setValue(user.getPhoto());
                    myRef.child(mAuth.getUid()).child("kota").setValue(kota);
                    myRef.child(mAuth.getUid()).child("province").setValue(province);
                    // Every save resets status to tidak aktif and statusKendaraan to normal,
                    // whatever they held before.
                    myRef.child(mAuth.getUid()).child("status").setValue("tidak aktif");
                    myRef.child(mAuth.getUid()).child("statusKendaraan").setValue("normal");
                    myRef.child(mAuth.getUid()).child("nra").setValue(nra);
                    myRef.child(mAuth.getUid()).child("uid").setValue(mAuth.getUid());

                    // The statuses entry for this uid holds only the vehicle state, nra and name.
                    mRef.child(mAuth.getUid()).child("statusKendaraan").setValue("normal");
                    mRef.child(mAuth.getUid()).child("nra").setValue(nra);
                    mRef.child(mAuth.getUid()).child("name").setValue(name);

                    // The location entry is reset to a bearing and coordinates of "0" stored as
                    // strings. Readers must use these exact keys: Long with a capital L and lat in
                    // lower case.
                    mLoc.child(mAuth.getUid()).child("uid").setValue(mAuth.getUid());
                    mLoc.child(mAuth.getUid()).child("bearing").setValue("0");
                    mLoc.child(mAuth.getUid()).child("statusKendaraan").setValue("normal");
                    mLoc.child(mAuth.getUid()).child("nra").setValue(nra);
                    mLoc.child(mAuth.getUid()).child("name").setValue(name);
                    mLoc.child(mAuth.getUid()).child("polnum").setValue(polnum);
                    mLoc.child(mAuth.getUid()).child("Long").setValue("0");
                    mLoc.child(mAuth.getUid()).child("lat").setValue("0");
                    mLoc.child(mAuth.getUid()).child("status").setValue("tidak aktif");
                    // The toast and the navigation follow straight after the writes are issued,
                    // without waiting for them or for the upload.
                    Toast.makeText(UpdateActivity1.this, "Data telah terupdate", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(UpdateActivity1.this, BerandaActivity.class));
                }
            });

        }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a URI is ignored, and any earlier filePath stays in
        // place.
        if (requestCode == PICK_IMAGE_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            filePath = data.getData();
            try {
                // The image is decoded only for the preview. If decoding fails, the stack trace is
                // printed, the preview keeps its old image and filePath stays set, so the file is
                // still uploaded on save.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), filePath);
                updateImageView.setImageBitmap(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks any app that handles image content for one file, shown through a chooser titled Select
     * Picture.
     */
    private void chooseImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, "Select Picture"),PICK_IMAGE_REQUEST);

    }

    private void uploadImage() {
        // With no picked image nothing is uploaded, and photo keeps the value written on save.
        if(filePath != null) {
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setTitle("Uploading...");
            progressDialog.show();
             // A random UUID under tovolity/ gives each upload its own object name, so earlier
             // uploads are not overwritten.
             final StorageReference ref = storageReference.child("tovolity/"+ UUID.randomUUID().toString());
              ref.putFile(filePath)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            progressDialog.dismiss();
                            Toast.makeText(UpdateActivity1.this, "Uploaded", Toast.LENGTH_SHORT).show();
                            // The download URL is looked up once the upload has finished.
                            ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    // This runs after the save handler's own photo write, which is
                                    // why the new URL is the value that remains.
                                    myRef.child(mAuth.getUid()).child("photo").setValue(uri.toString());
                                }
                            });
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // On upload failure the dialog closes, the error message is shown, and
                            // photo keeps the value written on save.
                            progressDialog.dismiss();
                            Toast.makeText(UpdateActivity1.this, "Failed "+e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // Percent of bytes sent. For example, 512 of 2048 bytes gives 25.0 and
                            // shows Uploaded 25%; the int cast truncates rather than rounds.
                            double progress = (100.0* taskSnapshot.getBytesTransferred()/taskSnapshot.getTotalByteCount());
                            progressDialog.setMessage("Uploaded "+(int)progress+"%");


                        }
                    });
        }
    }

    @Override
    protected void onDestroy() {
        finish();
        super.onDestroy();
    }
}
