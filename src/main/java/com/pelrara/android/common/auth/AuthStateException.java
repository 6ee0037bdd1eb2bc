/*
 * Unchecked exception that adds no members to RuntimeException.
 */
package com.pelrara.android.common.auth;

public class AuthStateException extends RuntimeException
{

}
