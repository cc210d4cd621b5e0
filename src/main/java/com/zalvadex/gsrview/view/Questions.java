/*
 * Shows a modal-less Swing dialog listing a fixed set of strings in a scrollable list above a
 * right-aligned OK/Cancel button row. main opens it on its own; the constructor builds every
 * component.
 */
package com.zalvadex.gsrview.view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.AbstractListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

public class Questions extends JDialog {

	/**
	 * Holds the scrolled list; added at NORTH, so it keeps its preferred height rather than
	 * filling the dialog.
	 */
	private final JPanel contentPanel = new JPanel();

	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			Questions dialog = new Questions();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public Questions() {
		// Places the dialog at (100, 100) with a 450 by 300 size.
		setBounds(100, 100, 450, 300);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.NORTH);
		
		final JList list = new JList();
		list.setModel(new AbstractListModel() {
			// getSize returns this array's length, so all 28 entries show, duplicates as separate
			// rows.
			String[] values = new String[] {"aaa", "bbb", "vvv", "cdcsc sd sdsd sf sf sdfsdf sdfsdfsd sfsdf sdf sdf sdfsdf sdf sdf s fsfsdf sfsf sf sf sdf s fsdf sdf ssd fsdf sfsdfsdf ", "dfsd", "df", "d", "fdf", "f", "f", "f", "ff", "g", "g", "rg", "rg", "rg", "er", "df", "df", "df", "ggh", "dg", "dfg", "dfg", "dg", "dfg", "dfg"};

			@Override
			public int getSize() {
				return values.length;
			}

			// JList asks only for indexes 0 to getSize() - 1, so no bounds check is needed here.
			public Object getElementAt(int index) {
				return values[index];
			}
		});
		
		JScrollPane sp = new JScrollPane(list);
		
		
		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		// The list starts 428 pixels wide but can grow without limit, so it widens with the
		// dialog.
		gl_contentPanel.setHorizontalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addComponent(sp, GroupLayout.DEFAULT_SIZE, 428, Short.MAX_VALUE)
					.addContainerGap())
		);
		// The list is fixed at 152 pixels tall; the stretchable top gap of at least 21 pushes it
		// to the bottom.
		gl_contentPanel.setVerticalGroup(
			gl_contentPanel.createParallelGroup(Alignment.LEADING)
				.addGroup(Alignment.TRAILING, gl_contentPanel.createSequentialGroup()
					.addContainerGap(21, Short.MAX_VALUE)
					.addComponent(sp, GroupLayout.PREFERRED_SIZE, 152, GroupLayout.PREFERRED_SIZE)
					.addContainerGap())
		);
		contentPanel.setLayout(gl_contentPanel);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Makes Enter press OK anywhere in the dialog.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
	}
}
