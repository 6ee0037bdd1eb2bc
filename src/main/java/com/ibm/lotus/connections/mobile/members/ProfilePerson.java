package com.ibm.lotus.connections.mobile.members;

import android.text.TextUtils;

/**
 * Every value comes from the single-letter fields, so TypeAheadPerson's name, email and id fields stay
 * unused.
 */
public class ProfilePerson extends TypeAheadPerson
{
  // Field names are the JSON keys filled in by Gson.
  private String c;
  private String e;
  private String f;
  private String i;
  private String j;
  private String o;
  private String p;

  @Override
  public String getUserId()
  {
    return this.i;
  }

  @Override
  public String getUserEmail()
  {
    return this.e;
  }

  @Override
  public boolean getUserHasEmail()
  {
    // Checks the same field that getUserEmail returns.
    return !TextUtils.isEmpty(this.e);
  }

  @Override
  public String getUserName()
  {
    return this.f;
  }

  @Override
  public String getUserJobTitle()
  {
    return this.j;
  }

  @Override
  public String getUserOrgId()
  {
    return this.o;
  }

  @Override
  public String getUserCompanyId()
  {
    return this.c;
  }

  public String getUserPhotoUrl()
  {
    return this.p;
  }

  @Override
  public void setUserId(String userId)
  {
    // Always writes i, whereas TypeAheadPerson picks between id and userid.
    this.i = userId;
  }

  @Override
  public void setUserName(String name)
  {
    this.f = name;
  }

  @Override
  public void setUserEmail(String email)
  {
    this.e = email;
  }

  @Override
  public void setUserJobTitle(String jobTitle)
  {
    this.j = jobTitle;
  }

  @Override
  public void setUserOrgId(String orgId)
  {
    this.o = orgId;
  }

  @Override
  public void setUserCompanyId(String companyId)
  {
    this.c = companyId;
  }

  /**
   * setUserState is not overridden, so state is still discarded.
   */
  @Override
  public void setUserPhotoUrl(String photoUrl)
  {
    this.p = photoUrl;
  }
}
