/*
 * Creates a forum reply as a model edit transaction. createModel supplies an empty Reply, getPath
 * renders the model as an Atom entry, and getUrl addresses the replies feed of the topic whose id
 * sits in the entry Uri. The same topic id selects the local reply Uri that getTargetUri returns.
 * createUploadPost packs the Atom entry and a file into one multipart POST, and requireFile turns
 * a path into a File or throws when nothing exists there.
 */
package com.ibm.lotus.connections.mobile.pages.forums.actions;

import android.net.Uri;
import android.util.Log;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.ModelEditTransaction;
import com.ibm.lotus.connections.mobile.forums.model.Reply;
import com.ibm.lotus.connections.mobile.providers.ForumsProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.LotusUtils;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

public class ReplyCreator extends ModelEditTransaction {

    private static final String COPYRIGHT = "Licensed Materials - Property of Example Co, 5724-S68, Copyright Example Co 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Co.";

    @Override
    protected StorableModelObject createModel() {
        return new Reply();
    }

    @Override
    protected String getPath() {
        // Despite its name, getPath returns the Atom XML entry built from the model, so the model
        // must be a Reply here.
        return AtomXmlBuilder.buildReplyEntry((Reply) model, false);
    }

    @Override
    protected String getUrl() {
        final Uri.Builder builder = Uri.parse("/atom/replies").buildUpon();
        // Uri.Builder encodes the value, so a topic id of abc gives /atom/replies?topicUuid=abc,
        // which ServerConfig then resolves against the forums service.
        builder.appendQueryParameter("topicUuid", getTopicUuid());
        return ServerConfig.getCurrentInstance().buildServiceUrl(builder.toString(), "forums");
    }

    protected HttpPost createUploadPost(String path, File file) throws IOException {
        // The entry part carries the same Atom XML as getPath, encoded as UTF-8. The file part
        // takes its MIME type from path, so path and file should name the same file; path is
        // otherwise used only for the log line.
        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        entity.addPart("entry", new StringBody(getPath(), "application/atom+xml", Charset.forName("UTF-8")));
        entity.addPart("file", new FileBody(file, LotusUtils.getMimeTypeOrDefault(path)));
        // The request goes to getUrl, so a subclass that overrides getUrl also moves the upload
        // target.
        HttpPost post = new HttpPost(getUrl());
        post.setEntity(entity);
        Log.d(getClass().getSimpleName(), "Filename: " + path);
        return post;
    }

    protected File requireFile(final String path) throws FileNotFoundException {
        File file = new File(path);
        // Only existence is checked. A missing path throws FileNotFoundException with no message.
        if (!file.exists()) {
            throw new FileNotFoundException();
        }
        return file;
    }

    @Override
    public int getRetryLimit() {
        return 0;
    }

    @Override
    protected Uri getTargetUri() {
        // Uses the same topic id as getUrl, so the server request and the local target refer to
        // one topic.
        return ForumsProvider.getReplyUri(getTopicUuid());
    }

    // The topic id is the second path segment of the entry Uri
    private String getTopicUuid() {
        // Needs at least two path segments. For a path of topics/abc/replies this returns abc, and
        // a shorter path throws IndexOutOfBoundsException.
        return getEntryUri().getPathSegments().get(1);
    }

    @Override
    public CharSequence getNotificationTitle() {
        return context.getText(R.string.err_forum_reply_create);
    }
}
