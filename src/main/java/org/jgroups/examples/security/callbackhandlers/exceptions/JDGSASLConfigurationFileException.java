/*
 * Checked I/O exception for problems with a SASL configuration file, offering the usual message
 * and cause constructors.
 */
package org.jgroups.examples.security.callbackhandlers.exceptions;

import java.io.IOException;

/**
 * JDGSASLConfigurationFileException.java
 */
public class JDGSASLConfigurationFileException extends IOException{

	private static final long serialVersionUID = 1L;
	
		
	public JDGSASLConfigurationFileException () {
		super();
	}
	
	public JDGSASLConfigurationFileException (String message) {
		super(message);
	}
	
	public JDGSASLConfigurationFileException (Throwable cause) {
		super(cause);
	}

	/**
	 * Keeps the underlying I/O error as the cause, so its stack trace is reported along with this
	 * one.
	 */
	public JDGSASLConfigurationFileException (String message,Throwable cause){
		super(message,cause);
	}
	
	public JDGSASLConfigurationFileException (String message,Throwable cause, boolean enableSuppression, boolean writableStackTrace){
		super(message,cause);
	}
	
}
