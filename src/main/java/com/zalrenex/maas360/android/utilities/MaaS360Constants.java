/*
 * Gathers the string keys, intent actions, package names, content provider authorities, storage
 * segment names, time spans and numeric status codes that the rest of the program refers to by
 * name, so that sender and receiver, or writer and reader, spell each value the same way. Nearly
 * every member is a static final primitive or String initialised with a literal, which Java
 * inlines into each class that reads it. Changing such a value therefore means recompiling every
 * user, and any separately built app that exchanges the string keeps the old text. The one
 * collection, the editor extension set, is filled by the static initializer when the class is
 * first initialised, before any read of it completes.
 */
package com.zalrenex.maas360.android.utilities;

import java.util.HashSet;
import java.util.Set;

/**
 * Declares only static members, so code reads every value through the class name and never needs
 * an instance.
 */
public class MaaS360Constants {

    public static final int CONNECTIVITY_STABILIZATION_DELAY = 30000;

    /**
     * Broadcast and intent action strings are matched by exact text, so a receiver or intent
     * filter only sees an action whose every character agrees with the sender's literal.
     */
    public static final String ACTION_CALENDAR_ALERT_SERVICE_COMPLETED = "com.zalrenex.maas360.android.pim.CALENDAR_ALERT_SERVICE_DONE";

    public static final String ACTION_COUNTER_RESET = "com.zalrenex.maas360.android.control.ACTION_COUNTER_RESET";

    public static final String ACTION_EXCHANGE_ACCOUNT_OBSERVER_DELETION_COMPLETED = "com.zalrenex.maas360.android.pim.ACCOUNT_OBSERVER_DELETION_DONE";

    /**
     * Holds the same text as PACKAGE_UPDATED_ACTION, so a filter registered for either name also
     * receives intents sent under the other.
     */
    public static final String ACTION_INSTALL_COMPLETE = "com.zalrenex.maas360.android.control.PACKAGE_INFO_UPDATED";

    public static final String ACTION_WHATS_NEW = "com.zalrenex.maas360.android.control.WHATS_NEW_ACTIVITY";

    public static final String AUTH_RESPONSE_CHANGE_BROADCAST_ACTION = "com.zalrenex.maas360.android.AUTH_RESPONSE_CHANGE";

    /**
     * Keys from here on that are short words rather than dotted actions act as extra or preference
     * names; only the literal value is stored or sent, never the Java constant name.
     */
    public static final String CALLED_BY_DOCS = "called_by_docs";

    public static final String CHAT_CONFIGURATION_STATUS = "chatConfigurationStatus";

    public static final String CHAT_CONFIGURATION_STATUS_UPDATED = "chatConfigurationStatusUpdated";

    public static final String COLLECT_DATA_BROADCAST_ACTION = "com.zalrenex.maas360.android.collect_data";

    public static final String COLLECT_DOCS_ENABLED_SERVICES = "com.zalrenex.maas360.android.docs.COLLECT_DOCS_ENABLED_SERVICES";

    public static final String COLLECT_DOCS_FILE_USAGE = "com.zalrenex.maas360.android.docs.COLLECT_DOCS_FILE_USAGE";

    public static final String COLLECT_DOCS_ROOT_SHARES_CONFIG = "com.zalrenex.maas360.android.docs.COLLECT_DOCS_ROOT_SHARES_CONFIG";

    public static final String HEARTBEAT_BROADCAST_ACTION = "com.zalrenex.maas360.android.HEARTBEAT_COMPLETED";

    public static final String MAAS360_DOCS_SETTINGS_ACTION = "com.zalrenex.maas360.android.docs.SETTINGS";

    /**
     * The on-premises package below is this name followed by ".mop"; the secure browser, editor,
     * chat, docs and viewer constants further down use the same suffix rule.
     */
    public static final String MAAS360_PIM_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.pim";

    public static final String MAAS360_PIM_APP_ON_PREM_PACKAGE_NAME = "com.zalrenex.maas360.android.pim.mop";

    public static final String MAAS360_REMOVE_CORP_CONTROL = "com.zalrenex.maas360.MAAS360_REMOVE_CORP_CONTROL";

    public static final String MAAS360_SECURE_CHAT_APP_ACTION = "com.zalrenex.maas360.android.securechat.OPEN_SECURE_CHAT_APP";

    public static final String MAAS_AGENT_ENROLLED_BROADCAST_ACTION = "com.zalrenex.maas360.android.MAAS360_ACTIVATED";

    /**
     * Each policy kind has three names here: a segment holding the policy, a key string, and a
     * separate segment for its encryption info, e.g. MDM_POLICY_SEGMENT, MDM_POLICY_KEY and
     * MDM_POLICY_ENCRYPTION_INFO_SEGMENT.
     */
    public static final String MDM_POLICY_ENCRYPTION_INFO_SEGMENT = "MDM_POLICY_ENCRYPTION_INFO_SEGMENT";

    public static final String MDM_POLICY_SEGMENT = "mdm_policy";

    public static final String PACKAGE_UPDATED_ACTION = "com.zalrenex.maas360.android.control.PACKAGE_INFO_UPDATED";

    public static final String PERSONA_POLICY_ENCRYPTION_INFO_SEGMENT = "PERSONA_POLICY_ENCRYPTION_INFO_SEGMENT";

