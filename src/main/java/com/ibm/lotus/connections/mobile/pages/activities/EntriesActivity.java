/*
 * An abstract base for entry screens that adds nothing to BaseActivityActivity.
 */
package com.ibm.lotus.connections.mobile.pages.activities;

public abstract class EntriesActivity extends BaseActivityActivity {

}
