/*
 * Measurement panel with three parts: an info strip on top, a JFreeChart monitor in the middle and
 * a control bar below. The control bar holds a time-window spinner, a units combo and a range
 * combo. Its listeners pass changes on: the spinner value sets the chart's x-axis range, the units
 * label goes to the controller's setUnits, and the range index goes to its range. addListener
 * shares one controller with the chart and info panels, and setUnits pushes a unit string down to
 * both.
 */
package com.zalvadex.gsrview.view;

import com.zalvadex.common.tools.Log;
import com.zalvadex.gsrview.Config;
import com.zalvadex.gsrview.control.IGSRController;
import com.zalvadex.gsrview.control.IGsrViewSubscriber;
import com.zalvadex.gsrview.control.IOnlineComponent;
import com.zalvadex.gsrview.model.IGsrData;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Level;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PanelGsrUI2 extends JPanel implements IOnlineComponent {

    private static final long serialVersionUID = 7252586976441512532L;
    private PanelMonitorJFreeChart panelMonitor;
    private PanelInfo panelInfo;
    protected IGSRController oximeterControl;
    protected boolean isStartMeasure = false;
    private JSpinner spinnerMax;
    private JLabel lblTimeWindow;
    private JComboBox comboBox;

    /**
     * The chart and info panels exist from the constructor on, so this can be called at any time
     * after construction.
     */
    public void addListener(IGSRController oxiControl) {
        this.oximeterControl = oxiControl;
        getPanelMonitor().addListener(oxiControl);
        getPanelInfo().addListener(oxiControl);
    }

    /**
     * Create the panel.
     */
    public PanelGsrUI2() {

        setBackground(UIManager.getColor("Button.background"));

        // Both subpanels are created before the layout below refers to the panelMonitor and
        // panelInfo fields.
        setPanelMonitor(new PanelMonitorJFreeChart());
        setPanelInfo(new PanelInfo());

        JPanel panel = new JPanel();

        lblTimeWindow = new JLabel(Config.getSrb().getString("IntervalOfMeasurement") + " [sec]:");

        spinnerMax = new JSpinner();
        spinnerMax.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                // The cast to Integer holds because the model set below is a SpinnerNumberModel
                // built from int values.
                getPanelMonitor().setRangeXAxis((Integer) spinnerMax.getValue());
            }
        });
        // The window starts at 60 seconds and ranges from 30 to 6000 in steps of 30. For example,
        // one click up from 60 gives 90.
        spinnerMax.setModel(new SpinnerNumberModel(60, 30, 6000, 30));
        
        {
            JLabel lblUnits = new JLabel("Units:");
            comboBox = new JComboBox();
            comboBox.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Sends the selected label string itself, not its index, to the controller.
                    oximeterControl.setUnits((String) comboBox.getSelectedItem());
                }
            });
            comboBox.setModel(new DefaultComboBoxModel(new String[] {"k\u03A9", "\u00B5S"}));
            
            // Declared final so the anonymous listener can read its selected index.
            final JComboBox comboBox_1 = new JComboBox();
            comboBox_1.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    // Selections made before addListener are ignored instead of forwarded.
                    if (oximeterControl != null) {
                        Log.logger.log(Level.INFO, "change range idx:" + comboBox_1.getSelectedIndex());
                        // Index 0, 1 and 2 map to the Auto, Low and High entries, in the order the
                        // model lists them.
                        oximeterControl.range(comboBox_1.getSelectedIndex());
                    }
                }
            });
            comboBox_1.setModel(new DefaultComboBoxModel(new String[] {"Auto range", "Low range", "High range"}));

            // Places the time label, spinner, units label, units combo and range combo in one row.
            // Extra width goes to the trailing gap.
            GroupLayout gl_panel = new GroupLayout(panel);
            gl_panel.setHorizontalGroup(
                gl_panel.createParallelGroup(Alignment.LEADING)
                    .addGroup(gl_panel.createSequentialGroup()
                        .addContainerGap()
                        .addComponent(lblTimeWindow)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(spinnerMax, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(ComponentPlacement.UNRELATED)
                        .addComponent(lblUnits)
                        .addPreferredGap(ComponentPlacement.RELATED)
                        .addComponent(comboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addGap(18)
                        .addComponent(comboBox_1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(240, Short.MAX_VALUE))
            );
            gl_panel.setVerticalGroup(
                gl_panel.createParallelGroup(Alignment.LEADING)
                    .addGroup(gl_panel.createSequentialGroup()
                        .addGroup(gl_panel.createParallelGroup(Alignment.LEADING)
                            .addGroup(gl_panel.createSequentialGroup()
                                .addGap(5)
                                .addGroup(gl_panel.createParallelGroup(Alignment.BASELINE)
                                    .addComponent(spinnerMax, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(lblUnits)
                                    .addComponent(comboBox, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                    .addComponent(comboBox_1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                            .addGroup(gl_panel.createSequentialGroup()
                                .addGap(8)
                                .addComponent(lblTimeWindow)))
                        .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            );
            panel.setLayout(gl_panel);
        }

        {
            // The info strip and control bar keep fixed preferred heights of 25 and 31. Only the
            // monitor grows vertically, and all three stretch horizontally.
            GroupLayout groupLayout = new GroupLayout(this);
            groupLayout.setHorizontalGroup(
                groupLayout.createParallelGroup(Alignment.LEADING)
                    .addComponent(panel, GroupLayout.DEFAULT_SIZE, 770, Short.MAX_VALUE)
                    .addComponent(panelMonitor, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 770, Short.MAX_VALUE)
                    .addComponent(panelInfo, GroupLayout.DEFAULT_SIZE, 770, Short.MAX_VALUE)
            );
            groupLayout.setVerticalGroup(
                groupLayout.createParallelGroup(Alignment.LEADING)
                    .addGroup(groupLayout.createSequentialGroup()
                        .addComponent(panelInfo, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                        .addGap(0)
                        .addComponent(panelMonitor, GroupLayout.DEFAULT_SIZE, 510, Short.MAX_VALUE)
                        .addGap(0)
                        .addComponent(panel, GroupLayout.PREFERRED_SIZE, 31, GroupLayout.PREFERRED_SIZE))
            );
            setLayout(groupLayout);
        }
    }

    protected void startMeasure() {
        getPanelMonitor().createBackground();
    }

    public IGsrViewSubscriber getOxiView() {
        return getPanelMonitor();
    }

    public void stop() {
        getPanelMonitor().stop();
    }

    public void start(IGsrData oxiOnlineData) {
        getPanelMonitor().start(oxiOnlineData);
    }

    public PanelMonitorJFreeChart getPanelMonitor() {
        return panelMonitor;
    }

    /**
     * The size and background are set here so they are in place before the constructor's layout
     * uses the monitor.
     */
    public void setPanelMonitor(PanelMonitorJFreeChart panelMonitor) {
        this.panelMonitor = panelMonitor;
        panelMonitor.setBackground(UIManager.getColor("Button.background"));
        panelMonitor.setPreferredSize(new Dimension(200, 505));
    }

    public PanelInfo getPanelInfo() {
        return panelInfo;
    }

    public void setPanelInfo(PanelInfo panelInfo) {
        this.panelInfo = panelInfo;
    }

    public void disableSearchButton() {
    }

    public void enableGsr() {
    }

    public void enableSearchButton() {
    }

    /**
     * Turns only the units combo on or off. The current selection is left unchanged.
     */
    public void setChangeUnits(boolean changeUnits) {
        comboBox.setEnabled(changeUnits);
    }

    /**
     * The unit string is pushed to the chart and info panels without touching the combo. No combo
     * action fires, so nothing is sent back to the controller.
     */
    public void setUnits(String units) {
        panelMonitor.setUnits(units);
        panelInfo.setUnits(units);       
    }
}
