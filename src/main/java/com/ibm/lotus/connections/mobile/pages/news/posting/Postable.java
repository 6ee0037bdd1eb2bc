package com.ibm.lotus.connections.mobile.pages.news.posting;

// Empty marker interface.
public interface Postable {
}
