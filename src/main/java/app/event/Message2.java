/*
 * Empty message type carrying no data, passed to MessageListener.onMessage.
 */
package app.event;

public class Message2 {
	public Message2  (){
	}
}
