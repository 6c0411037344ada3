/*
 * Stand-in for the phone's javax.wireless.messaging.MessageConnection (WMA), which no package
 * registry serves. MID only names the type, so it has no members. It goes on the emulator's
 * classpath, never into the MIDlet jar.
 */
package javax.wireless.messaging;

public interface MessageConnection {
}
