/*
 * Exposes 64 views of the activity_projection layout as public final fields, so screen code can
 * reach them without findViewById lookups or casts. Fields are declared and passed alphabetically,
 * and the concrete subclass finds each view by id and hands them to the protected constructor in
 * that order. Instances come from the inflate overloads, which inflate activity_projection, or
 * from bind, which wraps an already inflated tree. Every path delegates to ViewDataBinding with
 * R.layout.activity_projection, and the deprecated overloads differ only in accepting an explicit
 * binding component.
 */
package cn.cyronex.iat4.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import cn.cyronex.iat4.R;

public abstract class ActivityProjectionBinding extends ViewDataBinding {
  @NonNull
  public final TextView cancel;

  @NonNull
  public final TextView cancel2;

  @NonNull
  public final TextView conFailed;

  @NonNull
  public final ImageView conImg;

  @NonNull
  public final ImageView conImg2;

  @NonNull
  public final RelativeLayout conLayout;

  @NonNull
  public final LinearLayout conedLayout;

  @NonNull
  public final TextView coning;

  @NonNull
  public final ImageView del6;

  @NonNull
  public final ImageView del9;

  @NonNull
  public final ImageView help;

  @NonNull
  public final LinearLayout layout6;

  @NonNull
  public final LinearLayout layout9;

  @NonNull
  public final LinearLayout mobLayout;

  /**
   * n60 through n69 are ten separate TextViews with no array or list over them, so code that
   * treats them as a group has to name each field.
   */
  @NonNull
  public final TextView n60;

  @NonNull
  public final TextView n61;

  @NonNull
  public final TextView n62;

  @NonNull
  public final TextView n63;

  @NonNull
  public final TextView n64;

  @NonNull
  public final TextView n65;

  @NonNull
  public final TextView n66;

  @NonNull
  public final TextView n67;

  @NonNull
  public final TextView n68;

  @NonNull
  public final TextView n69;

  @NonNull
  public final TextView n90;

  @NonNull
  public final TextView n91;

  @NonNull
  public final TextView n92;

  @NonNull
  public final TextView n93;

  @NonNull
  public final TextView n94;

  @NonNull
  public final TextView n95;

  @NonNull
  public final TextView n96;

  @NonNull
  public final TextView n97;

  @NonNull
  public final TextView n98;

  @NonNull
  public final TextView n99;

  /**
   * n9a through n9f follow n99 in this declaration; together with n90 to n99 that makes sixteen
   * TextViews whose names start with n9.
   */
  @NonNull
  public final TextView n9a;

  @NonNull
  public final TextView n9b;

  @NonNull
  public final TextView n9c;

  @NonNull
  public final TextView n9d;

  @NonNull
  public final TextView n9e;

  @NonNull
  public final TextView n9f;

  @NonNull
  public final TextView num1;

  @NonNull
  public final TextView num2;

  @NonNull
  public final TextView num3;

  @NonNull
  public final TextView num4;

  @NonNull
  public final TextView num5;

  @NonNull
  public final TextView num6;

  @NonNull
  public final TextView num7;

  /**
   * Only num7, num8 and num9 come with a LinearLayout of their own; num1 to num6 have no wrapper
   * field here.
   */
  @NonNull
  public final LinearLayout num7Layout;

  @NonNull
  public final TextView num8;

  @NonNull
  public final LinearLayout num8Layout;

  @NonNull
  public final TextView num9;

  @NonNull
  public final LinearLayout num9Layout;

  @NonNull
  public final ImageView pcIcon;

  @NonNull
  public final RelativeLayout rtspStart;

  @NonNull
  public final TextView rtspTv;

  @NonNull
  public final ImageView set;

  @NonNull
  public final ImageView startImg;

  /**
   * Typed as android.widget.Switch, so the view with id tool_switch must be that class or a
   * subclass, or the cast in the subclass constructor throws ClassCastException.
   */
  @NonNull
  public final Switch toolSwitch;

  @NonNull
  public final RelativeLayout topLayout;

  @NonNull
  public final LinearLayout wifiLayout;

  @NonNull
  public final TextView wifiName;

  @NonNull
  public final TextView wifiName2;

  @NonNull
  public final LinearLayout wifiSet;

  @NonNull
  public final LinearLayout wifiSet2;

