package net.zenverio.bluenight.fragment.dialog;

/**
 * Gets the tag given to the picker with the chosen hour and minute.
 */
public interface TimeSetListener {

    /**
     * Called when time is picked
     *
     * @param tag timetag passed to picker
     * @param h hour
     * @param m min
     */
    void onTimeSet(String tag, int h, int m);
}
