/*
 * Holds a username, password and domain as private fields with no accessors.
 */
package com.zalrenex.maas360.android.ipc.model.v1;

public class MaaS360GatewayCredentials {

	private String username;
	private String password;
	private String domain;
}
