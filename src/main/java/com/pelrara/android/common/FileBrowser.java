/*
 * Lets the user browse external storage from its root and hand either a file or a folder back to
 * the caller, as the fileSelectionMode extra chooses. The nested adapter re-lists the current
 * directory whenever the grid asks for its count, listing every entry in mode 0 and only
 * directories in mode 1, and getItem and getView read that cached array. Taps and context-menu
 * choices call either navigateTo, which points the adapter at a new directory and invalidates the
 * grid, or returnSelection, which sets a result code and finishes. The back key climbs toward the
 * root and finishes there with its own result code. The current directory survives recreation
 * through the saved instance state.
 */
package com.pelrara.android.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrara.android.common.logging.AppLogger;
import com.pelrara.android.common.ui.bidi.BidiHelper;

import java.io.File;
import java.io.FileFilter;

public class FileBrowser extends Activity
{
  /**
   * The back key compares against this path and finishes instead of going above it.
   */
  File rootDir = null;
  File currentDir = null;
  /**
   * Set by onCreateContextMenu and read by onContextItemSelected, so the chosen action applies to
   * the entry that was long-pressed.
   */
  File selectedFile = null;
  FileBrowserAdapter adapter = null;
  private TextView pathText = null;
  private ImageButton closeButton = null;
  private Button saveButton = null;

  private BidiHelper bidiFormatter = null;

  // 0 selects a file, 1 selects a folder
  private int selectionMode = -1;

  /** Called when the activity is first created. */
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(Resources2.layout.file_browser);

    // initialize bidiFormatter
    boolean bidiEnabled = getIntent().getBooleanExtra("bidiEnabled", false);
    int textDirection = getIntent().getIntExtra("textDirection", 0);
    // The bidi flag and text direction from the intent configure the helper that wraps the path
    // and file names in navigateTo and getView.
    bidiFormatter = new BidiHelper(bidiEnabled, textDirection);

    // set the file browsing mode
    selectionMode = getIntent().getIntExtra("fileSelectionMode", -1);

    // Browsing starts at the external storage root.
    rootDir = Environment.getExternalStorageDirectory();
    currentDir = rootDir;
    adapter = new FileBrowserAdapter(this, currentDir, selectionMode);
    pathText = (TextView)findViewById(Resources2.id.pathText);
    pathText.setText(currentDir.getAbsolutePath());

    // setTextAlignment exists only from API 17, so older devices keep the layout's default
    // alignment.
    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
    {
      // align the path text to the start of the view
      pathText.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
    }

