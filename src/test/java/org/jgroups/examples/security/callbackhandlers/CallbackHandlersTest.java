/*
 * Exercises the SASL client and server callback handlers directly, passing callback arrays in the
 * order a mechanism would and checking what each handler fills in or throws. The server gets a
 * realm, a node id and an empty password callback, and fills the password from a credentials file
 * on the classpath that it reads again on each call. The client fills name, password and realm,
 * and a system property can replace the name. Both handlers must authorize only matching ids and
 * refuse callback types they don't serve.
 */
package org.jgroups.examples.security.callbackhandlers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.callback.TextOutputCallback;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.security.sasl.AuthorizeCallback;
import javax.security.sasl.RealmCallback;

import org.jgroups.examples.security.callbackhandlers.exceptions.JDGNodeIdNotFoundException;
import org.jgroups.examples.security.callbackhandlers.exceptions.JDGSASLRealmValidationException;
import org.jgroups.examples.security.callbackhandlers.utils.JDGSASLProperties;
import org.junit.Test;

/**
 * The handlers' rules, by direct handle calls in the form the SASL mechanisms make them.
 */
public class CallbackHandlersTest {

    /**
     * System property the client handler reads for the name, overriding the file value; a test
     * that sets it must clear it, or it leaks into later tests in the same JVM.
     */
    private static final String NAME_PROPERTY = "jdg.clustering.security.jgroups.sasl.client_name";

    /**
     * Builds a fresh server handler for each call, so no state carries over between checks.
     */
    private static PasswordCallback serverPassword(String realm, String nodeId) throws Exception {
        return serverPassword(new JDGSASLServerPropCallbackHandler(), realm, nodeId);
    }

    /**
     * Realm and name come before the password callback, so the handler knows which node and realm
     * to look up when it reaches the password; the filled callback is returned for inspection.
     */
    private static PasswordCallback serverPassword(CallbackHandler server, String realm, String nodeId) throws Exception {
        PasswordCallback password = new PasswordCallback("password: ", false);
        server.handle(new Callback[] {
            new RealmCallback("realm: ", realm), new NameCallback("id: ", nodeId), password });
        return password;
    }

    @Test
    public void serverHandsOutStoredPasswordForKnownNodeAndRealm() throws Exception {
        assertArrayEquals("node2secret".toCharArray(), serverPassword("clusterrealm", "node2").getPassword());
    }

    @Test
    public void serverRefusesOtherRealmAndUnknownNode() {
        // node1 exists but otherrealm does not match its entry, which gives the realm exception
        // rather than the not-found one.
        assertThrows(JDGSASLRealmValidationException.class, () -> serverPassword("otherrealm", "node1"));
        assertThrows(JDGNodeIdNotFoundException.class, () -> serverPassword("clusterrealm", "node9"));
    }

    @Test
    public void serverRereadsCredentialsFileOnEachJoin() throws Exception {
        // Resolves the credentials file through the class loader so the test edits the same copy
        // the handler reads; this only works when the resource is a plain file on disk.
        Path file = Paths.get(CallbackHandlersTest.class.getClassLoader().getResource("JDGSASLNodeCredentials.properties").toURI());
        byte[] original = Files.readAllBytes(file);
        CallbackHandler server = new JDGSASLServerPropCallbackHandler();
        // This first call succeeds with the original file, so the later failure can only come from
        // the handler rereading it.
        serverPassword(server, "clusterrealm", "node2");
        try {
            // Leaves a single entry for node1, so node2 disappears from the file.
            Files.write(file, "node1=node1:node1secret:clusterrealm\n".getBytes());
            assertThrows(JDGNodeIdNotFoundException.class, () -> serverPassword(server, "clusterrealm", "node2"));
        } finally {
            // Writes back the original bytes so other tests still find node2.
            Files.write(file, original);
        }
    }

    @Test
    public void clientTakesFileValuesAndSystemPropertyWins() throws Exception {
        NameCallback name = new NameCallback("name: ");
        PasswordCallback password = new PasswordCallback("password: ", false);
        RealmCallback realm = new RealmCallback("realm: ", "clusterrealm");
        CallbackHandler client = new JDGSASLClientPropCallbackHandler();
        client.handle(new Callback[] { name, password, realm });
        assertEquals("node1", name.getName());
        assertArrayEquals("node1secret".toCharArray(), password.getPassword());
        assertEquals("clusterrealm", realm.getText());
        try {
            System.setProperty(NAME_PROPERTY, "Node2");
            // Same handler and same NameCallback, so the new name shows the property is read at
            // handle time, not at construction.
            client.handle(new Callback[] { name });
            assertEquals("Node2", name.getName());
        } finally {
            System.clearProperty(NAME_PROPERTY);
        }
    }

    @Test
    public void bothHandlersAuthorizeOnlyEqualIds() throws Exception {
        for (CallbackHandler handler : new CallbackHandler[] {
                new JDGSASLClientPropCallbackHandler(), new JDGSASLServerPropCallbackHandler() }) {
            // Arguments are the authentication id and then the authorization id.
            AuthorizeCallback same = new AuthorizeCallback("node1", "node1");
            AuthorizeCallback other = new AuthorizeCallback("node1", "node2");
            handler.handle(new Callback[] { same, other });
            assertTrue(same.isAuthorized());
            assertFalse(other.isAuthorized());
        }
    }

    @Test
    public void bothHandlersRejectUnknownCallbackType() throws Exception {
        // TextOutputCallback is a standard callback that neither handler handles.
        Callback[] unknown = { new TextOutputCallback(TextOutputCallback.INFORMATION, "hello") };
        assertThrows(UnsupportedCallbackException.class, () -> new JDGSASLClientPropCallbackHandler().handle(unknown));
        assertThrows(UnsupportedCallbackException.class, () -> new JDGSASLServerPropCallbackHandler().handle(unknown));
    }

    @Test
    public void propertiesPutStoresKeyInLowerCase() {
        JDGSASLProperties properties = new JDGSASLProperties();
        properties.put("Node1", "value");
        // The lowercase lookup finds the value stored under "Node1".
        assertEquals("value", properties.getProperty("node1"));
    }
}
