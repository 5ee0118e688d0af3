/*
 * Abstract contract for a sonar screen layout: a subclass builds itself into a RelativeLayout
 * container with loadView and tears down with unload. It takes its listeners through setters and
 * exposes separate refresh calls for each status readout, plus visibility, button, click and
 * dialog control.
 */
package com.welvivel.fishfinder.tsbk.view.sonar;

import android.widget.RelativeLayout;

import com.welvivel.fishfinder.tsbk.view.IWindowEvent;

public abstract class ASonarLayout {
    
    /**
     * Public fields hold the listeners, but storing them is left to each subclass's setter.
     */
    public SonarLayout.IViewChange iViewChange;
    public IWindowEvent mViewChangeEvent;

    public abstract void loadView(RelativeLayout container);
    public abstract void unload();

    public abstract void loadData();

    public abstract void setIViewChange(SonarLayout.IViewChange iViewChange);
    public abstract void setViewChangeEvent(IWindowEvent event);

    public abstract void displayView(boolean visible);

    public abstract void updateGpsCompass();
    public abstract void updateAlarmMsg(boolean visible);
    public abstract void updateWifiState();
    public abstract void updateVoltage();
    public abstract void updateFrequency();
    public abstract void updateGain();
    public abstract void updateDepth();

    public abstract boolean onClick();

    public abstract void updateView();

    public abstract void showButton(boolean show);

    public abstract void closeDialog();
}
