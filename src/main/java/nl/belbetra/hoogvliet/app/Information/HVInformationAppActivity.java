/*
 * Screen about the app itself. It opens bundled HTML pages, such as the about page and the terms,
 * in HVBrowserActivity. It also builds mail intents for questions and problem reports. Both mail
 * handlers build the same kind of ACTION_SEND intent and differ only in the subject and body
 * string resources. Each mail body gets device details from getDeviceInfo.
 */
package nl.belbetra.hoogvliet.app.Information;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import nl.belbetra.hoogvliet.app.HoogvlietBaseSensorActivity;
import nl.belbetra.hoogvliet.app.R;
import nl.belbetra.hoogvliet.utils.ApplicationUtils;
import nl.belbetra.hoogvliet.utils.ImageManager;

/**
 * Informing the user about which application he is using and availability of information about the application.
 * 
 */
public class HVInformationAppActivity extends HoogvlietBaseSensorActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
    {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.information_app);
		
		// banner
		ImageView banner = (ImageView)findViewById(R.id.banner);
		// Same shared banner loader that the other information screens use.
		ImageManager.loadInformationBannerImage(banner);
    }
	
	/**
	 * Passes an asset file name rather than a link. HVBrowserActivity checks for the asset extra
	 * first, reads the file from the APK assets and shows it as HTML, with the header text as the
	 * title.
	 */
	public void onAboutTheAppClick(View view)
	{
		// simply start a browser with the given asset
    	Intent intent = new Intent(this, HVBrowserActivity.class);
    	
    	// we want to show this webpage inside our special browser window object
    	intent.putExtra(HVBrowserActivity.EXTRA_ASSET_NAME, "about.html");
    	intent.putExtra(HVBrowserActivity.EXTRA_HEADER_TEXT, getString(R.string.about_this_app));
    	
    	// here we go!
    	startActivity(intent);
	}
	
	/**
	 * Same path as the about page, but with the terms asset and title.
	 */
	public void onTermsClick(View view)
	{
		// simply start a browser with the given asset
    	Intent intent = new Intent(this, HVBrowserActivity.class);
    	
    	// we want to show this webpage inside our special browser window object
    	intent.putExtra(HVBrowserActivity.EXTRA_ASSET_NAME, "conditions.html");
    	intent.putExtra(HVBrowserActivity.EXTRA_HEADER_TEXT, getString(R.string.terms));
    	
    	// here we go!
    	startActivity(intent);
	}
	
	
	//
	// questions and mail handling
	//
	
	private String getDeviceInfo()
	{
		// Produces text of the form "MODEL (Android RELEASE/DISPLAY/DEVICE)", built from the
		// android.os.Build fields.
		return String.format("%s (Android %s/%s/%s)", Build.MODEL, Build.VERSION.RELEASE, Build.DISPLAY, Build.DEVICE);
	}
	
	public void onQuestionsClick(View view)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		// The recipient addresses come from string resources. They are put in arrays because
		// EXTRA_EMAIL and EXTRA_CC expect String arrays.
		String aEmailToList[] = { getString(R.string.hv_questions_mail_address) };
		String aEmailCcList[] = { getString(R.string.qq_feedback_mail_address) };
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailToList);
		emailIntent.putExtra(android.content.Intent.EXTRA_CC, aEmailCcList);
		Context context = getApplicationContext();
		// The subject becomes "<question text> [<app name> <version>]", so incoming mail can be
		// sorted by app version.
		String strSubject = String.format("%s [%s %s]", getString(R.string.question_and_comment), getString(R.string.app_name), ApplicationUtils.getApplicationVersion(context));
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, strSubject);
		// The mail_body_question resource is used as a format string. Its one placeholder receives
		// the device information.
		String strText = String.format(getString(R.string.mail_body_question), getDeviceInfo());
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, strText);

		// Wrapping the intent in a chooser lets the user pick the mail app, under the
		// send_mail_via title.
		startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail_via)));
	}
	
	/**
	 * Same as the questions mail, but the subject uses problem_reporting and the body uses
	 * mail_body_problem.
	 */
	public void onReportProblemClick(View view)
	{
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
		String aEmailToList[] = { getString(R.string.hv_questions_mail_address) };
		String aEmailCcList[] = { getString(R.string.qq_feedback_mail_address) };
		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailToList);
		emailIntent.putExtra(android.content.Intent.EXTRA_CC, aEmailCcList);
		Context context = getApplicationContext();
		String strSubject = String.format("%s [%s %s]", getString(R.string.problem_reporting), getString(R.string.app_name), ApplicationUtils.getApplicationVersion(context));
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, strSubject);
		String strText = String.format(getString(R.string.mail_body_problem), getDeviceInfo());
		emailIntent.setType("plain/text");
		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, strText);

		startActivity(Intent.createChooser(emailIntent, getString(R.string.send_mail_via)));
	}
}
