/*
 * Declares a class with no members.
 */
package com.ibm.lotus.connections.mobile.pages.forums.actions;

public class ForumsConstants {
}
