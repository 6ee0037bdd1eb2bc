/*
 * Person parsed from a type-ahead response. It holds a name, an email, a user id kept in either id
 * or userid, and a numeric type stored as text. Job title, org, company, state, photo and roles
 * are not stored here; subclasses may keep them.
 */
package com.ibm.lotus.connections.mobile.members;

import org.apache.http.util.TextUtils;

public class TypeAheadPerson
  implements PersonInfo
{
  String email;
  String id;
  String name;
  String type;
  String userid;

  public String getUserJobTitle()
  {
    return "";
  }

  public String getUserOrgId()
  {
    return "";
  }

  public String getUserCompanyId()
  {
    return "";
  }

  public String getUserType()
  {
    return this.type;
  }

  /**
   * Throws NumberFormatException if type is null or not numeric; the no-results placeholder uses
   * "-1".
   */
  public int getUserTypeInt()
  {
    return Integer.parseInt(this.type);
  }

  public void setUserJobTitle(String jobTitle)
  {
  }

  public void setUserOrgId(String orgId)
  {
  }

  public void setUserCompanyId(String companyId)
  {
  }

  public void setUserState(String userState)
  {
  }

  public void setUserPhotoUrl(String photoUrl)
  {
  }

  public void setUserRoles(String[] roles)
  {
  }

  public void setUserType(String type)
  {
    this.type = type;
  }

  public void setUserTypeInt(int type)
  {
    this.type = Integer.toString(type);
  }

  @Override
  public String toString()
  {
    // Filter's default result conversion calls toString, so the name is what fills the input.
    return getUserName();
  }

  public String getUserId()
  {
    if (!TextUtils.isEmpty(this.id))
      return this.id;
    return this.userid;
  }

  public String getUserName()
  {
    return this.name;
  }

  public String getUserEmail()
  {
    return this.email;
  }

  public void setUserId(String userId)
  {
    // Writes id only when id already holds a value, otherwise userid. A record parsed with an id
    // is updated in id, and one parsed with only userid stays in userid.
    if (!TextUtils.isEmpty(this.id))
    {
      this.id = userId;
      return;
    }
    this.userid = userId;
  }

  public void setUserName(String name)
  {
    this.name = name;
  }

  public void setUserEmail(String email)
  {
    this.email = email;
  }

  public boolean getUserHasEmail()
  {
    return !TextUtils.isEmpty(this.email);
  }
}