    public static final String PERSONA_POLICY_KEY = "persona_policy_key";

    /**
     * The stored text is "policy.marker", a dotted name unlike the underscore names of the other
     * persona entries, so a lookup must use this constant rather than build the name from the
     * pattern.
     */
    public static final String PERSONA_POLICY_LAST_UPDATE_TIME = "policy.marker";

    public static final String PERSONA_POLICY_SEGMENT = "persona_policy";

    public static final String PIM_USER_CERT_OVERRIDE_SEGMENT = "pim_user_cert_override";

    public static final String PIM_USER_HOSTNAME_OVERRIDE_SEGMENT = "pim_user_hostname_override";

    public static final String SDK_TEST_APP_ID = "com.zalrenex.maas360.android.testappsdk";

    public static final String GENERIC_REMOTE_CONTROL_DATA = "GENERIC_REMOTE_CONTROL_DATA";

    public static final String GENERIC_REMOTE_CONTROL_PACKAGE_NAME = "com.zalrenex.maas360.android.remoteControl";

    public static final String GENERIC_REMOTE_CONTROL_RECEIVER = "com.zalrenex.remotecontrol.receivers.StartRCIntentReceiver";

    public static final String MDM_POLICY_KEY = "mdm_policy_key";

    public static final String ORIGINAL_INTENT_DATA = "ORIGINAL_INTENT_DATA";

    /**
     * The docs variant below stores "AVAILABLE_DOCS_DATA" without the _SEGMENT ending that its
     * constant name and the PIM value carry, so the two cannot be derived from one another by
     * swapping PIM for DOCS.
     */
    public static final String AVAILABLE_PIM_DATA_SEGMENT = "AVAILABLE_PIM_DATA_SEGMENT";

    public static final String AVAILABLE_DOCS_DATA_SEGMENT = "AVAILABLE_DOCS_DATA";

    /**
     * Database segments come in threes, the base name plus _wal and _shm forms, e.g. email_db,
     * email_db_wal and email_db_shm; contacts, calendar, profile, docstore, email body and email
     * backup follow the same pattern.
     */
    public static final String EMAIL_DB_SEGMENT = "email_db";

    public static final String EMAIL_DB_SEGMENT_WAL = "email_db_wal";

    public static final String EMAIL_DB_SEGMENT_SHM = "email_db_shm";

    public static final String CONTACTS_DB_SEGMENT = "contacts_db";

    public static final String CONTACTS_DB_SEGMENT_WAL = "contacts_db_wal";

    public static final String CONTACTS_DB_SEGMENT_SHM = "contacts_db_shm";

    public static final String CALENDAR_DB_SEGMENT = "calendar_db";

    public static final String CALENDAR_DB_SEGMENT_WAL = "calendar_db_wal";

    public static final String CALENDAR_DB_SEGMENT_SHM = "calendar_db_shm";

    public static final String PROFILE_DB_SEGMENT = "profile_db";

    public static final String PROFILE_DB_SEGMENT_WAL = "profile_db_wal";

    public static final String PROFILE_DB_SEGMENT_SHM = "profile_db_shm";

    public static final String DOCSTORE_DB_SEGMENT = "docstore_db";

    public static final String DOCSTORE_DB_SEGMENT_WAL = "docstore_db_wal";

    public static final String DOCSTORE_DB_SEGMENT_SHM = "docstore_db_shm";

    /**
     * Sync, downloads and uploads define only a base name, with no _wal or _shm companions in this
     * class.
     */
    public static final String SYNC_DB_SEGMENT = "sync_db";

    public static final String DOWNLOADS_DB_SEGMENT = "downloads_db";

    public static final String UPLOADS_DB_SEGMENT = "uploads_db";

    public static final String EMPTY_SECURE_DB_KEY = "empty_secure_db_key";

    public static final String IS_PACKAGE_REMOVED = "IS_PACKAGE_REMOVED";

    /**
     * These plural keys name groups of segments, distinct from the single-segment names listed
     * after them.
     */
    public static final String AVAILABLE_PIM_DB_SEGMENTS = "AVAILABLE_PIM_DB_SEGMENTS";

    public static final String AVAILABLE_DOCS_DB_SEGMENTS = "AVAILABLE_DOCS_DB_SEGMENTS";

    public static final String AVAILABLE_DOCS_FILE_SEGMENTS = "AVAILABLE_DOCS_FILE_SEGMENTS";

    public static final String AVAILABLE_PIM_ATTACHMENT_SEGMENTS = "AVAILABLE_PIM_ATTACHMENT_SEGMENTS";

    public static final String CORP_DOCS_FILES_SEGMENT = "maas_doc_files";

    public static final String CORP_DOCS_DM_FILES_SEGMENT = "maas_doc_dm_files";

    public static final String LOCAL_DOCS_FILES_SEGMENT = "local_docs_files";

    public static final String EMAIL_ATTACHMENTS_SEGMENT = "email_attachments";

    public static final String SHAREPOINT_FILES_SEGMENT = "sp_files";

    public static final String USER_SYNC_FILES_SEGMENT = "user_sync_files";

    public static final String ATTACHMENT_FILES_SEGMENT = "attachment_files";

    /**
     * The three corporate media values are bare upper-case words rather than the lower-case
     * underscore style of the file segments above them.
     */
    public static final String CORPORATE_MEDIA_FILES_SEGMENT = "DATA";

