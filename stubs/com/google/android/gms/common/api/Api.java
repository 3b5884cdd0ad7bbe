// Stand-in for Play services' Api: the key object of an API passed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api {
}
