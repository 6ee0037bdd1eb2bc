package com.ibm.lotus.connections.mobile.members;

/**
 * Same fields and behavior as TypeAheadPerson.
 */
public class BasicPerson extends TypeAheadPerson
{
}