    public static final String CORPORATE_MEDIA_DOWNLOADED_DOCS_SEGMENT = "DOWNLOADED_DOCS";

    public static final String CORPORATE_MEDIA_FOLDERS_SEGMENT = "FOLDER";

    public static final String KIOSK_MODE_ACTIONS_PENDING = "com.zalrenex.maas360.android.kioskModeActionsPending";

    public static final String KIOSK_POLICY_PREFS = "KIOSK_POLICY_PREFS";

    public static final String KIOSK_POLICY_NAME = "KIOSK_POLICY_NAME";

    public static final String KIOSK_POLICY_VALUE = "KIOSK_POLICY_VALUE";

    public static final String BRANDABLE_BITMAP_SEGMENT = "brandable_bitmap";

    public static final String BRANDABLE_STRING_SEGMENT = "brandable_string";

    /**
     * A key and value name pair; DATA_KEY and DATA_VALUE further down form a second pair with the
     * same shape but different text.
     */
    public static final String START_UP_DATA_KEY = "START_UP_DATA_KEY";

    public static final String START_UP_DATA_VALUE = "START_UP_DATA_VALUE";

    public static final String INTENT_EXTRA_FORCE_REFRESH = "com.zalrenex.maas360.control.refreshData.forceRefresh";

    /**
     * The segment, the data key and the item key work together, and the item key takes one of the
     * three values email, calendar or pim defined just below.
     */
    public static final String CONTAINER_BADGE_SEGMENT = "container_badge";

    public static final String CONTAINER_BADGE_DATA_KEY = "badgeData";

    public static final String CONTAINER_BADGE_ITEM_KEY = "badgeItem";

    public static final String CONTAINER_BADGE_ITEM_EMAIL = "email";

    public static final String CONTAINER_BADGE_ITEM_CALENDAR = "calendar";

    public static final String CONTAINER_BADGE_ITEM_PIM = "pim";

    public static final String AUTH_STORE_DATA = "AUTH_STORE_DATA";

    public static final String AUTH_GROUPS = "AUTH_GROUPS";

    public static final String AUTH_ENTITLEMENTS = "AUTH_ENTITLEMENTS";

    public static final String AUTH_USER_GROUPS_BITS = "AUTH_USER_GROUPS_BITS";

    public static final String BROWSER_START_UP_DATA = "BROWSER_START_UP_DATA";

    public static final String BROWSER_FULLSCREEN_MODE = "BROWSER_FULLSCREEN_MODE";

    /**
     * Install-screen app ids run from 1 to 6 across this class: docs 1, viewer 2, editor 3, PIM 4,
     * browser 5, chat 6, so a single int distinguishes the six apps.
     */
    public static final int INSTALL_APP_ACTIVITY_BROWSER_ID = 5;

    public static final int INSTALL_APP_ACTIVITY_CHAT_ID = 6;

    public static final String CONTAINER_CERT_PINNING_ERROR = "CONTAINER_CERT_PINNING_ERROR";

    /**
     * The four names share one base; an added "s" marks the HTTPS form and a trailing "fs" the
     * fullscreen form, so the HTTPS fullscreen value carries both, "s" first and then "fs".
     */
    public static final String SECURE_BROWSER_HTTPS_FULLSCREEN = "maas360browsersfs";

    public static final String SECURE_BROWSER_HTTPS = "maas360browsers";

    public static final String SECURE_BROWSER_FULLSCREEN = "maas360browserfs";

    public static final String SECURE_BROWSER = "maas360browser";

    public static final String WELCOME_ACTIVITY_CATEGORY = "com.zalrenex.maas360.android.APP_EMAIL";

    public static final String USER_PROFILE_DAO_SEGMENT = "USER_PROFILE_DAO_SEGMENT";

    public static final String PIM_START_UP_DATA = "PIM_START_UP_DATA";

    public static final String DOCS_START_UP_DATA = "DOCS_START_UP_DATA";

    /**
     * Several flag keys differ from their constant names, e.g. PRINT_RESTRICTED holds
     * "printIsRestricted"; readers and writers must both go through the constant, not the name's
     * spelling.
     */
    public static final String SHOW_EMAIL_BUTTON = "showEmailButton";

    public static final String SHOW_EDIT_BUTTON = "showEditButton";

    public static final String SHOW_SHARE_FILE_BUTTON = "showShareFileButton";

    public static final String SHOW_SAVE_BUTTON = "showSaveButton";

    public static final String RESTRICT_SECURE_MAIL = "restrictSecureMail";

    public static final String PRINT_RESTRICTED = "printIsRestricted";

    public static final String SHARE_FILE_RESTRICTED = "shareFileIsRestricted";

    public static final String COPY_PASTE_RESTRICTED = "copyPasteRestricted";

    /**
     * WRAPPING_ENC_KEY_PROVIDER_CONTENT_URI and SHARED_CLIPBOARD_PROVIDER_CONTENT_URI equal this
     * prefix plus their authority plus "/", but each is its own literal, so changing an authority
     * needs its URI changed by hand as well.
     */
    public static final String CONTENT_URI_PREFIX = "content://";

    public static final String RUNNING_STACK_TRACES = "running_stack_traces.txt";

    public static final String CRASH_TRACES_LOGS = "crash_stack_traces.txt";

