package com.ibm.lotus.connections.mobile.pages.communities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ibm.lotus.connections.mobile.communities.model.WidgetInstance;
import com.ibm.lotus.connections.mobile.pages.LoaderEntryActivity;
import com.ibm.lotus.connections.mobile.providers.CommunitiesProvider;
import com.ibm.lotus.connections.mobile.services.DocLibraryDataService;

/**
 * Opens a file or a draft of a community library from a link that names the community, the
 * library's widget and the document: waits until the community's widgets are known, takes the
 * library from the widget, then opens the document's page.
 */
public class DocLibraryLoaderActivity extends LoaderEntryActivity {

    private static final String EXTRA_COMMUNITY = "com.ibm.lotus.connections.mobile.CommunityId";
    private static final String EXTRA_WIDGET = "com.ibm.lotus.connections.mobile.containerIdExtra";
    private static final String EXTRA_KIND = "com.ibm.lotus.connections.mobile.typeExtra";
    private static final String EXTRA_DOCUMENT = "com.ibm.lotus.connections.mobile.entryIdExtra";

    /**
     * @param kind "file" or "draft", as the link names the document
     */
    public static Intent createIntent(Context context, String communityId, String widgetId, String kind, String documentId) {
        Intent intent = new Intent(context, DocLibraryLoaderActivity.class);
        intent.putExtra(EXTRA_COMMUNITY, communityId);
        intent.putExtra(EXTRA_WIDGET, widgetId);
        intent.putExtra(EXTRA_KIND, kind);
        intent.putExtra(EXTRA_DOCUMENT, documentId);
        return intent;
    }

    @Override
    protected boolean onZipStarted() {
        Intent intent = getIntent();
        WidgetInstance widget = CommunityUtils.getWidgetInstance(this, intent.getStringExtra(EXTRA_COMMUNITY),
                intent.getStringExtra(EXTRA_WIDGET));
        if (widget == null || widget.getRootFeed() == null) {
            return false;
        }
        String libraryId = DocLibraryDataService.getSecondLastSegment(widget.getRootFeed());
        String documentId = intent.getStringExtra(EXTRA_DOCUMENT);
        boolean shareDocumentType = Boolean.TRUE.equals(widget.getShowDocTypesAsBoolean());
        startActivity("draft".equals(intent.getStringExtra(EXTRA_KIND))
                ? DocLibraryDataService.createDraftIntent(this, libraryId, documentId, shareDocumentType)
                : DocLibraryDataService.createFileIntent(this, libraryId, documentId, shareDocumentType));
        return true;
    }

    /** The community's widgets are a feed (refreshed whole), not a single entry. */
    @Override
    protected int getServiceType() {
        return 3;
    }

    @Override
    protected Uri onFinish() {
        return CommunitiesProvider.communityApplicationsUri.buildUpon()
                .appendPath(getIntent().getStringExtra(EXTRA_COMMUNITY)).build();
    }
}
