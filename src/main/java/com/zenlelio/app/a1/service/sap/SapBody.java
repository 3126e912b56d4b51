/*
 * Abstract base for frame bodies; it adds nothing to I_SapBody.
 */
package com.zenlelio.app.a1.service.sap;

public abstract class SapBody implements I_SapBody
{
    public SapBody(){}
}
