/*
 * Text-message contract adding address and text getters and a text setter to the address-only
 * sink.
 */
package app.sms;

public interface SmsMessage extends MessageSink {
	String getText();
	@Override
	void setAddress(String address);
	void setText(String text);
	String getAddress();
}
