// Stand-in for the voice-chat screen (the Humla library and a Mumble server are not to be had
// here): it opens and says that voice chat is not available in this build.
package com.dranolix.tovility.app;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dranolix.tovility.R;

public class MumlaActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mumla);
    }
}
