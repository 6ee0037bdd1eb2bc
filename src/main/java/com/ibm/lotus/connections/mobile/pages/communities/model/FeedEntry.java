package com.ibm.lotus.connections.mobile.pages.communities.model;

import com.pelrara.android.common.model.ModelObject;

/**
 * One item of an external feed a community shows, whether it came as an Atom entry or an RSS
 * item: the subclasses bind each format's elements to these text fields.
 */
public class FeedEntry extends ModelObject {

    private String title;
    private String content;
    private String author;
    private String link;
    private String date;

    public FeedEntry() {
        super();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDate() {
        return date;
    }
}
