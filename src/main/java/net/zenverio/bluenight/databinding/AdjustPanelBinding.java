package net.zenverio.bluenight.databinding;

import android.a.e;
import android.a.h;
import android.a.q;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.widget.PrefSeekBar;
import net.zenverio.bluenight.widget.SwitchableImageButton;

public class AdjustPanelBinding extends h {

    private static final q sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public final SwitchableImageButton blfImageButton;
    public final PrefSeekBar blfLevelSeekBar;
    public final View divider;
    public final SwitchableImageButton nfImageButton;
    public final PrefSeekBar nfLevelSeekBar;
    private long mDirtyFlags = -1L;
    private final LinearLayout rootLayout;

    static {
        sViewsWithIds.put(R.id.blfImageButton, 1);
        sViewsWithIds.put(R.id.blfLevelSeekBar, 2);
        sViewsWithIds.put(R.id.nfImageButton, 3);
        sViewsWithIds.put(R.id.nfLevelSeekBar, 4);
        sViewsWithIds.put(R.id.divider, 5);
    }

    public AdjustPanelBinding(e bindingComponent, View view) {
        super(bindingComponent, view, 0);
        final Object[] bindings = a(bindingComponent, view, 6, sIncludes, sViewsWithIds);
        this.blfImageButton = (SwitchableImageButton) bindings[1];
        this.blfLevelSeekBar = (PrefSeekBar) bindings[2];
        this.divider = (View) bindings[5];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nfImageButton = (SwitchableImageButton) bindings[3];
        this.nfLevelSeekBar = (PrefSeekBar) bindings[4];
        a(view);
        markDirty();
    }

    public static AdjustPanelBinding bind(View view, e bindingComponent) {
        if (!"layout/adjust_panel_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AdjustPanelBinding(bindingComponent, view);
    }

    @Override
    protected void b() {
        synchronized (this) {
            long dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean c() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    public void markDirty() {
        synchronized (this) {
            mDirtyFlags = 0x1;
        }
        f();
    }
}
