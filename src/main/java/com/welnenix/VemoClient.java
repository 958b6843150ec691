/*
 * Sends signed HTTP requests carrying JSON to two configured servers and returns the response
 * bodies as strings or bytes. Every request method passes through getCompleteUrl, which adds the
 * device id, an expiry timestamp and a signature to the caller's parameter table and appends them
 * as a query string to the base url. GET, getBytes and activate build on the activation server
 * url, while POST, PUT and PATCH build on the API server url, so the matching setter must run
 * before those calls. Text responses come back through getRespString, while getBytes streams
 * through HttpURLConnection and reports progress.
 */
package com.welnenix;

import android.content.Context;
import android.provider.Settings;
import android.widget.ProgressBar;

import com.welnenix.security.ActivationResult;
import com.welnenix.security.Signature;
import com.welnenix.security.UnAuthRequestException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPatch;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Used for performing standard HTTP requests using JSON objects
 *
 */
class VemoClient implements IVemoClient {

    /**
     * Passed as the key to every generateSignature call, so all requests are signed with this same
     * value.
     */
    private static final String secretKey = "YOUR_SECRET_KEY";

    /**
     * These method names are handed to the signer, so a request signed as one method must be sent
     * as that method; getHTTPPutResponse also compares against HTTP_PATCH to pick the request
     * class.
     */
    private static final String HTTP_POST = "POST";
    private static final String HTTP_GET  = "GET";
    private static final String HTTP_PUT  = "PUT";
    private static final String HTTP_PATCH = "PATCH";

    /**
     * Used only to reach the content resolver when the device id is looked up.
     */
    private Context context;
    private Signature signGenerator;
    /**
     * Base for POST, PUT and PATCH urls; null until setAPIServerUrl runs.
     */
    private URI serverUri;
    /**
     * Base for activate, get and getBytes urls; null until setActivationServerUrl runs.
     */
    private URI actServerUri;
    private String deviceId;
    /**
     * Seconds added to the current time to form the "e" parameter.
     */
    private long expiryTime;

    VemoClient(Context _context){
        context       = _context;
        // context must be assigned first, because deviceId() reads the secure settings through it
        // while the deviceId field is still null.
        deviceId      = deviceId();
        // Default lifetime of 300 seconds for each signed url.
        expiryTime    = 300;
        signGenerator = new Signature();
    }

    @Override
    public void setExpiryTime(long expTime) {
       expiryTime = expTime;
    }
    
    @Override
    public long getExpiryTime() {
       return(expiryTime);
    }
   
    @Override
    public void setAPIServerUrl(String _apiServerUrl) throws URISyntaxException {
        // A null url is swapped out before the URI constructor, which does not accept null.
        _apiServerUrl = isNull(_apiServerUrl) ? "" : _apiServerUrl;
        serverUri     = new URI(_apiServerUrl);
    }
   
    @Override
    public String getAPIServerUrl() {
    	// Reports an empty string rather than null while no url has been set.
    	return serverUri == null ? "" : serverUri.toString();
    }

    @Override
    public void setActivationServerUrl(String _activationServerUrl) throws URISyntaxException {
        _activationServerUrl = isNull(_activationServerUrl) ? "" : _activationServerUrl;
        actServerUri = new URI(_activationServerUrl);
    }
    
    @Override
    public String getActivationServerUrl() {
    	return actServerUri == null ? "" : actServerUri.toString();
    }
    
    private String expiryTime() {
        TimeZone tz      = TimeZone.getTimeZone("UTC");
        Calendar cal     = Calendar.getInstance(tz);
        // Epoch millis do not depend on the zone; dividing by 1000 gives whole seconds, so at
        // 1,700,000,000 s with the default 300 the result is "1700000300".
        long nowSeconds  = cal.getTimeInMillis()/1000;
        long expTime     = nowSeconds + this.expiryTime;

        return String.valueOf(expTime);
    }   

