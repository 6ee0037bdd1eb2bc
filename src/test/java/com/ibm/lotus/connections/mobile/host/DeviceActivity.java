/*
 * Replaces Robolectric's showDialog(id, args) for activities so that the dialog is built by
 * onCreateDialog(id, args) with the caller's bundle. Reflection reaches Robolectric's private
 * dialog map and last-shown id, so the shadow's other dialog methods see what this one does. A
 * dialog is created only the first time an id is shown, is prepared on every show, and then
 * becomes the last shown.
 */
package com.ibm.lotus.connections.mobile.host;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The host as a device: showDialog(id, args) creates the dialog through onCreateDialog(id, args)
 * (Robolectric calls onCreateDialog(id) alone), then keeps and shows it as Robolectric does.
 */
@Implements(Activity.class)
public class DeviceActivity extends ShadowActivity {

    @RealObject
    private Activity activity;

    @Override
    @Implementation
    protected boolean showDialog(int id, Bundle args) {
        try {
            // Uses Robolectric's own per-id dialog map, so a later showDialog for the same id
            // reuses the dialog instead of creating it again.
            Field shown = ShadowActivity.class.getDeclaredField("dialogForId");
            shown.setAccessible(true);
            @SuppressWarnings("unchecked")
            Map<Integer, Dialog> dialogs = (Map<Integer, Dialog>) shown.get(this);
            Dialog dialog = dialogs.get(id);
            if (dialog == null) {
                Method create = Activity.class.getDeclaredMethod("onCreateDialog", int.class, Bundle.class);
                create.setAccessible(true);
                dialog = (Dialog) create.invoke(activity, id, args);
                // A null from onCreateDialog stores nothing and returns false, so the next call
                // tries to create the dialog again.
                if (dialog == null) {
                    return false;
                }
                dialogs.put(id, dialog);
            }
            // onPrepareDialog runs on every show, including when the dialog is reused, so it can
            // update the dialog with the new args.
            Method prepare = Activity.class.getDeclaredMethod("onPrepareDialog", int.class, Dialog.class, Bundle.class);
            prepare.setAccessible(true);
            prepare.invoke(activity, id, dialog, args);
            // Recording the id lets the shadow's last-shown-dialog lookups report this dialog.
            Field last = ShadowActivity.class.getDeclaredField("lastShownDialogId");
            last.setAccessible(true);
            last.set(this, id);
            dialog.show();
            return true;
        } catch (ReflectiveOperationException e) {
            // Any reflection failure is rethrown unchecked, because showDialog declares no checked
            // exceptions.
            throw new IllegalStateException(e);
        }
    }
}
