/*
 * Reports, as a SASL authentication failure, that no credentials were found for a joining node id.
 */
package org.jgroups.examples.security.callbackhandlers.exceptions;

import javax.security.sasl.AuthenticationException;

/**
 * JDGNodeIdNotFoundException.java  Exception when properties file does not contain the joining node ID. 
 */
public class JDGNodeIdNotFoundException extends AuthenticationException {
	
	private static final long serialVersionUID = 8810299882992414211L;
	
	private final String joiningNodeId;
		
	public JDGNodeIdNotFoundException(String newJoiningNodeId) {
		this.joiningNodeId = newJoiningNodeId;
	}
	
	/**
	 * The message is built from the stored id on each call, and a null id gets its own fixed text.
	 */
	public String getMessage(){
		if (this.joiningNodeId == null) {
			return "node id is null";
		}else{
			return " SASL Credentials for Id: " + this.joiningNodeId + " was not found.";
		}
	}

}