    @Override
    public ActivationResult activate(String userName, String activationCode) throws ClientProtocolException, NoSuchAlgorithmException, URISyntaxException, IOException, JSONException {
        // Hashtable rejects null values, so userName must be non-null or put throws
        // NullPointerException.
        Hashtable<String, String> params = new Hashtable<String, String>();
        activationCode = isNull(activationCode) ? "" : activationCode;
        params.put("activation_code", activationCode);
        params.put("user_name", userName);
        // Both values travel in the signed query string, sent to the activation server.
        String  url      = getCompleteUrl(HTTP_GET, getActivationServerUrl(), "/devices/activate", params, "");
        HttpGet getReq   = new HttpGet(url);
        HttpClient client  = new DefaultHttpClient();
        HttpResponse resp     = client.execute(getReq);
        String respString  = getRespString(resp);
        
        // A body that is not a JSON object throws JSONException out of activate; only missing
        // fields below are tolerated.
        JSONObject actJSON    = new JSONObject(respString);
        Boolean isSuccess     = false;
        String  message       = "Unknown Error";
        String  errorId       = "";
        JSONObject surveyDetail = new JSONObject();
        String observer       = "";
        String organization   = "";

        // Fields are read in order, so a missing one leaves itself and every later field at its
        // default while earlier ones keep what was read; a response without isSuccess yields a
        // failed result with "Unknown Error".
        try {
            isSuccess = actJSON.getBoolean("isSuccess");
            message   = actJSON.getString("message");
            if (isSuccess){
                surveyDetail = actJSON.getJSONObject("survey_metadata");
                observer     = actJSON.getString("observer");
                organization = actJSON.getString("org_id");
            } else {
                errorId = actJSON.getString("error_id");
            }
        } catch(JSONException e) {
            // fields missing from the response keep their defaults
        }
        
        return new ActivationResult(isSuccess, message, errorId, surveyDetail, observer, organization);
    }
    
