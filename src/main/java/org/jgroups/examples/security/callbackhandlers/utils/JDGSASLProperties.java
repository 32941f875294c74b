package org.jgroups.examples.security.callbackhandlers.utils;

import java.io.InputStream;
import java.util.Properties;

/**
 * JDGSASLProperties.java Class used to ensure properties are lower case. 
 */

public class JDGSASLProperties extends Properties {
		
	private static final long serialVersionUID = 1L;

		public JDGSASLProperties(){
			super();
		}
		
		public JDGSASLProperties(Properties defaults){
						super(defaults);
				}
		
		/**
		 * Only this String overload lower-cases keys, so look up with lower-case keys; a null key
		 * throws NullPointerException.
		 */
		public void put(String key, String value){
			super.put(key.toLowerCase(),value);
		}
		
		public void load(InputStream iStream){
			// loading from a stream is disabled; does nothing
		}
	}
