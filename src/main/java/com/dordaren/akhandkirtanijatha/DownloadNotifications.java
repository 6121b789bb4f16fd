/*
 * Fetches the latest notifications and, optionally, the app's newest version number from two HTTP
 * endpoints, and stores the notifications in the app's shared preferences. The constructor runs
 * the notification download first; the version check runs only when that step's connectivity check
 * found a network. Each download builds its own Volley queue, clears its cache, posts one request
 * and stops the queue in both reply listeners. The notification reply is cut down to the text
 * after its last RS tag, split into tagged rows with out-of-date dated rows dropped, and each row
 * is stored under its tag name. The special notification is then handed to a hook that subclasses
 * can override.
 */
package com.dordaren.akhandkirtanijatha;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

//Download notifications and check version
public class DownloadNotifications {

    /**
     * Static, so it is shared by every instance; it becomes true only after a successful
     * notification reply has been stored, and nothing here sets it back to false.
     */
    public static boolean notificationDownloaded=false;
    SharedPreferences.Editor editor;
    SharedPreferences settings;
    private Context context;
    /**
     * Written by status() on every call: true unless a mobile or wifi network was connected at
     * that moment.
     */
    private boolean noInternet = false;
    private boolean showProgressBar = false;
    /**
     * Created only when showProgressBar is true and the device is online; both reply listeners
     * dismiss it under the same flag, so they never reach a null dialog.
     */
    private ProgressDialog progressBar;

    /**
     * The requests are asynchronous, so the constructor returns before any reply is handled; the
     * dialogs it may open use the given context.
     */
    public DownloadNotifications(Context context,boolean checkVersion, boolean showProgressBar) {
        this.context = context;
        this.showProgressBar = showProgressBar;

        getRecentNotification();
        // noInternet was just set by the status(true) call inside getRecentNotification, so an
        // offline device shows the no-internet message once and skips the version request.
        if(checkVersion && !noInternet) {
            getAppVersion();
        }
    }



    // Hook for subclasses to receive the special (SP1) notification.
    public void receivedSpecialNotification(String specialNotification){

    }


