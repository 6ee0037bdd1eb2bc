/*
 * Callback interface through which a web view client hands the activity a page URL.
 */
package com.pelrara.android.common.AdvancedForm;

interface CookieListener
{
    void onCookieReceived(String url);
}
