/*
 * Plain holder for an SMS address and text; both start null, and the setters store values as given
 * without checks.
 */
package app.sms;

public class SimpleSmsMessage implements SmsMessage {
	String address;
	String text;

	@Override
	public String getText() {
		return text;
	}

	@Override
	public void setAddress(String address) {
		this.address = address;
	}

	@Override
	public String getAddress() {
		return address;
	}

	@Override
	public void setText(String text) {
		this.text = text;
	}
}
