/*
 * Returned by FiltersService.onBind so a local client can reach the service instance.
 */
package net.zenverio.bluenight.service;

import android.os.Binder;

public class FiltersBinder extends Binder {

    final FiltersService service;
    public FiltersBinder(FiltersService service) {
        this.service = service;
    }

    public FiltersService getService() {
        return service;
    }
}
