// Stand-in for the voice-chat client's service interface (the Humla library and a Mumble server
// are not to be had here): only the type that HumlaServiceProvider names.
package com.dranolix.tovility.service;

public interface IMumlaService {
}
