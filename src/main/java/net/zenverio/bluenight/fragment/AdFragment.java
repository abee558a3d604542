package net.zenverio.bluenight.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.f;
import com.google.android.gms.ads.h;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.config.AppPreferences;
import net.zenverio.bluenight.config.ScreenType;
import net.zenverio.bluenight.util.AdManager;

public abstract class AdFragment extends com.takisoft.fix.support.v7.preference.b {
    /**
     * Adds a banner ad to the list container of {@code container}, unless premium is unlocked.<p>
     *
     * @param container  the fragment's root view
     * @param adView     not used, a new ad view is always created
     * @param screenType selects the ad unit
     * @return the new ad view, or null if none was added
     */
    public h addAdView(View container, h adView,
                                              ScreenType screenType) {
        AdManager.initialize();

        if (container != null && !AppPreferences.getBoolean(R.string.key_premium)) {
            FrameLayout.LayoutParams params =
                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

            final FragmentActivity activity = getActivity();
            adView = new h(activity);
            adView.setAdSize(AdSize.a);
            adView.setAdUnitId(AppPreferences.getAdUnitId(screenType));
            adView.a(new f().a());

            FrameLayout layout = (FrameLayout) container.findViewById(R.id.list_container);
            layout.addView(adView, params);
            container.findViewById(R.id.list).setPadding(0, 0, 0,
                    AdSize.a.a(activity));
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
