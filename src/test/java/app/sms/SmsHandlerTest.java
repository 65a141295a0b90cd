package app.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.telephony.SmsManager;

import java.io.InterruptedIOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class SmsHandlerTest {
    /** A text message goes out through Android's SmsManager. */
    @Test
    public void sendsATextThroughSmsManager() throws Exception {
        SmsHandler connection = new SmsHandler("sms://10658888");
        SmsMessage message = (SmsMessage) connection.newMessage("text");
        message.setText("BUY 1");
        connection.deliver(message);
        ShadowSmsManager.TextSmsParams sent = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("10658888", sent.getDestinationAddress());
        assertEquals("BUY 1", sent.getText());
    }

    /** An sms:// address must be a number, of any length. */
    @Test
    public void takesLongNumbersAndRefusesOthers() throws Exception {
        // With no URL, the destination comes from each message's own address.
        SmsHandler connection = new SmsHandler(null);
        SmsMessage message = (SmsMessage) connection.newMessage("text");
        message.setText("hi");
        message.setAddress("sms://13800138000");
        connection.deliver(message);
        assertEquals("13800138000", shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        message.setAddress("sms://shop");
        // A non-numeric address must fail with InterruptedIOException, and fail() catches a
        // delivery that goes through anyway.
        try {
            connection.deliver(message);
            fail();
        } catch (InterruptedIOException e) {
        }
    }
}
