/*
 * Starts a GSR viewer without the main frame, using a GsrDialogView as the view. One GsrData model
 * is shared by the response handler and the controller, and start() wires the view, model and
 * handler into a GsrviewControl, starts measuring from the given event source and shows the view.
 * main() runs this with a simulated source.
 */
package com.zalvadex.gsrview.view;

import com.zalvadex.gsr.IGsrObserver;
import com.zalvadex.gsrview.control.GsrResponseHandler;
import com.zalvadex.gsrview.control.GsrviewControl;
import com.zalvadex.gsrview.control.SimulatorGSR;
import com.zalvadex.gsrview.control.WakerGSR;
import com.zalvadex.gsrview.model.GsrData;
import com.zalvadex.gsrview.model.IGsrData;

public class GsrDialog {

    IGsrData model = new GsrData();
    /**
     * Field initialisers run in declaration order, so model already exists when it is passed to
     * the handler.
     */
    private GsrResponseHandler gsrHandler = new GsrResponseHandler(model);

    public static void main(String[] args) {

        // The no-argument constructor is used here because the simulator needs gd's handler before
        // start() can be called with it.
        GsrDialog gd = new GsrDialog();
        SimulatorGSR gsrEventSource = new SimulatorGSR(gd.getGsrHandler());
        gd.start(gsrEventSource, WakerGSR.GENERATION2);
    }

    public GsrDialog() {
        
        
        
    }
    
    /**
     * Starts at once with the given source and version, using the handler created with this
     * instance.
     */
    public GsrDialog(IGsrObserver gsrEventSource, int version) {
        start(gsrEventSource, version);
    }
    
    public void start(IGsrObserver gsrEventSource, int version) {
        try {
            IGsrAppView view = new GsrDialogView();
            GsrviewControl oxiControl = new GsrviewControl(model, view, getGsrHandler());
            oxiControl.startMeasure(gsrEventSource, version);
            view.run();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public GsrResponseHandler getGsrHandler() {
        return gsrHandler;
    }
    
    /**
     * Only start() calls made after this use the new handler.
     */
    public void setGsrHandler(GsrResponseHandler gsrHandler) {
        this.gsrHandler = gsrHandler;
    }

}
