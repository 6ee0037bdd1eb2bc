/*
 * Base fragment for composing a post with a title, tags and a body. When the rich text editor is
 * supported, bindViews wires it to a web view, keeps the menu disabled until onEditorReady and
 * tracks title and tag edits; otherwise a plain text field supplies the body. Posting reads the
 * body, asynchronously from the rich editor, sanitizes it for the server and calls submitPost.
 * Fullscreen hides the collapsible title area, and isPostEnabled leaves fullscreen or confirms
 * discarding changes before reporting whether it handled the request.
 */
package com.ibm.lotus.connections.mobile.pages;

import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.EditText;

import com.lorvoria.textboxio.ControlledWebView;
import com.lorvoria.textboxio.EditorHost;
import com.lorvoria.textboxio.TextboxEditor;
import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.model.Attachment;
import com.ibm.lotus.connections.mobile.html.HtmlSanitizer;
import com.ibm.lotus.connections.mobile.support.EntryUtils;
import com.ibm.lotus.connections.mobile.views.ConfirmDialogBuilder;
import com.pelrara.android.common.logging.AppLogger;

import java.util.ArrayList;

public abstract class PostEditorFragment extends PostableFragment implements EditorHost {

	private static final String COPYRIGHT = "Licensed Materials - Property of Examplesoft, 5724-S68, Copyright Examplesoft Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Examplesoft Corp.";

	protected TextboxEditor editorController = null;
    /**
     * Cleared when the editor reports no dirty content, so the next isPostEnabled call can fall
     * through to false.
     */
    protected boolean confirmExit = true;
    /**
     * Set by any title or tag edit; only the rich editor path installs these watchers.
     */
    protected boolean contentChanged = false;
    
