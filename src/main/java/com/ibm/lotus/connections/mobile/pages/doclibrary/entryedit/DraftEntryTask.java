/*
 * Base for updating a library document entry by PUT, where each subclass supplies the base URL and
 * this class adds query parameters, the Atom body and the local update. getUrl appends the
 * doctype, one tag parameter per tag from the extra data, and whatever appendTagRemovals adds;
 * buildEntryXml extends the inherited body with custom field elements. performRequest sends the
 * request and collects content values, and updateEntry writes them to the entry URI together with
 * the model's DOCFIELDS column. Up to nine retries are allowed.
 */
package com.ibm.lotus.connections.mobile.pages.doclibrary.entryedit;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.doclibrary.model.DocField;
import com.ibm.lotus.connections.mobile.doclibrary.model.DocLibraryEntry;
import com.ibm.lotus.connections.mobile.model.AtomClient;
import com.ibm.lotus.connections.mobile.pages.files.FileActions;
import com.ibm.lotus.connections.mobile.pages.files.actions.FileEdit;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;

public abstract class DraftEntryTask extends FileEdit {

  @Override
  protected String getUrl() {
    DocLibraryEntry entry = (DocLibraryEntry) model;
    Uri.Builder builder = Uri.parse(buildBaseUrl(entry)).buildUpon();
    appendDocType(builder);
    String _extraData = getExtraData();
    // Extra data holds the tag list. FileActions.splitTags breaks it up and empty pieces are
    // skipped, so an empty item adds no blank tag parameter.
    if (!TextUtils.isEmpty(_extraData)) {
      for (String tagName : FileActions.splitTags(_extraData)) {
        if (!TextUtils.isEmpty(tagName)) {
          builder.appendQueryParameter("tag", tagName);
        }
      }
    }
    appendTagRemovals(builder, entry);
    return builder.toString();
  }

  @Override
  protected void updateEntry(Context ctx) {
    DocLibraryEntry entry = (DocLibraryEntry) model;
    // DOCFIELDS is copied from the model because performRequest may have replaced values with the
    // server's response, and this keeps the local field data in the row.
    values.put("DOCFIELDS",
               entry.getContentValues().getAsString("DOCFIELDS"));
    // Without an entry URI, nothing is written locally.
    if (getEntryUri() != null) {
      ctx.getContentResolver().update(getEntryUri(), values, null, null);
    }
  }

  abstract protected String buildBaseUrl(DocLibraryEntry entry);

  protected void appendDocType(Uri.Builder builder) {
    // Subclasses may override this to send a different doctype or none.
    builder.appendQueryParameter("doctype",
                                 ((DocLibraryEntry) model).getDocumenttype());
  }

  @Override
  public void performRequest() throws java.io.IOException {
    if (model != null) {
      // values start as the model's own, so they are set even when the server returns no parsed
      // entry.
      values = model.getContentValues();
    }
    Map<String, String> headers = new HashMap<>();
    headers.put("Content-Type", "application/atom+xml");
    headers.put("X-Update-Nonce", "X-Update-Nonce");
    // usesModelFetch chooses between parsing the response into a new entry and only reading the
    // raw response.
    if (usesModelFetch()) {
      StorableModelObject resultModel = AtomClient.getInstance().put(getUrl(),
                                                                     buildEntryXml(),
                                                                     createModel(),
                                                                     headers);
      if (resultModel != null) {
        values = resultModel.getContentValues();
      }
    } else {
      HttpResponse response = AtomClient.getInstance().put(getUrl(),
                                                           buildEntryXml(), headers);
      if (response != null) {
        // The raw response entity goes to consumeEntity, and nothing is parsed from it.
        MobileFileUtils.consumeEntity(response.getEntity());
      }
    }
  }

  // Appends the document's custom fields before the closing entry tag.
  @Override
  protected String buildEntryXml() {
    String source = super.buildEntryXml();
    DocLibraryEntry entry = (DocLibraryEntry) model;
    if (entry.getDocfields() != null) {
      StringBuilder xml = new StringBuilder();
      // Every closing entry tag is removed and one is added back after the fields, so the fields
      // land inside the entry.
      xml.append(source.replace("</entry>", ""));
      for (DocField docField : entry.getDocfields()) {
        xml.append("<field xmlns=\"").append("http://www.ibm.com/xmlns/prod/sn")
           .append("\"");
        xml.append(" fid=\"").append(encodeXml(docField.getFid())).append("\"");
        // pstId joins the entry's doctype with the second semicolon-separated part of the field's
        // own pstId: for doctype T1 and field pstId X;42 it becomes T1;42. A field pstId without a
        // semicolon throws ArrayIndexOutOfBoundsException.
        xml.append(" pstId=\"").append(encodeXml(entry.getDocumenttype())).append(";")
           .append(encodeXml(docField.getPstId().split(";")[1])).append("\"");
        xml.append(" type=\"").append(encodeXml(docField.getType())).append("\"");
        xml.append(">");
        xml.append(encodeXml(docField.getText()));
        xml.append("</field>");
      }
      xml.append("</entry>");
      source = xml.toString();
    }
    return source;
  }

  /**
   * String.valueOf runs first, so a null fid, type or text is written as the text null.
   */
  private static String encodeXml(Object value) {
    return TextUtils.htmlEncode(String.valueOf(value));
  }

  @Override
  protected StorableModelObject createModel() {
    return new DocLibraryEntry();
  }

  @Override
  public int getRetryLimit() {
    return 9;
  }

  @Override
  protected boolean shouldSendTags() {
    // Tags are already sent as query parameters by getUrl, and this returns false to the inherited
    // tag handling.
    return false;
  }
}
