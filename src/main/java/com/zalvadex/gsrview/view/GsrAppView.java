/*
 * Main window of the GSR viewer. It builds a File and Help menu, a toolbar with start and stop
 * buttons, the PanelGsrUI2 measurement panel and a status strip that shows whether a device is
 * connected. Menu and button handlers open file choosers and pass the chosen paths to the
 * IGSRController given through addListener. addListener has to run before any of these actions,
 * because the handlers use oxiControl without a null check. The New item, Start and Stop form a
 * small state cycle: setConnectedDevice(true) enables New and Start, newData swaps them for Stop,
 * and stopMeasure swaps them back.
 */
package com.zalvadex.gsrview.view;

import com.zalvadex.common.swing.Tools;
import com.zalvadex.common.tools.Log;
import com.zalvadex.gsrview.Config;
import com.zalvadex.gsrview.control.GsrviewControl;
import com.zalvadex.gsrview.control.IGSRController;
import com.zalvadex.gsrview.model.IGsrData;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.logging.Level;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.border.BevelBorder;
import javax.swing.border.SoftBevelBorder;
import javax.swing.filechooser.FileFilter;

public class GsrAppView extends JFrame implements IGsrAppView {

        private static final long serialVersionUID = -7475189584453208839L;
		/**
		 * Null until addListener stores the controller. Every menu, button and window handler
		 * below calls it.
		 */
		private IGSRController oxiControl = null;
        private JLabel lblDeviceConnectStatus;
        private JMenuItem mntmNew;
        private PanelGsrUI2 panelGsrUI2;
        private JButton buttonStart;
        private JButton btnStop;
        /**
         * Starts empty. newData sets it, and fileError sets it when given a path, so the error
         * dialog names the last file chosen or the last file that failed.
         */
        private String filePath = "";
    /**
     * Create the application.
     */
    public GsrAppView() {
        initialize();
    }

