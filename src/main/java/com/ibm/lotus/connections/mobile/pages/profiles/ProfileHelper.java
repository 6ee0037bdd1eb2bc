/*
 * Static helpers for the people screens: they build intents and content-provider addresses for
 * profile lists and profile pages, read single profiles from ProfilesProvider, and bind names,
 * subtitles and photos into list rows and headers. Photo display goes through showPhoto, which
 * puts a placeholder in the view and then asks BitmapCache2 for the image at an address built by
 * getPhotoUrl. The address depends on which services the current ServerConfig reports. A second
 * group of methods exports contacts: it fetches an XML entry, takes its content as vCard text,
 * parses it with parseProperties, keeps a fixed set of keys and writes the result to a file shared
 * through a FileProvider. If the fetch yields no content, a vCard is built locally from the
 * Profile instead.
 */
package com.ibm.lotus.connections.mobile.pages.profiles;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.ConnectionsApplication;
import com.ibm.lotus.connections.mobile.PackageNames;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.profiles.model.PhoneNumber;
import com.ibm.lotus.connections.mobile.profiles.model.Profile;
import com.ibm.lotus.connections.mobile.providers.FollowingProvider;
import com.ibm.lotus.connections.mobile.providers.ProfilesProvider;
import com.ibm.lotus.connections.mobile.model.adapter.ProfileContactConverter;
import com.ibm.lotus.connections.mobile.services.ProfilesContentHandler;
import com.ibm.lotus.connections.mobile.support.BitmapCache2;
import com.ibm.lotus.connections.mobile.support.MobileFileUtils;
import com.ibm.lotus.connections.mobile.support.ViewUtils;
import com.ibm.lotus.connections.mobile.support.accounts.AccountManager2;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.ibm.lotus.connections.mobile.views.ImageDisplayListener;
import com.ibm.lotus.connections.mobile.views.PlaceholderDrawable;
import com.pelrara.android.common.auth.HttpManager;
import com.pelrara.android.common.model.StorableModelObject;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

public class ProfileHelper {
    private static final String COPYRIGHT = "Licensed Materials - Property of Acme, 5724-S68, Copyright Acme Corp. 2015 " +
            "   All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Acme Corp.";

    /**
     * Opens the profile view for the given user.
     */
    public static void openProfile(Context parent, String uid) {
        // The page only opens when the server offers the "profiles" service, or offers "people"
        // while isLotusLiveEnvironment() is true; otherwise the call does nothing and gives no
        // feedback.
        if (ServerConfig.getCurrentInstance().hasService("profiles") || 
                (ServerConfig.getCurrentInstance().isLotusLiveEnvironment() && ServerConfig.getCurrentInstance().hasService("people"))) {

                parent.startActivity(ProfileHelper.createProfileIntent(parent, uid));
        }
    }

    public static Intent createProfileIntent(Context parent, String uid) {
        // The uid is carried twice: as the last path segment of the data URI under
        // ProfilesProvider.profilesUri, and as Intent.EXTRA_UID, so the receiving screen can read
        // it either way.
        Intent intent = new Intent(parent, ShowProfile.class);
        intent.setData(Uri.withAppendedPath(ProfilesProvider.profilesUri, uid));
        intent.putExtra(Intent.EXTRA_UID, uid);
        return intent;
    }

    public static Intent createProfileKeyIntent(Context parent, String key) {
        // The key travels only as the "key" extra; turning it into a profile is left to
        // LoadProfileForKey.
        Intent intent = new Intent(parent, com.ibm.lotus.connections.mobile.pages.profiles.LoadProfileForKey.class);
        intent.putExtra("key", key);
        return intent;
    }

    public static String getFollowingUri() {
        return FollowingProvider.profilesUri.toString();
    }

    public static String getAllProfilesUri() {
        return ProfilesProvider.networkUri.toString();
    }

    public static String getCurrentUserUri() {
        // Builds profilesUri plus the active account's user id, so an active account must exist
        // when this is called.
        return Uri.withAppendedPath(ProfilesProvider.profilesUri, AccountManager2.getActiveAccount().getUserId()).toString();
    }

    public static String getNetworkUri() {
        // Returns the invitations address of ProfilesProvider; createNetworkIntent passes it to
        // the list screen.
        return ProfilesProvider.invitationsUri.toString();
    }

