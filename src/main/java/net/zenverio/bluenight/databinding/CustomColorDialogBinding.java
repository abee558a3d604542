package net.zenverio.bluenight.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.zenverio.bluenight.R;

public class CustomColorDialogBinding extends ViewDataBinding {

    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    public final AppCompatSeekBar bSeekBar;
    public final TextView bText;
    public final TextView bValueText;
    public final View colorView;
    public final AppCompatSeekBar gSeekBar;
    public final TextView gText;
    public final TextView gValueText;
    public final AppCompatSeekBar rSeekBar;
    public final TextView rText;
    public final TextView rValueText;
    private long mDirtyFlags = -1L;
    private final LinearLayout rootLayout;

    static {
        sViewsWithIds.put(R.id.colorView, 1);
        sViewsWithIds.put(R.id.rText, 2);
        sViewsWithIds.put(R.id.rSeekBar, 3);
        sViewsWithIds.put(R.id.rValueText, 4);
        sViewsWithIds.put(R.id.gText, 5);
        sViewsWithIds.put(R.id.gSeekBar, 6);
        sViewsWithIds.put(R.id.gValueText, 7);
        sViewsWithIds.put(R.id.bText, 8);
        sViewsWithIds.put(R.id.bSeekBar, 9);
        sViewsWithIds.put(R.id.bValueText, 10);
    }

    public CustomColorDialogBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        final Object[] bindings = mapBindings(bindingComponent, view, 11, sIncludes, sViewsWithIds);
        this.bSeekBar = (AppCompatSeekBar) bindings[9];
        this.bText = (TextView) bindings[8];
        this.bValueText = (TextView) bindings[10];
        this.colorView = (View) bindings[1];
        this.gSeekBar = (AppCompatSeekBar) bindings[6];
        this.gText = (TextView) bindings[5];
        this.gValueText = (TextView) bindings[7];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.rSeekBar = (AppCompatSeekBar) bindings[3];
        this.rText = (TextView) bindings[2];
        this.rValueText = (TextView) bindings[4];
        setRootTag(view);
        invalidateAll();
    }

    public static CustomColorDialogBinding bind(View view, DataBindingComponent bindingComponent) {
        if (!"layout/custom_color_dialog_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new CustomColorDialogBinding(bindingComponent, view);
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
