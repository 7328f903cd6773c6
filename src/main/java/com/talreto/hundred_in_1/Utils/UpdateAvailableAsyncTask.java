/*
 * Checks a JSON feed for a newer app version off the main thread. doInBackground downloads the URL
 * passed to execute and reads the feed's entry array, treating the last entry as the latest
 * release. It returns true when that entry's app name matches this app and its version code is
 * above 11, taking the entry's message and link when present. Some fields are written to
 * preferences along the way. onPostExecute hands the Boolean and a CallBackData to the
 * constructor's AsyncResult; any exception yields false.
 */
package com.talreto.hundred_in_1.Utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.talreto.hundred_in_1.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateAvailableAsyncTask extends AsyncTask<String, Void, Boolean> {

    AsyncResult callback;
    Context mContext;
    String updateMesage ;
    String updateLink;

    /**
     * Stays null unless the last entry has a parseable end date; it is passed to the callback
     * either way.
     */
    Date endDate = null;

    public interface AsyncResult {
         void onResult(Boolean result,CallBackData callBackData);
    }

    public UpdateAvailableAsyncTask(AsyncResult caller, Context context) {
        this.callback = caller;
        this.mContext = context;
        // These defaults reach the callback whenever the feed does not replace them, failures
        // included. The link is a store page built from this app's package name.
        updateMesage = mContext.getString(R.string.update_available);
        updateLink = "http://play.google.com/store/apps/details?id=" + context.getPackageName();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // The feed URL is the first execute argument; calling with none throws inside the try
            // and ends in false.
            String jsonResponse = downloadUrl(params[0]);
            JSONObject obj = null;

            obj = new JSONObject(jsonResponse);

            JSONObject feed = obj.getJSONObject("feed");
            JSONArray feedArray = feed.getJSONArray("entry");

            // An empty entry array gives index -1 here, which throws and ends in false. With one
            // entry, the first and last entries are the same object.
            JSONObject lastObject = feedArray.getJSONObject(feedArray.length() - 1);

            final JSONObject firstObject = feedArray.getJSONObject(0);

            /*
                Store the end date of this version when the first entry describes it               */

            final String currentVer = firstObject.optJSONObject("gsx$currentversioncode").getString("$t");

            // Only when the first entry's version code is 11 is its end date stored, as epoch
            // milliseconds, under the end-date preference key plus an underscore and the code.
            if (11 == Integer.parseInt(currentVer)) {
                JSONObject endDateJson;
                String endDate = null;
                endDateJson = firstObject.optJSONObject("gsx$enddate");
                if (endDateJson != null)
                    endDate = endDateJson.getString("$t");
                // Unlike the parser below, this one reads the full month name in the device's
                // default locale.
                SimpleDateFormat sdf = new SimpleDateFormat("MMMMMMMMM dd, yyyy");
                TimeZone tz = TimeZone.getTimeZone("IST");
                sdf.setTimeZone(tz);
                if(endDate!=null) {
                    Date CurrentVerEndDate = sdf.parse(endDate);
                    Utility.setPreference(mContext, mContext.getString(R.string.pref_current_ver_end_date) + "_" + currentVer, CurrentVerEndDate.getTime());
                }
            }

            /*
            Reading the last JSON object as the latest version               */

            String latestVersion = lastObject.optJSONObject("gsx$currentversioncode").getString("$t");

            // A missing column makes optJSONObject return null, and calling getString on it
            // throws, so the task returns false.
            String appName = lastObject.optJSONObject("gsx$appname").getString("$t");

            JSONObject updateObj;

            String updateMsg = null;
            String updatedLink = null;

            updateObj = lastObject.optJSONObject("gsx$updatemessage");
            if (updateObj != null)
                updateMsg = updateObj.getString("$t");

            updateObj = lastObject.optJSONObject("gsx$downloadlink");
            if (updateObj != null) {
                updatedLink = updateObj.getString("$t");
                // Stored whenever the last entry has a link, even if no newer version follows.
                Utility.setPreference(mContext, mContext.getString(R.string.pref_latest_update_link), updatedLink);
            }


             /*
                    get end date of the latest upadte
             */
            JSONObject endDateJson;
            String endDate = null;
            endDateJson = lastObject.optJSONObject("gsx$enddate");
            if (endDateJson != null)
                endDate = endDateJson.getString("$t");
            // The feed writes English month names, whatever the device's locale.
            SimpleDateFormat sdf = new SimpleDateFormat("MMMMMMMMM dd, yyyy", Locale.ENGLISH);
            TimeZone tz = TimeZone.getTimeZone("IST");
            sdf.setTimeZone(tz);

            // The end date is optional: without one, endDate stays null.
            if (endDate != null)
                this.endDate = sdf.parse(endDate);


           /*
           if latest version code > current version code then update available
            */
            if (appName.equalsIgnoreCase(mContext.getString(R.string.app_name))) {
                // A non-numeric code throws here and ends in false. The latest code is saved
                // whenever the names match, whether or not it is newer.
                Integer newVersion = Integer.parseInt(latestVersion);
                Utility.setPreference(mContext, mContext.getString(R.string.pref_latest_ver_code), newVersion);
                // The default link is replaced only together with a non-empty message, and only by
                // a link that the entry gives.
                if (newVersion > 11) {
                    if (!TextUtils.isEmpty(updateMsg)) {
                        updateMesage = updateMsg;
                        if (updatedLink != null)
                            updateLink = updatedLink;
                    }
                    // True even with an empty message: for code 12 with no message, the callback
                    // gets the default message and store link.
                    return true;
                }
            }

            return false;

        } catch (Exception e) {
            // Fields set before the failure stay set, so a run that returned false can still
            // deliver an end date.
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // Runs on the main thread and always builds CallBackData, so the caller gets a message,
        // link and end date with false results too.
        callback.onResult(result,new CallBackData(updateMesage,updateLink,endDate));
    }

    /**
     * Both timeouts are 60 seconds. getInputStream throws IOException for error status codes, and
     * the caller turns that into false.
     */
    private String downloadUrl(String myurl) throws IOException {

        InputStream is = null;

        try {
            URL url = new URL(myurl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(60000 /* milliseconds */);
            conn.setConnectTimeout(60000/* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            conn.getResponseCode();
            is = conn.getInputStream();
            return convertStreamToString(is);
        } finally {
            if (is != null) {
                is.close();
            }
        }
    }
    /**
     * Reads with the platform default charset and ends every line with a newline; a read error is
     * logged, and the text read so far is returned.
     */
    private String convertStreamToString(InputStream is) {

        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();

        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static class CallBackData {
        public String updateMessage,updateLink;
        public Date endDate;
        CallBackData(String message,String link, Date endDate){
            this.updateMessage=message;
            this.updateLink=link;
            this.endDate=endDate;
        }
    }
}
