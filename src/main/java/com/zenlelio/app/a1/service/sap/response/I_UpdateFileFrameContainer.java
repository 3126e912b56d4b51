/*
 * Contract for a frame container that turns itself into a byte array.
 */
package com.zenlelio.app.a1.service.sap.response;

public interface I_UpdateFileFrameContainer {
    public byte[] serialize();
}
