package com.pelrara.android.common.model;

/** A JSON-fed model bound by key names; JSON keys have no namespace, declared as the empty uri like the app's JSON models. */
@XmlNamespaces(namespaces = { @XmlNamespace(uri = "") })
public class ContactCard extends ModelObject {
    private String id;
    private String email;
    private boolean external;

    @XmlBind(name = "i")
    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @XmlBind(name = "e")
    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    @XmlBind(paths = "x")
    public void setExternal(String external) {
        this.external = Boolean.parseBoolean(external);
    }

    public boolean isExternal() {
        return external;
    }
}