    public static final String DATA_LOGS = "data_logs.txt";

    public static final String LOG_FILE_NAME_LIST = "logfilenamelist";

    /**
     * A count of hours with the value 1, not a time in milliseconds; ONE_HOUR_IN_MILLIS holds the
     * millisecond form, 3600000.
     */
    public static final int ONE_HOUR = 1;

    public static final String DELEGATOR_LAUNCHER_ACTIVITY_ACTION = "com.zalrenex.maas360.android.control.START_DELEGATOR_LAUNCHER";

    public static final String MAAS_EMAIL_ATTACHMENT_PROVIDER_AUTHORITY = "com.zalrenex.maas360.email.attachmentprovider";

    /**
     * The raw authority is the attachment authority followed by ".raw"; the docstore authorities
     * further down pair up the same way.
     */
    public static final String MAAS_EMAIL_RAW_ATTACHMENT_PROVIDER_AUTHORITY = "com.zalrenex.maas360.email.attachmentprovider.raw";

    public static final String MAAS_FIRST_PARTY_APP_DATA_PROVIDER_AUTHORITY = "com.zalrenex.maas360.android.control.dao.provider.firstpartyappdataprovider";

    public static final String MAAS_DOCUMENT_VIEWER_DELEGATOR_ACTION = "com.zalrenex.maas360.android.MaaS360DocumentViewerDelegator.VIEW_ACTION";

    public static final String MAAS360_VPN_AUTHORITY = "com.zalrenex.maas360.android.control.dao.provider.maas360vpncontentprovider";

    public static final String BRANDABLE_DOCS_SHORTCUT_ICON = "brandedAndroidDocsShortcutIcon";

    public static final String BRANDABLE_CHAT_SHORTCUT_ICON = "brandedAndroidChatShortcutIcon";

    public static final String BRANDABLE_ICONS_UPDATED = "com.zalrenex.maas360.android.control.BRANDABLE_ICONS_UPDATED";

    /**
     * Each placeholder has a percent sign at both ends, so replacing "%user%" leaves "%username%"
     * untouched: after "%user" that token continues with "n", not "%".
     */
    public static final String DEVICEID_PLACE_HOLDER = "%deviceid%";

    public static final String USERNAME_PLACE_HOLDER = "%username%";

    public static final String EMAIL_PLACE_HOLDER = "%email%";

    public static final String USER_PLACE_HOLDER = "%user%";

    public static final String DOMAIN_PLACE_HOLDER = "%domain%";

    public static final String UPN_PLACE_HOLDER = "%upn%";

    public static final String MAAS360_PIM_CONTACTS_SETTINGS_ACTION = "com.zalrenex.maas360.android.pim.CONTACTS_SETTINGS";

    public static final String MAAS360_PIM_CALENDAR_SETTINGS_ACTION = "com.zalrenex.maas360.android.pim.CALENDAR_SETTINGS";

    public static final String MAAS360_PIM_EMAIL_SETTINGS_ACTION = "com.zalrenex.maas360.android.pim.EMAIL_SETTINGS";

    /**
     * The CRC and hash entries each pair with an evaluation-time entry, giving a value and the
     * time it was computed as two separate keys.
     */
    public static final String PERSONA_POLICY_CRC = "persona_policy_CRC";

    public static final String PERSONA_CRC_EVALUATION_TIME = "persona_crc_evaluation_time";

    public static final String MDM_POLICY_HASH = "mdm_policy_hash";

    public static final String MDM_HASH_EVALUATION_TIME = "mdm_hash_evaluation_time";

    /**
     * Some of these names equal plain ones defined later: the kiosk value equals
     * KIOSK_APP_PACKAGE_NAME and the secure browser value equals SECURE_BROWSER_PACKAGE_NAME,
     * while the PIM, docs, chat, viewer and editor entries add ".irobot".
     */
    public static final String IROBOT_KIOSK_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.launcher";

    public static final String IROBOT_MAAS360_PIM_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.pim.irobot";

    public static final String IROBOT_MAAS360_DOCS_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.docs.irobot";

    public static final String IROBOT_SECURE_BROWSER_PACKAGE_NAME = "com.zalrenex.maas360.android.securebrowser";

    public static final String IROBOT_SECURE_CHAT_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.securechat.irobot";

    public static final String IROBOT_SECURE_VIEWER_PACKAGE_NAME = "com.zalrenex.maas360.android.secureviewer.irobot";

    /**
     * Every app package name defined in this class begins with this text, so a startsWith test
     * with it accepts each of them.
     */
    public static final String FIRST_PARTY_APPID_PREFIX = "com.zalrenex.maas360.android";

    public static final String GOOGLE_PLAY_ID = "market://details?id=";

    public static final String LENOVO_KIOSK_NEW_APP_AVAILABLE = "com.zalrenex.maas360.android.lenovo.kiosk.NEW_APP_AVAILABLE";

    public static final String LENOVO_KIOSK_PACKAGE_NAME = "com.zalrenex.maas360.android.kiosk.lenovo";

    /**
     * Holds the same text as SAMSUNG_RC_APP_PACKAGE_NAME, so checks against either constant behave
     * identically.
     */
    public static final String IROOBT_SAMSUNG_RC_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.samsungRemoteControl";

    public static final String SAMSUNG_RC_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.samsungRemoteControl";

