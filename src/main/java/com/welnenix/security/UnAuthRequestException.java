/*
 * Checked exception that only carries a message, passed straight to Exception.
 */
package com.welnenix.security;

public class UnAuthRequestException extends Exception {
	public UnAuthRequestException(String errMessage) {
		super(errMessage);
	}
}
