package com.ibm.lotus.connections.mobile.homescreen.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelrara.android.common.model.ModelObject;
import com.pelrara.android.common.model.XmlBind;
import com.pelrara.android.common.model.XmlNamespace;
import com.pelrara.android.common.model.XmlNamespaces;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the launcher configuration for the homescreen, holding its service items.
 */
@XmlNamespaces(namespaces = {@XmlNamespace(uri = "")})
public class LauncherConfig extends ModelObject {

    // The parcel carries one string, and everything, including the items list, is rebuilt from it
    // by parse.
    public static final Parcelable.Creator<LauncherConfig> CREATOR =
        new Parcelable.Creator<LauncherConfig>() {
        public LauncherConfig createFromParcel(Parcel p) {
			LauncherConfig parcelable = new LauncherConfig();
            parcelable.parse(p.readString());
            return parcelable;
        }
        public LauncherConfig[] newArray(int size) {
            return new LauncherConfig[size];
        }
    };
	
    // Null until addItems or setItems is called.
    private List<ConnectionsService> items;
    private String label;
    private String userId;
    private String userName;
    private String version;
    private String identifier;
    private String build;
    private String scheme;
    private String authority;
    private String capabilities;
    private String orgid;
    private String orgname;
    private String connectionsVersion;
    private String role;
    private String allowNestedFolders;
    
    // creates an individual item for the items list
    public ModelObject createItems() {
        // Always returns a new ConnectionsService, the element type of the items list.
        return new ConnectionsService();
    }

    /**
     * Adds an element to the "items" list.
     *
     * @param element the element to add
     */
    @XmlBind(paths = "items")
    public void addItems(ConnectionsService element) {
        // The list is created on the first add. Duplicates are kept, and items stay in the order
        // they were added.
        if (items == null) {
            items = new ArrayList<ConnectionsService>();
        }
        items.add(element);
    }

    /**
     * Get all the Items in the collection.
     *
     * @return all the Items in the collection
     */
    public List<ConnectionsService> getItems() {
        // Returns null when no item was ever added or set, and otherwise the live list, not a
        // copy.
        return items;
    }

    /**
     * Sets the list of "items".
     *
     * @param items the list of "items" to set
     */
    public void setItems(List<ConnectionsService> items) {
        // Keeps the given list itself, so later changes made by the caller show here. Passing null
        // clears the items, and the next addItems starts a new list.
        this.items = items;
    }
	
	/**
     * Label.
     *
     * @param label the label to set
     */
    @XmlBind(paths = "label")
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Get the Label.
     *
     * @return the label
     */
    public String getLabel() {
        return this.label;
    }
	
	/**
     * userId.
     *
     * @param userId the userId to set
     */
    @XmlBind(paths = "userId")
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Get the userId.
     *
     * @return the userId
     */
    public String getUserId() {
        return this.userId;
    }
	
	/**
     * userName.
     *
     * @param userName the userName to set
     */
    @XmlBind(paths = "userName")
    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Get the userName.
     *
     * @return the userName
     */
    public String getUserName() {
        return this.userName;
    }
	
	/**
     * version.
     *
     * @param version the version to set
     */
    @XmlBind(paths = "version")
    public void setVersion(String version) {
        // This holds the "version" path only. The "connections_version" path goes to
        // connectionsVersion.
        this.version = version;
    }

    /**
     * Get the version.
     *
     * @return the version
     */
    public String getVersion() {
        return this.version;
    }
	
	/**
     * identifier.
     *
     * @param identifier the identifier to set
     */
    @XmlBind(paths = "identifier")
    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    /**
     * Get the identifier.
     *
     * @return the identifier
     */
    public String getIdentifier() {
        return this.identifier;
    }
	
	/**
     * build.
     *
     * @param build the build to set
     */
    @XmlBind(paths = "build")
    public void setBuild(String build) {
        this.build = build;
    }

    /**
     * Get the build.
     *
     * @return the build
     */
    public String getBuild() {
        return this.build;
    }
	
	/**
     * scheme.
     *
     * @param scheme the scheme to set
     */
    @XmlBind(paths = "scheme")
    public void setScheme(String scheme) {
        this.scheme = scheme;
    }

    /**
     * Get the scheme.
     *
     * @return the scheme
     */
    public String getScheme() {
        return this.scheme;
    }
	
	/**
     * authority.
     *
     * @param authority the authority to set
     */
    @XmlBind(paths = "authority")
    public void setAuthority(String authority) {
        this.authority = authority;
    }

    /**
     * Get the authority.
     *
     * @return the authority
     */
    public String getAuthority() {
        return this.authority;
    }
	
	/**
     * capabilities.
     *
     * @param capabilities the capabilities to set
     */
    @XmlBind(paths = "capabilities")
    public void setCapabilities(String capabilities) {
        // Kept as the raw string received; nothing here splits or parses it.
        this.capabilities = capabilities;
    }

    /**
     * Get the capabilities.
     *
     * @return the capabilities
     */
    public String getCapabilities() {
        return this.capabilities;
    }
	
	/**
     * orgid.
     *
     * @param orgid the orgid to set
     */
    @XmlBind(paths = "orgId")
    public void setOrgid(String orgid) {
        // Bound from the "orgId" path, which differs in case from the field name. The path, not
        // the field, must match the XML.
        this.orgid = orgid;
    }

    /**
     * Get the orgid.
     *
     * @return the orgid
     */
    public String getOrgid() {
        return this.orgid;
    }
	
	/**
     * orgName.
     *
     * @param orgname the orgName to set
     */
    @XmlBind(paths = "orgName")
    public void setOrgname(String orgname) {
        this.orgname = orgname;
    }

    /**
     * Get the orgName.
     *
     * @return the orgName
     */
    public String getOrgname() {
        return this.orgname;
    }
	
	/**
     * connectionsVersion.
     *
     * @param connectionsVersion the connectionsVersion to set
     */
    @XmlBind(paths = "connections_version")
    public void setConnectionsVersion(String connectionsVersion) {
        // Bound from "connections_version", so renaming the field does not change the binding.
        this.connectionsVersion = connectionsVersion;
    }

    /**
     * Get the connectionsVersion.
     *
     * @return the connectionsVersion
     */
    public String getConnectionsVersion() {
        return this.connectionsVersion;
    }
	
	/**
     * role.
     *
     * @param role the role to set
     */
    @XmlBind(paths = "role")
    public void setRole(String role) {
        this.role = role;
    }

    /**
     * Get the role.
     *
     * @return the role
     */
    public String getRole() {
        return this.role;
    }
	
	/**
     * allowNestedFolders.
     *
     * @param allowNestedFolders the allowNestedFolders to set
     */
    @XmlBind(paths = "AllowNestedFolders")
    public void setAllowNestedFolders(String allowNestedFolders) {
        // Bound from "AllowNestedFolders" and kept as raw text. Nothing here parses it as a
        // boolean.
        this.allowNestedFolders = allowNestedFolders;
    }

    /**
     * Get the allowNestedFolders.
     *
     * @return the allowNestedFolders
     */
    public String getAllowNestedFolders() {
        return this.allowNestedFolders;
    }
	
}
