package com.dranolix.tovility;

/**
 * The map opened for an SOS: the same map as MapsActivity2, focused on the member in "uidFocus".
 */
public class MapsActivity extends MapsActivity2 {
}
