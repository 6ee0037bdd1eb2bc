/*
 * Parcelable value holding one search hit: title, subtitle, detail, extra, type, rank and an
 * optional Bundle of further data. writeToParcel and the Parcel constructor use the same field
 * order, and CREATOR rebuilds instances through that constructor, so the two must change together.
 * equals and hashCode cover the same seven fields and treat nulls as values. Two results are equal
 * only when every field matches and both have the same class.
 */
package com.ibm.lotus.connections.mobile.pages.search.legacy;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class SearchResult implements Parcelable {
	private static final String COPYRIGHT = "Licensed Materials - Property of Example, " +
			"5724-S68, Copyright Example Corp. 2015 " + //$NON-NLS-1$
			"   All Rights Reserved. US Government Users Restricted Rights - " +
			"Use, duplication or disclosure restricted by GSA ADP Schedule " +
			"Contract with Example Corp."; //$NON-NLS-1$

	/**
	 * Holds further values beyond the fixed fields. It is written last to the parcel and is
	 * compared in equals and hashCode.
	 */
	protected Bundle bundle;
	private String title;
	private String subtitle;
	private String detail;
	private String extra;
	private String type;
	private int rank;

	public static final Parcelable.Creator<SearchResult> CREATOR = new Parcelable.Creator<SearchResult>() {
		@Override
		public SearchResult[] newArray(int n) {
			return new SearchResult[n];
		}

		@Override
		public SearchResult createFromParcel(Parcel p) {
			return new SearchResult(p);
		}
	};

	/**
	 * Fields are read in writeToParcel's order: five strings, then rank, then the bundle. Any
	 * difference in order would put values into the wrong fields.
	 */
	protected SearchResult(Parcel p) {
		this.title = p.readString();
		this.subtitle = p.readString();
		this.detail = p.readString();
		this.extra = p.readString();
		this.type = p.readString();
		this.rank = p.readInt();
		this.bundle = p.readBundle();
	}

	/**
	 * Only title and subtitle are set. The other strings and the bundle stay null and rank stays 0
	 * until the setters are called.
	 */
	public SearchResult(String title, String subtitle) {
		super();
		this.title = title;
		this.subtitle = subtitle;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

	@Override
	public int describeContents() {
		// 0 declares no special contents, such as file descriptors, in the parcel.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel p, int flags) {
		p.writeString(title);
		p.writeString(subtitle);
		p.writeString(detail);
		p.writeString(extra);
		p.writeString(type);
		p.writeInt(rank);
		p.writeBundle(bundle);
	}

	@Override
	public boolean equals(Object o) {
		if(this == o) return true;
	    // Classes are compared exactly, so a subclass instance never equals a plain SearchResult,
	    // even when all fields match.
	    if(o == null || getClass() != o.getClass()) return false;

	    SearchResult that = (SearchResult) o;

	    if(rank != that.rank) return false;
	    if(title != null ? !title.equals(that.title) : that.title != null) return false;
	    if(subtitle != null ? !subtitle.equals(that.subtitle) : that.subtitle != null) return false;
	    if(detail != null ? !detail.equals(that.detail) : that.detail != null) return false;
	    if(extra != null ? !extra.equals(that.extra) : that.extra != null) return false;
	    if(type != null ? !type.equals(that.type) : that.type != null) return false;
	    return !(bundle != null ? !bundle.equals(that.bundle) : that.bundle != null);
	}

	@Override
	public int hashCode() {
	    // Each field is folded in with a multiplier of 31, and null fields count as 0. The fields
	    // match those in equals, so equal results get equal hashes.
	    int result = title != null ? title.hashCode() : 0;
	    result = 31 * result + (subtitle != null ? subtitle.hashCode() : 0);
	    result = 31 * result + (detail != null ? detail.hashCode() : 0);
	    result = 31 * result + (extra != null ? extra.hashCode() : 0);
	    result = 31 * result + (type != null ? type.hashCode() : 0);
	    result = 31 * result + rank;
	    result = 31 * result + (bundle != null ? bundle.hashCode() : 0);
	    return result;
	}
}
