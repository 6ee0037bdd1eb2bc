package com.ibm.lotus.connections.mobile.pages.wikis.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ibm.lotus.connections.mobile.RunningApp;
import com.ibm.lotus.connections.mobile.accounts.model.Account;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.editing.EditTransaction;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.wikis.model.Comment;
import com.ibm.lotus.connections.mobile.providers.ProviderAuthorities;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.accounts.AccountsProvider;
import com.ibm.lotus.connections.mobile.support.settings.FeatureFlags;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.crypto.AppCryptoInitializer;
import com.pelrara.android.common.mdm.MDM;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


import stubs.server.CollaborationServer;

/**
 * Editing a wiki page comment: the edit queued through EditService sends a comment entry whose
 * content is the edited text, escaped.
 */
@RunWith(RobolectricTestRunner.class)
public class EditWikiCommentTest {

    static {
        System.setProperty("skipLoadingUtilsHelper", "true");
    }


    private CollaborationServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        FeatureFlags.disableFlag(4);
        FeatureFlags.disableFlag(8);
        AppCryptoInitializer.initialize(app);
        RunningApp.start();
        shadowOf(Looper.getMainLooper()).idle();
        server = new CollaborationServer();
        server.start();
        HttpManager.init(app, 62717, null);
        Robolectric.setupContentProvider(AccountsProvider.class, ProviderAuthorities.accountsAuthority);
        Account account = new Account();
        account.setUrl(server.getUrl());
        account.setUsername("ann");
        AccountManager2.addAccount(account);
        AccountManager2.setActiveAccount(account);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void commentEntryCarriesTheEditedText() throws Exception {
        Comment comment = new Comment();
        EncryptedText text = new EncryptedText();
        text.setTextAsString("fixed <typo> & more");
        comment.setContent(text);
        Intent intent = EditService.createIntent(app, WikiCommentEditTask.class,
                "content://test/wikis/comments/W1/P1/C1", comment);
        WikiCommentEditTask edit = (WikiCommentEditTask) EditTransaction.fromIntent(app, intent);

        String entry = edit.getPath();

        assertTrue(entry, entry.contains("term=\"comment\""));
        assertTrue(entry, entry.contains(">fixed &lt;typo&gt; &amp; more</content></entry>"));
    }
}
