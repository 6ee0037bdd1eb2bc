package com.pelrara.android.common;

import android.content.Context;
import android.os.Parcelable;

/**
 * A parcelable condition that can be checked and described.
 */
public interface Condition extends Parcelable
{

  /**
   * Answers the question <q>is the condition satisfied yet</q>.
   */
  public abstract boolean isSatisfied(Context context);

  /**
   * Describes the condition.
   *
   * @return - description of the condition
   */
  public abstract String describe(Context context);

}
