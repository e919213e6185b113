package nl.belbetra.hoogvliet.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import nl.belbetra.hoogvliet.interfaces.TwitterPostingDelegate;
import nl.belbetra.hoogvliet.utils.ApplicationUtils;
import nl.belbetra.hoogvliet.utils.TwitterManager;
import nl.belbetra.hoogvliet.view.HeaderView;

/**
 * Tweet editor. It shows the characters left against a maximum passed in the intent and blocks
 * sending while the count is negative.
 */
public class HoogvlietTweetEditorActivity extends Activity implements TwitterPostingDelegate{

	public static final String INTENT_EXTRA_TWITTER_MSG = "MessageForTweeting";
	public static final String INTENT_EXTRA_MSG_MAX_LENGTH = "MessageMaxLength";

	private EditText m_etTweetMessage = null;
	private TextView m_tvLeftCharacters = null;
	private TextView m_tvLeftCharactersTitle = null;
	private HeaderView m_hvHeader = null;
	private LinearLayout m_llProgressView = null;

	/**
	 * Stays -1 until onCreate. A missing extra then gives 0.
	 */
	private int m_nMaxCharacters = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Changing view
		setContentView(R.layout.tweet_editor);

		// Setting OK button for header view
		Button saveButton = (Button) findViewById(R.id.header_ok_button);
		saveButton.setMinimumWidth(70);
		saveButton.setMinimumHeight(30);
		saveButton.setText(getString(R.string.send));
		saveButton.setBackgroundDrawable( getResources().getDrawable(R.drawable.gradient_btn_selector));

		HeaderView hView = (HeaderView)findViewById(R.id.tweet_editor_header);
		hView.setOkButtonVisible(true);

		// Intent for current Activity
		Intent intent = getIntent();

		// Get max possible length of message from Intent
		m_nMaxCharacters = intent.getIntExtra( INTENT_EXTRA_MSG_MAX_LENGTH, 0);
		m_tvLeftCharacters = (TextView)findViewById(R.id.tweet_editor_left_chars);
		m_tvLeftCharactersTitle = (TextView)findViewById(R.id.tweet_editor_left_chars_title);
		m_llProgressView = (LinearLayout)findViewById(R.id.progress_view);
		m_hvHeader = (HeaderView)findViewById(R.id.tweet_editor_header);
		m_etTweetMessage = (EditText)findViewById(R.id.tweet_editor_message);
		m_etTweetMessage.addTextChangedListener( new TextWatcher(){
			@Override
			public void afterTextChanged(Editable s) {
				// Do noting
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				// Setting color depending for calculation the number of left characters
				int nResulLengthAfterInsert = m_etTweetMessage.length() - count + after;
				int nLeftChars = m_nMaxCharacters - nResulLengthAfterInsert;

				// Setting result to TextView
				m_tvLeftCharacters.setText( String.valueOf( nLeftChars));
				int nPositiveColor = getResources().getColor(R.color.tweet_allowed_char_number);
				m_tvLeftCharacters.setTextColor( nLeftChars < 0 ? Color.RED : nPositiveColor);
				m_tvLeftCharactersTitle.setTextColor( nLeftChars < 0 ? Color.RED : nPositiveColor);
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Do nothing
			}
		});

		// If we have the initial tweet message - set the message to edit text field
		String strTweetMsg = intent.getStringExtra(INTENT_EXTRA_TWITTER_MSG);
		if( strTweetMsg != null) {
			// If user edited exists twitter message - we should change the max characters
			// limit in special case - what if user clear exists text before
			int nTweetLength = strTweetMsg.length();
			// The filter limit never truncates the initial message. Example: max 140 with a
			// 160-char message gives filter 160 and counter -20, and Send stays blocked until 20
			// are removed. Without an initial message no length filter is set.
			int nLimitLength = Math.max( m_nMaxCharacters, nTweetLength);
			InputFilter[] lstFilters = new InputFilter[1];
			lstFilters[0] = new InputFilter.LengthFilter( nLimitLength);
			m_etTweetMessage.setFilters( lstFilters);
			// Set after the watcher is attached, so the counter is filled in. Without an initial
			// message, the layout's counter text must parse as an integer for onClickOkButton.
			m_etTweetMessage.setText( strTweetMsg);
		}
	}


	/**
	 * Sending the message to twitter
	 */
	public void onClickOkButton(View view){
		// The 'Send' button should be pushed only if there is allowed character number
		if( Integer.valueOf(m_tvLeftCharacters.getText().toString()) >= 0) {
			// Processing signal appearance
			m_llProgressView.setVisibility(View.VISIBLE);
			// Prevents a second post while one is pending. Both callbacks restore it.
			m_hvHeader.setOkButtonClickable( false);
			// Sending tweet message
			TwitterManager.postToTwitter( m_etTweetMessage.getText().toString(), this);
		}
	}

	/**
	 * Message posted on Twitter server
	 */
	@Override
	public void didTweetPosted() {
		// Restore OK button
		m_llProgressView.setVisibility(View.INVISIBLE);
		m_hvHeader.setOkButtonClickable( true);
		// Show notification from dialog
		View layout = getLayoutInflater().inflate(R.layout.recipe_grocery_add_noification, null);
		TextView tv = (TextView)layout.findViewById(R.id.notification_text);
		tv.setText( R.string.tweet_success);
		Toast toast = new Toast( this);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);
		toast.show();
		// Terminating Activity
		this.finish();
	}

	/**
	 * Can't post the message to twitter
	 */
	@Override
	public void didFailTweetPosted() {
		// The screen stays open with the text so sending can be retried.
		m_llProgressView.setVisibility(View.INVISIBLE);
		m_hvHeader.setOkButtonClickable( true);
		ApplicationUtils.showErrorAlert(this, R.string.tweet_post_fail_header,
				R.string.tweet_post_fail_message, true);
	}

	public void onClickHomeButton(View view){
		ApplicationUtils.goToHomeScreen(this, this);
	}

}
