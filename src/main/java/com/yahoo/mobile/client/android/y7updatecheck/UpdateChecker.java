/*
 * Fetches an update description for one asset from a backend query service over an OAuth-signed
 * GET, and turns it into an Update only when the installed app version is behind the backend's
 * versions. checkForUpdate stores the asset id and context, getUpdateJson fetches the JSON body,
 * and decodeJsonResponse reads the asset fields and compares dotted versions part by part. Failed
 * requests and failed parses both go back through getUpdateJson, whose attempt counter lasts for
 * the life of the instance; once it is spent the body is null and the result is null.
 */
package com.yahoo.mobile.client.android.y7updatecheck;

import android.content.Context;

import com.yahoo.mobile.client.android.plus7.webservice.Plus7WebserviceHelper;

import java.net.URLEncoder;
import java.util.Properties;

import net.oauth.ConsumerProperties;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;
import net.oauth.ParameterStyle;
import net.oauth.client.OAuthClient;
import net.oauth.client.URLConnectionClient;

import org.json.JSONObject;

public class UpdateChecker {
    private String assetId;
    private Context context;
    private int mWebserviceAttempts = 0;
    
    /**
     * The fields must be set before fetching, because getUpdateJson reads assetId and
     * decodeJsonResponse reads context for the installed version.
     */
    public Update checkForUpdate(String assetId, Context c) {
        context = c;
        this.assetId = assetId;
        String json = getUpdateJson();
        return decodeJsonResponse(json);
    }

    private String getUpdateJson(){
        String result = null;
        try {
            // Counter values 0 to 3 pass, so one instance sends at most four requests; after that
            // result stays null.
            if(mWebserviceAttempts <= 3) {
                ++mWebserviceAttempts;
                OAuthClient client = new OAuthClient(new URLConnectionClient());
    
                Properties consumerProperties = new Properties();
          
                consumerProperties.setProperty("yos.consumerKey", "YOUR_CONSUMER_KEY");
                consumerProperties.setProperty("yos.consumerSecret", Plus7WebserviceHelper.getSecret());
                consumerProperties.setProperty("yos.appid", "YOUR_APP_ID");
                ConsumerProperties prop = new ConsumerProperties(consumerProperties);
                OAuthConsumer consumer = new OAuthConsumer(null, prop.getConsumer("yos").consumerKey, prop.getConsumer("yos").consumerSecret, null);
    
                OAuthAccessor accessor = new OAuthAccessor(consumer);
                accessor.consumer.setProperty("oauth_signature_method", "HMAC-SHA1");
    
                String YQLQuery = "SELECT * FROM al-asset where assetid = \"" + assetId +  "\"";
                YQLQuery = URLEncoder.encode(YQLQuery, "utf-8");
                OAuthMessage request = accessor.newRequestMessage("GET", "http://y7mobile.query.yahoo.com/v1/yql?format=json&jsonCompat=new&q=" + YQLQuery, null);
                OAuthMessage response = client.invoke(request, ParameterStyle.AUTHORIZATION_HEADER);
                result = response.readBodyAsString();
                
            }
        } catch (Exception e) {
            // Any failure retries by recursion, and the counter check above ends the chain.
            result = getUpdateJson();
        }
        return result;
    }
    
    
    
    
    private Update decodeJsonResponse(String json){
        Update update = new Update();
        boolean update_available = false;
        try {
            if( json!= null && json.length() != 0 ){
                JSONObject resultJson = new JSONObject(json);
                JSONObject queryJO = resultJson.getJSONObject("query");
                JSONObject resultsJO = queryJO.getJSONObject("results");
                JSONObject jsonJO = resultsJO.getJSONObject("assets");
                JSONObject jo = jsonJO.getJSONObject("asset");
                
                // Every field is read with getString, so a missing key throws and takes the
                // refetch path in the catch below.
                update.forced_update_dismiss_btn_txt = jo.getString("forced_update_dismiss_btn_txt");
                update.description = jo.getString("body");
                update.optional_update_dismiss_btn_txt = jo.getString("optional_update_dismiss_btn_txt");
                update.frequency_cap = Integer.valueOf(jo.getString("frequency_cap"));
                update.title = jo.getString("abstract");
                update.update_button_txt = jo.getString("update_button_txt");
                update.app_url = jo.getString("story_url");
                update.current_version = jo.getString("current_version");
                
                // determine if we need to update
                String current_version = jo.getString("current_version");
                String critical_version = jo.getString("critical_version");
                
                // split on the dot
                String[] current_versions = current_version.split("\\.");
                String[] critical_versions = critical_version.split("\\.");
                
                // get the version that's installed on the phone
                String my_version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
                // split on the dot
                String[] my_versions = my_version.split("\\.");
                
                // i need to use all parts of the backend version
                boolean critical_decided = false;
                // Only as many parts as the backend current version has are compared, and missing
                // parts count as 0. Example: installed 1.4.0, critical 1.3.9, current 1.4.1. At
                // i=0 all parts are 1. At i=1, 4 is not below 3 or 4, but it differs from 3, so
                // critical_decided becomes true. At i=2 the critical test is skipped, and 0 < 1
                // gives a normal update.
                for (int i=0;i<current_versions.length;i++){
                    int mine = versionPart(my_versions, i);
                    if(!critical_decided && mine<versionPart(critical_versions, i) ){
                        update.updateType = Update.UPDATE_TYPE_CRITICAL; // forced
                        update_available = true;
                        break;
                    } else if(mine<versionPart(current_versions, i)){
                        update.updateType = Update.UPDATE_TYPE_NORMAL; // offered
                        update_available = true;
                        break;
                    } else if(mine>versionPart(current_versions, i)){
                        break;
                    }
                    // Once a part differs from the critical version, later parts can no longer
                    // make the update critical.
                    if(mine!=versionPart(critical_versions, i))
                        critical_decided = true;
                }
            }
            if( !update_available )
                update = null;
        } catch (Exception e) {
            // Bad JSON, a missing key or a non-numeric part refetch and decode again; with
            // attempts used up the fetch returns null, which decodes to null.
            update =  decodeJsonResponse(getUpdateJson());
        }
        return update ;
    }

    private static int versionPart(String[] parts, int i) {
        // Parts past the array's end count as 0, so 1.2 compares as 1.2.0; a non-numeric part
        // throws NumberFormatException.
        return i < parts.length ? Integer.parseInt(parts[i]) : 0;
    }
}
