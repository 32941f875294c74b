/*
 * Signals, as a SASL authentication failure, that a password did not match the node's credentials;
 * callers can attach a cause but not their own message.
 */
package org.jgroups.examples.security.callbackhandlers.exceptions;

import javax.security.sasl.AuthenticationException;

/**
 * JDGNodePasswordException.java Exception when password does not match the node's credentials. 
 */

public class JDGNodePasswordException extends AuthenticationException {

	private static final long serialVersionUID = -6756932895515207704L;
	/**
	 * Every constructor passes this to super, so the message text is the same whatever cause is
	 * given.
	 */
	private static final String DEFAULT_PASSWORD_MESSAGE = "Password does not match credentials for this node.";
	
	public JDGNodePasswordException(){
		super(JDGNodePasswordException.DEFAULT_PASSWORD_MESSAGE);
	}
	
	public JDGNodePasswordException(Throwable cause){
		super(JDGNodePasswordException.DEFAULT_PASSWORD_MESSAGE, cause);
	}
	
	public JDGNodePasswordException(Throwable cause, boolean enableSuppression, boolean writableStackTrace){
		super(JDGNodePasswordException.DEFAULT_PASSWORD_MESSAGE, cause);
	}
}