    public static final String IROBOT_SECURE_EDITOR_PACKAGE_NAME = "com.zalrenex.maas360.android.secureeditor.irobot";

    public static final String SECURE_MAIL_SENDTO_ACTION = "com.zalrenex.maas360.email.intent.action.SENDTO";

    public static final String KIOSK_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.launcher";

    public static final String SECURE_CHAT_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.securechat";

    public static final String SECURE_BROWSER_ON_PREM_PACKAGE_NAME = "com.zalrenex.maas360.android.securebrowser.mop";

    public static final String SECURE_EDITOR_PACKAGE_NAME = "com.zalrenex.maas360.android.secureeditor";

    public static final String SECURE_EDITOR_ON_PREM_PACKAGE_NAME = "com.zalrenex.maas360.android.secureeditor.mop";

    public static final String SECURE_CHAT_APP_ON_PREM_PACKAGE_NAME = "com.zalrenex.maas360.android.securechat.mop";

    public static final String SECURE_BROWSER_PACKAGE_NAME = "com.zalrenex.maas360.android.securebrowser";

    public static final String MAAS360_VPN_PACKAGE_NAME = "com.zalrenex.maas360.android.maas360vpn";

    public static final String MAAS360_DOCS_APP_PACKAGE_NAME = "com.zalrenex.maas360.android.docs";

    public static final String MAAS360_DOCS_APP_ON_PREM_PACKAGE_NAME = "com.zalrenex.maas360.android.docs.mop";

    public static final String SECURE_VIEWER_PACKAGE_NAME = "com.zalrenex.maas360.android.secureviewer";

    public static final String SECURE_VIEWER_ON_PREM_PACKAGE_NAME = "com.zalrenex.maas360.android.secureviewer.mop";

    /**
     * Two distinct marker strings, this one and VALID_APP_NO_KEY further down, neither of which
     * has the dotted form of a package name.
     */
    public static final String NOT_A_VALID_APP = "not_valid_app";

    public static final String IS_BACK_FROM_FIRST_PARTY_APP_FLAG = "isBackFromFirstPartyApp";
    
    public static final String LAUNCHED_FROM_FIRST_PARTY_APP = "LAUNCHED_FROM_FIRST_PARTY_APP";

    public static final String INFORM_RC_ACTION = "com.zalrenex.maas360.android.remoteControl.MDMremoved";

    public static String APP_ID = "appId";

    /**
     * At 2,592,000,000 this exceeds the int maximum of 2,147,483,647, so the L suffix and long
     * type are required; 30 × 86,400,000 gives the value.
     */
    public static final long THIRTY_DAYS_IN_MILLIS = 2592000000L;

    /**
     * Each is its day count times 86,400,000: six days 518,400,000, three days 259,200,000, seven
     * days 604,800,000.
     */
    public static final long SIX_DAYS_IN_MILLIS = 518400000L;

    public static final long THREE_DAYS_IN_MILLIS = 259200000L;

    public static final long SEVEN_DAYS_IN_MILLIS = 604800000L;

    /**
     * The failure code is negative and far below the stage numbers 1 to 7, which rise in the order
     * the names describe, so it never collides with a stage.
     */
    public static final int SM_DOWNLOAD_FAILED_CRC_CHECK = -1000;

    public static final int SM_SCHEDULED = 1;

    public static final int SM_DOWNLOAD_STARTED = 2;

    public static final int SM_DOWNLOAD_FINISHED = 3;

    public static final int SM_INSTALLING_DOCS_PIM = 4;

    public static final int SM_MIGRATION_STARTED = 5;

    public static final int SM_FINISHED = 6;

    public static final int SM_FINISHED_AND_INFORMED = 7;

    public static final String PIM_EMAIL_PREFERENCES_SEGMENT = "pim_email_preferences_segment";

    public static final String PIM_CONTACTS_PREFS_SEGMENT = "PIM_CONTACTS_PREFS_SEGMENT";

    public static final String PIM_CALENDAR_PREFERENCES_SEGMENT = "pim_calendar_preferences_segment";

    public static final String DOCS_SETTINGS_PREFS = "DOCS_SETTINGS_PREFS";

    public static final String DOCS_500_UPGRADE = "DOCS_500_UPGRADE";

    public static final String DOCS_510_UPGRADE = "DOCS_510_UPGRADE";

    public static final String PIM_DEVICE_ID_SEGMENT = "pim_device_id";

    public static final String DATA_KEY = "DATA_KEY";

    public static final String DATA_VALUE = "DATA_VALUE";

    public static final String DOCS_LAST_UPLOADED_TIME = "DOCS_LAST_UPLOADED_TIME";

    public static final String CONTAINER_DELEGATOR_KEY = "container_key";

    public static final String CONTAINER_DELEGATOR_SIGNIN_KEY = "container_signin";

    public static final String FROM_SECURE_MAIL = "FROM_SECURE_MAIL";

    public static final String OPEN_IN_READ_MODE = "OPEN_IN_READ_MODE";

    public static final String VPN_EKEY = "VPN_EKEY";

    public static final String VPN_IV = "VPN_IV";

    public static final String FROM_SDK_APP = "from_sdk_app";

    public static final String CHAT_START_UP_DATA = "CHAT_START_UP_DATA";

    public static final String CONTAINS_VIEW_EDIT_EXTERNAL_APPS = "CONTAINS_VIEW_EDIT_EXTERNAL_APPS";

