package com.pelrara.android.common.auth;

import org.apache.http.HttpException;

/**
 * An HttpException signalling failed HTTP authentication.
 */
public class AuthHttpException extends HttpException {
}
