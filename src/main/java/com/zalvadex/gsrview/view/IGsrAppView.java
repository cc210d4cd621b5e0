/*
 * Contract the controller uses to drive a view. GsrAppView and GsrDialogView implement it.
 * repaint() matches Component.repaint, so a Swing subclass meets it without writing its own.
 */
package com.zalvadex.gsrview.view;

import com.zalvadex.gsrview.control.IGSRController;
import com.zalvadex.gsrview.model.IGsrData;

public interface IGsrAppView {

    void run();

    void addListener(IGSRController ctrl);

    void disableSearchButton();

    void enableGsr();

    void enableSearchButton();

    void repaint();

    void showDialogGSRNotFound();

    void setConnectedDevice(boolean b);

    void createMeasureTab(IGsrData gsrOnlineData);

    void setChangeUnits(boolean changeUnits);

    void setUnits(String units);

    
}