    /**
     * 15 × 60,000 = 900,000; the day and hour values are 24 × 3,600,000 and 60 × 60,000.
     */
    public static final long FIFTEEN_MIN_IN_MILLIS = 900000L;

    public static final long ONE_DAY_IN_MILLIS = 86400000L;

    public static final long ONE_HOUR_IN_MILLIS = 3600000L;

    /**
     * A count of days, not milliseconds; multiplying by ONE_DAY_IN_MILLIS gives 2,419,200,000 as a
     * long, whereas 28 × 86400000 done in int arithmetic would overflow.
     */
    public static final int FULL_REFRESH_INTERVAL_IN_DAYS = 28;

    public static final String UPGRADE_LATER_SCHEDULED_TIME = "UPGRADE_LATER_SCHEDULED_TIME";

    public static final String SM_SCHEDULED_TIME = "SM_SCHEDULED_TIME";

    /**
     * These docstore actions share one prefix that ends in an underscore instead of a dot before
     * the action word.
     */
    public static final String GET_FILES_FROM_DOCS = "com.zalrenex.maas360.docstore_GET_FILES";

    public static final String IMPORT_FROM_DOCSTORE_ACTION = "com.zalrenex.maas360.docstore_IMPORT_FROM_DOCSTORE";

    public static final String SAVE_TO_DOCSTORE_ACTION = "com.zalrenex.maas360.docstore_SAVE_TO_DOCSTORE";

    public static final String CREATE_EMPTY_FILE_IN_DOCS_ACTION = "com.zalrenex.maas360.docstore_CREATE_EMPTY_FILE_IN_DOCSTORE";

    public static final String MAAS_AUTH_DIALOG_ACTION = "com.zalrenex.maas360.authentication_AUTH_DIALOG";

    public static final String SHOW_ERROR_DIALOG_INTENT = "com.zalrenex.maas360.MAAS360_SHOW_ERROR_DIALOG_INTENT";
    
    public static final String PRINT_RESTRICTED_EXTERNALLY = "PRINT_RESTRICTED_EXTERNALLY";
    
    public static final String RMS_EXPORT_RESTRICTED = "rmsExportRestricted";
    
    public static final String SHARE_RESTRICTED = "shareRestricted";
    
    public static final String SHARED_LIBRARY_NAME = "SHARED_LIBRARY_NAME";
    
    public static final String SHARED_LIBRARY_DATA = "SHARED_LIBRARY_DATA";
    
    public static final String SHARED_LIBRARY_SHA1 = "SHARED_LIBRARY_SHA1";
    
    /**
     * The leading slash lets it follow a directory path directly, e.g. "files" becomes
     * "files/copied_libs_complete".
     */
    public static final String COPIED_LIBS_COMPLETE = "/copied_libs_complete";
    
    public static final String DOCUMENT_ID = "documentId";
    
    public static final String DOCUMENT_SETTINGS_UPLOAD_ON_WIFI = "DOCUMENT_SETTINGS_UPLOAD_ON_WIFI";

    public static final String APP_NAME = "appName";

    /**
     * Shares the SECURE_EDIT ending with SECURE_VIEWER_EDIT_ACTION but has a different package
     * prefix, so the two actions are distinct strings.
     */
    public static final String SECURE_EDITOR_EDIT_ACTION = "com.zalrenex.maas360.android.secureeditor.SECURE_EDIT";

    public static final String SECURE_DB_KEY = "SECURE_DB_KEY";

    public static final String DECRYPTED_CONTENT_URI = "decryptedContentUri";

    public static final String WRAPPING_ENC_KEY_PROVIDER_AUTHORITY = "com.zalrenex.maas360.android.sdk.keys";
    
    /**
     * Must stay equal to CONTENT_URI_PREFIX + WRAPPING_ENC_KEY_PROVIDER_AUTHORITY + "/".
     */
    public static final String WRAPPING_ENC_KEY_PROVIDER_CONTENT_URI = "content://com.zalrenex.maas360.android.sdk.keys/";

    public static final String WRAPPING_ENC_KEY = "key";

    /**
     * "show_save_button" differs from SHOW_SAVE_BUTTON's "showSaveButton", so the two keys are
     * independent and setting one never sets the other.
     */
    public static final String ENABLE_SAVE_BUTTON = "show_save_button";

    public static final String ENABLE_SAVE_AS_BUTTON = "show_save_as_button";

    public static final String SECURE_DB_KEY_NOT_READY = "secure_db_key_not_ready";

    /**
     * Each viewer action is SECURE_VIEWER_PACKAGE_NAME plus a dot and an upper-case suffix.
     */
    public static final String SECURE_VIEWER_VIEW_ACTION = "com.zalrenex.maas360.android.secureviewer.SECURE_VIEW";

    public static final String SECURE_VIEWER_SHARE_FILE_ACTION = "com.zalrenex.maas360.android.secureviewer.SHAREFILE";

    public static final String SECURE_VIEWER_SAVE_ACTION = "com.zalrenex.maas360.android.secureviewer.SAVE_TO_DOCSTORE";

    public static final String SECURE_VIEWER_EDIT_ACTION = "com.zalrenex.maas360.android.secureviewer.SECURE_EDIT";

