/*
 * Builds a Swing dialog with a File menu (Load, Save, Exit), an empty Help menu and one panel
 * filling the content pane, and passes user actions to a controller. The controller must be
 * supplied through addListener before any menu action or window close, because save, load and
 * closing call it without a null check. createMeasureTab starts the panel with a data model and,
 * when a controller is set, subscribes the panel's info and monitor parts to the controller's
 * data. The search, enable, connection and units methods have empty bodies and change nothing on
 * screen.
 */
package com.zalvadex.gsrview.view;

import com.zalvadex.gsrview.control.IGSRController;
import com.zalvadex.gsrview.model.IGsrData;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;

import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;

public class GsrDialogView extends JDialog implements IGsrAppView {
	private static final long serialVersionUID = -7475189584453208839L;
	/**
	 * Used by every menu action and by closing; stays null until addListener runs.
	 */
	private IGSRController oxiControl = null;
	/**
	 * Created in initialize, so it already exists when addListener passes it the controller.
	 */
	private PanelGsrUI2 panelGsrUI2;
	/**
	 * Create the application.
	 */
		public GsrDialogView() {
		initialize();
	}

	/**
	 * Initialize the contents of the frame.
	 */
	private void initialize() {
		// Closing the window ends the program, as File > Exit does.
		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				closing(e);
				System.exit(0);
			}
		});
		setTitle("Gsr");
		// The measurement panel fills the content, 938 by 548 at first.
		setBounds(100, 100, 940, 598);
				
		JMenuBar menuBar = new JMenuBar();
		setJMenuBar(menuBar);
		
		JMenu menuFile = new JMenu("File");
		menuBar.add(menuFile);
				
		JMenuItem mntmOpen = new JMenuItem("Load");
		mntmOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				loadData();
			}
		});
			
		menuFile.add(mntmOpen);
		
		JMenuItem mntmSaveAs = new JMenuItem("Save");
		mntmSaveAs.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				saveData();
			}
		});
					
		menuFile.add(mntmSaveAs);
		
		JSeparator separator = new JSeparator();
		menuFile.add(separator);
		
		JMenuItem mntmExit = new JMenuItem("Exit");
		mntmExit.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				closing(null);
				System.exit(0);
			}
		});
		menuFile.add(mntmExit);
		
		JMenu mnHelp = new JMenu("Help");
		menuBar.add(mnHelp);
		
		panelGsrUI2 = new PanelGsrUI2();
		GroupLayout groupLayout = new GroupLayout(getContentPane());
		groupLayout.setHorizontalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addComponent(panelGsrUI2, GroupLayout.DEFAULT_SIZE, 938, Short.MAX_VALUE)
		);
		groupLayout.setVerticalGroup(
			groupLayout.createParallelGroup(Alignment.LEADING)
				.addComponent(panelGsrUI2, GroupLayout.DEFAULT_SIZE, 548, Short.MAX_VALUE)
		);
		getContentPane().setLayout(groupLayout);
	}

	
	protected void saveData() {
		FileDialog fd = new FileDialog(this, "Save...", FileDialog.SAVE);
		// Presets the name pattern and a start directory relative to the working directory; the
		// dialog is modal, so setVisible blocks until the user picks a file or cancels.
		fd.setFile("*.dat");
		fd.setDirectory("./");
		fd.setLocation(50, 50);
		fd.setVisible(true);
		// getFile is null when the user cancels, so nothing is saved.
		if (fd.getFile() != null) {
			try {
				// The directory and file strings are joined without adding a separator. An error is
				// shown with the file's name.
				oxiControl.save(fd.getDirectory() + fd.getFile());
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this, "Error writing file '" + fd.getDirectory() + fd.getFile() + "'");
				e.printStackTrace();
			}
		}		
	}
	
	protected void loadData() {
		FileDialog fd = new FileDialog(this, "Open...", FileDialog.LOAD);
		fd.setFile("*.dat");
		fd.setDirectory("./");
		fd.setLocation(50, 50);
		fd.setVisible(true);
		if (fd.getFile() != null) {
			try {
				// Load errors go only to the error stream; unlike save, no message is shown to the
				// user.
				oxiControl.load(fd.getDirectory() + fd.getFile());
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Stores the controller and hands it to the panel; call this before the dialog is used.
	 */
	public void addListener(IGSRController oxiControl) {
		this.oxiControl = oxiControl;
		panelGsrUI2.addListener(oxiControl);
	}

	/**
	 * The event argument is not read; Exit passes null.
	 */
	protected void closing(WindowEvent e) {
		oxiControl.closing();
	}

	public void run() {
		setVisible(true);
	}

	@Override
	public void disableSearchButton() {
		
		
	}

	@Override
	public void enableGsr() {
		
		
	}

	@Override
	public void enableSearchButton() {
		
		
	}

	@Override
	public void createMeasureTab(IGsrData model) {
		panelGsrUI2.start(model);
		// Without a controller the panel is started but nothing is subscribed, and a later
		// addListener does not subscribe the info and monitor parts.
		if (oxiControl != null) {
			panelGsrUI2.addListener(oxiControl);
			oxiControl.subscribeData(panelGsrUI2.getPanelInfo());
			oxiControl.subscribeData(panelGsrUI2.getPanelMonitor());
		} 
	}

	@Override
	public void showDialogGSRNotFound() {
		JOptionPane.showMessageDialog(this, "Gsr device not found!");
	}
	public void setConnectedDevice(boolean b) {

	}

	@Override
	public void setChangeUnits(boolean b) {
		
		
	}

	@Override
	public void setUnits(String string) {
		
		
	}
}
