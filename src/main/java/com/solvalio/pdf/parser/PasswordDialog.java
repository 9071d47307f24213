package com.solvalio.pdf.parser;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.nio.charset.StandardCharsets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Modal dialog asking for the password of an encrypted document.
 */
public class PasswordDialog extends JDialog implements ActionListener {
	private JPasswordField passwordField = new JPasswordField(20);
	private byte[] password;

	public PasswordDialog(JFrame owner) {
		super(owner, "Password", true);

		JPanel content = new JPanel(new BorderLayout(5, 5));
		content.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		content.add(new JLabel("This document is password protected. Enter password:"), BorderLayout.NORTH);
		content.add(passwordField, BorderLayout.CENTER);

		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		ok.setActionCommand("ok");
		ok.addActionListener(this);
		cancel.addActionListener(this);
		passwordField.setActionCommand("ok");
		passwordField.addActionListener(this);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		content.add(buttons, BorderLayout.SOUTH);

		setContentPane(content);
		getRootPane().setDefaultButton(ok);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// Packed here, so the caller can centre the dialog by its size before showing it.
		pack();
	}

	public void actionPerformed(ActionEvent e) {
		if ("ok".equals(e.getActionCommand())) {
			// PDF passwords are bytes.
			password = new String(passwordField.getPassword()).getBytes(StandardCharsets.ISO_8859_1);
		}
		dispose();
	}

	/**
	 * The typed password, or null if the dialog was cancelled.
	 */
	public byte[] getPassword() {
		return password;
	}
}