    saveButton = (Button)findViewById(Resources2.id.saveButton);
    // File mode hides the save button; folder mode shows it and returns the directory being shown.
    // Any other mode leaves its visibility as laid out, with no listener.
    if (selectionMode == 0)
    {
      saveButton.setVisibility(View.GONE);
    }
    else if (selectionMode == 1)
    {
      saveButton.setVisibility(View.VISIBLE);
      saveButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          returnSelection(currentDir);
        }
      });
    }

    GridView gv = (GridView)findViewById(Resources2.id.fileGrid);
    gv.setOnItemClickListener(new AdapterView.OnItemClickListener()
    {

      @Override
      public void onItemClick(AdapterView<?> av, View view, int position, long id)
      {
        File f = null;
        if (selectionMode == 0)
        {
          // The position indexes the adapter's list: all entries in mode 0, folders only in
          // mode 1.
          f = (File)adapter.getItem(position);
        }
        else if (selectionMode == 1)
        {
          f = (File)adapter.getItem(position);
        }
        // Any other selection mode leaves f null, so the tap is ignored.
        if (f == null)
        {
          return;
        }
        // Tapping a directory navigates into it and tapping a file returns it at once; in mode 1
        // only folders are listed, so taps there always navigate.
        if (f.isDirectory())
        {
          navigateTo(f);
        }
        else
        {
          returnSelection(f);
        }
      }
    });
    closeButton = (ImageButton)findViewById(Resources2.id.closeButton);
    closeButton.setOnClickListener(new View.OnClickListener()
    {

      @Override
      public void onClick(View v)
      {
        finish();
      }
    });

    // Registering the grid for a context menu makes a long press call onCreateContextMenu.
    gv.setAdapter(adapter);
    registerForContextMenu(gv);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedState)
  {

    // Runs after onCreate has built the adapter and path view, which navigateTo needs.
    String initialDir = savedState.getString("currentDir");
    if (initialDir != null)
    {
      navigateTo(new File(initialDir));
    }
    super.onRestoreInstanceState(savedState);
  }

  @Override
  protected void onSaveInstanceState(Bundle saveState)
  {

    // Only the absolute path is saved; onRestoreInstanceState rebuilds the File from it.
    saveState.putString("currentDir", currentDir.getAbsolutePath());
    super.onSaveInstanceState(saveState);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean handled = false;
    switch (keyCode)
    {
    case android.view.KeyEvent.KEYCODE_BACK:
      // Paths are compared as strings, so a directory counts as the root only when its absolute
      // path matches exactly.
      if (!currentDir.getAbsolutePath().equals(rootDir.getAbsolutePath()))
      {
        navigateTo(currentDir.getParentFile());
        handled = true;
      }
      else
      {
        // At the root the back key finishes with result code 3003 and no data, apart from the 3001
        // and 3002 that returnSelection uses.
        setResult(3003, null);
        finish();
        handled = true;
      }
      break;

    default:
      handled = super.onKeyDown(keyCode, event);
    }

    return handled;
  }

  /**
   * Setting the directory does not list it; notifyDataSetInvalidated makes the grid call getCount
   * again, which re-reads the entries.
   */
  private void navigateTo(File dir)
  {
    currentDir = dir;
    adapter.setDirectory(currentDir);
    pathText.setText(bidiFormatter.wrapLabeled(currentDir.getAbsolutePath(), "file"));
    adapter.notifyDataSetInvalidated();
  }

  private void returnSelection(File f)
  {
    Intent i = new Intent();
    if (selectionMode == 0)
    {
      // In file mode the caller gets the path of the copy returned by
      // LotusUtils.copyToSecureContainer with code 3001; folder mode returns the chosen path
      // itself with code 3002. Both use the attachFile extra, and any other mode finishes without
      // setting a result.
      i.putExtra("attachFile", LotusUtils.copyToSecureContainer(f).getAbsolutePath());
      setResult(3001, i);
    }
    else if (selectionMode == 1)
    {
      i.putExtra("attachFile", f.getAbsolutePath());
      setResult(3002, i);
    }
    finish();

  }

  // preview function
  private void openFile(File scanFile)
  {
    String fileName = scanFile.getName();

    Intent intent = new Intent();
    intent.setAction(android.content.Intent.ACTION_VIEW);
    // The MIME type comes from the file name through LotusUtils.getMimeTypeOrDefault, and the
    // viewer is started through LotusUtils.startActivitySafely rather than startActivity.
    intent.setDataAndType(Uri.fromFile(scanFile), LotusUtils.getMimeTypeOrDefault(fileName));
    LotusUtils.startActivitySafely(this, intent);
  }

  // context menu with the operations on the long-pressed file
  @Override
  public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
  {
    super.onCreateContextMenu(menu, v, menuInfo);
    menu.setHeaderTitle(Resources2.LogMessage.perform_operation);
    AdapterView.AdapterContextMenuInfo info = null;
    try
    {
      // A menuInfo of another type makes the cast fail, and the menu then keeps only its header
      // title.
      info = (AdapterView.AdapterContextMenuInfo)menuInfo;
    }
    catch (ClassCastException e)
    {
      return;
    }
    selectedFile = (File)adapter.getItem(info.position);
    if (selectedFile == null)
    {
      return;
    }

    // Add a context menu item
    if (selectionMode == 0)
    {
      // File mode offers Open (id 2) for a directory and Attach (id 0) plus Preview (id 1) for a
      // plain file; folder mode offers only Save to folder (id 4). onContextItemSelected picks the
      // action by these ids.
      if (selectedFile.isDirectory())
      {
        menu.add(0, 2, 0, Resources2.LogMessage.open);
      }
      else if (selectedFile.isFile())
      {
        menu.add(0, 0, 0, Resources2.LogMessage.attach);
        menu.add(0, 1, 0, Resources2.LogMessage.preview);
      }
    }
    else if (selectionMode == 1)
    {
      menu.add(0, 4, 0, Resources2.LogMessage.save_to_folder);
    }

  }

  @Override
  public boolean onContextItemSelected(MenuItem item)
  {
    super.onContextItemSelected(item);
    // Ids 0 and 4 both return selectedFile, and returnSelection then treats it by the current
    // mode; true is returned for every item, unknown ids included.
    switch (item.getItemId())
    {
    case 0:
      returnSelection(selectedFile);
      break;
    case 1:
      openFile(selectedFile);
      break;
    case 2:
      navigateTo(selectedFile);
      break;
    case 4:
      returnSelection(selectedFile);
      break;
    }
    return true;
  }

  /**
   * Used in folder mode so that only directories are listed.
   */
  class DirectoryFilter implements FileFilter
  {
    @Override
    public boolean accept(File f)
    {
      return f.isDirectory();
    }

  }

  /**
   * Listing happens in getCount, so getItem and getView read the array from the latest count and
   * are valid only after it.
   */
  public class FileBrowserAdapter extends BaseAdapter
  {
    private File directory = null;
    private File[] files = null;
    private Context context = null;
    private int mode = -1;

    /**
     * Constructor for the FileBrowserAdapter.
     *
     * @param parent the context used to inflate the item views
     * @param startingDir the directory in the file system to start browsing at
     * @param selectionMode 0 to list all files, 1 to list only folders
     */
    public FileBrowserAdapter(Context parent, File startingDir, int selectionMode)
    {
      super();
      context = parent;
      directory = startingDir;
      mode = selectionMode;
    }

    public void setDirectory(File newDir)
    {
      directory = newDir;
    }

    @Override
    public int getCount()
    {
      int count = 0;
      if (directory != null)
      {
        try
        {

          // set the files based on our browsing mode
          if (mode == 0)
          {
            // The array is cached in files for getItem and getView; the directory filter restricts
            // mode 1 to folders.
            files = LotusUtils.listFilesSafely(directory);
          }
          else if (mode == 1)
          {
            files = LotusUtils.listFilesByFileFilter(directory, new DirectoryFilter());
          }

          // A null listing or a SecurityException leaves the count at 0, so the grid shows an
          // empty folder.
          if (files != null)
          {
            count = files.length;
          }
        }
        catch (SecurityException ex)
        {
          AppLogger.logFine("unable to open folder %s", directory.getAbsolutePath());
        }
      }
      return count;
    }

    @Override
    public Object getItem(int position)
    {
      // Returns null when no directory or listing is set; otherwise position must lie within the
      // latest listing.
      return directory == null ? null : ((files == null ? null : files[position]));
    }

    @Override
    public long getItemId(int position)
    {
      // The position doubles as the id, as entries carry no stable key.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // Reuses the recycled view when the grid supplies one and inflates file_icon only otherwise.
      if (convertView == null)
      {
        // Retrieve a new childView from id
        convertView = LayoutInflater.from(context).inflate(Resources2.layout.file_icon, null);

      }

      // Write information into the view
      TextView tv = (TextView)convertView.findViewById(Resources2.id.fileNameTextView);
      tv.setText(bidiFormatter.wrapLabeled(files[position].getName(), "file"));
      ImageView iv = (ImageView)convertView.findViewById(Resources2.id.iconImageView);

      // Directories and files get different icons; isDirectory asks the file system for each view.
      if (files[position].isDirectory())
      {
        iv.setImageResource(Resources2.drawable.explorer_folder);
      }
      else
      {
        iv.setImageResource(Resources2.drawable.explorer_file);
      }
      return convertView;
    }
  }
}
