/*
 * Holds the one setting read from an Atom Publishing Protocol service document whose root tag, per
 * getTag, is service: whether forum posts are moderated. It is bound from XML through the
 * annotated setter and rebuilt from a parcel by passing the parcel's single string to parse.
 */
package com.ibm.lotus.connections.mobile.forums.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

@XmlNamespaces(
  namespaces={@XmlNamespace(uri="http://www.w3.org/2007/app"), @XmlNamespace(prefix="atom", uri="http://www.w3.org/2005/Atom")}
)
public class ModerationServiceDoc extends ModelObject
{
  public static final Parcelable.Creator<ModerationServiceDoc> CREATOR = new Parcelable.Creator()
  {
    public Object createFromParcel(Parcel parcel)
    {
      return moderationServiceDocFromParcel(parcel);
    }

    public Object[] newArray(int size)
    {
      return newModerationServiceDocArray(size);
    }

    public ModerationServiceDoc moderationServiceDocFromParcel(Parcel parcel)
    {
      ModerationServiceDoc entry = new ModerationServiceDoc();
      entry.parse(parcel.readString());

      return entry;
    }

    public ModerationServiceDoc[] newModerationServiceDocArray(int size)
    {
      return new ModerationServiceDoc[size];
    }
  };
  private String isPostModerated;

  protected String getTag()
  {
    return "service";
  }

  // The path picks the term attribute of the category whose term is review-content, so a bound
  // value can only be that literal, and its presence acts as the flag.
  @XmlBind(paths={"workspace/collection/atom:category[@atom:term='review-content']/@atom:term"})
  public void setIsPostModerated(String isPostModerated)
  {
    this.isPostModerated = isPostModerated;
  }

  public String getIsPostModerated()
  {
    return this.isPostModerated;
  }
}