	protected EditText titleEditText;
	protected EditText tagsEditText;
	protected View collapsibleContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// beforeCreateView runs before the parent creates contentView, and bindViews runs after
		// it, since it looks up views inside contentView.
		beforeCreateView();
		super.onCreateView(inflater, container, savedInstanceState);
		bindViews();
		return contentView;
	}

	protected void beforeCreateView() {
	}

	protected void bindViews() {
		titleEditText = (EditText) contentView.findViewById(R.id.titleText);
		tagsEditText = (EditText) contentView.findViewById(R.id.tagsText);

		if (TextboxEditor.isSupported()) {
			// The menu stays disabled until onEditorReady signals that the editor has loaded.
			setMenuEnabled(false);

			final ControlledWebView richTextView = (ControlledWebView) contentView
					.findViewById(R.id.contentRichText);
			editorController = new TextboxEditor(this, richTextView);
			collapsibleContainer = contentView
					.findViewById(R.id.collapsibleContainer);

			richTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean gainFocus) {
					// Gaining focus in the rich text area toggles fullscreen; losing focus does
					// nothing.
					if (view.hasFocus()) {
						toggleFullscreen();
					}
				}
			});
			// Track changes in title and tags
			this.watchTextChanges(titleEditText);
			this.watchTextChanges(tagsEditText);
		}
	}

	@Override
	public void onEditorReady() {
		setMenuEnabled(true);
	}
	
    public void setContentChanged(boolean changed) {
        contentChanged = changed;
    }

    public void watchTextChanges(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setContentChanged(true);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }
	protected Uri getEntryUri() {
		return (Uri) this.getArguments().get("com.ibm.lotus.connections.mobile.entryUriExtra");
	}

	/**
	 * Replaces the whole arguments bundle, so any other arguments are dropped.
	 */
	protected void setEntryUri(Uri uri) {
		Bundle args = new Bundle();
		args.putParcelable("com.ibm.lotus.connections.mobile.entryUriExtra", uri);
		super.setArguments(args);
	}

	@Override
	public TextboxEditor getEditor() {
		return editorController;
	}

	protected String toServerHtml(String source) {
		return HtmlSanitizer.sanitize(source, HtmlSanitizer.RewriteMode.TO_SERVER);
	}

	public String getEntryId() {
		Uri entryUri = getEntryUri();
		// For example, an entry URI ending in "/entries/42" yields "42".
		return entryUri == null ? null : entryUri.getLastPathSegment();
	}
	
	@Override
	public ArrayList<Attachment> getAttachments() {
		return null;
	}
	
	@Override
	protected final void onPostSelected() {
		// Nothing is submitted unless the subclass allows it.
		if (this.canSubmit()) {
			// The plain path submits at once; the rich path submits later from the editor's
			// callback.
			if (!TextboxEditor.isSupported() || editorController == null) {
				savePlainContent();
				return;
			}
			
			ValueCallback<String> callback = new ValueCallback<String>() {
				public void onReceiveValue(String value) {
					handleContent(value);
				}
				
				public void handleContent(String value) {
					String content = TextboxEditor.parseJsonValue(value);
					String html;
					
					try {
						html = toServerHtml(content);
					}
					catch (Exception ex) {
						// A sanitizing failure is logged and reported through onEditorError, and
						// nothing is submitted.
						AppLogger.logFineThrowable(ex);
						PostEditorFragment.this.onEditorError();
						return;
					}

					// Read the current title and tags
					String title = titleEditText.getText().toString().trim();
					// Tags are passed untrimmed, unlike the title.
					String tags = tagsEditText.getText().toString();

					PostEditorFragment.this.submitPost(title, html, tags);
					// The editor's dirty flag is cleared only after the post has been handed to
					// submitPost.
					editorController.clearDirty();
				}
			};
			
			editorController.getContent(callback);
			
		}
	}

	private void savePlainContent() {
		// Plain text area used when the rich editor is not available
		String html = EntryUtils.toHtml((CharSequence) ((EditText)(contentView.findViewById(R.id.contentText))).getText().toString());
		submitPost(titleEditText.getText().toString().trim(), html, tagsEditText.getText().toString());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;
		// Only the exit fullscreen item is handled here; every other item goes to the parent.
		if (item.getItemId() == R.id.menu_exit_fullscreen) {
			toggleFullscreen();
			handled = true;
		} else {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		boolean isFullscreen = isFullscreen();
		// In fullscreen only the exit item shows, otherwise only the post item.
		menu.findItem(R.id.menu_post).setVisible(!isFullscreen);
		menu.findItem(R.id.menu_exit_fullscreen).setVisible(isFullscreen);
		super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Fullscreen means the container is GONE. From normal mode this hides the container and
	 * returns true; from fullscreen it shows the container, focuses the title and returns false.
	 * Without a collapsible container, as in the plain editor, it does nothing and returns false.
	 */
	protected boolean toggleFullscreen() {
		boolean fullscreenChanged = false;
		if (collapsibleContainer != null) {
			boolean isFullscreen = isFullscreen();
			collapsibleContainer.setVisibility(isFullscreen ? View.VISIBLE : View.GONE);
			refreshOptionsMenu();
			if (isFullscreen) {
				titleEditText.requestFocus();
			}
			fullscreenChanged = !isFullscreen;
		}

		return fullscreenChanged;
	}

	/** @return true if in fullscreen mode */
	protected boolean isFullscreen() {
		return collapsibleContainer != null && collapsibleContainer.getVisibility() == View.GONE;
	}

	/**
	 * Subclasses override this to enable discard confirmation; with the default false only the
	 * fullscreen step in isPostEnabled applies.
	 */
	protected boolean hasPendingChanges() {
		return false;
	}
	
	/**
	 * Returns true when the request was consumed, checking in order: leave fullscreen, then show
	 * the discard dialog if a title or tag was edited and changes are pending, then ask the editor
	 * whether its content is dirty. That query is asynchronous and true is returned at once. A
	 * reply of "false" sets confirmExit false and calls onBackPressed, and that call falls through
	 * to false unless a title or tag changed.
	 */
	@Override
	protected boolean isPostEnabled() {
		// Leave fullscreen mode first
		if (isFullscreen()) {
			toggleFullscreen();
			return true;
		}
        if (this.contentChanged && this.hasPendingChanges()) {
        	showDiscardDialog();
            return true;
		}
		else if (confirmExit && editorController != null && hasPendingChanges()) {
			editorController.queryDirty(new ValueCallback<String>() {
				public void onReceiveValue(String value) {
					handleConfirmResult(value);
				}
				
				public void handleConfirmResult(String value) {
					// Boolean.valueOf gives true only for the string "true", ignoring case.
					confirmExit = Boolean.valueOf(value);
					if (confirmExit) {
						showDiscardDialog();
					}
					else {
						getActivity().onBackPressed();
					}
				}
			});
		}
		else {
			return false;
		}

		return true;
	}

	protected String getDiscardMessage() {
		return getString(R.string.discard_changes);
	}
	
	protected void showDiscardDialog() {
        ConfirmDialogBuilder<Object> dialog = new ConfirmDialogBuilder<Object>();
		dialog.show(this, null, getDiscardMessage(), true, true, false);
	}
	
	protected abstract void submitPost(String title, String html, String tags);

	protected abstract void onEditorError();

	protected abstract boolean canSubmit();
}
