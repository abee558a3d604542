package net.zenverio.bluenight.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import net.zenverio.bluenight.R;
import net.zenverio.bluenight.widget.PrefSeekBar;
import net.zenverio.bluenight.widget.SwitchableImageButton;

public class AdjustPanelBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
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

    public AdjustPanelBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        final Object[] bindings = mapBindings(bindingComponent, view, 6, sIncludes, sViewsWithIds);
        this.blfImageButton = (SwitchableImageButton) bindings[1];
        this.blfLevelSeekBar = (PrefSeekBar) bindings[2];
        this.divider = (View) bindings[5];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.nfImageButton = (SwitchableImageButton) bindings[3];
        this.nfLevelSeekBar = (PrefSeekBar) bindings[4];
        setRootTag(view);
        invalidateAll();
    }

    public static AdjustPanelBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/adjust_panel_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new AdjustPanelBinding(bindingComponent, view);
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
