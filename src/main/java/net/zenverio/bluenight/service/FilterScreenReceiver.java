/*
 * Stops light sensor readings while the screen is off and resumes them when it comes back on, but
 * only if the night filter is visible and adaptive brightness is enabled. It reads
 * FiltersService's package-private sensorManager, lightSensor and self fields, which that service
 * sets before registering this receiver.
 */
package net.zenverio.bluenight.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.SensorManager;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.debug.Logger;
import net.zenverio.bluenight.util.AppPreferences;

public class FilterScreenReceiver extends BroadcastReceiver {

    final FiltersService service;
    public FilterScreenReceiver(FiltersService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        switch(intent.getAction()) {

            case Intent.ACTION_SCREEN_OFF:
                Logger.trace();
                // Unregistering has no effect if the listener was not registered.
                service.sensorManager.unregisterListener(service.self, service.lightSensor);
                break;
            case Intent.ACTION_SCREEN_ON:
                // Register sensor when we come back if user has enabled nightFilter
                // and adaptive brightness
                if (service.nightFilter.getVisible() && AppPreferences.getBoolean(R.string.key_nf_adaptive_brightness)) {
                    Logger.trace();
                    service.sensorManager.registerListener(service.self, service.lightSensor,
                            SensorManager.SENSOR_DELAY_NORMAL);
                }
                break;

        }
    }
}
