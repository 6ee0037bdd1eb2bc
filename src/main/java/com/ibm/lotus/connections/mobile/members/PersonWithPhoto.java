/*
 * Person record that stores the user state and photo URL passed to its setters and returns them
 * through matching getters.
 */
package com.ibm.lotus.connections.mobile.members;

/**
 * Keeps user state and photo URL, which TypeAheadPerson's setters discard.
 */
public class PersonWithPhoto extends TypeAheadPerson
{
  String userState;
  String photoURL;

  public String getUserState()
  {
    return this.userState;
  }

  /**
   * Not an override, since the base class has no photo getter.
   */
  public String getUserPhotoUrl()
  {
    return this.photoURL;
  }

  @Override
  public void setUserState(String userState)
  {
    this.userState = userState;
  }

  @Override
  public void setUserPhotoUrl(String photoURL)
  {
    this.photoURL = photoURL;
  }
}
