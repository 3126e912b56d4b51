/*
 * Body subtype that adds no members, so it is told apart only by its type.
 */
package com.zenlelio.app.a1.service.sap;

public interface I_SapEmptyBody extends I_SapBody {
}
