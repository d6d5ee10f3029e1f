package com.calratec;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/*
 * Implemented the class which stores the data 
 * Like high score, the last day logged into the game.
 * 
 *  Saves the data locally
 */
public class GamePrefs {
	// Initialize the sharedPreferences variable and
	// we will use it throughout this class to fetch or save data
	private SharedPreferences prefs;

	/*
	 * Constructor to initialize the SharedPreferences instance which is
	 * unique for each activity.
	 */

	public GamePrefs(Activity activity) {
		// Here we use Private preference instead of public
		// so that other apps cannot steal or modify the data
		prefs = activity.getPreferences(Context.MODE_PRIVATE);
	}

	// Fetches the high score :)
	public int getHighScore() {
		return prefs.getInt("highScore", 0);
	}

	// Saves the high score :)
	public void setHighScore(int highScore) {
		// getPreferences stores data under the calling activity's class name, so a GamePrefs built
		// from another activity reads a separate set of values.
		Editor edit = prefs.edit();
		edit.putInt("highScore", highScore);
		// commit writes synchronously on the calling thread before returning.
		edit.commit();
	}

	/*
	 * Get the value of coins from the preferences
	 * 
	 * If the key (i.e param 1:"coins") is not found then the param 2 is
	 * returned which is 4
	 */

	public int getCoins() {
		return prefs.getInt("coins", 4);
	}

	// Saves the value of the coins
	public void setCoins(int coins) {
		Editor edit = prefs.edit();
		edit.putInt("coins", coins);
		edit.commit();
	}

	public void saveLoginDate() {
		String currentDate = getCurrentDate();
		Editor edit = prefs.edit();
		edit.putString("Login_Date", currentDate);
		edit.commit();
	}

	public String getLoginDate() {
		// Before any save this returns a fixed past date in the same MM/dd/yyyy form, so it
		// differs from today's string.
		return prefs.getString("Login_Date", "3/11/2014");
	}
	
	public String getTweetDate() {
		return prefs.getString("Tweet_Date", "3/11/2014");
	}
	
	public void saveTweetDate() {
		String currentDate = getCurrentDate();
		Editor edit = prefs.edit();
		edit.putString("Tweet_Date", currentDate);
		edit.commit();
	}
	
	public void saveEmailDate() {
		String currentDate = getCurrentDate();
		Editor edit = prefs.edit();
		edit.putString("Email_Date", currentDate);
		edit.commit();
	}

	public String getEmailDate() {
		return prefs.getString("Email_Date", "3/11/2014");
	}

	@SuppressLint("SimpleDateFormat")
	public String getCurrentDate() {
		// The string has day resolution in the device's default time zone, so two calls on the
		// same local day return equal strings.
		DateFormat df = new SimpleDateFormat("MM/dd/yyyy");
		Date d = new Date();
		return df.format(d);
	}

}
