// Stand-in for the voice-chat client's service fragment (the Humla library and a Mumble server
// are not to be had here): only the type that HumlaServiceProvider names.
package com.dranolix.tovility.util;

import androidx.fragment.app.Fragment;

public class HumlaServiceFragment extends Fragment {
}
