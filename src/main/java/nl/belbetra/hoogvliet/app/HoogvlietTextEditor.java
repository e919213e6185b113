/*
 * Edits a text given through intent extras and passes the confirmed text to its listeners. In
 * Facebook mode, FacebookManager is both the listener that receives the text and the source of the
 * post result. This screen registers for that result, and success and failure alike unregister,
 * drop all listeners and finish. The progress view shown on confirm therefore stays until the
 * screen closes.
 */
package nl.belbetra.hoogvliet.app;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.LinkedList;

import nl.belbetra.hoogvliet.utils.ApplicationUtils;
import nl.belbetra.hoogvliet.utils.FacebookManager;
import nl.belbetra.hoogvliet.view.HeaderView;

public class HoogvlietTextEditor extends Activity implements FacebookManager.PostRequestListener {

	public static final int MODE_FACEBOOK = 1;

	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_TEXT = "text";
	public static final String EXTRA_MODE = "mode";
	public static final String EXTRA_CONFIRM_BTN_TITLE = "btn_title";

	private EditText editText;
	private HeaderView headerView;
	private LinearLayout progressView;
	/**
	 * The listeners of this screen alone. It is emptied by the post callbacks.
	 */
	private LinkedList<TextEditorListener> mListeners = new LinkedList<TextEditorListener>();
	private Button confirmButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Extras that are absent come back null and are passed on to the header, text field and
		// button as they are.
		final String title = getIntent().getStringExtra(EXTRA_TITLE);
		final String text = getIntent().getStringExtra(EXTRA_TEXT);
		final String buttonTitle = getIntent().getStringExtra(EXTRA_CONFIRM_BTN_TITLE);

		setContentView(R.layout.text_editor);

		confirmButton = (Button)findViewById(R.id.header_ok_button);
		headerView = (HeaderView)findViewById(R.id.editor_header);
		headerView.setOkButtonVisible(true);
		editText = (EditText)findViewById(R.id.edit_text);
		progressView = (LinearLayout)findViewById(R.id.progress_view);

		confirmButton.setMinimumWidth(70);
		confirmButton.setMinimumHeight(30);
		confirmButton.setText(buttonTitle);
		confirmButton.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.gradient_btn_selector));
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listeners, as when the mode extra is not MODE_FACEBOOK, a click does
				// nothing and the button stays enabled; otherwise the button is disabled until a
				// post callback closes the screen.
				for (TextEditorListener item : mListeners) {
					showProgressView();
					item.onConfirmClick(editText.getText().toString());
				}
			}
		});

		headerView.setTitle(title);
		editText.setText(text);

		// A missing mode extra reads as 0, which matches no mode, so only an explicit 1 sets up
		// Facebook posting.
		if (getIntent().getIntExtra(EXTRA_MODE, 0) == MODE_FACEBOOK) {
			addListener(FacebookManager.getInstance());
			// Registering for the post result is what lets this screen close itself; each callback
			// below and onDestroy undo this registration.
			FacebookManager.getInstance().addPostRequestListener(this);
		}
	}

	public void addListener(TextEditorListener listener) {
		// Duplicates are ignored, so a listener is never added twice.
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeListener(TextEditorListener listener) {
		mListeners.remove(listener);
	}

	public void hideProgressView() {
		progressView.setVisibility(View.INVISIBLE);
		confirmButton.setEnabled(true);
	}

	public void showProgressView() {
		progressView.setVisibility(View.VISIBLE);
		confirmButton.setEnabled(false);
	}

	@Override
	public void onPostRequestComplete(String response) {
		FacebookManager.getInstance().removePostRequestListener(this);
		// With the listeners cleared, a confirm press that arrives before finish takes effect
		// reaches no listener.
		mListeners.clear();
		finish();
	}

	@Override
	public void onPostRequestFailed(String error) {
		FacebookManager.getInstance().removePostRequestListener(this);
		mListeners.clear();
		finish();
	}

	@Override
	protected void onDestroy() {
		// A screen left without posting no longer takes the post's result.
		FacebookManager.getInstance().removePostRequestListener(this);
		super.onDestroy();
	}

	public void onClickHomeButton(View view) {
		ApplicationUtils.goToHomeScreen(this,this);
	}
}
