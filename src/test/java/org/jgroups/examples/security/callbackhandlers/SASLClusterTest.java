/*
 * Starts real JGroups channels from the sasl-tcp.xml stack, so joins go through the handlers as
 * that stack configures them. One test lets a second member with valid credentials join and checks
 * that both members see the same two-member view. The other sets a wrong client password and
 * expects the join to fail with a SecurityException while A's view stays at one member.
 */
package org.jgroups.examples.security.callbackhandlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.jgroups.JChannel;
import org.junit.Test;

/**
 * Joins through the handlers as JGroups loads them from the stack file.
 */
public class SASLClusterTest {

    /**
     * Overrides the client password when B connects; it is cleared in finally so other tests are
     * unaffected.
     */
    private static final String PASSWORD_PROPERTY = "jdg.clustering.security.jgroups.sasl.client_password";

    @Test
    public void joinerIsAuthenticatedAndViewHoldsTwo() throws Exception {
        try (JChannel a = new JChannel("sasl-tcp.xml").name("A").connect("sasl-test");
             JChannel b = new JChannel("sasl-tcp.xml").name("B").connect("sasl-test")) {
            assertEquals(2, b.getView().size());
            // Equal views show both members agree on membership, not just on its size.
            assertEquals(b.getView(), a.getView());
        }
    }

    @Test
    public void joinerWithWrongPasswordIsRefused() throws Exception {
        try (JChannel a = new JChannel("sasl-tcp.xml").name("A").connect("sasl-test");
             JChannel b = new JChannel("sasl-tcp.xml").name("B")) {
            // Set only after A is connected, so only B's join uses the wrong password.
            System.setProperty(PASSWORD_PROPERTY, "wrong");
            assertThrows(SecurityException.class, () -> b.connect("sasl-test"));
            assertEquals(1, a.getView().size());
        } finally {
            System.clearProperty(PASSWORD_PROPERTY);
        }
    }
}
