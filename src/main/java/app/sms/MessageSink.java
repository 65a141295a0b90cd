/*
 * Minimal outgoing-message contract: anything that can be given a destination address.
 */
package app.sms;

public interface MessageSink {
	void setAddress(String addr);
}
