/*
 * Empty marker interface, with no members to implement.
 */
package cc.velroro.im.xmpp;

public abstract interface XMPPMarker {
}
