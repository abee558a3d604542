package net.zenverio.bluenight.preference;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;

import com.thebluealliance.spectrum.internal.ColorCircleDrawable;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.util.AppPreferences;

/**
 * Preference whose widget shows a swatch of the color stored under this preference's key.
 */
public class ColorPreference extends Preference {

    private View colorView;

    /**
     * Sets the color widget layout of the preference.
     *
     * @param context The context of the preference.
     * @param attrs The attribute set.
     */
    public ColorPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.color_preference_widget);
    }

    /**
     * Updates the color drawable for the preference color view.
     */
    public void updateColorDrawable() {
        // Depends on colorView, which is set only in onBindViewHolder; calling this before the
        // first bind fails.
        ColorCircleDrawable colorDrawable = new ColorCircleDrawable(AppPreferences.getInt(getKey()));
        colorView.setBackground(colorDrawable);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // The swatch view is re-fetched on every bind because the holder may be recycled.
        colorView = holder.findViewById(R.id.color_preference_widget);
        updateColorDrawable();
    }

}
