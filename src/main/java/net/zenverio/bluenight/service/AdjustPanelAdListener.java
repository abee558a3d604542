/*
 * Once the banner ad is opened, hides the adjust panel's banner and cancels the panel dialog,
 * whose dismissal stops AdjustPanelService.
 */
package net.zenverio.bluenight.service;

import android.view.View;

import com.google.android.gms.ads.AdListener;

class AdjustPanelAdListener extends AdListener {

    final AdjustPanelService panelService;

    AdjustPanelAdListener(AdjustPanelService panelService) {
        super();
        this.panelService = panelService;
    }

    @Override
    public void onAdOpened() {
        panelService.adView.setVisibility(View.GONE);
        panelService.panelDialog.cancel();
    }

}
