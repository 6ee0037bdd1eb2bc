package com.ibm.lotus.connections.mobile.members;

/**
 * A folder as the quick-search type-ahead returns it (the JSON "pages" items, read by Gson into
 * these fields). The date is the last modification time in milliseconds, as text.
 */
public class TypeAheadFolder
{
  String id;
  String title;
  String date;

  /**
   * The folder's id on the files service.
   */
  public String getContentId()
  {
    return this.id;
  }

  public String getTitle()
  {
    return this.title;
  }

  public String getDate()
  {
    return this.date;
  }

  @Override
  public String toString()
  {
    return this.title;
  }
}