    public static Intent createFollowingIntent(Context context) {
        Intent intent = new Intent(context, Profiles.class);
        // Profiles reads the content address it should list from this selection extra; the three
        // create*Intent methods differ only in which address they pass.
        intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getFollowingUri());
        return intent;
    }

    public static Intent createNetworkIntent(Context context) {
        Intent intent = new Intent(context, Profiles.class);
        intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getNetworkUri());
        return intent;
    }

    public static Intent createAllProfilesIntent(Context context) {
        Intent intent = new Intent(context, Profiles.class);
        intent.putExtra("com.ibm.lotus.connections.mobile.selectionExtra", getAllProfilesUri());
        return intent;
    }

    public static String getLocationText(Profile entry) {
        // Joins job title, locality and region with ", " and skips empty parts. For title
        // "Engineer", city "Paris" and no region the result is "Engineer, Paris". With an empty
        // title and city "Paris" it is ", Paris", because the separator is added before each later
        // part whatever came before.
        StringBuilder text = new StringBuilder();
        String title = entry.getJobTitle();
        if (!TextUtils.isEmpty(title)) {
            text.append(title);
        }
        String city = entry.getLocality();
        if (!TextUtils.isEmpty(city)) {
            text.append(", ").append(city);
        }
        String state = entry.getRegion();
        if (!TextUtils.isEmpty(state)) {
            text.append(", ").append(state);
        }
        return text.toString();
    }

    public static void bindProfile(StorableModelObject entry, View convertView) {
        // The overloads fill in defaults: a fresh ImageDisplayListener, then opening the profile
        // when the icon is tapped.
        ProfileHelper.bindProfile(entry, convertView, new ImageDisplayListener());
    }

    public static void bindProfile(StorableModelObject entry, View convertView, ImageDisplayListener icb) {
        ProfileHelper.bindProfile(entry, convertView, icb, true);
    }

    public static void bindProfile(StorableModelObject entry, View convertView, ImageDisplayListener icb, boolean openProfileOnIconClick) {
        // The cast throws ClassCastException unless entry is a Profile. The profile id goes into
        // the imageUrl parameter; bindListItem hands that value to loadProfilePhoto as a user id,
        // which turns it into a photo address.
        Profile profile = (Profile) entry;
        bindListItem(convertView, getDisplayName(profile), profile.getJobTitle(), null, 
                profile.getId(), openProfileOnIconClick, icb);
    }

    public static void bindListItem(View parent, String title, String subtitle, String time) {
        // location is passed as null, so the subtitle view is hidden, subtitle goes into the
        // content view, and time goes into the image parameter.
        bindListItem(parent, title, null, subtitle, time);
    }

    public static void bindListItem(View parent, String title, String location, String org, String imageUrl) {
        bindListItem(parent, title, location, org, imageUrl, true, new ImageDisplayListener());
    }

    public static void bindListItem(View parent, String title, String location, String org, String imageUrl, boolean openProfileOnIconClick) {
        bindListItem(parent, title, location, org, imageUrl, openProfileOnIconClick, new ImageDisplayListener());
    }

    public static void bindListItem(View parent, String title, String location, String org, String imageUrl, boolean openProfileOnIconClick, 
            ImageDisplayListener icb) {
        // fitToBounds defaults to false.
        ProfileHelper.bindListItem(parent, title, location, org, imageUrl, openProfileOnIconClick, icb, false);
    }
    
    public static void bindListItem(View parent, String title, String location, String org, String imageUrl, boolean openProfileOnIconClick, 
            ImageDisplayListener icb, boolean fitToBounds) {
        // Each text view is looked up by id and shown only when its text is non-empty; missing
        // views are skipped by setTextOrHide.
        TextView titleText = (TextView) parent.findViewById(R.id.itemTitle);
        setTextOrHide(titleText, title);
        TextView subtitleText = (TextView) parent.findViewById(R.id.itemSubTitle);
        setTextOrHide(subtitleText, location);
        TextView infoTitleText = (TextView) parent.findViewById(R.id.itemContent);
        setTextOrHide(infoTitleText, org);
        // The time view is always hidden in this layout, whatever the row shows elsewhere.
        View timeView = parent.findViewById(R.id.itemTime);
        if (timeView != null) {
            timeView.setVisibility(View.GONE);
        }
        ImageView imageView = (ImageView) parent.findViewById(R.id.itemIcon);
        // imageUrl is used here as a user id: loadProfilePhoto builds the photo address from it
        // and, when asked, opens that user's profile on tap.
        loadProfilePhoto(imageView, imageUrl, icb, openProfileOnIconClick, fitToBounds);
    }

    public static void bindInfoTitle(View parent, String title) {
        TextView infoTitleView = (TextView) parent.findViewById(R.id.infoTitle);
        setTextOrHide(infoTitleView, title);
    }

    public static void bindInfoSubTitle(View parent, String subtitle) {
        TextView infoSubTitleView = (TextView) parent.findViewById(R.id.infoSubTitle);
        setTextOrHide(infoSubTitleView, subtitle);
    }

    public static Profile loadProfileById(Context context, String uid) {
        // An empty or null uid returns null without touching the content resolver.
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        Uri uri = Uri.withAppendedPath(ProfilesProvider.profilesByUidUri, uid);
        return queryProfile(context, uri);
    }

    public static Profile loadProfileByKey(Context context, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // The key is looked up as an email address through ProfilesProvider.getProfileByEmailUri.
        Uri uri = ProfilesProvider.getProfileByEmailUri(key);
        return queryProfile(context, uri);
    }

    public static String resolveProfileId(Context context, String key) {
        String profileId1 = null;
        // A null key, or a key with no matching row, gives null instead of an id.
        if (key != null) {
            Uri uri = ProfilesProvider.getProfileByKeyUri(key);
            Profile profile = queryProfile(context, uri);
            if (profile != null) {
                profileId1 = profile.getIdAsString();
            }
        }
        return profileId1;
    }

    public static String extractLastSegment(String key) {
        // Keeps what follows the last ':' and then what follows the last '_' in that remainder.
        // For "a:b_c" the colon step leaves "b_c" and the underscore step leaves "c". A key with
        // neither character comes back unchanged, and null or "" comes back as is.
        String str;
        str = key;
        if (!TextUtils.isEmpty(str)) {
            int colonIndex = str.lastIndexOf(':');
            if (colonIndex != -1) {
                str = str.substring(colonIndex + 1);
            }
            int underscoreIndex = str.lastIndexOf('_');
            if (underscoreIndex != -1) {
                str = str.substring(underscoreIndex + 1);
            }
        }
        return str;
    }

    public static Profile queryProfile(Context context, Uri uri) {
        // A null context returns null.
        if (context == null) {
            return null;
        }
        Cursor cursor = null;
        try {
            // Only the first row is read. Any exception, including one from a null cursor, is
            // printed and ends in null. The finally block closes the cursor on every path,
            // including the early return at the first row.
            cursor = context.getContentResolver().query(uri, null, null, null, null);
            if (cursor.moveToFirst()) {
                Profile entry = new Profile();
                entry.read(cursor);
                return entry;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    public static boolean profileExists(Context context, String uid) {
        // Counts as existing only when the query gives a row; a failed query also reports false.
        Uri uri = ProfilesProvider.getProfileUri(uid);
        return queryProfile(context, uri) != null;
    }

    public static void loadProfilePhoto(ImageView imageView, String uid) {
        // This overload chain supplies the defaults: a new ImageDisplayListener,
        // openProfileOnIconClick true, and fitToBounds false.
        loadProfilePhoto(imageView, uid, new ImageDisplayListener());
    }

    public static void loadProfilePhoto(ImageView imageView, String uid, ImageDisplayListener icb) {
        loadProfilePhoto(imageView, uid, icb, true);
    }

    public static void loadProfilePhoto(ImageView imageView, String uid, boolean openProfileOnIconClick) {
        loadProfilePhoto(imageView, uid, new ImageDisplayListener(), openProfileOnIconClick);
    }

    public static void loadProfilePhoto(ImageView imageView, String uid, ImageDisplayListener icb, boolean openProfileOnIconClick) {
        loadProfilePhoto(imageView, uid, icb, openProfileOnIconClick, false);
    }
    
    public static void loadProfilePhoto(ImageView imageView, String uid, ImageDisplayListener icb, boolean openProfileOnIconClick, 
            boolean fitToBounds) {
        // An empty uid gives a null address, so showPhoto leaves the placeholder in place. The tap
        // handler is still attached when requested, and it then carries the empty uid.
        String photoUrl = TextUtils.isEmpty(uid) ? null 
                : getPhotoUrl(uid);
        showPhoto(imageView, photoUrl, icb, fitToBounds);
        if (openProfileOnIconClick) {
            attachOpenProfileOnClick(imageView, uid);
        }
    }

    /**
     * Shows a person's photo in a header view: its image (R.id.itemIcon) comes from photoUrl, or
     * from the person's photo address when photoUrl is empty. A known photo time goes into the
     * address, so a changed photo is fetched again rather than taken from the cache. A display name,
     * when given, goes into the header's title (R.id.itemTitle) if the header has one.
     */
    public static void loadProfilePhoto(View header, String uid, String displayName, String photoUrl, long photoTimestamp,
            boolean openProfileOnIconClick, ImageDisplayListener icb, boolean fitToBounds) {
        ImageView imageView = (ImageView) header.findViewById(R.id.itemIcon);
        // An explicit photoUrl wins; only when it is empty is the address built from uid, and when
        // both are empty url stays null.
        String url = !TextUtils.isEmpty(photoUrl) ? photoUrl : (TextUtils.isEmpty(uid) ? null : getPhotoUrl(uid));
        // Example: the address "photo.do?userid=u1" with timestamp 42 becomes
        // "photo.do?userid=u1&lastMod=42". A timestamp of zero or less leaves the address
        // unchanged.
        if (url != null && photoTimestamp > 0) {
            url = Uri.parse(url).buildUpon().appendQueryParameter("lastMod", Long.toString(photoTimestamp)).build().toString();
        }
        showPhoto(imageView, url, icb, fitToBounds);
        if (openProfileOnIconClick) {
            attachOpenProfileOnClick(imageView, uid);
        }
        TextView title = (TextView) header.findViewById(R.id.itemTitle);
        // A null displayName leaves the title exactly as the layout had it; an empty one still
        // makes it visible and blank.
        if (title != null && displayName != null) {
            title.setText(displayName);
            title.setVisibility(View.VISIBLE);
        }
    }

    private static void attachOpenProfileOnClick(View view, final String uid) {
        // The listener captures the view, so the profile opens from that view's context at click
        // time; openProfile still applies its service check then.
        final View target = view;
        view.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openProfile(target.getContext(), uid);
            }
        });
    }

    public static void showPhoto(ImageView imageView, String photoUrl, ImageDisplayListener icb) {
        showPhoto(imageView, photoUrl, icb, false);
    }

    public static void showPhoto(ImageView imageView, String photoUrl, ImageDisplayListener icb, 
            boolean fitToBounds) {
        // Asks for a square of 200dp, converted to pixels for the view's display, as the decoded
        // size.
        int size = ViewUtils.dpToPx(imageView, 200.0F);
        imageView.setVisibility(View.VISIBLE);
        // The placeholder and clearViewTag run first, so a recycled view never keeps the previous
        // person's photo while the new one loads or when no load happens.
        imageView.setImageDrawable(new PlaceholderDrawable(R.drawable.no_photo_person_64));
        BitmapCache2.clearViewTag(imageView);
        // Loading also needs the server to offer "profiles" or to be in the
        // isLotusLiveEnvironment() case. Otherwise the placeholder stays, even when an address is
        // given.
        if (!TextUtils.isEmpty(photoUrl) 
                && (ServerConfig.getCurrentInstance().isLotusLiveEnvironment() || ServerConfig.getCurrentInstance().hasService("profiles"))) {

            BitmapCache2.display(imageView.getContext(), photoUrl, imageView, icb, size, size, fitToBounds, false, true, false);
        }
    }

    public static String getPhotoUrl(String uid) {
        String photoUrl = null;
        // Without a current ServerConfig the result is null. The "profiles" service is preferred;
        // the photoById path under the "contacts" service is used only when "profiles" is absent
        // and isLotusLiveEnvironment() is true.
        if (ServerConfig.getCurrentInstance() != null) {
            if (ServerConfig.getCurrentInstance().hasService("profiles")) {
                photoUrl = getPhotoUrlForUser(uid);
            }
            else if (ServerConfig.getCurrentInstance().isLotusLiveEnvironment()) {
                photoUrl = ServerConfig.getCurrentInstance().buildServiceUrl("/profiles/photoById/" + uid, 
                        "contacts");
            }
        }
        return photoUrl;
    }

    /**
     * Builds and returns the photo URL for the given user.
     * @param login the user to get the photo for.
     * @return the String URL.
     */
    public static String getPhotoUrlForUser(String login) {
        // The login is appended as is, without URL encoding; ServerConfig.getCurrentInstance()
        // must not be null here.
        return ServerConfig.getCurrentInstance().buildServiceUrl("/photo.do?userid=" + 
                login, "profiles");
    }

    public static String getProfileField(Profile entry, String name) {
        // Maps a field name to its profile value. Phone-like fields come from
        // ProfileContactConverter and the rest from Profile getters. Unknown, empty or null names
        // return null. The converter is created even when the name matches nothing.
        ProfileContactConverter converter = new ProfileContactConverter(entry);
        if (!TextUtils.isEmpty(name)) {
            if (name.equals("bldgId")) {
                return entry.getBuilding();
            }
            if (name.equals("description")) {
                return entry.getBackground();
            }
            if (name.equals("email")) {
                return converter.emailAddress();
            }
            if (name.equals("groupwareEmail")) {
                return entry.getAlternateEmailAddress();
            }
            if (name.equals("experience")) {
                return entry.getAboutMe();
            }
            if (name.equals("faxNumber")) {
                return converter.extensionNumber();
            }
            if (name.equals("floor")) {
                return entry.getFloor();
            }
            if (name.equals("ipTelephoneNumber")) {
                return converter.ipTelephoneNumber();
            }
            if (name.equals("jobResp")) {
                return entry.getJobTitle();
            }
            if (name.equals("mobileNumber")) {
                return converter.mobileNumber();
            }
            if (name.equals("officeName")) {
                return entry.getOfficeNumber();
            }
            if (name.equals("telephoneNumber")) {
                return converter.telephoneNumber();
            }
            if (name.equals("blogUrl")) {
                return converter.getBlogUrl();
            }
        }
        return null;
    }

    public static void setProfileField(Profile entry, String name, String value) {
        // Same names as getProfileField. Phone fields are routed by type key: "fax", "x-ip",
        // "cell" and "work". Unknown names change nothing.
        if (!TextUtils.isEmpty(name)) {
            if (name.equals("bldgId")) {
                entry.setBuilding(value);
            }
            else if (name.equals("description")) {
                entry.setBackground(value);
            }
            else if (name.equals("email")) {
                entry.setEmailAddress(value);
            }
            else if (name.equals("experience")) {
                entry.setAboutMe(value);
            }
            else if (name.equals("groupwareEmail")) {
                entry.setAlternateEmailAddress(value);
            }
            else if (name.equals("faxNumber")) {
                setPhoneNumber(entry, "fax", value);
            }
            else if (name.equals("floor")) {
                entry.setFloor(value);
            }
            else if (name.equals("ipTelephoneNumber")) {
                setPhoneNumber(entry, "x-ip", value);
            }
            else if (name.equals("jobResp")) {
                entry.setJobTitle(value);
            }
            else if (name.equals("mobileNumber")) {
                setPhoneNumber(entry, "cell", value);
            }
            else if (name.equals("officeName")) {
                entry.setOfficeNumber(value);
            }
            else if (name.equals("telephoneNumber")) {
                setPhoneNumber(entry, "work", value);
            }
            else if (name.equals("blogUrl")) {
                entry.setBlogUrl(value);
            }
        }
    }

    private static void setPhoneNumber(Profile entry, String type, String value) {
        // Only updates a phone number of that type that already exists; if the profile has none,
        // the value is dropped and no entry is created.
        PhoneNumber phoneNumber = entry.getPhoneNumbers().get(type);
        if (phoneNumber != null) {
            phoneNumber.setValue(value);
        }
    }

    /**
     * Fetches and returns the XML in the document at the given URL.
     * @param uri the String URL of the XML document.
     * @return the XML document, or null on error.
     */
    public static Document fetchDocument(String uri) {
        Document document = null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        try {
            // Makes the parser reject any document that declares a DOCTYPE. If the platform parser
            // does not know this feature, parsing goes on without it.
            dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        }
        catch (ParserConfigurationException e) {
            // the platform parser does not support this feature
        }
        DocumentBuilder db;
        HttpManager manager = HttpManager.getInstance();
        HttpGet get = new HttpGet(uri);
        HttpResponse response = null;
        try {
            db = dbf.newDocumentBuilder();
            response = manager.execute(get);
            // Only a 200 response is parsed; any other status, and any exception on the way, gives
            // a null document.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                document = db.parse(new InputSource(response.getEntity().getContent()));
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            // The entity goes to consumeEntity whether parsing worked, failed or was skipped for a
            // non-200 status.
            if (response != null && response.getEntity() != null) {
                MobileFileUtils.consumeEntity(response.getEntity());
            }
        }
        return document;
    }

    /**
     * Converts an DOM 'document' to a String of XML.
     * 
     * @param document the DOM document.
     * @return the String XML.
     * @throws TransformerException if an error occurs.
     */
    public static String documentToString(Document document) throws TransformerException {
        TransformerFactory tf = TransformerFactory.newInstance();
        Transformer transformer = tf.newTransformer();
        // The output starts directly with the root element, without the "<?xml ...?>" declaration.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        StreamResult result = new StreamResult(writer);
        DOMSource source = new DOMSource(document);
        transformer.transform(source, result);
        return writer.toString();
    }

    /**
     * Creates and returns a map of properties constructed by parsing the given property content.
     * @param propertySource the property source.
     * @return the map of properties.
     */
    public static Map<String, String> parseProperties(String propertySource) {
        // LinkedHashMap keeps the keys in their source order, which formatMap relies on when it
        // prints. A repeated key keeps its first position but takes its last value.
        Map<String, String> properties = new LinkedHashMap<String, String>();
        String k = "";
        StringBuilder v = new StringBuilder();
        // The input must not be null. Splitting on "\n" alone leaves any '\r' at the end of a
        // value.
        String[] lines = propertySource.trim().split("\n");
        
        for (String line : lines) {
            int idx = line.indexOf(":");
            // A line with no colon, or one that starts with whitespace, is a continuation. It is
            // appended to the current value with no separator, so "ADR:a" followed by " b" gives
            // "a b".
            if (idx <= -1 || line.matches("[\\s]+.*")) {
                v.append(line);
            }
            else {
                // Flushes the previous pair before starting a new key. The first flush is stored
                // under "", which is removed at the end along with any text that came before the
                // first key line.
                properties.put(k, v.toString());
                // The key is everything before the first colon, so parameters stay part of it:
                // "TEL;WORK:123" gives key "TEL;WORK" and value "123".
                k = line.substring(0, idx);
                v.setLength(0);
                if (line.length() == idx) {
                    v.append("");
                }
                else {
                    v.append(line.substring(idx + 1));
                }
            }
        }
        // Flushes the last pair, which the loop never reaches.
        properties.put(k, v.toString());
        properties.remove("");
        return properties;
    }

    public static Map<String, String> loadEditableAttributes(Context context) {
        // Each resource entry is expected as "name:value". An entry with no colon throws
        // ArrayIndexOutOfBoundsException, and text after a second colon is dropped.
        String[] attrs = context.getResources().getStringArray(R.array.profile_editable_attributes);
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : attrs) {
            String[] sp = pair.split(":");
            values.put(sp[0], sp[1]);
        }
        return values;
    }

    public static boolean sameOrganization(Profile profile1, Profile profile2) {
        String org = getOrganization(profile1);
        // The organization is the first comma-separated part of getOrg. Both profiles must be
        // non-null and the first must have a non-empty organization; then it is compared with the
        // second's. A null organization on the second side gives false.
        return hasComparableValue(profile1, profile2, org) && org.equals(getOrganization(profile2));
    }

    public static boolean sameDepartment(Profile profile1, Profile profile2) {
        String dep = getDepartment(profile1);
        // The department is the second comma-separated part; profiles whose org has no comma never
        // match.
        return hasComparableValue(profile1, profile2, dep) && dep.equals(getDepartment(profile2));
    }

    public static boolean sameLocation(Profile profile1, Profile profile2) {
        // Matching any one level is enough: two profiles in different cities of the same country
        // count as the same location.
        return sameLocality(profile1, profile2) || sameRegion(profile1, profile2) || sameCountry(profile1, profile2);
    }

    public static boolean sameLocality(Profile profile1, Profile profile2) {
        // The first profile's value must be non-empty; the equals call then yields false for a
        // null value on the second side.
        return profile1 != null && hasComparableValue(profile1, profile2, profile1.getLocality()) && profile1.getLocality().equals(profile2.getLocality());
    }

    public static boolean sameRegion(Profile profile1, Profile profile2) {
        return profile1 != null && hasComparableValue(profile1, profile2, profile1.getRegion()) && profile1.getRegion().equals(profile2.getRegion());
    }

    public static boolean sameCountry(Profile profile1, Profile profile2) {
        return profile1 != null && hasComparableValue(profile1, profile2, profile1.getCountryCode()) && profile1.getCountryCode().equals(profile2.getCountryCode());
    }

    private static boolean hasComparableValue(Profile profile1, Profile profile2, String value) {
        return profile1 != null && profile2 != null && !TextUtils.isEmpty(value);
    }

    private static boolean isOrgEmpty(Profile profile) {
        return profile == null || TextUtils.isEmpty(profile.getOrg());
    }

    public static String getOrganization(Profile profile) {
        String org = null;
        if (!isOrgEmpty(profile)) {
            // "Sales, West, HQ" gives "Sales". An org that starts with a comma gives "".
            org = profile.getOrg().split(",")[0].trim();
        }
        return org;
    }

    public static String getDepartment(Profile profile) {
        String dep = null;
        if (!isOrgEmpty(profile) && profile.getOrg().contains(",")) {
            // A limit of -1 keeps trailing empty parts, so "Sales," gives "" instead of throwing
            // on index 1. "Sales, West, HQ" gives "West".
            dep = profile.getOrg().split(",", -1)[1].trim();
        }
        return dep;
    }

    /**
     * Retrieves the vCard and returns the key/value pairs that contain only 
     *  BEGIN, VERSION, N, FN, TITLE, ORG, NICKNAME, TEL;WORK, TEL;CELL, TEL;FAX, ADR;WORK, EMAIL;INTERNET, END
     *  
     * @param entry the user's profile.
     * @return the vCard
     */
    public static String buildVCardKeyValues(Profile entry) {
        // Keys must match exactly as parseProperties produced them, parameters included, so a line
        // such as "TEL;TYPE=WORK:..." is left out. Output follows this array's order, not the
        // source order.
        String[] vCardValuesToRetrieve = new String[] {"BEGIN", "VERSION", "N", "FN", "TITLE", 
                "ORG", "NICKNAME", "TEL;WORK", "TEL;CELL", "TEL;FAX", "ADR;WORK", "EMAIL;INTERNET", "END"};
        
        // This may do a network fetch through fetchDocument before any parsing.
        String vCardContent = getVCardContent(entry);
        Map<String, String> serverVCardProperties = parseProperties(vCardContent);
        
        StringBuilder vCard = new StringBuilder();
        for (String key : vCardValuesToRetrieve) {
            // Missing keys are skipped. A key with an empty value is kept as "KEY:". Each kept
            // line ends with "\n".
            if (serverVCardProperties.get(key) != null) {
                vCard.append(key).append(":")
                     .append(serverVCardProperties.get(key))
                     .append("\n");
            }
        }        
        return vCard.toString();
    }
    
    /**
     * Fetch the vCard from the server and return it.  If the server errors or an exception
     * occurrs attempt to build a vCard based on the information in 'entry'.
     * @param entry the profile.
     * @return the content of the vCard.
     */
    public static String getVCardContent(Profile entry) {
        String vCard = "";
        // The entry is fetched from the address built by ProfilesContentHandler.buildVCardUrl. The
        // text of its content element is taken as the whole vCard.
        Document entryDocument = fetchDocument(ProfilesContentHandler.buildVCardUrl(entry));
        Node entry2 = findEntryContent(entryDocument);
        // A failed fetch, a document without /entry/content, or empty content text all fall back
        // to the vCard built locally.
        if (entry2 == null || TextUtils.isEmpty(entry2.getTextContent())) {
            vCard = buildVCard(entry);
        } 
        else {
            vCard = entry2.getTextContent();
        }
        return vCard;
    }

    public static String formatMap(Map<String, String> map) {
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
        // The output starts with a newline, and every entry, the last included, ends with one, so
        // {A=1} gives "\nA:1\n".
        sb.append("\n");
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            sb.append(entry.getKey()).append(":").append(entry.getValue()).append("\n");
        }
        return sb.toString();
    }

    public static Uri exportVCard(Profile entry) {
        // The same contact file is overwritten on each export.
        File ownerContactFile = MobileFileUtils.getContactVcfFile();

        BufferedWriter outstream = null;
        // The content is built before the file is opened, so a slow or failing fetch never leaves
        // a half-written file.
        String vcardContent = buildVCardKeyValues(entry);
        try {
            outstream = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(ownerContactFile)));
            outstream.write(vcardContent);
            outstream.flush();
        }
        catch (IOException e) {
            e.printStackTrace();
            // On a write failure null is returned, and the finally block still closes the stream.
            return null;
        }
        finally {
            MobileFileUtils.closeQuietly(outstream);
        }
        
		// The authority must match a FileProvider declared under the base package plus
		// ".fileprovider", or getUriForFile throws IllegalArgumentException.
		Uri uri = FileProvider.getUriForFile(ConnectionsApplication.getAppContext(),
				PackageNames.getBasePackage() + ".fileprovider",
				ownerContactFile);

        return uri;
    }

    /**
     * Builds our own vCard manually from the information available in 'profile'.
     * @param entry the profile.
     * @return the content of the vCard.
     */
    public static String buildVCard(Profile entry) {
        ProfileContactConverter converter = new ProfileContactConverter(entry);
        StringBuilder sb = new StringBuilder();
        // Every line except EMAIL is always written, with an empty value when the field is
        // missing, so parseProperties keeps the key with an empty value.
        sb.append("BEGIN:").append("VCARD").append("\n");
        sb.append("VERSION:").append("2.1").append("\n");
        // N is "family;given". With given "Jane" and no family name it reads "N:;Jane".
        sb.append("N:");
        if (!TextUtils.isEmpty(entry.getFamilyName())) sb.append(entry.getFamilyName());
        sb.append(";");
        if (!TextUtils.isEmpty(entry.getGivenName())) sb.append(entry.getGivenName());
        sb.append("\n");
        sb.append("FN:");
        // FN adds a trailing space after the given name even when no family name follows, as in
        // "Jane ".
        if (!TextUtils.isEmpty(entry.getGivenName())) sb.append(entry.getGivenName()).append(" ");
        if (!TextUtils.isEmpty(entry.getFamilyName())) sb.append(entry.getFamilyName());
        sb.append("\n");
        sb.append("TITLE:");
        if (!TextUtils.isEmpty(entry.getJobTitle())) sb.append(entry.getJobTitle());
        sb.append("\n");
        sb.append("ORG:");
        if (!TextUtils.isEmpty(entry.getOrg())) sb.append(entry.getOrg());
        sb.append("\n");
        sb.append("TEL;WORK:");
        if (!TextUtils.isEmpty(converter.telephoneNumber())) sb.append(converter.telephoneNumber());
        sb.append("\n");
        sb.append("TEL;CELL:");
        if (!TextUtils.isEmpty(converter.mobileNumber())) sb.append(converter.mobileNumber());
        sb.append("\n");
        sb.append("TEL;FAX:");
        // The fax line takes the converter's extensionNumber value.
        if (!TextUtils.isEmpty(converter.extensionNumber())) sb.append(converter.extensionNumber());
        sb.append("\n");
        // ADR holds five parts: street, locality, region, postal code and country name, joined by
        // ';'. Empty parts leave consecutive separators.
        sb.append("ADR;WORK:");
        if (!TextUtils.isEmpty(entry.getStreetAddress())) sb.append(entry.getStreetAddress());
        sb.append(";");
        if (!TextUtils.isEmpty(entry.getLocality())) sb.append(entry.getLocality());
        sb.append(";");
        if (!TextUtils.isEmpty(entry.getRegion())) sb.append(entry.getRegion());
        sb.append(";");
        if (!TextUtils.isEmpty(entry.getPostalCode())) sb.append(entry.getPostalCode());
        sb.append(";");
        if (!TextUtils.isEmpty(entry.getCountryName())) sb.append(entry.getCountryName());
        sb.append("\n");

        // The email address is only included when the server exposes it
        if (ServerConfig.getCurrentInstance().isEmailExposed()) {
            sb.append("EMAIL;INTERNET:");
            if (!TextUtils.isEmpty(entry.getEmailAddress())) sb.append(entry.getEmailAddress());
            sb.append("\n");
        }
        // The vCard ends with "END:VCARD" and no trailing newline.
        sb.append("END:").append("VCARD");
        return sb.toString();
    }

    public static Node findEntryContent(Document document) {
        Node content = null;
        if (document != null) {
            XPath xpath = XPathFactory.newInstance().newXPath();
            try {
                // The absolute path only matches when the root element is "entry" with a direct
                // "content" child. Any XPath error is printed and gives null.
                content = (Node) xpath.evaluate("/entry/content", document, XPathConstants.NODE);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    public static Profile loadCurrentUserProfile(Context context) {
        // Looks up the active account's own profile in the local provider; the result is null when
        // it is not stored there.
        return queryProfile(context, ProfilesProvider.getProfileUri(AccountManager2.getActiveAccount().getUserId()));
    }

    public static String getDisplayName(Profile profile) {
        if (profile == null) {
            return null;
        }
        else if (profile.getTitle() != null && !TextUtils.isEmpty(profile.getTitle().getText())) {
            return profile.getTitle().getText();
        }
        else if (!TextUtils.isEmpty(profile.getGivenName()) && !TextUtils.isEmpty(profile.getFamilyName())) {
            return profile.getGivenName() + " " + profile.getFamilyName();
        }
        return "";
    }

    public static String getFamilyName(Profile profile) {
        String familyName = "";
        if (!TextUtils.isEmpty(profile.getFamilyName())) {
            familyName = profile.getFamilyName();
        } else {
            // Falls back to the title text split at the first comma, with no trimming: "Jane,Doe"
            // gives "Doe". A comma in last place gives "".
            String fullName = profile.getTitle().getText();
            int commaIndex = TextUtils.isEmpty(fullName) ? -1 : fullName.indexOf(",");
            if (!TextUtils.isEmpty(fullName) && commaIndex != -1 && commaIndex != fullName.length() - 1) {
                familyName = fullName.substring(commaIndex + 1);
            }
        }
        return familyName;
    }

    public static String getGivenName(Profile profile) {
        String givenName = "";
        if (!TextUtils.isEmpty(profile.getGivenName())) {
            givenName = profile.getGivenName();
        } else {
            // Same fallback as getFamilyName: the text before the first comma, so "Jane,Doe" gives
            // "Jane". With no comma the result is "".
            String fullName = profile.getTitle().getText();
            int commaIndex = fullName.indexOf(",");
            if (!TextUtils.isEmpty(fullName) && commaIndex != -1) {
                givenName = fullName.substring(0, commaIndex);
            }
        }
        return givenName;
    }

    public static View createListItemView(Context context, int rIconLeft, String title, String location) {
        return createListItemView(context, rIconLeft, title, location, null);
    }

    public static View createListItemView(Context context, int rIconLeft, String title, String location, View.OnClickListener rowListener) {
        // The overloads use -1 for "no right icon", so setIconResource leaves that view as the
        // layout had it, and Integer.MIN_VALUE for "no tint".
        return createListItemView(context, rIconLeft, -1, title, location, null, null, rowListener);
    }
    
    public static View createListItemView(Context context, int rIconLeft, int iColor, String title, String location, View.OnClickListener rowListener) {
        return createListItemView(context, rIconLeft, iColor, -1, Integer.MIN_VALUE, title, location, null, null, rowListener);
    }

    public static View createListItemView(Context context, int rIconLeft, int rIconRight, String title, String location, 
            View.OnClickListener iconListenerLeft, View.OnClickListener iconListenerRight, View.OnClickListener rowListener) {
        return createListItemView(context, rIconLeft, Integer.MIN_VALUE, rIconRight, Integer.MIN_VALUE, title, location, iconListenerLeft, iconListenerRight, rowListener);
    }
    
    public static View createListItemView(Context context, int rIconLeft, int iLeftColor, 
            int rIconRight, int iRightColor, String title, String location, View.OnClickListener iconListenerLeft, View.OnClickListener iconListenerRight, View.OnClickListener rowListener) {
        // An empty title gives null instead of a view, so callers must check before adding the
        // row.
        if (TextUtils.isEmpty(title)) {
            return null;
        } else {
            // Without a location the single-row layout is used, so the subtitle view may not exist
            // there; setTextOrHide skips it in that case.
            int layout = TextUtils.isEmpty(location) ? R.layout.list_item_profiles_single_row : 
                R.layout.list_item_profiles_double_row;
            // The view is inflated with no parent, so the caller attaches it and its layout params
            // follow the container it is added to.
            View v = LayoutInflater.from(context).inflate(layout, null, false);
            v.setOnClickListener(rowListener);
            ImageView iconLeft = (ImageView) v.findViewById(R.id.itemIconLeft);
            setIconResource(iconLeft, rIconLeft, iLeftColor, iconListenerLeft);
            ImageView iconRight = (ImageView) v.findViewById(R.id.itemIconRight);
            setIconResource(iconRight, rIconRight, iRightColor, iconListenerRight);
            setTextOrHide((TextView) v.findViewById(R.id.itemTitle), title);
            setTextOrHide((TextView) v.findViewById(R.id.itemSubTitle), location);
            return v;
        }
    }
    
    public static View createEditableRowView(Context context, int rIconLeft, int iconLeftColor, int rString, int rViewId, String value) {
        View v = LayoutInflater.from(context).inflate(R.layout.list_item_profiles_editable_row, null, false);
        ImageView iconLeft = (ImageView) v.findViewById(R.id.itemIconLeft);
        ProfileHelper.setIconResource(iconLeft, rIconLeft, iconLeftColor);
        TextView textView = (TextView) v.findViewById(R.id.itemTitle);
        // The label is made INVISIBLE rather than GONE when empty, so it keeps its space and the
        // row does not shift when text appears.
        setTextOrHide(textView, context.getString(rString), View.INVISIBLE);
        EditText editable = (EditText) v.findViewById(R.id.itemEditable);
        // rString is used both as the label text and as the field's hint.
        bindEditableField(textView, editable, rViewId, value, rString);
        return v;
    }
    
    public static void setIconResource(ImageView iconView, int resId) {
        ProfileHelper.setIconResource(iconView, resId, Integer.MIN_VALUE);
    }
    
    public static void setIconResource(ImageView iconView, int resId, int iColor) {
        ProfileHelper.setIconResource(iconView, resId, iColor, null);
    }

    public static void setIconResource(ImageView iconView, int resId, int iColor, View.OnClickListener listener) {
        // A resource id of -1 or a missing view is a no-op; the view's visibility is left
        // unchanged.
        if (iconView == null || resId == -1) {
            return;
        } else {
            iconView.setVisibility(View.VISIBLE);
            Drawable icon = iconView.getContext().getResources().getDrawable(resId);
            // Integer.MIN_VALUE means no tint; any other value is read as a color resource and
            // applied with SRC_IN, so the icon keeps its shape and takes that color.
            if (Integer.MIN_VALUE != iColor) {
                icon.setColorFilter(iconView.getContext().getResources().getColor(iColor), PorterDuff.Mode.SRC_IN);
            }
            // The icon is set as the view's background, not its image.
            iconView.setBackgroundDrawable(icon);
            // A null listener leaves any listener already set on the view in place.
            if (listener != null) {
                iconView.setOnClickListener(listener);
            }
        }
    }
    
    public static void setTextOrHide(TextView view, String value) {
        setTextOrHide(view, value, View.GONE);
    }

    /**
     * Configures the TextView to show text if it is not empty, otherwise, hides 
     * the view.
     * @param view the TextView to configure
     * @param value the text to set in the view
     * @param hidden int value of the desired visibility state if hidden
     */
    public static void setTextOrHide(TextView view, String value, int hidden) {
        if (view != null) {
            if (!TextUtils.isEmpty(value)) {
                view.setVisibility(View.VISIBLE);
                view.setText(value);
            } else {
                view.setVisibility(hidden);
            }
        }
    }
    
    private static void bindEditableField(final TextView textView, EditText view, int viewId, String value, int hint) {
        // The row gets the caller's id, so an activity can later find this field by that id.
        view.setId(viewId);
        view.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                EditText view = (EditText) v;
                // On focus, the cursor moves to the end of non-empty text instead of where the tap
                // landed.
                if (hasFocus && !TextUtils.isEmpty(view.getText())) {
                    view.setSelection(view.getText().length());
                }
            }
        });
        view.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            public void afterTextChanged(Editable s) {
                // The label above the field is visible only while the field holds text.
                textView.setVisibility(s.length() == 0 ? View.INVISIBLE : View.VISIBLE);
            }
        });
        // The text watcher is added before this setText, so the label's visibility already matches
        // the starting value. Null becomes "".
        view.setText(TextUtils.isEmpty(value) ? "" : value);
        // Only a positive resource id is used as a hint.
        if (hint > 0) {
            view.setHint(hint);
        }
    }
    
    public static boolean isCurrentUser(Context context, String uid) {
        // Returns false unless the active user's profile is stored locally. It then also needs the
        // uid to equal the active user id and editing to be allowed by the server.
        if (loadCurrentUserProfile(context) != null) {
            return AccountManager2.getActiveAccount().getUserId().equals(uid) 
                    && ServerConfig.getCurrentInstance().isEditProfileAllowed();
        }
        return false;
    }
    
    public static View createMyProfileHeader(final Context context, ViewGroup parent) {
        // The active account must exist, since its user id drives the photo, the tap action and
        // the profile lookup.
        final String uid = AccountManager2.getActiveAccount().getUserId();
        ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.centered_list_header, null);
        header.setOnClickListener(new View.OnClickListener() {
           public void onClick(View v) {
               openProfile(v.getContext(), uid);
           } 
        });
        
        ImageView icon = (ImageView)header.findViewById(R.id.itemIcon);
        // The photo gets the default listener and its own tap handler that opens the profile, on
        // top of the header's click listener.
        loadProfilePhoto(icon, uid);
        TextView title = (TextView) header.findViewById(R.id.itemTitle);
        title.setText(R.string.my_profile);

        final Profile profile = queryProfile(context, Uri.withAppendedPath(ProfilesProvider.profilesUri, uid));
        // The edit indicator appears only when the active user's profile is stored locally and
        // ServerConfig allows editing.
        if (profile != null && ProfileHelper.isCurrentUser(context, profile.getId())) {
            ImageView indicator = (ImageView)header.findViewById(R.id.itemIndicator);
            indicator.setVisibility(View.VISIBLE);
            indicator.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The indicator launches the edit screen with the profile read when the header
                    // was built, not a reloaded copy.
                    context.startActivity(ProfilesContentHandler.createEditIntent(v.getContext(), profile));
                }
            });
        }
        
        return header;
    }
    
    public static ImageDisplayListener createDefaultCallback() {
        // The default stroke uses the profile icon stroke width and the light grey color resource.
        return createStrokedCallback(R.dimen.profile_content_icon_stroke_width, R.color.JOHNSON_LIGHT_GREY);
    }
    
    public static ImageDisplayListener createStrokedCallback(final int strokeDimen, final int colResource) {
        // A corner radius of 0 is passed on unchanged to displayImage.
        return createStrokedCallback(strokeDimen, colResource, 0);
    }
    
    public static ImageDisplayListener createStrokedCallback(final int strokeDimen, final int colorResource, final int cornerRadius) {
        return new ImageDisplayListener() {
            @Override
            public void onBitmapLoaded(final String imageUri, final Object view, final Bitmap loadedImage) {
                // The stroke, color and radius values are captured when the listener is made and
                // used on every bitmap it is told about.
                displayImage(imageUri, view, loadedImage, strokeDimen, colorResource, cornerRadius);
            }
        };
    }
}
