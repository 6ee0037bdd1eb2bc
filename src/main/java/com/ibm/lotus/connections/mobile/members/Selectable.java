/*
 * Empty interface; declares no methods, so implementers gain no behavior.
 */
package com.ibm.lotus.connections.mobile.members;

public abstract interface Selectable
{
}
