/*
 * Returns a link's host only when the link contains "://", parses as a URI and has a non-empty
 * host; otherwise it returns null.
 */
package com.dranolix.tovility.util;

import android.text.TextUtils;

import java.net.URI;

public class HtmlUtils {
    public static String getHostnameFromLink(String link) {
        if (link.contains("://")) {
            try {
                URI uri = URI.create(link);

                if (!TextUtils.isEmpty(uri.getHost())) {
                    return uri.getHost();
                }
            } catch (IllegalArgumentException e) {
                // Nothing to do here, better safe than sorry
            }
        }

        return null;
    }
}