  /**
   * Sixty-four view parameters follow the three base-class values. Many of them share the type
   * TextView, so a caller that swaps two of them still compiles yet binds the wrong view to each
   * field.
   */
  protected ActivityProjectionBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView cancel, TextView cancel2, TextView conFailed, ImageView conImg, ImageView conImg2,
      RelativeLayout conLayout, LinearLayout conedLayout, TextView coning, ImageView del6,
      ImageView del9, ImageView help, LinearLayout layout6, LinearLayout layout9,
      LinearLayout mobLayout, TextView n60, TextView n61, TextView n62, TextView n63, TextView n64,
      TextView n65, TextView n66, TextView n67, TextView n68, TextView n69, TextView n90,
      TextView n91, TextView n92, TextView n93, TextView n94, TextView n95, TextView n96,
      TextView n97, TextView n98, TextView n99, TextView n9a, TextView n9b, TextView n9c,
      TextView n9d, TextView n9e, TextView n9f, TextView num1, TextView num2, TextView num3,
      TextView num4, TextView num5, TextView num6, TextView num7, LinearLayout num7Layout,
      TextView num8, LinearLayout num8Layout, TextView num9, LinearLayout num9Layout,
      ImageView pcIcon, RelativeLayout rtspStart, TextView rtspTv, ImageView set,
      ImageView startImg, Switch toolSwitch, RelativeLayout topLayout, LinearLayout wifiLayout,
      TextView wifiName, TextView wifiName2, LinearLayout wifiSet, LinearLayout wifiSet2) {
    // The base class is set up before any field is assigned, and each view is then stored exactly
    // as passed.
    super(_bindingComponent, _root, _localFieldCount);
    this.cancel = cancel;
    this.cancel2 = cancel2;
    this.conFailed = conFailed;
    this.conImg = conImg;
    this.conImg2 = conImg2;
    this.conLayout = conLayout;
    this.conedLayout = conedLayout;
    this.coning = coning;
    this.del6 = del6;
    this.del9 = del9;
    this.help = help;
    this.layout6 = layout6;
    this.layout9 = layout9;
    this.mobLayout = mobLayout;
    this.n60 = n60;
    this.n61 = n61;
    this.n62 = n62;
    this.n63 = n63;
    this.n64 = n64;
    this.n65 = n65;
    this.n66 = n66;
    this.n67 = n67;
    this.n68 = n68;
    this.n69 = n69;
    this.n90 = n90;
    this.n91 = n91;
    this.n92 = n92;
    this.n93 = n93;
    this.n94 = n94;
    this.n95 = n95;
    this.n96 = n96;
    this.n97 = n97;
    this.n98 = n98;
    this.n99 = n99;
    this.n9a = n9a;
    this.n9b = n9b;
    this.n9c = n9c;
    this.n9d = n9d;
    this.n9e = n9e;
    this.n9f = n9f;
    this.num1 = num1;
    this.num2 = num2;
    this.num3 = num3;
    this.num4 = num4;
    this.num5 = num5;
    this.num6 = num6;
    this.num7 = num7;
    this.num7Layout = num7Layout;
    this.num8 = num8;
    this.num8Layout = num8Layout;
    this.num9 = num9;
    this.num9Layout = num9Layout;
    this.pcIcon = pcIcon;
    this.rtspStart = rtspStart;
    this.rtspTv = rtspTv;
    this.set = set;
    this.startImg = startImg;
    this.toolSwitch = toolSwitch;
    this.topLayout = topLayout;
    this.wifiLayout = wifiLayout;
    this.wifiName = wifiName;
    this.wifiName2 = wifiName2;
    this.wifiSet = wifiSet;
    this.wifiSet2 = wifiSet2;
  }

  @NonNull
  public static ActivityProjectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing a parent with attachToRoot false lets the inflater size the root from that parent's
    // layout parameters without adding it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityProjectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityProjectionBinding>inflateInternal(inflater, R.layout.activity_projection, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityProjectionBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without any parent; this is the same as the deprecated two-argument overload called
    // with the default component.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityProjectionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityProjectionBinding>inflateInternal(inflater, R.layout.activity_projection, null, false, component);
  }

  @NonNull
  public static ActivityProjectionBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityProjectionBinding bind(@NonNull View view, @Nullable Object component) {
    // The base bind returns a ViewDataBinding for the layout id; the cast narrows it to this type.
    return (ActivityProjectionBinding)bind(component, view, R.layout.activity_projection);
  }
}
