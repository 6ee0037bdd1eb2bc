/*
 * Checked exception that extends the Apache HttpClient HttpException and adds no members.
 */
package com.pelrara.android.common.auth;

import org.apache.http.HttpException;

public class AuthenticationException extends HttpException
{

}
