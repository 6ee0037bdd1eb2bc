/*
 * Models one activity-stream update with its actor and Connections details, and flattens it into a
 * Parcel. The nested Actor and ConnectionsEntry are not parceled as objects: writeToParcel writes
 * their chosen fields one by one, and the Parcel constructor rebuilds both objects from those
 * values in the same order, so the two methods must stay in step.
 */
package com.ibm.lotus.actioncenter.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Keep;

/**
 * One entry of the updates feed (an activity stream entry): who did it, what it says and the
 * Connections details of the item it is about.
 */
@Keep
public class UpdateEntry implements Parcelable {
    String id;
    String title;
    String published;
    Actor actor;
    ConnectionsEntry connections;
    /**
     * Index in the adapter's list when the entry was dismissed, so Undo can put it back; not part
     * of the feed.
     */
    transient int pos;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPublished() {
        return published;
    }

    public void setPublished(String published) {
        this.published = published;
    }

    public Actor getActor() {
        return actor;
    }

    public void setActor(Actor actor) {
        this.actor = actor;
    }

    public ConnectionsEntry getConnections() {
        return connections;
    }

    public void setConnections(ConnectionsEntry connections) {
        this.connections = connections;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    /**
     * The person or community an update comes from.
     */
    @Keep
    public static class Actor {
        String id;
        String displayName;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getDisplayName() {
            return displayName;
        }

        public void setDisplayName(String displayName) {
            this.displayName = displayName;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must match the read order in the Parcel constructor.
        dest.writeString(this.id);
        dest.writeString(this.title);
        dest.writeString(this.published);
        // A missing actor is written as two null strings; on reading, a new Actor is still
        // created, so after a round trip getActor() is never null but its id and displayName are.
        dest.writeString(this.actor == null ? null : this.actor.id);
        dest.writeString(this.actor == null ? null : this.actor.displayName);
        // Only plainTitle, atomUrl, rollupid and read travel for connections; when connections is
        // null all four are written as null or false, and reading again yields a non-null
        // ConnectionsEntry holding those empty values.
        dest.writeString(this.connections == null ? null : this.connections.plainTitle);
        dest.writeString(this.connections == null ? null : this.connections.atomUrl);
        dest.writeString(this.connections == null ? null : this.connections.rollupid);
        // 1 only when connections exists and is read; 0 covers both unread and no connections, so
        // the two cases can't be told apart after reading.
        dest.writeByte(this.connections != null && this.connections.read ? (byte) 1 : (byte) 0);
        dest.writeInt(this.pos);
    }

    public UpdateEntry() {
    }

    protected UpdateEntry(Parcel in) {
        this.id = in.readString();
        this.title = in.readString();
        this.published = in.readString();
        this.actor = new Actor();
        this.actor.id = in.readString();
        this.actor.displayName = in.readString();
        this.connections = new ConnectionsEntry();
        this.connections.plainTitle = in.readString();
        this.connections.atomUrl = in.readString();
        this.connections.rollupid = in.readString();
        this.connections.read = in.readByte() != 0;
        // Read last because it is written last.
        this.pos = in.readInt();
    }

    public static final Parcelable.Creator<UpdateEntry> CREATOR = new Parcelable.Creator<UpdateEntry>() {
        @Override
        public UpdateEntry createFromParcel(Parcel source) {
            return new UpdateEntry(source);
        }

        @Override
        public UpdateEntry[] newArray(int size) {
            return new UpdateEntry[size];
        }
    };
}
