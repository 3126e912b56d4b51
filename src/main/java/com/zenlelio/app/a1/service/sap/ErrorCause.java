/*
 * Mutable holder for an int error code that starts at 0.
 */
package com.zenlelio.app.a1.service.sap;

public class ErrorCause {
	private int error = 0; 
	
	public int get() {
		return error;
	}
	
	public void set(int error) {
		this.error = error;
	}
}