    /**
     * Posts to the version endpoint and compares the AD-tagged value in the reply with the app's
     * known version; a failed request only stops the queue, with no message.
     */
    private void getAppVersion(){
        if (status(false)) {

            // Each call builds a new queue on Home.context, stopped once its reply is handled.
            // Clearing its cache makes the reply come from the server rather than from a stored copy.
            final RequestQueue queue = Volley.newRequestQueue(Home.context);
            queue.getCache().clear();
            String url = "http://notifications.example/M10";
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    queue.stop();
                    Log.e("home", "Response:" + response);
                    // versionFilter returns an empty string when either tag is missing, which the
                    // check below treats as no update.
                    String version =versionFilter(response);



                    // A version other than exactly "1.1" between the AD tags opens the dialog; a
                    // reply without them opens none.
                    if(!version.isEmpty() && !version.equals("1.1")){

                        // The negative button's colour is set after show() because an
                        // AlertDialog's buttons exist only once the dialog is shown.
                        new AlertDialog.Builder(context)
                            .setIcon(R.mipmap.ic_launcher)
                            .setTitle("New Version " + version)
                            .setMessage("New version available:" + version + "  Current version: 1.0")
                            .setPositiveButton("Install now", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    final String appPackageName = context.getPackageName(); // getPackageName() from Context or Activity object
                                    try {
                                        // The market URI opens the app store app; a device with
                                        // nothing to handle it throws ActivityNotFoundException,
                                        // and the web store page below is opened instead.
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                    } catch (ActivityNotFoundException anfe) {
                                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                                    }

                                }
                            })
                            .setNegativeButton("Later", null).show().getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(Color.rgb(70, 119, 153));
                }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    queue.stop();
                }
            });

            // Add the request to the RequestQueue.
            queue.add(sr);
        }
    }





    /**
     * Only a connected mobile or wifi network counts as online. A type that the device lacks, such
     * as mobile on a wifi-only tablet, has no NetworkInfo and counts as not connected.
     */
    private boolean status(boolean showMessage){
        // Set to true first, so every path that does not reach the connected branch leaves it
        // true.
        noInternet = true;
        // The connectivity service comes from Home.context, while the message dialog below uses
        // this instance's context.
        ConnectivityManager connectivity = (ConnectivityManager) Home.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = connectivity.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if ((mobile != null && mobile.getState() == NetworkInfo.State.CONNECTED) || (wifi != null && wifi.getState() == NetworkInfo
                .State.CONNECTED)) {

            noInternet = false;
            return true;
        } else {

            // Only the notification download asks for the message; the version check calls this
            // silently.
            if(showMessage) {
                new AlertDialog.Builder(context)
                        .setIcon(R.mipmap.ic_launcher)
                        .setTitle("No Internet Connection")
                        .setMessage("Make sure your device is connected to the internet")
                        .setPositiveButton("ok", null)
                        .show();
            }
        }
        return false;
    }

    /**
     * Public, so it can be called again to refresh; each call repeats the connectivity check and,
     * when online, shows the progress dialog if enabled and posts a new request.
     */
    public void getRecentNotification() {
        if (status(true)) {

            if (showProgressBar) {
                progressBar = new ProgressDialog(context, R.style.ProgressBar);
                progressBar.setMessage("Refreshing Notification....");
                progressBar.setTitle("Please Wait");
                progressBar.show();
            }


            // Stopped once the reply is handled, so its threads end.
            final RequestQueue queue = Volley.newRequestQueue(Home.context);
            queue.getCache().clear();
            String url = "http://notifications.example/M13";
            StringRequest sr = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    queue.stop();
                    Log.e("home", "Response:" + response);
                    // Every known key is first reset to "No Notification": SP1 and WP1 to WP7,
                    // since x runs from 1 to 7. A key absent from the new reply therefore keeps
                    // this default rather than an old value.
                    settings = Home.context.getSharedPreferences("com.dordaren.akhandkirtanijatha", Context.MODE_PRIVATE);
                    editor = settings.edit();
                    editor.putString("SP1", "No Notification");
                    for (int x = 1; x < 8; x++) {
                        editor.putString("WP" + x, "No Notification");
                    }
                    // This reset is committed on its own, before the parsed values are written in
                    // a second edit.
                    editor.commit();


                    // A reply with no RS tag yields an empty string, so no rows are parsed and
                    // only the defaults remain.
                    String returnString = filter(response);
                    String[][] splitedNotifications = notificationsBreaker(returnString, true);
                    String SP1="No Notification";

                    settings = Home.context.getSharedPreferences("com.dordaren.akhandkirtanijatha", Context.MODE_PRIVATE);
                    editor = settings.edit();

                    // Each surviving row is stored under its tag name, so a row tagged WP3
                    // overwrites "WP3"; only the tag and text columns are used here.
                    for (int x = 0; x < splitedNotifications.length; x++) {

                        String type = splitedNotifications[x][0];
                        // If several rows are tagged SP1, the last one is both stored and passed
                        // to the hook.
                        if(type.equals("SP1")){
                            SP1 = splitedNotifications[x][1];
                        }

                        editor.putString(type, splitedNotifications[x][1]);
                    }
                    editor.commit();

                    // Receives "No Notification" when no SP1 row survives parsing and date
                    // filtering.
                    receivedSpecialNotification(SP1);
                    notificationDownloaded =true;
                    if (showProgressBar) {
                        progressBar.dismiss();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // networkResponse is null when no reply arrived at all, such as on a timeout,
                    // so the log line may show null.
                    queue.stop();
                    Log.e("home", "No Server found Error:" + error.networkResponse);

                    if (showProgressBar) {
                        progressBar.dismiss();
                    }
                    // Unlike the version check, a failed notification download tells the user.
                    new AlertDialog.Builder(context)
                            .setIcon(R.mipmap.ic_launcher)
                            .setTitle("Server Error")
                            .setMessage("Could not connect to the server")
                            .setPositiveButton("ok", null)
                            .show();
                }
            });

            // Add the request to the RequestQueue.
            queue.add(sr);
        }
    }


    // Returns the text between <AD> and </AD>.
    private String versionFilter(String text) {

        int textLength = text.length();
        char[] textCharAra = text.toCharArray();
        // Zero means no opening tag has been seen yet; once one is found this holds at least 4,
        // the index right after the tag, so it can never be mistaken for not found.
        int startTracker = 0;
        String textBuffer = "";

        for (int i = 0; textLength > i; i++) {

            if (textCharAra[i] == '<') {
                if (startTracker == 0) {
                    if (i + 3 < textLength && textCharAra[i + 1] == 'A' && textCharAra[i + 2] == 'D' && textCharAra[i + 3] == '>') {
                        // With "<AD>2.0</AD>", the '<' at 0 moves i to 4 and startTracker to 4;
                        // the closing '<' at 7 gives substring(4, 7), which is "2.0".
                        i += 4;
                        startTracker=i;
                    }
                }
                else {
                    if (i + 4 < textLength && textCharAra[i + 1] == '/' && textCharAra[i + 2] == 'A' && textCharAra[i + 3] == 'D' && textCharAra[i + 4] == '>') {
                        textBuffer = text.substring(startTracker,i);
                        // Ends the loop at the first closing tag after the opening one; without
                        // one the result stays empty.
                        i=textLength;
                    }
                }
            }
        }

        return textBuffer;
    }






    // Returns everything after the last <RS> tag.
    private String filter(String text) {

        int textLength = text.length();
        char[] textCharAra = text.toCharArray();

        String textBuffer="";

        // Every match overwrites textBuffer, so the last RS tag wins: "a<RS>b<RS>c" gives "c".
        for (int i = 0; textLength > i; i++) {



            if (textCharAra[i] == '<') {

                if (i + 3 < textLength && textCharAra[i + 1] == 'R' && textCharAra[i + 2] == 'S' && textCharAra[i + 3] == '>') {

                    textBuffer = text.substring(i+4,textLength);

                }
            }
        }

        return textBuffer;
    }



    // Splits <SP..>, <WP..> and <De..> tagged notifications into rows of {tag, text, date, rebuilt tag}.
    private String[][] notificationsBreaker(String text, boolean removeOldDatesNotifications){

        // Holds four entries per kept row: tag name, text, date part and the rebuilt tagged
        // string.
        ArrayList<String> notificationArray = new ArrayList<>();

        int textLength = text.length();

        int mainPointer=0;

        boolean isDateInNotification=false;
        boolean startTagFound = false;
        boolean tagFound = false;
        // True means drop the current row unless one of the checks below keeps it; it is set back
        // to true after each kept row.
        boolean removeTagMessage = true;

        char[] textCharAra = text.toCharArray();

        String returnNotificationsBuffer[][];
        int rowCount=0;


        while (mainPointer<textLength) {

            // At least two characters must follow the '<' so the two letters after it can be read.
            if (textCharAra[mainPointer] == '<' && !startTagFound && mainPointer + 2 < textLength) {

                boolean endingTagFound = false;
                String tagNameBuffer="";
                String notificationBuffer="";
                String dateBuffer="";
                String dateTagName = "";

                // Only the two letters after '<' are checked, so any tag that begins with SP, WP
                // or De opens a row, whatever follows.
                if (textCharAra[mainPointer + 1] == 'S' && textCharAra[mainPointer + 2] == 'P') {
                    startTagFound = true;
                }
                else if (textCharAra[mainPointer + 1] == 'W' && textCharAra[mainPointer + 2] == 'P') {
                    startTagFound = true;
                }
                else if (textCharAra[mainPointer + 1] == 'D' && textCharAra[mainPointer + 2] == 'e') {
                    startTagFound = true;
                }


                if (startTagFound) {

                    // Gathers the full text between '<' and '>' into notificationBuffer, for
                    // example "WP3" from "<WP3>".
                    while (!tagFound && mainPointer + 1 < textLength) {
                        mainPointer++;
                        if(textCharAra[mainPointer]=='>'){
                            // A tag text of 21 or more characters that contains "Date" is a dated
                            // tag. The 21-character minimum keeps the substrings here and the day,
                            // month and year reads below in range. Its name is cut to the first
                            // three characters, so a dated WP3 tag is still stored as WP3, and its
                            // date part is the 17 characters from index 4.
                            if(notificationBuffer.contains("Date") && notificationBuffer.length() >= 21){
                                dateTagName = notificationBuffer;
                                dateBuffer = notificationBuffer.substring(4, 21);
                                isDateInNotification=true;
                                notificationBuffer = notificationBuffer.substring(0,3);

                            }
                            tagNameBuffer = notificationBuffer;
                            tagFound =true;
                            startTagFound =false;

                        }
                        else {
                            notificationBuffer += textCharAra[mainPointer];
                        }


                    }
                    // Cleared so the same buffer now gathers the notification's body text.
                    notificationBuffer="";
                    while (!endingTagFound && mainPointer + 1 < textLength) {
                        mainPointer++;
                        // Any closing SP, WP or De tag ends the body, even one of a different kind
                        // than the opening tag. A '<' that does not begin such a tag is left out
                        // of the text, but one within the last three characters is kept.
                        if (textCharAra[mainPointer] == '<' && mainPointer + 3 < textLength) {
                            if (textCharAra[mainPointer + 1] == '/' && textCharAra[mainPointer + 2] == 'S' && textCharAra[mainPointer + 3] == 'P') {
                                endingTagFound = true;
                            }
                            else if (textCharAra[mainPointer + 1] == '/' && textCharAra[mainPointer + 2] == 'W' && textCharAra[mainPointer + 3] == 'P') {
                                endingTagFound = true;
                            }
                            else if (textCharAra[mainPointer + 1] == '/' && textCharAra[mainPointer + 2] == 'D' && textCharAra[mainPointer + 3] == 'e') {
                                endingTagFound = true;
                            }

                            if(endingTagFound) {
                                if(removeOldDatesNotifications) {

                                    if (dateTagName.contains("Date")) {
                                        Date dNow = new Date( );
                                        SimpleDateFormat ftD = new SimpleDateFormat ("dd");
                                        SimpleDateFormat ftM = new SimpleDateFormat ("MM");
                                        SimpleDateFormat ftY = new SimpleDateFormat ("yyyy");

                                        // Today's day, month and year come from the device clock
                                        // in its default time zone.
                                        int todayDate = Integer.parseInt(ftD.format(dNow));
                                        int todayMonth =Integer.parseInt(ftM.format(dNow));
                                        int todayYear =Integer.parseInt(ftY.format(dNow));
                                        int date;
                                        int month;
                                        int year;
                                        try {
                                            // Reads characters 10 to 11 as the day, 13 to 14 as
                                            // the month and 16 to 19 as the year of the full tag
                                            // text. A value that fails to parse sets all three to
                                            // -1, and a year of -1 is always earlier than today,
                                            // so the row is dropped.
                                            date = Integer.parseInt(dateTagName.substring(10, 12));
                                            month = Integer.parseInt(dateTagName.substring(13,15));
                                            year = Integer.parseInt(dateTagName.substring(16, 20));
                                        } catch (NumberFormatException e) {
                                            date = -1;
                                            month = -1;
                                            year = -1;
                                        }


                                        // A row is kept if it has a later year, or the same year
                                        // and a later month, or the same year and month and a day
                                        // on or after today. With today as day 9 of the current
                                        // month, day 9 or 12 is kept and day 5 is dropped; any
                                        // earlier month or year is dropped.
                                        if(year==todayYear){
                                            if(month==todayMonth){
                                                if(date==todayDate){
                                                    removeTagMessage = false;
                                                    rowCount++;
                                                }
                                                else if(date>=todayDate){
                                                    removeTagMessage = false;
                                                    rowCount++;
                                                }

                                            }
                                            else if(month>todayMonth){
                                                removeTagMessage = false;
                                                rowCount++;
                                            }
                                        }
                                        else if(year>todayYear){
                                            removeTagMessage = false;
                                            rowCount++;
                                        }
                                    } else {  //contains no date, post it.

                                        // A tag with no date is always kept.
                                        removeTagMessage = false;
                                        rowCount++;
                                    }
                                }
                                else{
                                    removeTagMessage = false;
                                    rowCount++;
                                }

                                // rowCount went up in the same step that cleared removeTagMessage,
                                // so every kept row adds exactly four entries here.
                                if(!removeTagMessage) {
                                    removeTagMessage=true;
                                    notificationArray.add(tagNameBuffer);
                                    notificationArray.add(notificationBuffer);
                                    notificationArray.add(dateBuffer);

                                    if(isDateInNotification){
                                        // The rebuilt string puts the date part back after a
                                        // space; an undated row is rebuilt with its tag alone.
                                        notificationArray.add("<" + tagNameBuffer + " " + dateBuffer + ">" + notificationBuffer + "</" + tagNameBuffer + ">");
                                        isDateInNotification=false;
                                    }
                                    else {
                                        notificationArray.add("<" + tagNameBuffer + ">" + notificationBuffer + "</" + tagNameBuffer + ">");
                                    }
                                }


                                // Resets the tag flags so the outer loop can start the next row.
                                tagFound=false;
                                startTagFound=false;
                                // Also after a dropped dated row, so the next row is not rebuilt as dated.
                                isDateInNotification=false;
                            }

                        }
                        else {
                            notificationBuffer += textCharAra[mainPointer];
                        }

                    }


                }


            }

            // After a row is read, mainPointer sits on the closing tag's '<', so this step moves
            // past it. The rest of that closing tag holds no '<' and is skipped.
            mainPointer++;
        }


        int notificationArraySize = notificationArray.size();
        int allNotificationRow = 0;
        // Sized by rowCount, which matches a quarter of the list size, so the loop below fills
        // every row exactly; no kept rows give an empty array.
        returnNotificationsBuffer = new String[rowCount][4];

        // One row for every four list entries. For example, 8 entries give rows starting at 0 and 4.
        for (int x = 0; x < notificationArraySize; x += 4) {

            returnNotificationsBuffer[allNotificationRow][0] = notificationArray.get(x);
            returnNotificationsBuffer[allNotificationRow][1] = notificationArray.get(x + 1);
            returnNotificationsBuffer[allNotificationRow][2] = notificationArray.get(x + 2);
            returnNotificationsBuffer[allNotificationRow][3] = notificationArray.get(x + 3);
            allNotificationRow++;

        }

        return returnNotificationsBuffer;
    }



}
