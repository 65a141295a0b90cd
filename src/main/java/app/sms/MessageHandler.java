/*
 * Message connection that creates outgoing messages by type string and sends them, reporting send
 * failures as an interrupted I/O exception.
 */
package app.sms;

import app.io.MessageConnection;

import java.io.InterruptedIOException;

public interface MessageHandler extends MessageConnection {
	MessageSink newMessage(String type);
	void deliver(MessageSink msg) throws InterruptedIOException;
}
