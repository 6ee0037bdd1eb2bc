/*
 * Hosts the form for creating a blog, and checks the typed handle twice before anything is sent.
 * Each change to the handle field runs local validation: empty, bad format, or already in the
 * local database. That validation sets an inline error, turns the post menu on or off, and updates
 * an address preview made of the blogs service URL, "/" and the handle. On submit, savePost
 * validates again, disables the menu and hands all values to BlogHandleCheckTask, which asks the
 * server. Only when the server reports the handle as unused does the task call saveBlog, which
 * starts the edit service and closes the activity.
 */
package com.ibm.lotus.connections.mobile.pages.blogs.forms;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.blogs.model.Blog;
import com.ibm.lotus.connections.mobile.editing.EditService;
import com.ibm.lotus.connections.mobile.pages.FormActivity;
import com.ibm.lotus.connections.mobile.pages.blogs.BlogHelper;
import com.ibm.lotus.connections.mobile.pages.blogs.actions.BlogEditor;
import com.ibm.lotus.connections.mobile.providers.BlogsProvider;
import com.ibm.lotus.connections.mobile.support.TextFormatUtils;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;

/**
 * Activity which contains form UI to create a new blog.
 */
public class AddBlogForm extends FormActivity {

    @Override
    protected Fragment createFragment() {
        // The fragment gets no arguments, so the form always starts empty.
        return new AddBlogFragment();
    }
    
    public static class AddBlogFragment extends BlogForm {

        private EditText handleField;
        private TextView addressView;
        private String addressPrefix; 

        @Override
        public String getTitle3() {
            return ServerConfig.getStringFromContext(getActivity(), R.string.new_blog_service); 
        }

        /**
         * Exposed so BlogHandleCheckTask can put the server's "handle exists" error on this field
         * after its check.
         */
        protected EditText getHandleField() {
            return handleField;
        }
        
        /**
         * Title, description and tags come in from the base form, but the handle is read here
         * because only this form has that field. If validation fails nothing is sent;
         * validateHandle has already shown the error.
         */
        @Override
        protected void savePost(String title, String desc, String tags) {
            final String handle = handleField.getText().toString();
            final boolean isHandleOK = validateHandle(handle);
            if(isHandleOK) {
                // The menu is not re-enabled on this path, so after a server rejection it stays
                // off until the next edit of the handle runs validateHandle again.
                setMenuEnabled(false);

                // Check the handle on the server, and if it passes, save the blog.
                BlogHandleCheckTask blogHandleTask = new BlogHandleCheckTask();
                // The four values travel in the task's argument bundle, so the task can hand them
                // back to saveBlog after the server answers.
                Bundle args = BlogHandleCheckTask.createArguments(handle, title, desc, tags);
                blogHandleTask.setArguments(args);
                blogHandleTask.execute(
                        this,                                      // Target fragment for the result.
                        (Object[])null);                            // Parameters, none needed.
            }
        }
        
        /**
         * Called by BlogHandleCheckTask once the server says the handle is unused. The summary is
         * set only for a non-empty description. The target URI is derived from the handle, and
         * tags go as the "extra_data" extra rather than on the model. finish() runs right after
         * the service starts, so creation continues without the form.
         */
        protected void saveBlog(String handle, String title, String desc, String tags) {
            final Blog blog = new Blog();
            EditService.fillEntryText(blog, title, desc);
            if(!TextUtils.isEmpty(desc))
                blog.setSummary(desc);
            blog.setHandle(handle);
            
            final String blogUri = BlogsProvider.getBlogUriForHandle(handle).toString();
            final Intent intent = EditService.createIntent(getActivity(), BlogEditor.class, blogUri, blog);
            
            // create the blog by passing in tags as extra data
            intent.putExtra("extra_data", tags);
            getActivity().startService(intent);
            getActivity().finish();
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            super.onCreateView(inflater, container, savedInstanceState);
            // contentView is used only after super.onCreateView has run, which is why that call
            // comes first.
            addressView = (TextView) contentView.findViewById(R.id.addressText);
            // The preview starts as the blogs service URL alone; updateAddress appends the handle
            // as the user types.
            addressPrefix = ServerConfig.getCurrentInstance().getServiceUrl("blogs");
            addressView.setText(addressPrefix);

            handleField = (EditText) contentView.findViewById(R.id.handleText);
            handleField.addTextChangedListener(new TextWatcher() {

                // Runs on every change, so the error, the menu state and the preview follow the
                // text live; typing "team" shows the service URL followed by "/team".
                public void onTextChanged(CharSequence text, int start, int before, int count) {
                    validateHandle(text);
                    updateAddress(text);
                }
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void afterTextChanged(Editable s) {}
            });
            return contentView;
        }

        /**
         * The checks run in order: empty, then format via BlogHelper, then a lookup in the local
         * database. The first failure sets its error, disables the menu and returns false. Only a
         * handle passing all three enables the menu and returns true. Whether the handle exists on
         * the server is not checked here.
         */
        private boolean validateHandle(CharSequence text) {
            boolean result=false;
            
            // Clear the error text when the user starts typing again.
            handleField.setError(null);
            
            if(TextUtils.isEmpty(text)) {
                handleField.setError(TextFormatUtils.errorText(getString(R.string.blog_err_handle_required)));
                setMenuEnabled(false);
            }
            else if(!BlogHelper.isValidHandle(text)) {
                handleField.setError(TextFormatUtils.errorText(getString(R.string.blog_err_handle_invalid)));
                setMenuEnabled(false);
            }
            else if(BlogHelper.isHandleInLocalDb(getActivity(), text.toString())) {
                handleField.setError(TextFormatUtils.errorText(getString(R.string.blog_err_handle_exists)));
                setMenuEnabled(false);
            }
            else {
                // Okay, we have a good handle
                setMenuEnabled(true);
                result=true;
            }
            return result;
        }

        private void updateAddress(CharSequence handle) {
            // The raw handle text is appended with no encoding.
            addressView.setText(addressPrefix + "/" + handle);
        }
    }

    
}
