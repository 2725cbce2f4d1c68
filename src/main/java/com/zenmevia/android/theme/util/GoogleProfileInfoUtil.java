/*
 * Fetches the user's profile from the URL in string resources using a bearer access token, and
 * returns the display name, email and image URL, or null on any failure. The request blocks the
 * calling thread. The whole body is read and parsed as JSON, and only a 200 status yields a
 * result. The reader and the HTTP client are released in finally on every path.
 */
package com.zenmevia.android.theme.util;

import android.net.Uri;
import android.util.Log;

import com.zenmevia.android.theme.LibApp;
import com.zenmevia.android.theme.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class GoogleProfileInfoUtil
{
    public static ProfileInfo getInfo(String accessToken)
    {
        BufferedReader reader = null;
        DefaultHttpClient httpclient = null;

        try
        {
            String imageUrl = null;
            String email = null;
            String displayName = null;

            httpclient = new DefaultHttpClient();
            HttpGet get = new HttpGet(LibApp.getContext().getString(R.string.google_profile_url));
            // The access token is sent as a bearer credential in the Authorization header.
            get.setHeader("Authorization", "Bearer " + accessToken);
            HttpResponse response = httpclient.execute(get);
            HttpEntity entity = response.getEntity();
            reader = new BufferedReader(
                    new InputStreamReader(entity.getContent()));

            StringBuilder sb = new StringBuilder();
            String line = "";

            while ((line = reader.readLine()) != null)
            {
                sb.append(line).append("\n");
            }

            // The body is parsed before the status is checked. A non-JSON body throws
            // JSONException, which falls to the generic Exception handler.
            JSONObject profile = new JSONObject(sb.toString());

            if(response.getStatusLine().getStatusCode() == 200)
            {
                if(profile.has("picture"))
                {
                    // Every existing query parameter of the picture URL is dropped, and only
                    // sz=200 is appended.
                    Uri.Builder uriBuilder = Uri.parse(profile.getString("picture")).buildUpon();
                    uriBuilder.clearQuery().appendQueryParameter("sz", "200");
                    imageUrl = uriBuilder.build().toString();
                }

                if(profile.has("email"))
                    email = profile.getString("email");

                if(profile.has("name"))
                    displayName = profile.getString("name");

                // Fields absent from the JSON stay null in the result.
                return new ProfileInfo(displayName, email, imageUrl);
            }
            else
                throw new RuntimeException(profile.toString());
        }
        catch(RuntimeException e)
        {
            Log.d("mysms:Themes", "failed to obtain google profile with json error: " + e.getMessage());
        }
        catch(Exception e)
        {
            Log.e("mysms:Themes", "failed to obtain google profile info directly", e);
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    //ignore
                }
            }

            if (httpclient != null)
                httpclient.getConnectionManager().shutdown();
        }

        return null;
    }

    /**
     * Plain holder for the result; any of its three fields may be null.
     */
    public static class ProfileInfo {

        private String displayName;
        private String email;
        private String imageUrl;

        public ProfileInfo(String displayName, String email, String imageUrl)
        {
            this.displayName = displayName;
            this.email = email;
            this.imageUrl = imageUrl;
        }

        public String getDisplayName()
        {
            return displayName;
        }

        public String getEmail()
        {
            return email;
        }

        public String getImageUrl()
        {
            return imageUrl;
        }
    }
}
