/*
 * Stand-in for the phone's javax.wireless.messaging.MessageListener (WMA), which no package
 * registry serves: only the member MID implements. It goes on the emulator's classpath, never
 * into the MIDlet jar.
 */
package javax.wireless.messaging;

public interface MessageListener {
    void notifyIncomingMessage(MessageConnection conn);
}
