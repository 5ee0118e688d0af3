/*
 * Contract for a menu panel built into a supplied scroll view and layout of a given size, removed
 * by unLoad.
 */
package com.welvivel.fishfinder.tsbk.view.sonar;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.ScrollView;

public abstract class IMenuView {

    public abstract void loadView(Context context, ScrollView rootScrollView, LinearLayout rootLayout, int rootWidth, int rootHeight);
    public abstract void unLoad();
}
