package com.ibm.lotus.connections.mobile.members;

/**
 * A community as the group type-ahead returns it (the JSON "entry" items of
 * /service/opensocial/groups/@me, read by Gson into these fields).
 */
public class TypeAheadCommunity
{
  String id;
  String title;
  String communityType;
  boolean isExternal;

  public String getId()
  {
    return this.id;
  }

  public String getTitle()
  {
    return this.title;
  }

  public String getCommunityType()
  {
    return this.communityType;
  }

  /**
   * A community that does not admit external members.
   */
  public boolean isInternalOnly()
  {
    return !this.isExternal;
  }

  @Override
  public String toString()
  {
    return this.title;
  }
}
