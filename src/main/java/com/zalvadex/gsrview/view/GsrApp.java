/*
 * Starts the application on the AWT event thread. It sets the config home path, then builds the
 * view, the data model, a response handler over the model, a simulator given the handler and the
 * controller joining model, view and handler, and finally runs the view. An exception during setup
 * is printed, and the view is not run.
 */
package com.zalvadex.gsrview.view;

import com.zalvadex.gsrview.Config;
import com.zalvadex.gsrview.control.GsrResponseHandler;
import com.zalvadex.gsrview.control.GsrviewControl;
import com.zalvadex.gsrview.control.SimulatorGSR;
import com.zalvadex.gsrview.model.GsrData;
import com.zalvadex.gsrview.model.IGsrData;

import java.awt.EventQueue;

public class GsrApp {
	
	protected static final int GSR_VERSION = 2; 
			
    public static void main(String[] args) {
        EventQueue.invokeLater(new Runnable() {
            @Override
			public void run() {
                try {
                    Config.setHomePath("gsrstudio");
                    IGsrAppView view = new GsrAppView();
                    IGsrData model = new GsrData();
                    GsrResponseHandler gsrHandler = new GsrResponseHandler(model);
                    @SuppressWarnings("unused")
					SimulatorGSR oxiSim = new SimulatorGSR(gsrHandler);

					@SuppressWarnings("unused")
					GsrviewControl gsrControl = new GsrviewControl(model,view,gsrHandler);
					
                   view.run();
                } catch ( Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
