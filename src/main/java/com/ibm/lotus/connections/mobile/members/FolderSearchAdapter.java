package com.ibm.lotus.connections.mobile.members;

import android.content.Context;

import java.util.List;

/**
 * Type-ahead of folders for the "add to folder" search: the folder adapter under the name that
 * screen uses.
 */
public class FolderSearchAdapter extends FolderAdapter
{
  public FolderSearchAdapter(Context context, List<TypeAheadFolder> list)
  {
    super(context, list);
  }
}
