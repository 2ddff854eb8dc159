/*
 * Concrete binding for activity_projection that locates its 64 named views in one pass and wires
 * them into the parent's fields. The public constructor asks ViewDataBinding.mapBindings to walk
 * the root and fill a 65-slot array, using sViewsWithIds to decide which slot each id goes to. The
 * private constructor then casts those slots into the parent constructor's parameter order. With
 * no layout variables or observed fields, the rest only tracks one dirty bit: invalidateAll sets
 * it and schedules a rebind, executeBindings clears it, and hasPendingBindings reads it under the
 * same lock.
 */
package cn.cyronex.iat4.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import cn.cyronex.iat4.R;

public class ActivityProjectionBindingImpl extends ActivityProjectionBinding {

    /**
     * Null, so mapBindings treats no child as an included layout with its own binding.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; slot 0 stays reserved for the root,
        // so numbering starts at 1. Slot numbers are unrelated to the parent's alphabetical field
        // order: cancel uses slot 56 and cancel2 uses slot 64.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.top_layout, 1);
        sViewsWithIds.put(R.id.set, 2);
        sViewsWithIds.put(R.id.help, 3);
        sViewsWithIds.put(R.id.mobLayout, 4);
        sViewsWithIds.put(R.id.wifiLayout, 5);
        sViewsWithIds.put(R.id.wifi_set, 6);
        sViewsWithIds.put(R.id.wifiName, 7);
        sViewsWithIds.put(R.id.num1, 8);
        sViewsWithIds.put(R.id.num2, 9);
        sViewsWithIds.put(R.id.num3, 10);
        sViewsWithIds.put(R.id.num4, 11);
        sViewsWithIds.put(R.id.num5, 12);
        sViewsWithIds.put(R.id.num6, 13);
        sViewsWithIds.put(R.id.num7Layout, 14);
        sViewsWithIds.put(R.id.num7, 15);
        sViewsWithIds.put(R.id.num8Layout, 16);
        sViewsWithIds.put(R.id.num8, 17);
        sViewsWithIds.put(R.id.num9Layout, 18);
        sViewsWithIds.put(R.id.num9, 19);
        sViewsWithIds.put(R.id.tool_switch, 20);
        sViewsWithIds.put(R.id.layout9, 21);
        sViewsWithIds.put(R.id.n9a, 22);
        sViewsWithIds.put(R.id.n9b, 23);
        sViewsWithIds.put(R.id.n9c, 24);
        sViewsWithIds.put(R.id.n9d, 25);
        sViewsWithIds.put(R.id.n9e, 26);
        sViewsWithIds.put(R.id.n9f, 27);
        sViewsWithIds.put(R.id.n91, 28);
        sViewsWithIds.put(R.id.n92, 29);
        sViewsWithIds.put(R.id.n93, 30);
        sViewsWithIds.put(R.id.n94, 31);
        sViewsWithIds.put(R.id.n95, 32);
        sViewsWithIds.put(R.id.n96, 33);
        sViewsWithIds.put(R.id.n97, 34);
        sViewsWithIds.put(R.id.n98, 35);
        sViewsWithIds.put(R.id.n99, 36);
        sViewsWithIds.put(R.id.n90, 37);
        sViewsWithIds.put(R.id.del9, 38);
        sViewsWithIds.put(R.id.layout6, 39);
        sViewsWithIds.put(R.id.n61, 40);
        sViewsWithIds.put(R.id.n62, 41);
        sViewsWithIds.put(R.id.n63, 42);
        sViewsWithIds.put(R.id.n64, 43);
        sViewsWithIds.put(R.id.n65, 44);
        sViewsWithIds.put(R.id.n66, 45);
        sViewsWithIds.put(R.id.n67, 46);
        sViewsWithIds.put(R.id.n68, 47);
        sViewsWithIds.put(R.id.n69, 48);
        sViewsWithIds.put(R.id.n60, 49);
        sViewsWithIds.put(R.id.del6, 50);
        sViewsWithIds.put(R.id.conLayout, 51);
        sViewsWithIds.put(R.id.con_img, 52);
        sViewsWithIds.put(R.id.con_img2, 53);
        sViewsWithIds.put(R.id.con_failed, 54);
        sViewsWithIds.put(R.id.coning, 55);
        sViewsWithIds.put(R.id.cancel, 56);
        sViewsWithIds.put(R.id.conedLayout, 57);
        sViewsWithIds.put(R.id.wifi_set2, 58);
        sViewsWithIds.put(R.id.wifiName2, 59);
        sViewsWithIds.put(R.id.rtsp_start, 60);
        sViewsWithIds.put(R.id.start_img, 61);
        sViewsWithIds.put(R.id.pc_icon, 62);
        sViewsWithIds.put(R.id.rtsp_tv, 63);
        // The highest slot, 64, is why the constructor passes 65 as the array size; adding a new
        // id here means raising that count.
        sViewsWithIds.put(R.id.cancel2, 64);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public ActivityProjectionBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 65 covers slot 0 for the root plus slots 1 to 64; a smaller count would leave the
        // highest slots outside the array's range.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 65, sIncludes, sViewsWithIds));
    }
    private ActivityProjectionBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are positional against the parent constructor: 0 says there are no observable
        // fields, then each cast picks the slot registered for that field's id, for example help
        // from slot 3 and toolSwitch from slot 20. A wrong index with the same widget type still
        // compiles and binds the wrong view; a wrong type throws ClassCastException here.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[56]
            , (android.widget.TextView) bindings[64]
            , (android.widget.TextView) bindings[54]
            , (android.widget.ImageView) bindings[52]
            , (android.widget.ImageView) bindings[53]
            , (android.widget.RelativeLayout) bindings[51]
            , (android.widget.LinearLayout) bindings[57]
            , (android.widget.TextView) bindings[55]
            , (android.widget.ImageView) bindings[50]
            , (android.widget.ImageView) bindings[38]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.LinearLayout) bindings[39]
            , (android.widget.LinearLayout) bindings[21]
            , (android.widget.LinearLayout) bindings[4]
            , (android.widget.TextView) bindings[49]
            , (android.widget.TextView) bindings[40]
            , (android.widget.TextView) bindings[41]
            , (android.widget.TextView) bindings[42]
            , (android.widget.TextView) bindings[43]
            , (android.widget.TextView) bindings[44]
            , (android.widget.TextView) bindings[45]
            , (android.widget.TextView) bindings[46]
            , (android.widget.TextView) bindings[47]
            , (android.widget.TextView) bindings[48]
            , (android.widget.TextView) bindings[37]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[30]
            , (android.widget.TextView) bindings[31]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[33]
            , (android.widget.TextView) bindings[34]
            , (android.widget.TextView) bindings[35]
            , (android.widget.TextView) bindings[36]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[27]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[15]
            , (android.widget.LinearLayout) bindings[14]
            , (android.widget.TextView) bindings[17]
            , (android.widget.LinearLayout) bindings[16]
            , (android.widget.TextView) bindings[19]
            , (android.widget.LinearLayout) bindings[18]
            , (android.widget.ImageView) bindings[62]
            , (android.widget.RelativeLayout) bindings[60]
            , (android.widget.TextView) bindings[63]
            , (android.widget.ImageView) bindings[2]
            , (android.widget.ImageView) bindings[61]
            , (android.widget.Switch) bindings[20]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[59]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.LinearLayout) bindings[58]
            );
        // Slot 0 is the root RelativeLayout; it is kept privately because no public field covers
        // it.
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's plain view tag, then setRootTag attaches this binding to the root so
        // it can be found from the view later.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules the first rebind, which for this layout only
        // clears the flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending; the lock keeps this read consistent with writes from
            // invalidateAll and executeBindings.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No layout variables exist, so nothing is stored and true comes back for any id.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered, so a change notification never asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No binding expressions exist, so a rebind has nothing to apply beyond clearing the
            // flags.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
