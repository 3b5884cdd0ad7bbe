/*
 * Contract for registering and unregistering HumlaServiceFragment instances and supplying the
 * IMumlaService.
 */
package com.dranolix.tovility.util;

import com.dranolix.tovility.service.IMumlaService;

public interface HumlaServiceProvider {
    void addServiceFragment(HumlaServiceFragment serviceFragment);
    void removeServiceFragment(HumlaServiceFragment serviceFragment);
    IMumlaService getService();
}
