/*
 * Reports, as a SASL authentication failure, that a joining node's password was missing or empty.
 */
package org.jgroups.examples.security.callbackhandlers.exceptions;

import javax.security.sasl.AuthenticationException;

/**
 * JDGNodePasswordNotFoundException.java Exception when password from properties is not found or empty.
 */

public class JDGNodePasswordNotFoundException extends AuthenticationException {

	private static final long serialVersionUID = 8810299882992414211L;
		
	private final String joiningNodeId;
	
	public JDGNodePasswordNotFoundException(String newJoiningNodeId) {
		this.joiningNodeId = newJoiningNodeId;
	}
	
	/**
	 * The id only picks the text: null gives the null-password message and any other id gives the
	 * not-found one, without naming the id.
	 */
	public String getMessage(){
		if (this.joiningNodeId == null) {
			return "SASL Node Password was null";
		}else{
			return " SASL Node Password was not found, or empty.";
		}
	}
}
