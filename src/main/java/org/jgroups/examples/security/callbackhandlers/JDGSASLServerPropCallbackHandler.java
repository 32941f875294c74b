/*
 * Validates a joining node's SASL credentials against a properties resource. In that resource each
 * key is a node id and each value is colon-separated, read as id, password and realm at indices 0,
 * 1 and 2. handle reloads the resource and then makes three passes over the callbacks. The first
 * pass collects the node id from NameCallback and the realm from RealmCallback. The second checks
 * that realm against the stored one and sets the stored password on each PasswordCallback, and the
 * third settles AuthorizeCallback and rejects unknown types. Splitting the work into passes lets
 * the password step use the name and realm whatever order the callbacks arrive in.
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
import org.jgroups.examples.security.callbackhandlers.exceptions.JDGNodePasswordException;
import org.jgroups.examples.security.callbackhandlers.exceptions.JDGNodePasswordNotFoundException;
import org.jgroups.examples.security.callbackhandlers.exceptions.JDGSASLConfigurationFileException;
import org.jgroups.examples.security.callbackhandlers.exceptions.JDGSASLRealmValidationException;

public class JDGSASLServerPropCallbackHandler implements CallbackHandler {

    public static final Logger logger = Logger.getLogger(JDGSASLServerPropCallbackHandler.class);
    
    /**
     * Empty after construction and replaced whole by each load that finds the resource; every
     * lookup helper reads it.
     */
    private Properties clusterCredentials;
    
    private final String DEFAULT_PROPERTIES_FILE_CLASSPATH_REF = "JDGSASLNodeCredentials.properties";
    
    /**
     * Performs no I/O; credentials are first read at the start of handle.
     */
    public JDGSASLServerPropCallbackHandler() throws JDGSASLConfigurationFileException {
      clusterCredentials = new Properties();
    }
    
    private String getLoadedNodeId( String targetNodeId  ){
      logger.log(Level.TRACE, "Inside getLoadedNodeId((" + targetNodeId + ")");
      // The key is tried as given and then in upper case. The value before the first ':' is
      // returned, or null for an id that is null or not found.
      if ( targetNodeId == null )
        return null;
      // With "NODE1=n1:pw:r1" stored, an incoming "node1" misses the first lookup and matches the
      // upper-case key.
      String tempValue =  clusterCredentials.getProperty(targetNodeId) != null ? clusterCredentials.getProperty(targetNodeId) : clusterCredentials.getProperty(targetNodeId.toUpperCase()); 
      if ( tempValue == null )
        return null;
      logger.log(Level.TRACE, "Returning: " + tempValue.split(":")[0]);
      logger.log(Level.TRACE, "Exiting getLoadedNodeId((" + targetNodeId + ")");
      // For "n1:pw:r1" this returns "n1", the part before the first colon.
      return tempValue.split(":")[0];
    }
    
    private String getLoadedRealmNameById( String targetNodeId ) {
        logger.log(Level.TRACE, "Inside getLoadedRealmNameById(" + targetNodeId + ")");
        // Uses the same as-given-then-upper-case key lookup as getLoadedNodeId.
        String tempValue =  clusterCredentials.getProperty(targetNodeId) != null ? clusterCredentials.getProperty(targetNodeId) : clusterCredentials.getProperty(targetNodeId.toUpperCase()); 
        if (tempValue == null)
           logger.log(Level.TRACE, "Returning null");
        else
          logger.log(Level.TRACE, "returning " + tempValue.split(":")[2]);
        logger.log(Level.TRACE, "Exiting getLoadedRealmNameById((" + targetNodeId + ")");
        // Field 2 needs at least three colon-separated parts; for "n1:pw:r1" it returns "r1".
        return tempValue.split(":")[2];
    }
    
    private char[] getPasswordByNodeIDAndRealmName( String targetNodeId, String targetNodeRealmName ) throws JDGNodePasswordNotFoundException, JDGNodeIdNotFoundException{ 
      logger.log(Level.TRACE, "Inside getPasswordByNodeIDAndRealmName("+targetNodeId + "," + targetNodeRealmName + ")" );
      String tempValue =  clusterCredentials.getProperty(targetNodeId) != null ? clusterCredentials.getProperty(targetNodeId) : clusterCredentials.getProperty(targetNodeId.toUpperCase());
      if (tempValue == null)
        tempValue =  clusterCredentials.getProperty(targetNodeId.toLowerCase());
      char[] tempArray = null;
      if ( tempValue != null ){
       logger.log(Level.TRACE, "Found property:" + tempValue.split(":")[0] + " using targetNodeId:" + targetNodeId);
       logger.log(Level.TRACE, "Comparing " + targetNodeRealmName + " to " + tempValue.split(":")[2] + " ignoring case." );
       logger.log(Level.TRACE, "Resultant comparison, ignoring case, yeilds," + tempValue.split(":")[2].compareToIgnoreCase(targetNodeRealmName) );
       // Realms are compared ignoring case, so a stored "r1" accepts an incoming "R1", and then
       // field 1 ("pw") becomes the password.
       if ( tempValue.split(":")[2].compareToIgnoreCase(targetNodeRealmName) == 0){
         tempArray = tempValue.split(":")[1].toCharArray();
       }
      } else {
        logger.log(Level.ERROR, targetNodeId + " not found from getProperty(targetNodeId)");
        throw new JDGNodeIdNotFoundException(targetNodeId);
      }  
      // A null here means the id was found but its stored realm differed from the incoming one.
      if ( tempArray == null ) {
        logger.log(Level.ERROR, "Password does not match configuration for " + targetNodeId);
        throw new JDGNodePasswordNotFoundException(targetNodeId);
      }
      logger.log(Level.TRACE, "Exiting getPasswordByNodeIDAndRealmName("+targetNodeId + "," + targetNodeRealmName + ")" );
    return tempArray;
    }
    
    @Override
    public void handle(Callback[] callbacks) throws UnsupportedCallbackException, IOException {
      logger.log(Level.TRACE, "Inside handle(Callback[])");
        setLoadedProperties();
        String joiningNodeId = new String();
        String joiningNodeRealmName = new String();
        for(Callback callback : callbacks){
          if ( callback instanceof NameCallback ){
            logger.log(Level.TRACE, "Current callback is NameCallback, running in server callbackhandler");
            logger.log(Level.TRACE, "Incoming name text is: " + ((NameCallback)callback).getName());
            logger.log(Level.TRACE, "Incoming defaultName text is: " + ((NameCallback)callback).getDefaultName());
            // Throws only when neither the default name nor the entered name is a known id.
            if (( getLoadedNodeId(((NameCallback)callback).getDefaultName()) == null ) && (getLoadedNodeId(((NameCallback)callback).getName())== null)){
              logger.log(Level.TRACE, "throwing JDGNodeIdNotFoundException");
              throw new JDGNodeIdNotFoundException(((NameCallback)callback).getDefaultName());
            }
            // The default name is kept whenever it is non-null, and the entered name is used only
            // when there is no default.
            joiningNodeId = ((NameCallback)callback).getDefaultName();
            if (joiningNodeId == null)
              joiningNodeId = ((NameCallback)callback).getName();
          } else if ( callback instanceof RealmCallback ) {
            logger.log(Level.TRACE, "Current callback is RealmCallback");
            // The realm follows the same preference: default text first, then the entered text.
            joiningNodeRealmName = ((RealmCallback)callback).getDefaultText();
            if (joiningNodeRealmName == null)
              joiningNodeRealmName = ((RealmCallback)callback).getText();
            logger.log(Level.TRACE, "Checking default text: " + joiningNodeRealmName );
          }   
        }
        // Runs after the first pass has gathered the id and realm, so a PasswordCallback placed
        // before the NameCallback still sees both.
        for(Callback callback : callbacks) {
          if ( callback instanceof PasswordCallback ){
            logger.log(Level.TRACE, "Validating security realm name, against incoming node Id");
            logger.log(Level.TRACE, "Validating security realm:" + joiningNodeRealmName + " using nodeId:" + joiningNodeId);
            // The realm is checked against the stored realm for the id before the password lookup,
            // which repeats the same realm comparison.
            if ( joiningNodeRealmName.compareToIgnoreCase(getLoadedRealmNameById(joiningNodeId)) != 0 )
              throw new JDGSASLRealmValidationException(joiningNodeRealmName, joiningNodeId);
            logger.log(Level.TRACE, "Validation successful for " + joiningNodeRealmName + " using nodeId=" + joiningNodeId);
            logger.log(Level.TRACE, "Current callback is PasswordCallback, running in server callbackhandler");
            ((PasswordCallback)callback).setPassword(getPasswordByNodeIDAndRealmName(joiningNodeId, joiningNodeRealmName));
            // Reads back the password that was just set; if it is null, the call fails with
            // JDGNodePasswordException.
            char[] password = ((PasswordCallback)callback).getPassword();
            if (password == null) {
              logger.log(Level.ERROR, "Failed to retrieve configured password.");
              logger.log(Level.TRACE, "Throwing JDGNodePasswordException");
              throw new JDGNodePasswordException();
            }
          } 
        }
        
        for (Callback callback : callbacks) {
            if (callback instanceof AuthorizeCallback) {
                AuthorizeCallback authorizeCallback = (AuthorizeCallback) callback;
                authorizeCallback.setAuthorized(authorizeCallback.getAuthenticationID().equals(authorizeCallback.getAuthorizationID()));
            } else if (!(callback instanceof RealmCallback || callback instanceof PasswordCallback || callback instanceof NameCallback )){
                logger.log(Level.TRACE, "throwing unsupportedcallback on:" + callback.getClass().getName() );
                throw new UnsupportedCallbackException(callback);
            }
        }
    }
    
    private void setLoadedProperties() throws IOException {
      try{ 
        InputStream resourceAsStream = getClass().getClassLoader().getResourceAsStream(DEFAULT_PROPERTIES_FILE_CLASSPATH_REF);
        // A fresh Properties is built for each load, so entries removed from the file disappear
        // once the resource is read again.
        Properties props = new Properties();
        if ( resourceAsStream != null ){
          props.load(resourceAsStream);
          resourceAsStream.close();
          clusterCredentials = props;
        }
        // With no resource, the credentials loaded before are kept.
        // This fails when the file yields no entries.
        if (( clusterCredentials == null) || (clusterCredentials.isEmpty()))
          throw new JDGSASLConfigurationFileException("No credentials loaded from " + DEFAULT_PROPERTIES_FILE_CLASSPATH_REF );
      }
      catch(FileNotFoundException e){
        // Only FileNotFoundException is rewrapped; other IOExceptions from load or close propagate
        // unchanged.
        throw new JDGSASLConfigurationFileException(e.getMessage(), e );
      }
    }
    
    @Override
    public String toString(){
      // Returns the class name only, with no per-instance state such as loaded ids.
      return JDGSASLServerPropCallbackHandler.class.getName();
    }
}