    /**
     * Initialize the contents of the frame.
     */
    private void initialize() {
        // JFrame runs window listeners before it applies the default close operation, so the
        // controller's closing() runs before EXIT_ON_CLOSE ends the process.
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                GsrAppView.this.closing(evt);
            }
        });

        setTitle("Gsr Biofeedback " + Config.version);
        setBounds(100, 100, 605, 615);
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        {
            JMenuBar menuBar = new JMenuBar();
            setJMenuBar(menuBar);

            JMenu mnFile = new JMenu(Config.getSrb().getString("File")); //$NON-NLS-1$
            menuBar.add(mnFile);

            JMenuItem mntmLoad = new JMenuItem(Config.getSrb().getString("Open")); //$NON-NLS-1$
            mntmLoad.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent event) {
                    GsrAppView.this.loadData();
                }
            });

            {
                mntmNew = new JMenuItem(Config.getSrb().getString("New")); //$NON-NLS-1$
                mntmNew.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        GsrAppView.this.newData();
                    }
                });
                mnFile.add(mntmNew);
            }
            // New is added before Open so it appears first in the menu. It stays disabled until
            // setConnectedDevice(true) turns it on.
            mnFile.add(mntmLoad);
            mntmNew.setEnabled(false);

            {
                JMenuItem mntmSave = new JMenuItem(Config.getSrb().getString("SaveAs")); //$NON-NLS-1$
                mntmSave.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        GsrAppView.this.saveData();
                    }
                });

                JMenuItem mntmExport = new JMenuItem(Config.getSrb().getString("Export")); //$NON-NLS-1$
                mntmExport.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        GsrAppView.this.export();
                    }
                });

                JSeparator separator_1 = new JSeparator();
                mnFile.add(separator_1);

                JMenuItem mntmClose = new JMenuItem(Config.getSrb().getString("Close")); //$NON-NLS-1$
                mntmClose.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                    	GsrAppView.this.closeData();
                    }
                });
                // The menu order after the separator is Close, Save As, Export. This differs from
                // the order in which the items were created.
                mnFile.add(mntmClose);
                mnFile.add(mntmSave);
                mnFile.add(mntmExport);
            }
            {
                JSeparator separator = new JSeparator();
                mnFile.add(separator);
            }

            JMenuItem mntmExit = new JMenuItem(Config.getSrb().getString("Exit")); //$NON-NLS-1$
            mntmExit.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // Exit calls closing(null) itself, because System.exit does not fire
                    // windowClosing. The WindowEvent argument is not used by closing().
                    GsrAppView.this.closing(null);
                    System.exit(0);
                }
            });
            mnFile.add(mntmExit);
            
        	JMenu mnHelp = new JMenu(Config.getSrb().getString("Help"));
        	menuBar.add(mnHelp);
        	
        	JMenuItem mntmGsrhelp = new JMenuItem(Config.getSrb().getString("GsrHelp"));
        	mntmGsrhelp.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
						// Opens the help page in the system browser. A bad URI or an I/O failure
						// is only logged as a warning, and nothing is shown to the user.
						try {
							Desktop.getDesktop().browse(new URI("http://wiki.vendor.example/xwiki/bin/view/Main/GSR-Biofeedback?language=en"));
						} catch (URISyntaxException ex) {
							Log.logger.log(Level.WARNING, ex.getMessage());
						} catch (IOException ex) {
                            Log.logger.log(Level.WARNING, ex.getMessage());
		                }
                    }
                });
        	mnHelp.add(mntmGsrhelp);

        }  // File, help ...

        // Measurement
        {
            JToolBar toolbar = new JToolBar();
            toolbar.setFloatable(false);
            toolbar.setRollover(true);
            {
                // Does the same as the New menu item. It stays disabled until a device is reported
                // connected.
                buttonStart = new JButton(""); //$NON-NLS-1$
                buttonStart.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        GsrAppView.this.newData();
                    }
                });
                buttonStart.setEnabled(false);
                buttonStart.setIcon(new ImageIcon(GsrAppView.class.getResource("/com/zalvadex/gsrview/resource/playico.png"))); //$NON-NLS-1$
                toolbar.add(buttonStart);
            }
            {
                // Enabled only between a successful newData and the next stopMeasure.
                btnStop = new JButton((String) null);
                btnStop.setEnabled(false);
                btnStop.setIcon(new ImageIcon(GsrAppView.class.getResource("/com/zalvadex/gsrview/resource/stopico.png"))); //$NON-NLS-1$
                btnStop.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        GsrAppView.this.stopMeasure();
                    }
                });
                toolbar.add(btnStop);
            }
            toolbar.addSeparator();

            JPanel panelTools = new JPanel();
            panelTools.setMaximumSize(new Dimension(10000, 30));

            JPanel panel = new JPanel();
            panel.setBorder(new SoftBevelBorder(BevelBorder.LOWERED, null, null, null, null));
            panel.setAlignmentX(Component.LEFT_ALIGNMENT);

            panelGsrUI2 = new PanelGsrUI2();
            // Stacks the toolbar strip, the measurement panel and the status panel from top to
            // bottom. All three stretch horizontally. Vertically, only panelGsrUI2 grows, since
            // its maximum is Short.MAX_VALUE, while the toolbar and status panel keep their
            // preferred heights.
            GroupLayout groupLayout = new GroupLayout(this.getContentPane());
            groupLayout.setHorizontalGroup(
                            groupLayout.createParallelGroup(Alignment.LEADING)
                                            .addComponent(panel, GroupLayout.DEFAULT_SIZE, 893, Short.MAX_VALUE)
                                            .addComponent(panelGsrUI2, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 893, Short.MAX_VALUE)
                                            .addComponent(panelTools, GroupLayout.DEFAULT_SIZE, 605, Short.MAX_VALUE)
            );
            groupLayout.setVerticalGroup(
                            groupLayout.createParallelGroup(Alignment.TRAILING)
                                            .addGroup(groupLayout.createSequentialGroup()
                                                            .addComponent(panelTools, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                                            .addPreferredGap(ComponentPlacement.RELATED)
                                                            .addComponent(panelGsrUI2, GroupLayout.DEFAULT_SIZE, 528, Short.MAX_VALUE)
                                                            .addPreferredGap(ComponentPlacement.RELATED)
                                                            .addComponent(panel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            );
            panelTools.setLayout(new BorderLayout(0, 0));
            panelTools.add(toolbar);
            {
                {
                    // Rows = 0 means one column with any number of rows, so each label added to
                    // the status panel gets its own row.
                    panel.setLayout(new GridLayout(0, 1, 0, 0));
                }
                {
                    lblDeviceConnectStatus = new JLabel(Config.getSrb().getString("GsrNotConnected")); //$NON-NLS-1$

                    // The label starts in the offline state, and only setConnectedDevice changes
                    // it.
                    lblDeviceConnectStatus.setIcon(new ImageIcon(GsrAppView.class.getResource("/com/zalvadex/gsrview/resource/status-offline.png"))); //$NON-NLS-1$
                    panel.add(lblDeviceConnectStatus);
                }
            }
            getContentPane().setLayout(groupLayout);
        }
    }

    /**
     * The buttons are reset even when the controller throws. This lets the user start a new
     * recording after a failed stop.
     */
    protected void stopMeasure() {
    	try {
			oxiControl.stopMeasure();
		} catch (IOException e) {
			// Passing null keeps filePath as it is, so the dialog shows the file that New chose,
			// or that of a later failed save, export or load.
			fileError(null);
			e.printStackTrace();
		}
        buttonStart.setEnabled(true);
        mntmNew.setEnabled(true);
        btnStop.setEnabled(false);
        
	}

	/**
	 * Any error from the controller is reported with the current filePath, because null is passed.
	 */
	protected void closeData() {
		try {
			oxiControl.close();
		} catch (IOException e) {
			fileError(null);
			e.printStackTrace();
		}
		
	}

	/**
	 * Asks where the new recording should go, then starts it. On approval the path is given to the
	 * controller and stored in Config and filePath, measurement starts from
	 * GsrviewControl.SRC_GSR, and the buttons switch to the recording state. Cancel leaves
	 * everything unchanged. The .dat filter only limits what the dialog lists: a typed name
	 * without ".dat" is passed on as typed.
	 */
	protected void newData() {
        JFileChooser jfc = new JFileChooser(Config.getCurrentPath());
                
                FileFilter filter = new FileFilter() {
                    @Override
                    public String getDescription() {
                        return "Gsr data (*.dat)"; //$NON-NLS-1$
                    }
                    
                    @Override
                    public boolean accept(File f) {
                        // Allow directories to be seen.
                        if (f.isDirectory()) {
                            return true;
                        }
                        
                        // Exclude all files except .dat files from showing in the JFileChooser
                        return f.getName().toLowerCase().endsWith(".dat"); //$NON-NLS-1$
                    }
                };
                
                jfc.addChoosableFileFilter(filter);
                jfc.setFileFilter(filter);
                Tools.centerDialog(jfc, panelGsrUI2);
                jfc.setDialogType(JFileChooser.SAVE_DIALOG);
                int returnVal = jfc.showSaveDialog(panelGsrUI2);
                if (returnVal == JFileChooser.APPROVE_OPTION) {
                    File fd = jfc.getSelectedFile();
                    // The file name is handed to the controller before startMeasure is called.
                    oxiControl.setFileName(fd.getAbsolutePath());
                    // The stored value is the full file path, not its folder. For a path that is
                    // not a directory, JFileChooser opens in the parent folder.
                    Config.setCurrentPath(fd.getAbsolutePath());
                    filePath = fd.getAbsolutePath();
                    oxiControl.startMeasure(GsrviewControl.SRC_GSR);
                    btnStop.setEnabled(true);
                    buttonStart.setEnabled(false);
                    mntmNew.setEnabled(false);
                }
		
	}

    /**
     * Writes the current data to a chosen .dat path. Unlike newData, it does not update Config's
     * current path or filePath unless the save fails.
     */
    protected void saveData() {
        JFileChooser jfc = new JFileChooser(Config.getCurrentPath());
        
        FileFilter filter = new FileFilter() {
            @Override
            public String getDescription() {
                return "Gsr data (*.dat)"; //$NON-NLS-1$
            }
            
            @Override
            public boolean accept(File f) {
                // Allow directories to be seen.
                if (f.isDirectory()) {
                    return true;
                }
                
                // Exclude all files except .dat files from showing in the JFileChooser
                return f.getName().toLowerCase().endsWith(".dat"); //$NON-NLS-1$
            }
        };
        
        jfc.addChoosableFileFilter(filter);
        jfc.setFileFilter(filter);
        Tools.centerDialog(jfc, panelGsrUI2);
        jfc.setDialogType(JFileChooser.SAVE_DIALOG);
        int returnVal = jfc.showSaveDialog(panelGsrUI2);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File fd = jfc.getSelectedFile();

            try {
                oxiControl.save(fd.getAbsolutePath());
            } catch (java.io.IOException e) {
                // The failing path becomes filePath, so the dialog names this file and later
                // fileError(null) calls reuse it.
                fileError(fd.getAbsolutePath());
                e.printStackTrace();
            }
        }
    }

    /**
     * Same flow as saveData, but lists only .csv files and calls the controller's export.
     */
    protected void export() {
        JFileChooser jfc = new JFileChooser(Config.getCurrentPath());
        
        FileFilter filter = new FileFilter() {
            @Override
            public String getDescription() {
                return "Gsr data (*.csv)"; //$NON-NLS-1$
            }
            
            @Override
            public boolean accept(File f) {
                // Allow directories to be seen.
                if (f.isDirectory()) {
                    return true;
                }
                
                // Exclude all files except .csv files from showing in the JFileChooser
                return f.getName().toLowerCase().endsWith(".csv"); //$NON-NLS-1$
            }
        };
        
        jfc.addChoosableFileFilter(filter);
        jfc.setFileFilter(filter);
        Tools.centerDialog(jfc, panelGsrUI2);
        jfc.setDialogType(JFileChooser.SAVE_DIALOG);
        int returnVal = jfc.showSaveDialog(panelGsrUI2);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File fd = jfc.getSelectedFile();

            try {
                oxiControl.export(fd.getAbsolutePath());
            } catch (java.io.IOException e) {
                fileError(fd.getAbsolutePath());
                e.printStackTrace();
            }
        }
    }

    /**
     * A null argument keeps the stored filePath. A non-null argument replaces it. For example, a
     * failed save to /tmp/a.dat sets filePath, and a later failed stop shows '/tmp/a.dat' too.
     */
    private void fileError(String fd) {
        if (fd != null) {
            filePath = fd;
        }
        JOptionPane.showMessageDialog(this, Config.getSrb().getString("ErrorWritingFile") + " '" + filePath + "'"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Loads a chosen .dat file through the controller. ClassNotFoundException and IOException both
     * end in the same error dialog naming the file.
     */
    protected void loadData() {
        JFileChooser jfc = new JFileChooser(Config.getCurrentPath());
        
        FileFilter filter = new FileFilter() {
            @Override
            public String getDescription() {
                return "Gsr data - (*.dat)"; //$NON-NLS-1$
            }
            
            @Override
            public boolean accept(File f) {
                // Allow directories to be seen.
                if (f.isDirectory()) {
                    return true;
                }
                return f.getName().toLowerCase().endsWith(".dat"); //$NON-NLS-1$
            }
        };
        jfc.addChoosableFileFilter(filter);
        jfc.setFileFilter(filter);
        jfc.setDialogType(JFileChooser.OPEN_DIALOG);
        Tools.centerDialog(jfc, panelGsrUI2);
        int returnVal = jfc.showOpenDialog(panelGsrUI2);
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            File fd = jfc.getSelectedFile();
            try {
                try {
                    oxiControl.load(fd.getAbsolutePath());
                } catch (ClassNotFoundException e) {
                    // Shown as an IOException is.
                    fileError(fd.getAbsolutePath());
                    e.printStackTrace();
                }
            } catch (java.io.IOException e) {
                fileError(fd.getAbsolutePath());
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores the controller and passes it to the measurement panel, which hands it on to its chart
     * and info panels.
     */
    public void addListener(IGSRController oxiControl) {
        this.oxiControl = oxiControl;
        panelGsrUI2.addListener(oxiControl);
    }

    protected void closing(WindowEvent evt) {
        oxiControl.closing();
    }

    public void run() {
        setVisible(true);
    }

    public void disableSearchButton() {
        panelGsrUI2.disableSearchButton();
    }

    public void enableGsr() {
        panelGsrUI2.enableGsr();
    }

    public void enableSearchButton() {
        panelGsrUI2.enableSearchButton();
    }
    

    /**
     * Starts the chart on the given data first. Then, if a controller exists, it registers the
     * controller with the panel again and subscribes the info and monitor panels to the
     * controller's data.
     */
    public void createMeasureTab(IGsrData gsrData) {
        panelGsrUI2.start(gsrData);

        if (oxiControl != null) {
            panelGsrUI2.addListener(oxiControl);
            oxiControl.subscribeData(panelGsrUI2.getPanelInfo());
            oxiControl.subscribeData(panelGsrUI2.getPanelMonitor());
        }

    }
    
    public void showDialogGSRNotFound() {
        JOptionPane.showMessageDialog(this, "Gsr device not found!");
    }
    
    
    /**
     * true enables New and Start and shows the online icon and text. false disables them and shows
     * the offline state. Stop is left as it is in both cases.
     */
    public void setConnectedDevice(boolean b) {
        Log.logger.log(Level.INFO, "b = " + b + " !b = " + !b);
        
        mntmNew.setEnabled(b);
        buttonStart.setEnabled(b);
        if (b) {
            lblDeviceConnectStatus.setIcon(new ImageIcon(GsrAppView.class.getResource("/com/zalvadex/gsrview/resource/status-online.png"))); //$NON-NLS-1$
            lblDeviceConnectStatus.setText(Config.getSrb().getString("GsrIsConnected")); //$NON-NLS-1$
        } else {
            lblDeviceConnectStatus.setIcon(new ImageIcon(GsrAppView.class.getResource("/com/zalvadex/gsrview/resource/status-offline.png"))); //$NON-NLS-1$
            lblDeviceConnectStatus.setText(Config.getSrb().getString("GsrNotConnected")); //$NON-NLS-1$
        }
    }

    public void setChangeUnits(boolean changeUnits) {
        panelGsrUI2.setChangeUnits(changeUnits);
    }

    public void setUnits(String units) {
        panelGsrUI2.setUnits(units);
    } 
}
