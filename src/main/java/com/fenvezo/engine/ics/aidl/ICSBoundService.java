/*
 * Abstract TemBoundService subtype for the ICS service that adds no members.
 */
package com.fenvezo.engine.ics.aidl;

import com.fenvezo.engine.binders.TemBoundService;

public abstract class ICSBoundService extends TemBoundService {
}
