/*
 * Shows a one-row strip of labels with the latest GSR reading and a median value. The subscriber
 * callbacks write the reading, and the median arrives separately through showMedian. setUnits and
 * the display code share the units field: "kΩ" shows the reading as it is, and anything else shows
 * it as 1000/value under a conductance caption.
 */
package com.zalvadex.gsrview.view;

import com.zalvadex.gsrview.control.IGSRController;
import com.zalvadex.gsrview.control.IGsrViewSubscriber;
import com.zalvadex.gsrview.model.IGsrData;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class PanelInfo extends JPanel implements IGsrViewSubscriber {
    private static final long serialVersionUID = -9082333228116472732L;
    private JLabel lblGsrValue;
    /**
     * Unit mode: "kΩ" keeps the raw resistance, and any other string switches display to
     * conductance.
     */
    private String units = "kΩ";
	private JLabel lblPulse;
	private JLabel lblMedianValue;

    public PanelInfo() {
        setPreferredSize(new Dimension(631, 40));
        setMinimumSize(new Dimension(50, 50));
        // With a null layout each label sits at its setBounds rectangle and never resizes.
        setLayout(null);
        
        lblPulse = new JLabel("Gsr [kΩ]:");
        lblPulse.setBounds(12, 12, 105, 15);
        add(lblPulse);
        
        lblGsrValue = new JLabel("-");
        lblGsrValue.setBounds(141, 12, 125, 15);
        add(lblGsrValue);
        
        JLabel lblMediank = new JLabel("Median [kΩ:]");
        lblMediank.setBounds(278, 12, 105, 15);
        add(lblMediank);
        
        lblMedianValue = new JLabel("-");
        lblMedianValue.setBounds(395, 12, 105, 15);
        add(lblMedianValue);
    }

    @Override
    public void showCurrentGsrData(IGsrData gsrData) {
        // Conductance is 1000/resistance, so 250 kΩ shows as "  4.00" (µS); "%6.2f" pads to width
        // six.
        if (units.equals("kΩ"))
            lblGsrValue.setText(String.format("%6.2f", gsrData.getGsr()) + "");
        else
            lblGsrValue.setText(String.format("%6.2f", 1000.0 / gsrData.getGsr()) + "");

    }
    
    public void addListener(IGSRController oxiControl) {
    }

    @Override
    public void setOxiDataId(int subscribeId) {
    }

    @Override
    public void showData(IGsrData gsrData) {
        // Only the single value from getGsr is shown; the panel keeps no history.
        showCurrentGsrData(gsrData);
    }

    public void setUnits(String units) {
        this.units = units;
        // Only the caption changes here; the value text updates on the next reading.
        if(units.equals("kΩ"))
            lblPulse.setText("Gsr [kΩ]:");
        else
            lblPulse.setText("Gsc [µS]:");
    }

	@Override
	public void showMedian(int median) {
		// The median is shown as an integer, without unit conversion.
		lblMedianValue.setText(median + "");		
	}

}
