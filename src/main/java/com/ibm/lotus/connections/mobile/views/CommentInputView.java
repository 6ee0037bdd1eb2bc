package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;

/**
 * The text box under a page where a comment, reply or status message is written, with its send
 * action. Pages subclass it and receive the written text in one of the submit methods
 * (submitComment, onCommentSubmitted, onSubmit or onSend; each hands on to the next).
 */
public class CommentInputView extends LinearLayout {

    protected PressRestrictedMultiAutoCompleteTextView commentText;
    protected View sendButton;
    private boolean actionsEnabled;
    private boolean okAlways;
    private boolean mentionsEnabled = true;

    public CommentInputView(Context context) {
        this(context, false);
    }

    /**
     * @param actionsEnabled whether the send action is offered
     */
    public CommentInputView(Context context, boolean actionsEnabled) {
        super(context);
        this.actionsEnabled = actionsEnabled;
        LayoutInflater.from(context).inflate(getLayoutId(), this, true);
        commentText = (PressRestrictedMultiAutoCompleteTextView) findViewById(R.id.commentText);
        sendButton = findViewById(R.id.commentSend);
        if (sendButton == null) {
            // a layout without its own send button gets one at its end
            Button button = new Button(context);
            button.setId(R.id.commentSend);
            button.setText(R.string.post);
            ((ViewGroup) getChildAt(0)).addView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            sendButton = button;
        }
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        commentText.setImeOptions(EditorInfo.IME_ACTION_SEND);
        commentText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    send();
                    return true;
                }
                return false;
            }
        });
        commentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                CommentInputView.this.onTextChanged(s, start, before, count);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        initView();
        updateSendButton();
    }

    /**
     * @param hintRes the hint shown in the empty text box
     */
    public CommentInputView(Context context, int hintRes) {
        this(context, false);
        commentText.setHint(hintRes);
    }

    /** The layout inflated into this view; it holds R.id.commentText and may hold R.id.commentSend. */
    public int getLayoutId() {
        return R.layout.comment_input;
    }

    /** Called once the layout is inflated, for subclasses to adjust the view. */
    public void initView() {
    }

    public void setActionsEnabled(boolean actionsEnabled) {
        this.actionsEnabled = actionsEnabled;
        updateSendButton();
    }

    /** With okAlways, send can be pressed while the text box is still empty. */
    public void setOkAlways(boolean okAlways) {
        this.okAlways = okAlways;
        updateSendButton();
    }

    /** Without mentions, the text box offers no people to mention as the user types. */
    public void setMentionsEnabled(boolean mentionsEnabled) {
        this.mentionsEnabled = mentionsEnabled;
        if (!mentionsEnabled) {
            commentText.setAdapter(null);
        }
    }

    /** Puts an existing comment in the text box for editing. */
    public void setComment(String comment) {
        commentText.setText(comment);
        if (comment != null) {
            commentText.setSelection(commentText.getText().length());
        }
        commentText.requestFocus();
    }

    /** Called as the text changes; by default send is enabled only while there is text. */
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateSendButton();
    }

    public boolean getOkAlways() {
        return okAlways;
    }

    /** The send action. */
    public View getOkButton() {
        return sendButton;
    }

    private void updateSendButton() {
        sendButton.setVisibility(actionsEnabled ? View.VISIBLE : View.GONE);
        sendButton.setEnabled(okAlways || !TextUtils.isEmpty(commentText.getText().toString().trim()));
    }

    /** Hands the written text to the page, then empties the box and closes the keyboard. */
    protected void send() {
        CharSequence text = commentText.getText();
        if (!okAlways && TextUtils.isEmpty(text.toString().trim())) {
            return;
        }
        submitComment(text);
        commentText.setText("");
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(commentText.getWindowToken(), 0);
        }
    }

    public void submitComment(CharSequence text) {
        onCommentSubmitted(text);
    }

    public void onCommentSubmitted(CharSequence comment) {
        onSubmit(comment);
    }

    public void onSubmit(CharSequence content) {
        onSend(content);
    }

    /** The last of the submit methods; a page that overrides none of them sends nothing. */
    public void onSend(CharSequence message) {
    }
}
