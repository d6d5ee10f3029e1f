/*
 * Full-screen landscape activity whose whole content is a GamePanel built from it and an Appnext
 * instance. It also offers shareViaBrowser and sendEmail, which turn a score and caller-supplied
 * text into an outgoing intent.
 */
package com.calratec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.appnext.appnextsdk.Appnext;

public class MainActivity extends Activity {

	private static final String logTag = MainActivity.class.getSimpleName();
	private Appnext appnext;
	
	public void shareViaBrowser(int score, String preText, String evaluation) {

		
		// The pieces are joined unencoded, so a score of 42 yields preText + " 42 " + evaluation +
		// "  &url=..."; preText must supply the scheme and the start of the address.
		String url =  preText + " " + score + " " + evaluation + "  &url=https://play.google.com/store/apps/details?id=com.calratec";
		
		Uri webpage = Uri.parse(url);
		Intent myIntent = new Intent(Intent.ACTION_VIEW, webpage);
		startActivity(myIntent);
	
	}
	
	
	public void sendEmail(int score, String subject, String preText, String comment) {
		 Intent i = new Intent(Intent.ACTION_SENDTO);
		
		 i.setType("text/plain");
		 i.putExtra(Intent.EXTRA_SUBJECT, subject);
		 
		 String body = preText + " " + score + ".  ";
		 i.putExtra(Intent.EXTRA_TEXT, body + " " + comment + " https://play.google.com/store/apps/details?id=com.calratec");
		 // ACTION_SENDTO with an empty mailto: address leaves the recipient for the user to fill
		 // in.
		 i.setData(Uri.parse("mailto:"));
		
		 i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		 MainActivity.this.startActivity(i);
		
	}
	@Override
	@SuppressLint("NewApi")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView below adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		appnext = new Appnext(this);
		setContentView(new GamePanel(this, appnext));
		Log.d(logTag, "View added");
		// permitAll lifts StrictMode thread checks, such as disk or network access on the main
		// thread.
		StrictMode.ThreadPolicy newpolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(newpolicy);

	}

}
