package com.ibm.lotus.connections.mobile.members;

/**
 * Person returned by the group share type-ahead
 */
public class GroupSharePerson extends TypeAheadPerson {

}
