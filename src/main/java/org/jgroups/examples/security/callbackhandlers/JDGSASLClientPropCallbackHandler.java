/*
 * Supplies client-side SASL credentials to a JAAS callback handler. Each handle call reloads the
 * credentials properties resource from the classpath into clientProperties and then answers the
 * callbacks in array order. Name, password and realm come from a JVM system property when one is
 * set, and otherwise from the loaded properties. Authorization is granted only when the
 * authentication and authorization IDs are equal, and any other callback type aborts with
 * UnsupportedCallbackException.
 */
package org.jgroups.examples.security.callbackhandlers;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.sasl.AuthorizeCallback;
import javax.security.sasl.RealmCallback;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jgroups.examples.security.callbackhandlers.exceptions.JDGNodeIdNotFoundException;
import org.jgroups.examples.security.callbackhandlers.exceptions.JDGNodePasswordNotFoundException;
import org.jgroups.examples.security.callbackhandlers.exceptions.JDGSASLConfigurationFileException;
import org.jgroups.examples.security.callbackhandlers.exceptions.JDGSASLRealmException;

public class JDGSASLClientPropCallbackHandler implements CallbackHandler {

    //JGroups saslSettings
    
    private final static String DEFAULT_PROPERTIES_FILE_CLASSPATH_REF = "JDGSASLNodeCredentials.properties"; 
    public static final Logger logger = Logger.getLogger(JDGSASLClientPropCallbackHandler.class);
    /**
     * Set by setClientProperties and null until a non-empty resource has been read; a later load
     * that finds no readable resource keeps the earlier contents.
     */
    private Properties clientProperties;
    
    
    private String getClientName() throws JDGNodeIdNotFoundException{
      // The system property wins even when it is empty, and then fails the isEmpty check instead
      // of falling back to the file. Only the file value is lowercased, so "Node1" in the file
      // gives "node1", while -Djdg.clustering.security.jgroups.sasl.client_name=Node1 stays
      // "Node1".
      String tempClientName = System.getProperty("jdg.clustering.security.jgroups.sasl.client_name") != null ? System.getProperty("jdg.clustering.security.jgroups.sasl.client_name") : (getClientProperty("client_name") != null ? getClientProperty("client_name").toLowerCase() : null);
      if (tempClientName == null || tempClientName.isEmpty())
                throw new JDGNodeIdNotFoundException(tempClientName);
      return tempClientName;
    }
    
    private char[] getClientPassword() throws JDGNodePasswordNotFoundException{
      // Unlike name and realm, an empty password is accepted here; only a missing one throws.
      String tempPassword = System.getProperty("jdg.clustering.security.jgroups.sasl.client_password") != null ? System.getProperty("jdg.clustering.security.jgroups.sasl.client_password") : getClientProperty("client_password");
      if (tempPassword == null)
          throw new JDGNodePasswordNotFoundException(tempPassword);
      return tempPassword.toCharArray();
    }
    
    private String getClientProperty(String key){
      // Relies on setClientProperties having run first, because clientProperties is null before
      // the first successful load.
      return clientProperties.getProperty(key);
    }
    
    private String getClientRealmName() throws JDGSASLRealmException{
      // Same precedence as the name, but without lowercasing: the system property is used if set,
      // and the file value otherwise.
      String tempClientRealmName = System.getProperty("jdg.clustering.security.jgroups.sasl.client_realm") != null ? System.getProperty("jdg.clustering.security.jgroups.sasl.client_realm") : getClientProperty("client_realm");
      if (tempClientRealmName == null || tempClientRealmName.isEmpty())
                throw new JDGSASLRealmException(tempClientRealmName);
      return tempClientRealmName;
    }

    @Override
    public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
        // Runs before any callback is answered so the getters have properties to read; a
        // configuration failure throws here before any callback is filled.
        setClientProperties();
        
        // An exception on one callback leaves the earlier callbacks already filled and the later
        // ones untouched.
        for (Callback callback : callbacks) {
            if (callback instanceof PasswordCallback) {
                ((PasswordCallback)callback).setPassword(getClientPassword());
                logger.log(Level.TRACE, "Current Client-side Password has been set");
            } else if (callback instanceof NameCallback) {
              ((NameCallback)callback).setName(getClientName());
              logger.log(Level.TRACE, "Current Client-side Name set to:" +  ((NameCallback)callback).getName());
          } else if (callback instanceof AuthorizeCallback) {
                AuthorizeCallback authorizeCallback = (AuthorizeCallback) callback;
                // Authorizes only an exact, case-sensitive match: "node1" and "node1" gives true,
                // while "node1" and "Node1" gives false.
                authorizeCallback.setAuthorized(authorizeCallback.getAuthenticationID().equals(authorizeCallback.getAuthorizationID()));
            } else if (callback instanceof RealmCallback) {
                RealmCallback realmCallback = (RealmCallback) callback;
                realmCallback.setText(getClientRealmName());
                logger.log(Level.TRACE, "Current Client-side Realm text set to:"+realmCallback.getText());
            } else {
                // Any callback type other than the four handled above ends the whole call.
                throw new UnsupportedCallbackException(callback);
            }
        }
    }

    private void setClientProperties() throws IOException {
        try{ 
          logger.log(Level.TRACE, "Settings ClientProperties.");
          InputStream resourceAsStream = getClass().getClassLoader().getResourceAsStream(DEFAULT_PROPERTIES_FILE_CLASSPATH_REF);
          logger.log(Level.TRACE, "Currentstream is: " + (resourceAsStream != null ? "resourceAsStream has " + resourceAsStream.available() + " bytes to read" : "resourceAsStream is null or empty"));
          // A resource that reports zero bytes available is treated like a missing one and leaves
          // clientProperties as it was.
          if ( ( resourceAsStream != null ) && (resourceAsStream.available() >0) ){
            clientProperties = new Properties();
            clientProperties.load(resourceAsStream);
          }
          if ( resourceAsStream != null )
            resourceAsStream.close();
          // Fails when no load has ever succeeded or the file held no entries.
          if ((clientProperties == null) || (clientProperties.isEmpty()))
            throw new JDGSASLConfigurationFileException("No credentials loaded from: " + DEFAULT_PROPERTIES_FILE_CLASSPATH_REF );
        }
        catch(FileNotFoundException e){
          // Only FileNotFoundException is rewrapped; other IOExceptions from available, load or
          // close propagate unchanged.
          throw new JDGSASLConfigurationFileException(e.getMessage(), e );
        }
      }
}
