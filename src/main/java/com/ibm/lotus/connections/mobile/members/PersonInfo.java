package com.ibm.lotus.connections.mobile.members;

/**
 * Declares no methods; TypeAheadPerson implements it purely as a type marker.
 */
public abstract interface PersonInfo
{
}
