/*
 * Request type adding no members to the inherited revision id.
 */
package com.zenlelio.app.a1.service.sap.request.interfaces;

public interface I_SapRequestMfrApplicationMasterCnf extends I_SapRequestByRevId {

}