    @Override
    public String deviceId(){
        // Looked up once and cached; later calls return the stored value.
        if(deviceId == null){
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return deviceId;
    }
    
    private String getCompleteUrl(String httpMethod, String baseUrl, String path, Hashtable params, String reqBody) throws NoSuchAlgorithmException, UnsupportedEncodingException, URISyntaxException{
        // The caller's table is modified in place, and "d", "e" and "s" remain in it after the
        // call.
        params.put("d", deviceId);
        // An expiry supplied by the caller is kept; otherwise one is computed from expiryTime.
        if (!params.containsKey("e")){
            params.put("e", expiryTime());
        }
        // The signature covers the method, the path without query, the parameters as they stand
        // before "s" is added, and the request body, so the body passed here must equal the one
        // sent.
        String signature = signGenerator.generateSignature(secretKey, httpMethod, path, params, reqBody);
        params.put("s", signature);
        
        // The query goes after the path and the whole is appended to the base url by plain string
        // concatenation, so baseUrl and path must join with exactly one slash between them.
        path = path + getQueryString(params);
        URI url = new URI(baseUrl + path);
        
        return url.toString();
    }
    
    private String getQueryString(Hashtable params) {
        // Keys follow Hashtable enumeration order, which is not insertion order; only values are
        // URL-encoded, keys are appended as they are.
        StringBuffer queryBuf = new StringBuffer("");
        Enumeration<String> paramsKeys = params.keys();
        String pKey = null;
        while (paramsKeys.hasMoreElements()){
            // pKey is still null only before the first key is read, so the first pair gets "?" and
            // every later one "&"; for example d=x and e=5 give "?d=x&e=5" or "?e=5&d=x".
            queryBuf.append(pKey == null ? "?" : "&");
            pKey = paramsKeys.nextElement();
            queryBuf.append(pKey).append("=").append(URLEncoder.encode(params.get(pKey).toString()));
        }
        
        return queryBuf.toString();
        
    }
    
    /**
     * Line breaks are dropped while reading, so a multi-line body comes back joined on one line.
     * Closing the reader releases the connection.
     */
    private String getRespString(HttpResponse httpResp) throws IllegalStateException, IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(httpResp.getEntity().getContent()));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            reader.close();
        }
        
        return sb.toString();
    }
    
    private HttpResponse getHTTPGetResponse(String path, Hashtable params) throws URISyntaxException, NoSuchAlgorithmException, ClientProtocolException, IOException {
        String url;
        // A null path is replaced so that concatenation in getCompleteUrl does not insert the text
        // "null".
        path = isNull(path) ? "" : path;
        url = getCompleteUrl(HTTP_GET, getActivationServerUrl(), path, params, "");
        HttpGet getReq  = new HttpGet(url);
        HttpClient client = new DefaultHttpClient();
        
        return client.execute(getReq);
    }
    
    @Override
    public String get(String path) throws URISyntaxException, ClientProtocolException, IOException, NoSuchAlgorithmException{
        // A fresh table on each call, since getCompleteUrl writes its own keys into it.
        return get(path, new Hashtable());
    }
    
    private boolean isNull(String value) {
       return(value == null);
    }
    
    @Override
    public String get(String path, Hashtable params) throws URISyntaxException, ClientProtocolException, IOException, NoSuchAlgorithmException{
        // getRespString reads the whole body and closes it, so the caller gets the full text.
        HttpResponse httpResp = getHTTPGetResponse(path, params);
        return getRespString(httpResp);
    }
    
    @Override
    public byte [] getBytes(ProgressBar progressBar, String path, Hashtable params) throws URISyntaxException, ParseException, IOException, NoSuchAlgorithmException, UnAuthRequestException, JSONException{
        path = isNull(path) ? "" : path;
        String urlString = getCompleteUrl(HTTP_GET, getActivationServerUrl(), path, params, "");
        URL url = new URL(urlString);
        HttpURLConnection httpUrlCon = (HttpURLConnection) url.openConnection();
        try {
            // getResponseCode sends the request and waits for the status before anything is read.
            int rc = httpUrlCon.getResponseCode();
            String unAuthJSON = httpUrlCon.getHeaderField("brimelix_error_message");
            // Only a 403 that carries this header becomes UnAuthRequestException; every other
            // status goes on to read the body.
            if (rc == HttpURLConnection.HTTP_FORBIDDEN && unAuthJSON != null) {
            	JSONObject errJSON = new JSONObject(unAuthJSON);
            	String errMessage = "Error Id $errorId\n$message";
            	// The header JSON must hold error_id and message, or getString throws
            	// JSONException; error_id "E1" with message "denied" gives "Error Id E1\ndenied".
            	errMessage = errMessage.replace("$errorId", errJSON.getString("error_id")).replace("$message", errJSON.getString("message"));
            	throw new UnAuthRequestException(errMessage);
            }

            // -1 when the server sends no length; the progress is then left as it is.
            long contentLength = httpUrlCon.getContentLength();
            int count = -1;
            InputStream inputStream = httpUrlCon.getInputStream();
            ByteArrayOutputStream baInStream = new ByteArrayOutputStream();
            byte [] buf = new byte[1024];
            int total = 0;
        
            // Reads up to 1024 bytes at a time until the stream reports end.
            while ((count = inputStream.read(buf)) != -1) {
            	total += count;
                baInStream.write(buf, 0, count);
                // Percent received: 512 of 2048 bytes gives 25, and the 100L keeps the product in
                // long arithmetic; progressBar must be non-null whenever a length is known.
                if (contentLength > 0)
                    progressBar.setProgress((int)(total*100L/contentLength));
            }
            inputStream.close();
            baInStream.close();
            return baInStream.toByteArray();
        } finally {
            // Runs on every exit from the try, including the UnAuthRequestException path.
            httpUrlCon.disconnect();
        }
    }
        /**
         * Signs the JSON string together with path and params, then sends it as a UTF-8 body to
         * the API server.
         */
        private HttpResponse getHTTPPostResponse(String path, Hashtable params, String jsonString) throws URISyntaxException, NoSuchAlgorithmException, ClientProtocolException, IOException {
        String url;
        path = isNull(path) ? "" : path;
        url = getCompleteUrl(HTTP_POST, getAPIServerUrl(), path, params, jsonString);
        HttpPost post = new HttpPost(url);
        HttpClient client = new DefaultHttpClient();

        post.setHeader("Content-type", "application/json");
        // The same string that was signed is sent, so the signature matches this body.
        StringEntity se = new StringEntity(jsonString, "UTF-8");
        se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
        post.setEntity(se);

        return client.execute(post);
    }

    @Override
    public String post(String path, JSONObject json) throws URISyntaxException, ClientProtocolException, IOException, NoSuchAlgorithmException{
    	// Fresh table because getCompleteUrl adds its own keys to it.
    	return post(path, json, new Hashtable());
    }

    @Override
    public String post(String path, JSONObject json, Hashtable params) throws URISyntaxException, ClientProtocolException, IOException, NoSuchAlgorithmException{
        // Serialised once here, so the signed body and the sent body come from one string.
        return getPOSTResponse(path, params, json.toString());
    }

    private String getPOSTResponse(String path, Hashtable params, String jsonString) throws NoSuchAlgorithmException, ClientProtocolException, URISyntaxException, IOException {
        HttpResponse httpResp = getHTTPPostResponse(path, params, jsonString);
        return getRespString(httpResp);
    }
    
    /**
     * Sends a signed PUT or PATCH with the JSON payload to the API server.
     */
    private HttpResponse getHTTPPutResponse(String httpMethod, String path, Hashtable params, JSONObject json) throws URISyntaxException, NoSuchAlgorithmException, ClientProtocolException, IOException {
        String url;
        path = isNull(path) ? "" : path;
        url = getCompleteUrl(httpMethod, getAPIServerUrl(), path, params, json.toString());
        // PATCH gets HttpPatch and any other method HttpPut; the method given was already used for
        // signing, so the two stay in step.
        HttpEntityEnclosingRequestBase httpPut = HTTP_PATCH.equals(httpMethod) ? new HttpPatch(url) : new HttpPut(url);
        HttpClient client = new DefaultHttpClient();

        httpPut.setHeader("Content-type", "application/json");
        httpPut.setHeader("Accept", "application/json");
        // A second toString of the same object; the object must not change between signing and
        // this line, or the sent body would differ from the signed one.
        StringEntity se = new StringEntity(json.toString(), "UTF-8");
        se.setContentEncoding(new BasicHeader("Content-Type", "application/json"));
        httpPut.setEntity(se);

        return client.execute(httpPut);
    }

    @Override
    public String put(String path, JSONObject json) throws NoSuchAlgorithmException, ClientProtocolException, URISyntaxException, IOException{
    	return put(path, json, new Hashtable());
    }

    @Override
    public String put(String path, JSONObject json, Hashtable params) throws NoSuchAlgorithmException, ClientProtocolException, URISyntaxException, IOException{
        // PUT and PATCH share one builder, told apart only by the method constant passed in.
        HttpResponse httpResp = getHTTPPutResponse(HTTP_PUT, path, params, json);
        return getRespString(httpResp);
    }
    
    
    @Override
    public String patch(String path, JSONObject json) throws Exception {
    	return patch(path, json, new Hashtable());
    }
    
    @Override
    public String patch(String path, JSONObject json, Hashtable params) throws Exception {
        // Same route as put, with the method set to PATCH for both signing and request class.
        HttpResponse httpResp = getHTTPPutResponse(HTTP_PATCH, path, params, json);
        return getRespString(httpResp);
    }
    
    @Override
    public String post(String path, JSONArray json, Hashtable params)  throws NoSuchAlgorithmException, ClientProtocolException, URISyntaxException, IOException{
        // A JSONArray payload takes the same signed POST route as a JSONObject.
        return getPOSTResponse(path, params, json.toString());
    }
    
    @Override
    public String post(String path, JSONArray json)  throws NoSuchAlgorithmException, ClientProtocolException, URISyntaxException, IOException{
    	return post(path, json, new Hashtable());
    }

}
