/*
 * Contract for a whole frame that returns its complete encoding as a byte array.
 */
package com.zenlelio.app.a1.service.sap;

public interface I_SapFrame {
   public byte[] serialize();
}
