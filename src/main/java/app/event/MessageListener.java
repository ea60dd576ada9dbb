/*
 * Callback interface that receives a Message2 through its single onMessage method.
 */
package app.event;

public interface MessageListener {
    public void onMessage (Message2 message);
}
