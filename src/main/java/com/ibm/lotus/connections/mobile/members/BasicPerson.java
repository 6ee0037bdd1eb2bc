package com.ibm.lotus.connections.mobile.members;

/**
 * Same fields and behavior as Person2.
 */
public class BasicPerson extends Person2
{
}
