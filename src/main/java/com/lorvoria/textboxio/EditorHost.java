/*
 * Callback contract for a fragment hosting TextboxEditor, which casts its fragment to this type
 * for readiness, image sizing, attachments and base URL.
 */
package com.lorvoria.textboxio;

import com.ibm.lotus.connections.mobile.editing.model.Attachment;

import java.util.ArrayList;

public interface EditorHost
{
    TextboxEditor getEditor();
    void onImageChoiceSelected(int which);
    ArrayList<Attachment> getAttachments();
    int getMaxWidth();
    int getImageChoicesArrayRes();
    String getBaseUrl();

    void onEditorReady();
}
