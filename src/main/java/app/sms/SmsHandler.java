package app.sms;

import android.telephony.SmsManager;
import android.util.Log;

import java.io.InterruptedIOException;

public class SmsHandler implements MessageHandler {

	String address;

	@Override
	public MessageSink newMessage(String type) {
		System.out.println("newMessage: " + type);
		SimpleSmsMessage msg;
		if (type.equals("text")) {
			msg = new SimpleSmsMessage();
			if (address != null && address.startsWith("sms://")) {
				msg.setAddress(address.substring("sms://".length()));
			}
		} else {
			// Any type other than exactly "text" yields null.
			msg = null;
		}
		return msg;
	}

	@Override
	public void close() {
	}

	@Override
	public void deliver(MessageSink msg) throws InterruptedIOException {
		SmsMessage textMessage = (SmsMessage) msg;
		String phone = textMessage.getAddress();
		String text = textMessage.getText();
		Log.d("sms", "phone: " + phone + ", text: " + text);
		if (phone.startsWith("sms://")) {
			String realPhone = phone.substring("sms://".length());
			try {
				// The parse result is discarded. A prefixed number that is not a whole number in
				// long range, or any failure while sending it, becomes an InterruptedIOException.
				Long.parseLong(realPhone);
				sendText(realPhone, text);
			} catch (Exception e) {
				e.printStackTrace();
				throw new InterruptedIOException("error ");
			}
		} else {
			// Unprefixed addresses are sent as given, and errors from sending propagate unchanged.
			sendText(phone, text);
		}
	}

	public void sendText(String phone, String text) {
		SmsManager.getDefault().sendTextMessage(phone, null, // destination & service centre
				text, null, null);
	}

	public SmsHandler(String address) {
		super();
		this.address = address;
	}
}
