/*
 * Picks the activity a wikis launch ends in, using the action, wiki and page extras passed along
 * from WikisLauncher. With no active account or no intent it defers to the base class, and when
 * the wikis service is missing it falls back to the default target. Otherwise a recognised action
 * with enough arguments yields a wiki, page or attachments intent from WikisProvider. Every other
 * outcome ends at buildDefaultIntent.
 */
package com.ibm.lotus.connections.mobile.pages.wikis;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.pages.LauncherRedirectActivity;
import com.ibm.lotus.connections.mobile.providers.WikisProvider;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

public class WikisLauncherRedirectActivity extends LauncherRedirectActivity {

    /**
     * These names must match the action extra exactly, because valueOf is case-sensitive:
     * "ShowWiki" works, while "showWiki" throws.
     */
    private static enum WikiAction {
        ShowWiki, ShowWikiPage, ShowWikiPageAttachments
    };

    @Override
    protected Intent resolveLaunchIntent(Context target) {
        Intent intent = null;
        if (null == AccountManager2.getActiveAccount()
                || null == getIntent()) {
            intent = super.resolveLaunchIntent(target);
        } else if (!ServerConfig.getCurrentInstance().hasService("wikis")) {
            intent = fallbackToDefaultIntent(target);
        } else {
            Bundle extras = getIntent().getExtras();
            if (null == extras) {
                intent = buildDefaultIntent();
            } else {
                String actionStr = extras.getString("action");
                String wikiLabelOrUuid = extras.getString("wiki");
                String pageLabelOrUuid = extras.getString("page");
                if (TextUtils.isEmpty(actionStr)) {
                    intent = buildDefaultIntent();
                } else {
                    try {
                        // An unknown name throws IllegalArgumentException; the error is shown and
                        // the default intent is used further down.
                        WikiAction action = WikiAction.valueOf(actionStr);
                        switch (action) {
                            case ShowWiki:
                                if (!TextUtils.isEmpty(wikiLabelOrUuid)) {
                                    intent = WikisProvider.createWikiIntentByLabel(target, wikiLabelOrUuid);
                                }
                                break;
                            case ShowWikiPage:
                                // A page action that has only a wiki still opens that wiki,
                                // whereas attachments need both the wiki and the page.
                                if (!TextUtils.isEmpty(wikiLabelOrUuid)) {
                                    if (TextUtils.isEmpty(pageLabelOrUuid)) {
                                        intent = WikisProvider.createWikiIntentByLabel(target, wikiLabelOrUuid);
                                    } else {
                                        intent = WikisProvider.createPageIntentByLabel(target, wikiLabelOrUuid, pageLabelOrUuid);
                                    }
                                }
                                break;
                            case ShowWikiPageAttachments:
                                if (!TextUtils.isEmpty(wikiLabelOrUuid) && !TextUtils.isEmpty(pageLabelOrUuid)) {
                                    intent = WikisProvider.createAttachmentIntent(target, wikiLabelOrUuid, pageLabelOrUuid);
                                }
                                break;
                            default:
                                break;
                        }
                    } catch (IllegalArgumentException e) {
                        showInvalidActionError();
                    }
                    // This catches both missing arguments and a null from WikisProvider. For
                    // example, ShowWikiPageAttachments without a page lands on the default screen.
                    if (intent == null) {
                        intent = buildDefaultIntent();
                    }
                }
            }
        }
        return intent;
    }

    /**
     * Builds the intent from this activity rather than from the target context. When an account
     * exists and isLotusLiveEnvironment() is true it defers to fallbackToDefaultIntent; otherwise
     * it opens the Wikis list screen.
     */
    private Intent buildDefaultIntent() {
        if (ServerConfig.hasAccount() && ServerConfig.getCurrentInstance().isLotusLiveEnvironment()) {
            return fallbackToDefaultIntent(this);
        }
        return new Intent(this, Wikis.class);
    }
}
