/*
 * Declares a package-private interface with no members.
 */
package com.zenlelio.app.a1;

interface I_ServiceConnector {
}
