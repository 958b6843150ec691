package com.welnenix;

import android.widget.ProgressBar;

import com.welnenix.security.ActivationResult;
import com.welnenix.security.UnAuthRequestException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.util.Hashtable;

import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Contract for the signed REST client. Every request built through it carries the device id, an
 * expiry time and a signature in its query string, so callers supply only the resource path and
 * their own parameters.
 */
public interface IVemoClient {

    /**
     * set the expiry time for checksum creation in seconds
     * @param expiryTime expiry time in seconds
     */
    public void setExpiryTime(long expiryTime);
    /**
     * return the expiry time set for checksum generation in seconds
     */
    public long getExpiryTime();
    /**
     * set the base API Server url
     * @param apiServerUrl
     * @throws URISyntaxException 
     */
	public void setAPIServerUrl(String apiServerUrl) throws URISyntaxException;
    /**
     * return the set API server url
     */
	public String getAPIServerUrl();
    /**
     * set the activation server base url
     * @param activationServerUrl
     * @throws URISyntaxException 
     */
	public void setActivationServerUrl(String activationServerUrl) throws URISyntaxException;
    /**
     * return the set Activation server url
     */
	public String getActivationServerUrl();
    /**
     * get the device id
     * @return device id
     */
    public String deviceId();
    /**
     * Activates the app with registration information.
     * @param user_name registered user name
     * @param activation_code: code presented with the unregistered app
     * @return
     * @throws ClientProtocolException
     * @throws NoSuchAlgorithmException
     * @throws URISyntaxException
     * @throws IOException
     * @throws JSONException 
     */
    public ActivationResult activate(String user_name, String activation_code) throws ClientProtocolException, NoSuchAlgorithmException, URISyntaxException, IOException, JSONException;

    /**
     * Perform the http GET REST request 
     * @param path: resource path 
     * @return the string response for the specified http GET operation
     * @throws URISyntaxException 
     * @throws NoSuchAlgorithmException 
     * @throws IOException 
     * @throws ClientProtocolException 
     */
    public String get(String path) throws URISyntaxException, ClientProtocolException, IOException, NoSuchAlgorithmException;
    /**
     * Perform the http GET REST request 
     * @param path: resource path 
     * @param params: query string key value pair parameters 
     * @return the string response for the specified http GET operation
     * @throws URISyntaxException 
     * @throws NoSuchAlgorithmException 
     * @throws IOException 
     * @throws ClientProtocolException 
     */
    public String get(String path, Hashtable params) throws URISyntaxException, ClientProtocolException, IOException, NoSuchAlgorithmException;
    /**
     * Perform the http GET REST request and return the response content as 
     * byte array
     * @param pg: ProgressBar to hold the download progress
     * @param path: resource path 
     * @return byte array for the http GET operation
     * @throws URISyntaxException 
     * @throws NoSuchAlgorithmException 
     * @throws IOException 
     * @throws ParseException 
     * @throws UnAuthRequestException 
     * @throws JSONException 
     */
    public byte[] getBytes(ProgressBar pg, String path, Hashtable params) throws URISyntaxException, ParseException, IOException, NoSuchAlgorithmException, UnAuthRequestException, JSONException;
    /**
     * Perform the http POST REST request 
     * @param path: resource path 
     * @param json: JSONObject as the payload 
     * @return the response for the specified http POST operation
     * @throws URISyntaxException 
     * @throws IOException 
     * @throws ClientProtocolException 
     * @throws UnsupportedEncodingException 
     * @throws NoSuchAlgorithmException 
     */
    public String post(String path, JSONObject json) throws URISyntaxException, UnsupportedEncodingException, ClientProtocolException, IOException, NoSuchAlgorithmException;
    /**
     * Perform the http POST REST request 
     * @param path: resource path 
     * @param json: JSONObject as the payload 
     * @param params: query string key value pair parameters 
     * @return the response for the specified http POST operation
     * @throws URISyntaxException 
     * @throws IOException 
     * @throws ClientProtocolException 
     * @throws UnsupportedEncodingException 
     * @throws NoSuchAlgorithmException 
     */
    public String post(String path, JSONObject json, Hashtable params) throws URISyntaxException, UnsupportedEncodingException, ClientProtocolException, IOException, NoSuchAlgorithmException;
    /**
     * Perform the http PUT REST request 
     * @param path: resource path 
     * @param json: JSONObject as the payload
     * @return the response for the specified http PUT operation
     * @throws IOException 
     * @throws ClientProtocolException 
     * @throws URISyntaxException 
     * @throws NoSuchAlgorithmException 
     */
    public String put(String path, JSONObject json) throws NoSuchAlgorithmException, ClientProtocolException, URISyntaxException, IOException;
    /**
     * Perform the http PUT REST request 
     * @param path: resource path 
     * @param json: JSONObject as the payload 
     * @param params: query string key value pair parameters 
     * @return the response for the specified http PUT operation
     * @throws IOException 
     * @throws ClientProtocolException 
     * @throws URISyntaxException 
     * @throws NoSuchAlgorithmException 
     */
    public String put(String path, JSONObject json, Hashtable params) throws NoSuchAlgorithmException, ClientProtocolException, URISyntaxException, IOException;
    /**
     * Perform the patch http REST request with JSONObject object as the payload
     * @param path: resource path 
     * @param json: JSONObject as the payload
     * @return the response object for the specified patch http operation
     * @throws Exception 
     */
    public String patch(String path, JSONObject json) throws Exception;
    /**
     * Perform the patch http REST request with JSONObject object as the payload
     * @param path: resource path 
     * @param json: JSONObject as the payload 
     * @param params: query string key value pair parameters 
     * @return the response object for the specified patch http operation
     * @throws Exception 
     */
    public String patch(String path, JSONObject json, Hashtable params) throws Exception;
    /**
     * Perform the http POST REST request with JSONArray object as the payload
     * @param path: resource path 
     * @param json: JSONArray object as the payload 
     * @param params: query string key value pair parameters 
     * @return the response object for the specified http POST operation
     * @throws ClientProtocolException 
     * @throws URISyntaxException 
     * @throws IOException 
     * @throws NoSuchAlgorithmException 
     */
    public String post(String path, JSONArray json, Hashtable params) throws NoSuchAlgorithmException, ClientProtocolException, URISyntaxException, IOException;
    /**
     * Perform the http POST REST request with JSONArray object as the payload
     * @param path: resource path 
     * @param json: JSONArray object as the payload
     * @return the response object for the specified http POST operation
     * @throws ClientProtocolException 
     * @throws URISyntaxException 
     * @throws IOException 
     * @throws NoSuchAlgorithmException 
     */
    public String post(String path, JSONArray json) throws NoSuchAlgorithmException, ClientProtocolException, URISyntaxException, IOException;

}
