/*
 * Binds an Atom entry to a model: the class annotation makes the unprefixed Atom namespace the
 * default and maps the activity prefix, each annotated setter is fed the value found at its path,
 * and getTag names the element read.
 */
package com.pelrara.android.common.model;

import java.util.ArrayList;
import java.util.List;

/** An Atom entry bound the way the app's models bind theirs. */
@XmlNamespaces({
    @XmlNamespace(uri = "http://www.w3.org/2005/Atom"),
    @XmlNamespace(prefix = "activity", uri = "http://activitystrea.ms/spec/1.0/")
})
public class FeedEntry extends ModelObject {
    private String title;
    private String alternate;
    private String objectLink;
    private String letter;
    // Final and appended to by setCategory; getCategories hands out this same list.
    private final List<String> categories = new ArrayList<String>();

    @XmlBind(paths = "title")
    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    // Only the href of a link whose rel is alternate; other links are ignored.
    @XmlBind("link[@rel='alternate']/@href")
    public void setAlternate(String alternate) {
        this.alternate = alternate;
    }

    public String getAlternate() {
        return alternate;
    }

    // Same link rule, applied to the link inside the activity:object child.
    @XmlBind("activity:object/link[@rel='alternate']/@href")
    public void setObjectLink(String objectLink) {
        this.objectLink = objectLink;
    }

    public String getObjectLink() {
        return objectLink;
    }

    @XmlBind(name = "i")
    public void setLetter(String letter) {
        this.letter = letter;
    }

    public String getLetter() {
        return letter;
    }

    // Called once per match, so each term is added; categories carrying a scheme attribute are
    // excluded.
    @XmlBind(paths = {"category[not(@scheme)]/@term"})
    public void setCategory(String term) {
        categories.add(term);
    }

    public List<String> getCategories() {
        return categories;
    }

    @Override
    protected String getTag() {
        return "entry";
    }
}
