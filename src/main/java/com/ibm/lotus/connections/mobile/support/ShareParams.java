/*
 * Holds metadata for sharing or editing a file: account server, user and label, file identity,
 * dates, type, URLs, message parts, and the edit, pending and read-only flags. Values are set one
 * at a time through setters, and addToIntent copies only part of them into an intent's extras for
 * the receiving screen.
 */
package com.ibm.lotus.connections.mobile.support;

import android.content.Intent;

import java.util.Date;

import org.apache.http.util.TextUtils;

public class ShareParams {

  private String accountServer;
  private String accountUser;
  private String title;
  private String accountLabel;
  private String fileId;
  /**
   * The setters store the caller's Date objects as given, so later changes to those objects show
   * here.
   */
  private Date createdDate;
  private Date lastModifiedDate;
  private String fileName;
  private String mimeType;
  private String serverUrl;
  private String ownerId;
  private String sourceUrl;
  private String contentType;
  private String subjectLine;
  private String footer;
  private String summary;
  /**
   * pending and edit start false and version starts at 0 until set.
   */
  private boolean pending = false;
  private boolean edit = false;
  private float version = 0;
  
  /**
   * Defaults to false; addToIntent does not carry it.
   */
  private boolean readOnly;
  
  private String communityId;

  public boolean getPending() {
    return this.pending;
  }

  public void setPending(boolean pending) {
    this.pending = pending;
  }

  public boolean isEdit() {
    return edit;
  }

  public void setEdit(boolean edit) {
    this.edit = edit;
  }

  public float getVersion() {
    return version;
  }

  public void setVersion(float version) {
    this.version = version;
  }

  public String getFileId() {
    return fileId;
  }

  public void setFileId(String fileId) {
    this.fileId = fileId;
  }

  public Date getCreatedDate() {
    return createdDate;
  }

  public void setCreatedDate(Date createdDate) {
    this.createdDate = createdDate;
  }

  public Date getLastModifiedDate() {
    return lastModifiedDate;
  }

  public void setLastModifiedDate(Date lastModifiedDate) {
    this.lastModifiedDate = lastModifiedDate;
  }

  public String getFileName() {
    return fileName;
  }

  public void setFileName(String fileName) {
    this.fileName = fileName;
  }

  public String getMimeType() {
    return mimeType;
  }

  public void setMimeType(String mimeType) {
    this.mimeType = mimeType;
  }

  public String getServerUrl() {
    return serverUrl;
  }

  public void setServerUrl(String serverUrl) {
    this.serverUrl = serverUrl;
  }

  public String getOwnerId() {
    return ownerId;
  }

  public void setOwnerId(String ownerId) {
    this.ownerId = ownerId;
  }

  public String getSourceUrl() {
    return sourceUrl;
  }

  public void setSourceUrl(String sourceUrl) {
    this.sourceUrl = sourceUrl;
  }

  public String getContentType() {
    return contentType;
  }

  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

  public String getSubjectLine() {
    return subjectLine;
  }

  public void setSubjectLine(String subjectLine) {
    this.subjectLine = subjectLine;
  }

  public String getFooter() {
    return footer;
  }

  public void setFooter(String footer) {
    this.footer = footer;
  }

  public String getSummary() {
    return summary;
  }

  public void setSummary(String summary) {
    this.summary = summary;
  }

  public String getAccountServer() {
    return accountServer;
  }

  public void setAccountServer(String accoundServer2) {
    this.accountServer = accoundServer2;
  }

  public String getAccountUser() {
    return accountUser;
  }

  public void setAccountUser(String accoundUser2) {
    this.accountUser = accoundUser2;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title2) {
    this.title = title2;
  }

  public String getAccountLabel() {
    return this.accountLabel;
  }

  public void setAccountLabel(String accountLabel) {
    this.accountLabel = accountLabel;
  }

  public boolean isReadOnly() {
    return readOnly;
  }

  public void setReadOnly(boolean readOnly) {
    this.readOnly = readOnly;
  }

  public String getCommunityId() {
    return communityId;
  }

  public void setCommunityId(String communityId) {
    this.communityId = communityId;
  }

  /**
   * String extras are written only when non-null and non-empty, so a receiver sees them as absent
   * rather than blank. isEdit and currentVersion are written every time, as false and 0 when never
   * set. The account label, the pending and read-only flags, creation date, file name, MIME type,
   * server, owner and source URLs, content type, subject, footer and summary are not copied.
   */
  public void addToIntent(Intent intent) {
    if (!TextUtils.isEmpty(getTitle())) {
      intent.putExtra("android.intent.extra.TITLE", getTitle());
    }
    if (!TextUtils.isEmpty(getAccountServer())) {
      intent.putExtra("com.ibm.lotus.connections.mobile.accountServer", getAccountServer());
    }
    if (!TextUtils.isEmpty(getAccountUser())) {
      intent.putExtra("com.ibm.lotus.connections.mobile.accountUser", getAccountUser());
    }
    intent.putExtra("isEdit", isEdit());
    intent.putExtra("currentVersion", getVersion());
    if (!TextUtils.isEmpty(getFileId())) {
      intent.putExtra("fileId", getFileId());
    }
    if (!TextUtils.isEmpty(getCommunityId())) {
      intent.putExtra("communityId", getCommunityId());
    }
    // The date travels as a long of epoch milliseconds taken from Date.getTime.
    if (getLastModifiedDate() != null) {
      intent.putExtra("lastModifiedTime", getLastModifiedDate().getTime());
    }
    
  }
}
