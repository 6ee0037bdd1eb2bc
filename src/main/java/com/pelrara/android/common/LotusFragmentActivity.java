/*
 * Extends AppCompatActivity with maps that route activity results and managed dialogs to callbacks
 * registered by request code or dialog id. onActivityResult removes the callback for its request
 * code and passes it the result extras, while onCreateDialog and onPrepareDialog defer to a
 * registered DialogHandler whose dismiss listener removes it again. It also skips the exit
 * animation when launched without one, picks platform or support menu invalidation, and lets
 * MDM.instance() supply the clipboard service.
 */
package com.pelrara.android.common;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.mdm.MDM;

import java.util.HashMap;
import java.util.Map;

public class LotusFragmentActivity extends AppCompatActivity
{

  protected Map<Fragment, ResultCallback> fragmentHandlers;
  protected Map<Integer, ResultCallback> resultHandlers;

  protected Map<Integer, DialogHandler> dialogHandlers;

  @Override
  public void finish()
  {
    super.finish();

    // overridePendingTransition must follow finish(); with 0, 0 the activity leaves without the
    // animation it was also started without.
    if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_NO_ANIMATION) != 0)
    {
      this.overridePendingTransition(0, 0);
    }
  }

  @Override
  public void invalidateOptionsMenu()
  {
    // When isHoneycombOrLater is false the support library's invalidation is used instead.
    if (LotusUtils.isHoneycombOrLater())
    {
      super.invalidateOptionsMenu();
    }
    else
    {
      super.supportInvalidateOptionsMenu();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    try
    {
      // A RuntimeException from the superclass is logged and the activity finishes, but the method
      // carries on so the maps below still exist for later callbacks.
      super.onCreate(savedInstanceState);
    }
    catch (RuntimeException e)
    {
      AppLogger.logFineThrowableMessage(e, "AppCompatActivity.onCreate caught exception");
      finish();
    }

    this.fragmentHandlers = new HashMap<Fragment, ResultCallback>();
    resultHandlers = new HashMap<Integer, ResultCallback>();
    dialogHandlers = new HashMap<Integer, DialogHandler>();
  }

  @Override
  protected void onActivityResult(int requestCode, final int resultCode, final Intent data)
  {
    // remove() makes each registered callback fire at most once, and an unregistered code falls
    // through to the default handling. The callback gets a null fragment and the returned intent's
    // extras, or null when no intent came back.
    final ResultCallback callback = this.resultHandlers.remove(requestCode);

    if (callback == null)
    {
      super.onActivityResult(requestCode, resultCode, data);
    }
    else
    {
      callback.onResult(null, resultCode, data == null ? null : data.getExtras());
    }
  }

  @Override
  protected Dialog onCreateDialog(int id)
  {
    DialogHandler dialogHandler = dialogHandlers.get(id);

    Dialog dialog;

    if (dialogHandler == null)
    {
      dialog = super.onCreateDialog(id);
    }
    else
    {
      // The handler receives null args, as this dialog callback carries no Bundle; onPrepareDialog
      // does the same.
      final Bundle args = null;
      dialog = dialogHandler.createDialog(args);

      if (dialog == null)
      {
        // A handler that returns null falls back to the default dialog, which gets no dismiss
        // listener.
        dialog = super.onCreateDialog(id);
      }
      else
      {
        dialog.setOnDismissListener(new DialogDismissListener(id));
      }
    }

    return dialog;
  }

  private class DialogDismissListener implements OnDismissListener
  {
    private final int dialogId;

    public DialogDismissListener(int dialogId)
    {
      this.dialogId = dialogId;
    }

    @Override
    public void onDismiss(DialogInterface dialog)
    {
      // Removing the handler on dismiss sends the next creation for this id to the superclass
      // unless a handler is registered again.
      DialogHandler handler = dialogHandlers.remove(dialogId);
      if (handler != null)
      {
        handler.onDismiss(dialog);
      }
    }
  }

  @Override
  protected void onPrepareDialog(int id, Dialog dialog)
  {
    DialogHandler dialogHandler = dialogHandlers.get(id);

    if (dialogHandler == null)
    {
      super.onPrepareDialog(id, dialog);
    }
    else
    {
      final Bundle args = null;
      dialogHandler.prepareDialog(dialog, args);
    }
  }

  @Override
  public Object getSystemService(String name)
  {

    Object systemService = null;
    // Both the standard clipboard name and "clipboardEx" are offered to MDM.instance() together
    // with the standard ClipboardManager and any "clipboardEx" service; an exception while looking
    // up the latter leaves it null.
    if (name.equals((Context.CLIPBOARD_SERVICE)) || name.equals("clipboardEx"))
    {
      ClipboardManager cbs = (ClipboardManager)super.getSystemService(Context.CLIPBOARD_SERVICE);
      Object customCbs = null;
      try
      {
        customCbs = super.getSystemService("clipboardEx");
      }
      catch (Exception npe)
      {
        // Ignore
      }
      systemService = MDM.instance().getCustomClipboardManager(name, this, cbs, customCbs);
      if (systemService != null)
      {
        return systemService;
      }
    }
    // Reached for every other name, and for clipboard names when MDM.instance() returned null.
    systemService = super.getSystemService(name);
    return systemService;
  }

  public interface ResultCallback
  {
    void onResult(Fragment fragment, int resultCode, Bundle results);
  }

  public interface DialogHandler extends OnDismissListener
  {
    Dialog createDialog(Bundle args);

    void prepareDialog(Dialog dialog, Bundle args);

  }

}
