package com.lorvoria.textboxio;

import com.ibm.lotus.connections.mobile.editing.model.Attachment;

import java.util.ArrayList;

public interface EditorHost
{
    TextboxEditor getEditor();
    void setMode(int mode);
    ArrayList<Attachment> getAttachments();
    int getMaxWidth();
    int getMaxHeight();
    String getBaseUrl();

    void onEditorReady();
}
