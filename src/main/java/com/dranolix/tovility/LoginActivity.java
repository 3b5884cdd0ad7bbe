/*
 * Signs a user in with email and password through FirebaseAuth and then hands over to
 * BerandaActivity. onCreate first asks FirebaseAuth for a current user. If there is one, it starts
 * BerandaActivity and finishes before any layout is set. Otherwise it wires the register link to
 * RegisterActivity and the login button to a handler that checks the fields and then signs in. The
 * progress bar is shown only while the sign-in task runs and is hidden again when the task
 * completes, whichever way it ends.
 */
package com.dranolix.tovility;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;

/**
 * The launcher: signs in with email and password. A user already signed in goes straight to
 * BerandaActivity.
 */
public class LoginActivity extends AppCompatActivity {
    private EditText emailEditText, passwordEditText;
    private ProgressBar progressBar;
    private FirebaseAuth mAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAuth = FirebaseAuth.getInstance();
        // The return skips the layout and all listeners, because the activity is already
        // finishing.
        if (mAuth.getCurrentUser() != null) {
            startActivity(new Intent(LoginActivity.this, BerandaActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.activity_login);
        emailEditText = findViewById(R.id.email_edit_text);
        passwordEditText = findViewById(R.id.password_edit_text);
        progressBar = findViewById(R.id.login_progressbar);
        // The bar stays hidden until a sign-in request is actually sent.
        progressBar.setVisibility(View.GONE);
        TextView registerTextView = findViewById(R.id.register_textview);
        registerTextView.setOnClickListener(view -> {
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            startActivity(intent);
        });
        Button loginButton = findViewById(R.id.login_button);
        loginButton.setOnClickListener(view -> {
            final String emailString = emailEditText.getText().toString();
            final String passwordString = passwordEditText.getText().toString();
            // Only one field is flagged per click: an empty email stops the check before the
            // password is looked at, so with both fields empty only the email shows an error.
            if (emailString.isEmpty()) {
                emailEditText.setError("Email tidak boleh kosong");
            } else if (passwordString.isEmpty()) {
                passwordEditText.setError("Password tidak boleh kosong");
            } else {
                progressBar.setVisibility(View.VISIBLE);
                // Both strings go to FirebaseAuth exactly as typed; nothing is trimmed.
                mAuth.signInWithEmailAndPassword(emailString, passwordString)
                        .addOnCompleteListener(LoginActivity.this, task -> {
                            progressBar.setVisibility(View.GONE);
                            // A wrong password, an unknown email and any other failure all give
                            // this same toast, and the fields keep their text.
                            if (!task.isSuccessful()) {
                                Toast.makeText(LoginActivity.this, "Login gagal. Email atau password salah",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                startActivity(new Intent(LoginActivity.this, BerandaActivity.class));
                                // finish takes the login screen off the back stack, so Back from
                                // BerandaActivity does not return here.
                                finish();
                            }
                        });
            }
        });
    }
}
