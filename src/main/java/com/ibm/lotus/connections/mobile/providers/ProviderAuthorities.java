package com.ibm.lotus.connections.mobile.providers;

import com.ibm.lotus.connections.mobile.PackageNames;

/**
 * Authority strings of the various providers.
 */
public interface ProviderAuthorities {

    /* each authority is the base package followed by a suffix */

    /**
     * The base authority is simply the base package
     */
    String baseAuthority = PackageNames.basePackage;

    /**
     * The authority string for the activities provider
     */
    String activitiesAuthority = baseAuthority + ".activities";

    /**
     * The authority string for the blogs provider
     */
    String blogsAuthority = baseAuthority + ".blogs";

    /**
     * The authority string for the bookmarks provider
     */
    String bookmarksAuthority = baseAuthority + ".bookmarks";

    /**
     * The authority string for the services provider
     */
    String servicesAuthority = baseAuthority + ".services";

    /**
     * The authority string of the doc library provider
     */
    String docLibraryAuthority = baseAuthority + ".doclibrary";

    /**
     * The authority string of the edit transactions provider
     */
    String transactionsAuthority = baseAuthority + ".transactions";

    /**
     * The authority string of the files provider
     */
    String filesAuthority = baseAuthority + ".files";

    /**
     * The authority string of the documents provider
     */
    String documentsAuthority = baseAuthority + ".documents";

    /**
     * The authority string of the file transfer provider
     */
    String fileTransferAuthority = baseAuthority + ".filetransfer";

    /**
     * The authority string of the following provider
     */
    String followingAuthority = baseAuthority + ".following";

    /**
     * The authority string of the forums provider
     */
    String forumsAuthority = baseAuthority + ".forums";

    /**
     * The authority string of the accounts provider
     */
    String accountsAuthority = baseAuthority + ".accounts";

    /**
     * The authority string of the activity stream provider
     */
    String activityStreamAuthority = baseAuthority + ".activitystream";

    /**
     * The authority string of the communities provider
     */
    String communitiesAuthority = baseAuthority + ".communities";

    /**
     * The authority string of the contacts provider
     */
    String contactsAuthority = baseAuthority + ".contacts";

    /**
     * The authority string of the media provider
     */
    String mediaAuthority = baseAuthority + ".media";

    /**
     * The authority string of the news provider
     */
    String newsAuthority = baseAuthority + ".news";

    /**
     * The authority string of the profiles provider
     */
    String profilesAuthority = baseAuthority + ".profiles";

    /**
     * The authority string of the wikis provider
     */
    String wikisAuthority = baseAuthority + ".wikis";

    /**
     * The authority string of the updates provider
     */
    String updatesAuthority = baseAuthority + ".updates";

    /**
     * The authority string of the surveys provider
     */
    String surveysAuthority = baseAuthority + ".surveys";

    /**
     * The authority string of the launcher link provider
     */
    String launcherLinkAuthority = baseAuthority + ".launcherlink";

    /**
     * The authority string of the search provider
     */
    String searchAuthority = baseAuthority + ".search";

    /**
     * The authority string of the file provider
     */
    String fileProviderAuthority = baseAuthority + ".fileprovider";

    /** The name the upload form asks for. */
    String FILE_PROVIDER_AUTHORITY = fileProviderAuthority;

    /**
     * The authority string of the test
     */
    String testAuthority = baseAuthority + ".test";
}
