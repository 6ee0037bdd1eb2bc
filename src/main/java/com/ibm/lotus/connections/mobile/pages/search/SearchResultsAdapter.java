/*
 * Base list adapter for search results that leaves model creation to a ModelProvider and binds
 * each cursor row as an optional header plus an item. bindView reads the row's model, stores it as
 * the view tag, hides the header container and lets subclasses fill it. The header is shown, with
 * a click listener, only when hasHeader allows. Subclasses supply bindItem and may override the
 * header hooks; alternate and primary binding throw.
 */
package com.ibm.lotus.connections.mobile.pages.search;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.pages.ViewTypeAdapter;
import com.pelrara.android.common.model.StorableModelObject;

public abstract class SearchResultsAdapter<T extends StorableModelObject> extends ViewTypeAdapter<T>
        implements AbsListView.RecyclerListener {

    /**
     * Supplies new model instances on every createModel call; it is used without a null check.
     */
    private ModelProvider<T> provider;
    
    public interface ModelProvider<T extends StorableModelObject> {
        T createListModel();
    }

    /**
     * Package-private, so only adapters in this package can call it as a super constructor.
     */
    SearchResultsAdapter(Context context, ModelProvider<T> provider) {
        super(context);
        super.setRefreshing(false);
        this.provider = provider;
    }

    @Override
    public T createModel() {
        return provider.createListModel();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.list_item_with_header;
    }

    @Override
    public int getAltLayoutResId() {
        return 0;
    }

    @Override
    public final void bindAltView(View view, Context context, T model) {
        throw new UnsupportedOperationException("Cannot bind grid view.");
    }

    @Override
    public void bindPrimaryView(View view, Context context, T model) {
        throw new UnsupportedOperationException("List bind Not yet implemented.");
    }

    /**
     * @see android.widget.AbsListView.RecyclerListener#onMovedToScrapHeap(android.view.View)
     */
    @Override
    public void onMovedToScrapHeap(View view) {
    }

    @Override
    public void bindModel(View view, Context context, T model) {
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        T model = this.readModel(cursor);
        
        // Read the current position prior to header/item binding
        int cursorPosition = cursor.getPosition();
        
        // Save the view tag
        view.setTag(model);
        
        View headerContainer = getHeaderContainer(view);
        if (headerContainer != null) {
            // Hiding first means a recycled view never keeps a header from its previous row;
            // bindHeader runs even when no header will show.
            headerContainer.setVisibility(View.GONE);
            // Allow sub-types override bindHeader
            bindHeader(headerContainer, context, model, cursorPosition);
            // hasHeader is asked in bindHeader and again here, so an override must give the same
            // answer for the same model and position.
            if (hasHeader(model, cursorPosition)) {
                headerContainer.setVisibility(View.VISIBLE);
                setupClickListener(headerContainer, context, model, cursorPosition);
            }
        }
        bindItem(view, context, model, cursorPosition);
    }
    
    /**
     * Return shouldShowHeader() unless sub-type overrides.
     */
    protected boolean hasHeader(T model, int position) {
        return shouldShowHeader();
    }
    
    /**
     * Headers are displayed by default.
     * 
     * @return false if header should not be displayed.
     */
    protected boolean shouldShowHeader() {
        return true;
    }
    
    protected View getHeaderContainer(View view) {
        return view.findViewById(R.id.headerContainer);
    }
    
    /**
     * Priority of header property: #getHeaderTextResId() -> #getHeaderText(int).
     */
    protected int getHeaderTextResId(T model, int position) {
        return 0;
    }
    
    /**
     * Priority of header property: #getHeaderTextResId() -> #getHeaderText(int).
     */
    protected String getHeaderText(T model, int position) {
        return null;
    }
    
    /**
     * The header container is hidden by default (View.GONE)
     */
    protected void bindHeader(View view, Context context, T model, int position) {
        // A non-zero resource id wins over getHeaderText; if both give nothing, the TextView keeps
        // whatever text the recycled view last had.
        TextView textView = (TextView) view.findViewById(R.id.header);
        if (hasHeader(model, position)) {
            int resId = getHeaderTextResId(model, position);
            if (resId != 0) {
                textView.setText(resId);
            } else {
                String header = getHeaderText(model, position);
                if (header != null) {
                    textView.setText(header);
                }
            }
        }
    }

    /**
     * Implementations should override onItemClicked.
     */
    protected void setupClickListener(View container, Context context, T model, int position) {
        // A new listener is set on each bind, replacing the one from the row the view showed
        // before.
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClicked(view);
            }
        };
        container.setOnClickListener(clickListener);    
    }
    
    /**
     * Override to listen for clicks on the header
     */
    protected void onItemClicked(View view) {
        
    }
    
    /**
     * Called for every row after header handling, with the cursor position read before any
     * binding.
     */
    protected abstract void bindItem(View view, Context context, T model, int position);
}
