/*
 * Checks three small calls. The checksum is the sum of a string's character widths in the default
 * font. NumberRouteAdapter passes its index to its router. MessageLog prints its message to
 * System.out.
 */
package com.app.billing.toll;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.graphics.TestDevice;
import app.media.MessageLog;
import app.ui.Font;
import com.app.billing.toll.records.ChecksumCalculator;
import com.app.billing.toll.routing.NumberRouteAdapter;
import com.app.billing.toll.routing.NumberRouter;
import d.e_2;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The small library calls. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {
    @Test
    public void checksumSumsTheCharacterWidths() {
        // The device is installed before the default font is requested.
        TestDevice.install(60, 60);
        Font font = Font.getDefault();
        int checksum = ChecksumCalculator.computeChecksum("Pay", font);
        assertTrue(checksum > 0);
        assertEquals(font.charWidth('P') + font.charWidth('a') + font.charWidth('y'), checksum);
    }

    @Test
    public void adapterRoutesWithItsIndex() {
        final e_2 view = new e_2();
        NumberRouter router = (index, v, alpha) -> {
            assertSame(view, v);
            return index * 100 + alpha;
        };
        // The router returns index × 100 + alpha, so 307 shows that index 3 and alpha 7 reached
        // it, together with the same view.
        assertEquals(307, new NumberRouteAdapter(router, 3).a(view, 7));
    }

    @Test
    public void messageLogPrintsTheMessage() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            MessageLog.log(new RuntimeException("disk full"), "saving failed");
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("saving failed"));
    }
}
