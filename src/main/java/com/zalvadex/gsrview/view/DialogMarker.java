/*
 * Collects a text description for a marker and hands it to an IMarker callback. The three-argument
 * constructor stores the date, callback and y-value and titles the window with the date. Both
 * constructors then call init to build a label and text field above a right-aligned OK/Cancel row.
 * OK forwards the stored date, typed text and y-value to the callback's mark method and hides the
 * dialog; Cancel only hides it.
 */
package com.zalvadex.gsrview.view;

import com.zalvadex.gsrview.Config;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.border.EmptyBorder;

public class DialogMarker extends JDialog {
	
	private static final long serialVersionUID = 1543514341845285977L;
	private final JPanel contentPanel = new JPanel();
	private JTextField textField;
	/**
	 * Date and callback stay null under the no-argument constructor; only the three-argument
	 * constructor sets them.
	 */
	private Date markDate = null;
	private IMarker iMarker = null;
	private double yValue;
	
	/**
	 * Launch the application.
	 */
	public static void main(String[] args) {
		try {
			// Standalone launch uses the no-argument constructor, so no date or callback is
			// stored.
			DialogMarker dialog = new DialogMarker();
			dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
			dialog.setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Create the dialog.
	 */
	public DialogMarker() 
	{
		setTitle("\"Time\"");
		init();
	}
	
	public DialogMarker(Date date, IMarker iMarker, double yValue)
	{
		// Fields are assigned before init so that a later ok call can read them; date must be
		// non-null because its toString becomes the title.
		this.markDate = date;
		this.iMarker = iMarker;
		this.yValue = yValue;
		setTitle(date.toString());
		init();
		
	}
	private void init() 
	{
		setBounds(100, 100, 442, 151);
		getContentPane().setLayout(new BorderLayout());
		contentPanel.setBorder(new EmptyBorder(5, 5, 5, 5));
		getContentPane().add(contentPanel, BorderLayout.CENTER);
		
		textField = new JTextField();
		textField.setColumns(10);
		
		// Label text is looked up by the key markDescribe rather than written into the code.
		JLabel lblDescription = new JLabel(Config.getSrb().getString("markDescribe"));
		
		GroupLayout gl_contentPanel = new GroupLayout(contentPanel);
		gl_contentPanel.setHorizontalGroup(
			gl_contentPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(GroupLayout.Alignment.TRAILING, gl_contentPanel.createSequentialGroup()
					.addContainerGap(56, Short.MAX_VALUE)
					.addGroup(gl_contentPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addComponent(lblDescription)
						.addComponent(textField, GroupLayout.PREFERRED_SIZE, 352, GroupLayout.PREFERRED_SIZE))
					.addGap(30))
		);
		gl_contentPanel.setVerticalGroup(
			gl_contentPanel.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(gl_contentPanel.createSequentialGroup()
					.addGap(13)
					.addComponent(lblDescription)
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(textField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addContainerGap(167, Short.MAX_VALUE))
		);
		contentPanel.setLayout(gl_contentPanel);
		{
			JPanel buttonPane = new JPanel();
			buttonPane.setLayout(new FlowLayout(FlowLayout.RIGHT));
			getContentPane().add(buttonPane, BorderLayout.SOUTH);
			{
				JButton okButton = new JButton("OK");
				okButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						ok();
					}
				});
				okButton.setActionCommand("OK");
				buttonPane.add(okButton);
				// Making OK the root pane's default button lets Enter in the text field submit the
				// dialog through ok.
				getRootPane().setDefaultButton(okButton);
			}
			{
				JButton cancelButton = new JButton("Cancel");
				cancelButton.addActionListener(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						cancel();
					}
				});
				cancelButton.setActionCommand("Cancel");
				buttonPane.add(cancelButton);
			}
		}
	}

	protected void cancel() 
	{
		// Hides without disposing and without calling the callback, so nothing is marked.
		setVisible(false);		
	}

	protected void ok() 
	{ 	
		// Text is passed as typed, so an empty field still leads to a mark call with an empty
		// description.
		iMarker.mark(markDate, textField.getText(), yValue);
		setVisible(false);		
	}

}