    public static final String SECURE_VIEWER_EMAIL_ACTION = "com.zalrenex.maas360.android.secureviewer.EMAIL";

    public static final String SECURE_VIEWER_CALLING_PACKAGE_NAME = "com.zalrenex.maas360.android.secureviewer.CALLING_PACKAGE_NAME";

    public static final String WFS_FILES_SEGMENT = "wfs_files";

    public static final String BOX_FILES_SEGMENT = "box_files";

    public static final String FILE_NAME_LIST = "filenamelist";

    public static final String FILE_NAMES = "fileNames";

    /**
     * Unlike Android's own android.intent.action.PACKAGE_REMOVED, this action carries the app's
     * own prefix, so a filter for one never matches the other.
     */
    public static final String ACTION_PACKAGE_REMOVED = "com.zalrenex.maas360.android.control.PACKAGE_REMOVED";

    /**
     * Result code 2 lies clear of Android's RESULT_OK (-1) and RESULT_CANCELED (0), and above
     * RESULT_FIRST_USER (1).
     */
    public static final int AUTH_FAILED_RESULT_CODE = 2;

    public static final String ID = "id";

    public static final String SECURE_CHAT_USERNAME = "SECURE_CHAT_USERNAME";

    public static final String SECURE_CHAT_DOMAIN = "SECURE_CHAT_DOMAIN";

    public static final String SECURE_CHAT_STARTUP_DATA_0 = "SECURE_CHAT_STARTUP_DATA_0";

    public static final String SECURE_CHAT_STARTUP_DATA_1 = "SECURE_CHAT_STARTUP_DATA_1";

    /**
     * Three distinct statuses 0, 1 and 2, read under the CHAT_CONFIGURATION_STATUS key near the
     * top of the class.
     */
    public static final int CHAT_CONFIGURATION_STATUS_CONFIGURED_SUCCESSFULLY = 0;

    public static final int CHAT_CONFIGURATION_STATUS_DELETED = 1;

    public static final int CHAT_CONFIGURATION_STATUS_DELETE_IN_PROGRESS = 2;
    
    public static final String WORKPLACE_ACCOUNT_UPDATED_IN_CHAT = "workplaceAccountUpdatedInChat";
    
    public static final String SDK_AUTH_STATUS = "SDK_AUTH_STATUS";
    
    /**
     * Must stay equal to CONTENT_URI_PREFIX + SHARED_CLIPBOARD_PROVIDER_AUTHORITY + "/".
     */
    public static final String SHARED_CLIPBOARD_PROVIDER_CONTENT_URI = "content://com.zalrenex.maas360.android.clipboard/";
    
    public static final String SHARED_CLIPBOARD_PROVIDER_AUTHORITY = "com.zalrenex.maas360.android.clipboard";
    
    public static final String SHARED_CLIPBOARD_CONTENT_KEY = "clipText";
    
    public static final String INSTALL_ACTIVITY_APP_IDENTIFIER = "INSTALL_ACTIVITY_APP_IDENTIFIER";
    
    public static final int INSTALL_APP_ACTIVITY_DOCS_ID = 1;
    
    public static final int INSTALL_APP_ACTIVITY_VIEWER_ID = 2;
    
    public static final int INSTALL_APP_ACTIVITY_EDITOR_ID = 3;
    
    public static final int INSTALL_APP_ACTIVITY_PIM_ID = 4;
    
    public static final String INSTALL_FIRST_PARTY_APP_ACTION = "com.zalrenex.maas360.INSTALL_FIRST_PARTY_APP";

    public static final String MAAS360_SECURE_CHAT_SETTINGS_ACTION = "com.zalrenex.maas360.android.securechat.SETTINGS";

    public static final String MAAS360_SECURE_EDITOR_APP_ACTION = "com.zalrenex.maas360.android.docs.EDITOR_LAUNCHER";

    public static final String ENCRYPTION_INFO_BYTE_STREAM = "ENCRYPTION_INFO_BYTE_STREAM";

    public static final String ENCRYPTION_INFO = "ENCRYPTION_INFO";

    public static final String FILE_NAME = "fileName";

    public static final String UPDATE_LOG_LEVEL = "com.zalrenex.maas360.android.UPDATE_LOG_LEVEL";

    public static final String MAAS_APP_LOG_LEVEL = "MAAS_APP_LOG_LEVEL";

    public static final String EMAIL_BODY_DB_SEGMENT = "email_body_db";

    public static final String EMAIL_BODY_DB_SEGMENT_WAL = "email_body_db_wal";

    public static final String EMAIL_BODY_DB_SEGMENT_SHM = "email_body_db_shm";

    /**
     * The segment names here pair with the short key names after them, e.g. SECURE_EMAIL_DELETED
     * with deletedEmail and SECURE_EMAIL_UPDATE_PASSWORD with accountKey.
     */
    public static final String SECURE_EMAIL_CONFIG_SEGMENT = "secure_email_config";

    public static final String SECURE_EMAIL_DELETED = "secure_email_deleted";

    public static final String SECURE_EMAIL_DELETED_EMAIL_KEY = "deletedEmail";

    public static final String SECURE_EMAIL_UPDATE_PASSWORD = "secure_email_update_password";

    public static final String SECURE_EMAIL_UPDATE_PASSWORD_ACCOUNT_KEY = "accountKey";

