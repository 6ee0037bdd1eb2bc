/*
 * Static helpers for contact screens. They build intents that address a contact through the
 * contacts provider URI and bind a contact's name, job title and photo into a list row. They also
 * pick a photo URL and a display name through ordered fallbacks, load one contact from a content
 * URI, and build or split colon-separated user and contact ids whose prefix comes from the
 * configured server host. Most helpers read the current ServerConfig instance; otherwise they
 * share no state and can be called in any order.
 */
package com.ibm.lotus.connections.mobile.pages.contacts;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.contacts.Contact;
import com.ibm.lotus.connections.mobile.contacts.Value;
import com.ibm.lotus.connections.mobile.pages.profiles.Profiles;
import com.ibm.lotus.connections.mobile.pages.profiles.ProfileHelper;
import com.ibm.lotus.connections.mobile.providers.ContactsProvider;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ImageDisplayListener;
import com.ibm.lotus.connections.mobile.views.PlaceholderDrawable;

import java.util.Iterator;
import java.util.List;

public class ContactUtils {
    
    private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp., 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    public static Intent createShowContactIntent(Context inContext, String contactId) {
        return createIntent(inContext, contactId, ShowContact.class);
    }

    /**
     * Shared by the show and launcher intents: the contact id goes both into the data URI, as a
     * path segment appended to the provider's contacts URI, and into EXTRA_UID, so the target
     * activity can read it either way.
     */
    private static Intent createIntent(Context inContext, String contactId, Class<?> cls) {
        Uri uri = Uri.withAppendedPath(ContactsProvider.contactsUri, contactId);
        Intent showIntent = new Intent(inContext, cls);
        showIntent.putExtra(Intent.EXTRA_UID, contactId);
        showIntent.setData(uri);
        return showIntent;
    }

    public static Intent createLauncherIntent(Context inContext, String contactId) {
        return createIntent(inContext, contactId, ContactsLauncher.class);
    }

