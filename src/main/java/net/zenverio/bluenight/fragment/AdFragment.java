package net.zenverio.bluenight.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.preference.PreferenceFragmentCompat;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.util.AppPreferences;
import net.zenverio.bluenight.util.ScreenType;
import net.zenverio.bluenight.util.AdManager;

public abstract class AdFragment extends PreferenceFragmentCompat {
    /**
     * Adds a banner ad to the list container of {@code container}, unless premium is unlocked.<p>
     *
     * @param container  the fragment's root view
     * @param adView     not used, a new ad view is always created
     * @param screenType selects the ad unit
     * @return the new ad view, or null if none was added
     */
    public AdView addAdView(View container, AdView adView,
                                              ScreenType screenType) {
        AdManager.initialize();

        if (container != null && !AppPreferences.getBoolean(R.string.key_premium)) {
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

            final FragmentActivity activity = getActivity();
            adView = new AdView(activity);
            adView.setAdSize(AdSize.BANNER);
            adView.setAdUnitId(AppPreferences.getAdUnitId(screenType));
            adView.loadAd(new AdRequest.Builder().build());

            FrameLayout layout = (FrameLayout) container.findViewById(android.R.id.list_container);
            layout.addView(adView, params);
            container.findViewById(R.id.recycler_view).setPadding(0, 0, 0,
                    AdSize.BANNER.getHeightInPixels(activity));
        } else {
            adView = null;
        }

        return adView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
