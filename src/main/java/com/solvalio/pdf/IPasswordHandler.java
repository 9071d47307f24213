package com.solvalio.pdf;

/**
 * Supplies the password of an encrypted document when the empty user password
 * does not open it.
 */
public interface IPasswordHandler {
	/**
	 * Returns the password bytes, or null when the user gives none.
	 */
	byte[] getPassword();
}
