/*
 * Reports, as a SASL authentication failure, that a joining node's realm is invalid.
 */
package org.jgroups.examples.security.callbackhandlers.exceptions;

import javax.security.sasl.AuthenticationException;

/**
 * JDGSASLRealmException.java  Exception when the joining node realm is invalid. 
 */
public class JDGSASLRealmException extends AuthenticationException {
	
	private static final long serialVersionUID = 8810299882992414211L;

	
	private final String joiningNodeRealm;
	
	public JDGSASLRealmException (String newJoiningNodeRealm){
		this.joiningNodeRealm = newJoiningNodeRealm;
	}
	
	/**
	 * Built from the stored realm on each call; a null realm makes the text begin with the word
	 * null.
	 */
	public String getMessage(){
		return  joiningNodeRealm + " is an invalid JDG Node Realm.";
	}
}