    /**
     * The selection extra holds the contacts provider URI string, the same value
     * getContactsAuthorityUri returns.
     */
    public static Intent createProfilesIntent(Context inContext) {
        Intent intent = new Intent(inContext, Profiles.class);
        intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getContactsAuthorityUri());
        return intent;
    }

    public static String getContactsAuthorityUri() {
        return ContactsProvider.contactsUri.toString();
    }

    public static void startShowContact(Context inContext, String inPersonId) {
        inContext.startActivity(ContactUtils.createShowContactIntent(inContext, inPersonId));
    }

    public static void startShowContactWithName(Context inContext, String inPersonId, String inName) {
        Intent showIntent = ContactUtils.createShowContactIntent(inContext, inPersonId);
        showIntent.putExtra("name", inName);
        inContext.startActivity(showIntent);
    }

    /**
     * The title falls back from display name to full name to email, the subtitle is the job title,
     * and the photo URL comes from getPhotoUrlOrDefault.
     */
    public static void bindContactView(View convertView, Contact contact) {
        String primaryText = getDisplayNameOrEmail(contact);
        String subText = contact.getJobTitle();
        String photUrl = getPhotoUrlOrDefault(contact);

        bindContactCard(convertView, primaryText, subText, photUrl);
    }
    
    /**
     * Expects convertView to contain views with ids itemTitle, itemSubTitle and itemIcon, since
     * each lookup is cast and used without a null check.
     */
    public static void bindContactCard(View convertView, String primaryText, String subText, String photUrl) {
        ProfileHelper.setTextOrHide((TextView) convertView.findViewById(R.id.itemTitle), primaryText);
        ProfileHelper.setTextOrHide((TextView) convertView.findViewById(R.id.itemSubTitle), subText);
        ProfileHelper.showPhoto(((ImageView) convertView.findViewById(R.id.itemIcon)), photUrl, new ImageDisplayListener() {

            @Override
            public void onBitmapLoaded(String imageUri, Object imageViewObject, Bitmap loadedImage) {
                if (imageViewObject instanceof ImageView) {
                    ImageView photo = (ImageView) imageViewObject;
                    Bitmap roundedIcon = loadedImage;
                    PlaceholderDrawable rounded = new PlaceholderDrawable(roundedIcon, R.dimen.profile_header_image_stroke_size, R.color.WHITE);
                    photo.setImageDrawable(rounded);
                    photo.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Takes the image link, or else the value of the first entry typed "photo", and passes it
     * through getPhotoUrl, so even an image link is treated as a photo value rather than a ready
     * URL; if that yields nothing, the profile photo URL for the contact's object id is used.
     */
    public static String getPhotoUrlOrDefault(Contact contact) {
        String photo = contact.getImageLink();
        if (TextUtils.isEmpty(photo)) {
            photo = findPhotoValue(contact.getPhotos());
        }
        String photoUri = null;
        if (!TextUtils.isEmpty(photo)) {
            photoUri = getPhotoUrl(photo);
        }
        if (TextUtils.isEmpty(photoUri)) {
            photoUri = ProfileHelper.getPhotoUrl(contact.getObjectId());
        }
        return photoUri;
    }

    /**
     * The email address is used only when display name and full name are both empty and the server
     * exposes email, so the result can still be null or empty.
     */
    public static String getDisplayNameOrEmail(Contact contact) {
        String primaryText = contact.getDisplayName();
        if (TextUtils.isEmpty(primaryText)) {
            primaryText = contact.getFullName();
        }
        if (TextUtils.isEmpty(primaryText) && ServerConfig.getCurrentInstance().isEmailExposed()) {
            primaryText = contact.getEmailAddress();
        }
        return primaryText;
    }

    /**
     * Returns the value of the first entry whose type matches "photo" ignoring case, or null for a
     * null list or no match.
     */
    public static String findPhotoValue(List<Value> photos) {
        if (photos != null) {
            for (Value value : photos) {
                if (value.getType().equalsIgnoreCase("photo")) {
                    return value.getValue();
                }
            }
        }
        return null;
    }

    public static String getPhotoUrl(String inPhotoValue) {
        return ServerConfig.getCurrentInstance().buildServiceUrl("/img/photos/" + inPhotoValue, "contacts");
    }

    /**
     * Builds "suffix:user:id": with server authority "srv.example.com:443" and id 42 this gives
     * "example.com:443:user:42".
     */
    public static String buildUserUri(String inPersonId) {
        return getAuthoritySuffix() + ":" + "user" + ":" + inPersonId;
    }

    public static String buildContactUri(String inPersonId) {
        return getAuthoritySuffix() + ":" + "contact" + ":" + inPersonId;
    }

    // Server host without its first label, e.g. the domain part of the authority
    private static String getAuthoritySuffix() {
        // The authority keeps any port, so the port stays in the suffix; a host with no dot gives
        // an empty suffix, and the built ids then start with a colon.
        String authority = ServerConfig.getCurrentInstance().getServerUrlAsUri().getAuthority();
        int firstDot = authority.indexOf('.');
        String authoritySuffix = "";
        if (firstDot >= 0) {
            authoritySuffix = authority.substring(firstDot + 1);
        }
        return authoritySuffix;
    }

    /**
     * Returns the text after the last colon, or the whole string if it has none; for
     * "example.com:443:user:42" this is "42", the id that buildUserUri and buildContactUri
     * appended.
     */
    public static String getLastPathSegment(String inUri) {
        String[] parts = inUri.split(":");
        return parts[parts.length - 1];
    }

    /**
     * Reads the first row into a new Contact. Returns null when the context is null, no row
     * matches, or the query or read throws, in which case the stack trace is printed. The cursor
     * is closed in every case.
     */
    public static Contact loadContact(Context context, Uri uri) {
        Contact contact = null;
        if (context != null) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor.moveToFirst()) {
                    contact = new Contact();
                    contact.read(cursor);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return contact;
    }

    /**
     * A contact counts as connected unless it is null or its connected-to id is exactly "0".
     */
    public static boolean isConnected(Contact contact) {
        return contact != null && !"0".equals(contact.getConnectedToId());
    }
    
    /**
     * Works on the full name, or the display name if that is empty. With a comma it returns
     * everything after the first comma, untrimmed, so "Last, First" gives " First". Without one,
     * the trimmed name is split at its last space, so "First Middle Last" gives "Last". A single
     * word or a trailing comma gives "".
     */
    public static String getLastName(Contact contact) {
        String fullName = contact.getFullName();
        
        if (TextUtils.isEmpty(fullName)) {
            fullName = contact.getDisplayName();
        }
            
        if (TextUtils.isEmpty(fullName)) {
            return "";            
        }
        
        int index = fullName.indexOf(",");
                
        String lastName = "";
        if (index == -1) {
            fullName = fullName.trim();
            index = fullName.lastIndexOf(' ');
            if (index == -1) {
                return "";
            }
            lastName = fullName.substring(index + 1);
        } else {
            if (index == fullName.length() - 1) {
                return "";
            }
            lastName = fullName.substring(index + 1);
        }
        
        return lastName;
    }
    
    /**
     * Returns the part before the same split as getLastName: "Last, First" gives "Last" and "First
     * Middle Last" gives "First Middle"; a single word or a comma as the last character gives "".
     */
    public static String getFirstName(Contact contact) {
        String fullName = contact.getFullName();
        
        if (TextUtils.isEmpty(fullName)) {
            fullName = contact.getDisplayName();
        }
            
        if (TextUtils.isEmpty(fullName)) {
            return "";            
        }
        
        int index = fullName.indexOf(",");
                
        String firstName = "";
        if (index == -1) {
            fullName = fullName.trim();
            index = fullName.lastIndexOf(' ');
            if (index == -1) {
                return "";
            }
            firstName = fullName.substring(0, index);
        } else {
            if (index == fullName.length() - 1) {
                return "";
            }
            firstName = fullName.substring(0, index);
        }
        
        return firstName;
    }

    
}
