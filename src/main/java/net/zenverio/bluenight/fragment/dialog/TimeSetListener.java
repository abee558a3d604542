package net.zenverio.bluenight.fragment.dialog;

/**
 * Gets the tag given to the picker with the chosen hour and minute.
 */
public interface TimeSetListener {

    /**
     * Called when time is picked
     *
     * @param tag the tag given to the picker
     * @param hour the chosen hour of day
     * @param minute the chosen minute
     */
    void onTimeSet(String tag, int hour, int minute);
}
