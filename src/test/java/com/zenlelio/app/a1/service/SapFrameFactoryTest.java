/*
 * Passes raw request frames to SapFrameFactory.toRequestFrame and checks the type of request
 * built. It also checks that the ErrorCause passed in still holds 0 afterwards.
 */
package com.zenlelio.app.a1.service;

import static org.junit.Assert.*;

import com.zenlelio.app.a1.service.sap.ErrorCause;
import com.zenlelio.app.a1.service.sap.SapFrameFactory;
import com.zenlelio.app.a1.service.sap.request.SapRequestActuatorMapDs;
import com.zenlelio.app.a1.service.sap.request.SapRequestTimeDataRelative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request parser with frames a lock sends. */
@RunWith(RobolectricTestRunner.class)
public class SapFrameFactoryTest {
    @Test
    public void actuator_map_request_parses() throws Exception {
        // The parser reports problems through this ErrorCause; a fresh one must still read 0 after
        // a valid frame.
        ErrorCause error = new ErrorCause();
        assertTrue(SapFrameFactory.toRequestFrame(new byte[]{0x04, 0x06, 0x00, 1, 0, 0, 0}, error) instanceof SapRequestActuatorMapDs);
        assertEquals(0, error.get());
    }

    @Test
    public void time_data_relative_request_has_no_error() throws Exception {
        ErrorCause error = new ErrorCause();
        assertTrue(SapFrameFactory.toRequestFrame(new byte[]{0x04, 0x02, 0x02}, error) instanceof SapRequestTimeDataRelative);
        assertEquals(0, error.get());
    }
}