    public static final String SECURE_EMAIL_ACCOUNT_SERVER_KEY = "server";

    public static final String SECURE_EMAIL_ACCOUNT_SYNC_LOOKBACK = "syncLookback";

    public static final String SECURE_EMAIL_ACCOUNT_PROTOCOL_KEY = "protocolVersion";

    public static final String APP_DISPLAY_NAME = "APP_DISPLAY_NAME";

    public static final String APP_DB_KEY = "APP_DB_KEY";

    public static final String PACKAGE_NAME = "PACKAGE_NAME";
    
    /**
     * Compare statuses with equals, not contains or endsWith: "BLOCK" is also the tail of
     * "EMERGENCY_BLOCK" and "SOFT_BLOCK", so a suffix test would match all three.
     */
    public static final String APP_STATUS_BLOCK = "BLOCK";
    
    public static final String APP_STATUS_ALLOW = "ALLOW";

    public static final String APP_STATUS_EMERGENCY_BLOCK = "EMERGENCY_BLOCK";
    
    public static final String APP_STATUS_SOFT_BLOCK = "SOFT_BLOCK"; 

    public static final String EMAIL_BACKUP_DB_SEGMENT = "email_backup_db";

    public static final String EMAIL_BACKUP_DB_SEGMENT_SHM = "email_backup_db_shm";

    public static final String EMAIL_BACKUP_DB_SEGMENT_WAL = "email_backup_db_wal";

    public static final String KEYSTORE_SEGMENT = "keystore";

    public static final String WHITELISTED_APPS = "WHITELISTED_APPS";

    public static final String WHITELISTED_DOC_TYPES = "WHITELISTED_DOC_TYPES";
    
    /**
     * The raw authority is this one plus ".raw"; the first-party authority differs in its last
     * path part instead.
     */
    public static final String MAAS_DOCSTORE_PROVIDER_AUTHORITY = "com.zalrenex.maas360.android.docstore.contentproviders.docsfileprovider";
    
    public static final String MAAS_DOCSTORE_RAW_PROVIDER_AUTHORITY = "com.zalrenex.maas360.android.docstore.contentproviders.docsfileprovider.raw";
    
    public static final String MAAS_DOCSTORE_PROVIDER_FIRST_PARTY_AUTHORITY = "com.zalrenex.maas360.android.docstore.contentproviders.docsfirstpartyfileprovider";
    
    public static final String FILE_PATH = "filePath";
    
    public static final String PRIMARY_BITMASK_FROM_EMAIL = "PRIMARY_BITMASK_FROM_EMAIL";
    
    public static final String SAFE_MIGRATION_STATUS = "SAFE_MIGRATION_STATUS";
    
    /**
     * The three document-level keys share the DOC_LEVEL_ prefix, and their stored text equals
     * their constant names.
     */
    public static final String DOC_LEVEL_ENFORCE_WORKPLACE_SETTINGS = "DOC_LEVEL_ENFORCE_WORKPLACE_SETTINGS";

    public static final String DOC_LEVEL_RESTRICT_SECURE_EMAIL = "DOC_LEVEL_RESTRICT_SECURE_EMAIL";

    public static final String DOC_LEVEL_RESTRICT_SHARE = "DOC_LEVEL_RESTRICT_SHARE";

    public static final String MAAS360_DOCS_APP_ACTION = "com.zalrenex.maas360.android.docs.OPEN_DOCS_CONTAINER";

    public static final String UPDATE_DOCS_BRANDED_ICON_BROADCAST = "com.zalrenex.maas360.android.UPDATE_DOCS_ICON";

    public static final String UPDATE_PIM_BRANDED_ICON_BROADCAST = "com.zalrenex.maas360.android.UPDATE_PIM_BRANDED_ICONS";

    public static final String VALID_APP_NO_KEY = "valid_app_no_key";

    public static final String DOC_MARKER = "docs.marker";
    
    /**
     * String entries in a HashSet are looked up case-sensitively and by whole value, so callers
     * must pass a lower-case extension without its dot: "pdf" is found, while "PDF" and ".pdf" are
     * not.
     */
    public static final Set<String> SECURE_EDITOR_SUPPORTED_EXT = new HashSet<String>();

    static {

        // The static block runs once, during class initialisation, so the set already holds all
        // twelve extensions when any code first reads it.
        SECURE_EDITOR_SUPPORTED_EXT.add("xls");
        SECURE_EDITOR_SUPPORTED_EXT.add("xlsx");
        SECURE_EDITOR_SUPPORTED_EXT.add("doc");
        SECURE_EDITOR_SUPPORTED_EXT.add("docx");
        SECURE_EDITOR_SUPPORTED_EXT.add("ppt");
        SECURE_EDITOR_SUPPORTED_EXT.add("pptx");
        SECURE_EDITOR_SUPPORTED_EXT.add("txt");
        SECURE_EDITOR_SUPPORTED_EXT.add("pdf");
        SECURE_EDITOR_SUPPORTED_EXT.add("csv");
        SECURE_EDITOR_SUPPORTED_EXT.add("rtf");
        SECURE_EDITOR_SUPPORTED_EXT.add("hwp");
        SECURE_EDITOR_SUPPORTED_EXT.add("asc");
    }
	
	/**
	 * A lower-case key whose text is the same word with no separator.
	 */
	public static final String GET_INFO = "getinfo";
}
