/*
 * Collects login and profile details, checks them in a fixed order and shows only the first
 * problem. When all checks pass, it creates a Firebase Auth account and writes the profile under
 * "users", a subset under "statuses" and a starting record under "location", all keyed by the new
 * uid. Both the "users" and "location" entries start with status "tidak aktif" and "location"
 * starts with coordinates "0". So the new account does not appear in the map screen's "aktif"
 * query, and the map screen's status listener sends such a user away. The new user is then signed
 * out and sent to LoginActivity.
 */
package com.dranolix.tovility;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class RegisterActivity extends AppCompatActivity {
    private EditText emailEditText, passwordEditText;
    private EditText polnumbEditText, nameEditText, kotaEditText, phonenumbEditText, provinceEditText, nraEditText;
    private ProgressBar progressBar;
    private FirebaseAuth mAuth;
    String email;
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * These three nodes are written together at registration, and each record is keyed by the new
     * account's uid.
     */
    DatabaseReference myRef = database.getReference().child("users");
    DatabaseReference mRef = database.getReference().child("statuses");
    DatabaseReference mLoc = database.getReference().child("location");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        mAuth = FirebaseAuth.getInstance();
        polnumbEditText = findViewById(R.id.polnumb_edit_text);
        nameEditText =  findViewById(R.id.name_edit_text);
        phonenumbEditText = findViewById(R.id.number_edit_text);
        nraEditText =  findViewById(R.id.nra_edit_text);
        kotaEditText =  findViewById(R.id.kota_edit_text);
        provinceEditText = findViewById(R.id.province_edit_text);
        TextView loginTextView = findViewById(R.id.login_textview);
        loginTextView.setOnClickListener(view -> {
            Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
            startActivity(intent);
        });

        emailEditText = findViewById(R.id.email_register_edit_text);


        // This is read while the form is first built. The click handler reads the field again, so
        // the value typed later is what gets submitted.
        email = emailEditText.getText().toString();

        passwordEditText = findViewById(R.id.password_register_edit_text);
        polnumbEditText = findViewById(R.id.polnumb_edit_text);
        progressBar = findViewById(R.id.register_progressbar);
        // The progress bar stays hidden until a submission passes every check.
        progressBar.setVisibility(View.GONE);
        Button registerButton = findViewById(R.id.register_button);
        registerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final String emailString = emailEditText.getText().toString();
                final String kotaString = kotaEditText.getText().toString();
                final String nameString = nameEditText.getText().toString();
                final String nraString = nraEditText.getText().toString();
                final String passwordString = passwordEditText.getText().toString();
                final String phonenumbString = phonenumbEditText.getText().toString();
                final String polnumbString = polnumbEditText.getText().toString();
                final String provinceString = provinceEditText.getText().toString();


                // Each branch sets one error and stops, so only the first failed check is flagged.
                // Example: an empty email with a three-character password shows only the email
                // error.
                if(emailString.isEmpty()){
                    emailEditText.setError("Email tidak boleh kosong");
                }
                else if(!Patterns.EMAIL_ADDRESS.matcher(emailString).matches()){
                    emailEditText.setError("Email tidak valid");
                }
                else if(passwordString.isEmpty()){
                    passwordEditText.setError("Password tidak boleh kosong");
                }
                else if(passwordString.length() < 6){
                    passwordEditText.setError("Password minimal terdiri dari 6 karakter");
                }else if (nraString.length() > 4){
                    nraEditText.setError("isikan hanya 4 angka tanpa contoh 0065");
                }else if (nraString.length() < 4){
                    nraEditText.setError("isikan hanya 4 angka tanpa contoh 0065");
                }
                else if(nraString.isEmpty()){
                    nraEditText.setError("No Lambung tidak boleh kosong");
                }
                else if(polnumbString.isEmpty()){
                    polnumbEditText.setError("Nopol tidak boleh kosong");
                }
                else if(nameString.isEmpty()){
                    nameEditText.setError("nama tidak boleh kosong");
                }
                else if(phonenumbString.isEmpty()){
                    phonenumbEditText.setError("nomor tidak boleh kosong");
                }
                else if(provinceString.isEmpty()){
                    provinceEditText.setError("Provinsi tidak boleh kosong");
                }else if(kotaString.isEmpty()){
                    kotaEditText.setError("Kota tidak boleh kosong");
                }
                else {
                    progressBar.setVisibility(View.VISIBLE);

                    // create user
                    mAuth.createUserWithEmailAndPassword(emailString, passwordString)
                            .addOnCompleteListener(RegisterActivity.this, task -> {
                                // On failure nothing is written to the database; the form stays,
                                // so the user can submit again.
                                if (!task.isSuccessful()) {
                                    progressBar.setVisibility(View.GONE);
                                    Toast.makeText(RegisterActivity.this, "Registrasi gagal. Silahkan ulangi kembali",
                                            Toast.LENGTH_SHORT).show();
                                } else {

                                    // Each field is written with its own setValue call, so the
                                    // writes are separate and not one atomic update. All of them
                                    // take the uid from mAuth, which is the newly created user
                                    // until the sign-out below.
                                    myRef.child(mAuth.getUid()).child("polnum").setValue(polnumbString);
                                    myRef.child(mAuth.getUid()).child("name").setValue(nameString);
                                    myRef.child(mAuth.getUid()).child("email").setValue(emailString);
                                    myRef.child(mAuth.getUid()).child("phone").setValue(phonenumbString);
                                    myRef.child(mAuth.getUid()).child("photo").setValue("na");
                                    myRef.child(mAuth.getUid()).child("kota").setValue(kotaString);
                                    myRef.child(mAuth.getUid()).child("province").setValue(provinceString);
                                    // New accounts start with status "tidak aktif" in "users".
                                    myRef.child(mAuth.getUid()).child("status").setValue("tidak aktif");
                                    myRef.child(mAuth.getUid()).child("statusKendaraan").setValue("normal");
                                    myRef.child(mAuth.getUid()).child("nra").setValue(nraString);
                                    myRef.child(mAuth.getUid()).child("uid").setValue(mAuth.getUid());
                                    mRef.child(mAuth.getUid()).child("statusKendaraan").setValue("normal");
                                    mRef.child(mAuth.getUid()).child("nra").setValue(nraString);
                                    mRef.child(mAuth.getUid()).child("name").setValue(nameString);
                                    myRef.child(mAuth.getUid()).child("uid").setValue(mAuth.getUid());
                                    // Coordinates are stored as the string "0", which the map
                                    // screen parses to 0.0. The "location" status below also
                                    // starts as "tidak aktif", so the map's "aktif" query excludes
                                    // this record.
                                    mLoc.child(mAuth.getUid()).child("bearing").setValue("0");
                                    mLoc.child(mAuth.getUid()).child("statusKendaraan").setValue("normal");
                                    mLoc.child(mAuth.getUid()).child("nra").setValue(nraString);
                                    mLoc.child(mAuth.getUid()).child("name").setValue(nameString);
                                    mLoc.child(mAuth.getUid()).child("polnum").setValue(polnumbString);
                                    mLoc.child(mAuth.getUid()).child("Long").setValue("0");
                                    mLoc.child(mAuth.getUid()).child("lat").setValue("0");
                                    mLoc.child(mAuth.getUid()).child("status").setValue("tidak aktif");
                                    mLoc.child(mAuth.getUid()).child("uid").setValue(mAuth.getUid());

                                    Log.d("", "createUserWithEmail:onComplete:" + task.isSuccessful());
                                    // Signing out must come after every getUid() call above,
                                    // because those calls read the signed-in user's uid. The new
                                    // user must then log in through LoginActivity.
                                    mAuth.signOut();

                                    Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                    Toast.makeText(RegisterActivity.this, "Registrasi Sukses. AKUN ANDA BELUM AKTIF, Silahkan hubungi admin App untuk diaktifkan",
                                            Toast.LENGTH_SHORT).show();
                                }
                            });

                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
