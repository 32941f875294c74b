package org.jgroups.examples.security.callbackhandlers.exceptions;

import javax.security.sasl.AuthenticationException;

/**
 * JDGSASLRealmValidationException.java  Exception when the joining node realm is not among the configured realms
 * or does not match the realm configured for the node. 
 */
public class JDGSASLRealmValidationException extends AuthenticationException {
	
	private static final long serialVersionUID = 8810299882992414211L;

	
	private final String joiningNodeRealm;
	private final String joiningNodeId;
	private final String message;
	
	/**
	 * Message is fixed here; the id stays null, reporting a realm missing from every configured
	 * realm.
	 */
	public JDGSASLRealmValidationException (String newJoiningNodeRealm){
		this.joiningNodeRealm = newJoiningNodeRealm;
		this.joiningNodeId = null;
		this.message = this.joiningNodeRealm + " is not found within configured realms.";
	}
	
	/**
	 * This form reports a realm that exists but differs from the one configured for the given
	 * node.
	 */
	public JDGSASLRealmValidationException (String newJoiningNodeRealm, String newJoiningNodeId){
		this.joiningNodeId = newJoiningNodeId;
		this.joiningNodeRealm = newJoiningNodeRealm;
		this.message = this.joiningNodeRealm + " does not match configured realm for " + this.joiningNodeId;
	}
	
	public String getMessage(){
		return  message;
	}
}
