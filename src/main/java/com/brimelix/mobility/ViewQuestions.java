/*
 * Shows a survey as a local HTML page in a WebView and steps the user through the survey's
 * surveyed objects ("spaces"), one space at a time. onCreate loads the spaces for the survey id
 * from the intent and works out the session and round from the last stored SurveyResponse. It then
 * picks the starting space, sets up the WebView and loads the first .html file in the survey
 * folder. The page calls back through a JavaScript bridge named "Android", which is a second
 * ViewQuestions whose mContext points at this activity, so page calls act on the activity's
 * fields. spaceIndex, indexedSpace and surveyId are static, so they are shared by both objects.
 */
package com.brimelix.mobility;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.welnenix.VemoClientFactory;
import com.brimelix.database.Observer;
import com.brimelix.database.SurveyResponse;
import com.brimelix.database.SurveyedObject;
import com.brimelix.helper.DatabaseHelper;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewQuestions extends BrimelixActivity implements IBrimelixConstants {

    /**
     * Shown while the activity starts and before each in-page navigation; dismissed when a page
     * finishes loading.
     */
    private ProgressDialog waitDialog ; 
    /**
     * Stays 0 unless a stored SurveyResponse gives a session; every saved response is tagged with
     * it.
     */
    private long sessionId = 0;
    private String deviceId = "";
    private WebView webView = null;
    private File surveyFile = null;
    private LinearLayout mWebContainer = null;
    
    private static String surveyId = null;
    private List<SurveyedObject> surveyedObjectList = null;
    private SurveyResponse response = null;
    /**
     * Zero-based position of the current space in surveyedObjectList; saving moves it forward and
     * loadPreviousPage moves it back.
     */
    private static int spaceIndex = 0; 
    private static SurveyedObject indexedSpace = null;
    
    private JSONArray spacesSpec = null;
    
    /**
     * Stored answers JSON for the space now shown, returned to the page so it can fill in the
     * form.
     */
    private String answerString = null;
    /**
     * Parsed once, on the first loadPreviousPage call; it maps a space type to an array of
     * question ids.
     */
    private JSONObject spaceTypeQuestions = null;
    private int roundNo  = 1;
    
    /**
     * The activity that owns the views and state: onCreate sets it to this, and the bridge
     * constructor sets it to the activity.
     */
    private ViewQuestions mContext;
    
    public ViewQuestions(){
    	
    }
    /**
     * Called only at the bridge setup, so that page calls reach the activity's fields through
     * mContext.
     */
    public ViewQuestions(ViewQuestions c){
        mContext = c;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_question);
        mContext  = this;
        
        displayWebViewLoadingDialog();
        
        //Reset the space index to 0...
        spaceIndex = 0;
        surveyId = getIntent().getStringExtra(SURVEY_NAME);

        // Sent as survey_client_id in every response JSON.
        deviceId = new VemoClientFactory().getClient(mContext).deviceId();
        fetchAndPopulateSurveyedObjectList();
                       
        // With no spaces for this survey, the dialog is dismissed and the screen closes without
        // loading a page.
        if (mContext.surveyedObjectList.size() < 1) {
            toast(getString(R.string.surveyed_objects_not_found)); 
            mContext.waitDialog.dismiss();
            finish();
        }else{
        	// Runs before indexedSpace is chosen because it may move spaceIndex, and before the
        	// round label because it may raise roundNo.
        	updateSessionAndRoundDetails();
        	setRoundNoOnSurveyQuestionScreen();
        	indexedSpace = mContext.surveyedObjectList.get(spaceIndex);
        	//Load webview....
        	CreateAndInitializeWebview();
        	//Initialise Space Spec data..            
        	initializeSpaceSpec();
        	// If the index is out of range, no page is loaded and the wait dialog stays up.
        	if(isSpaceAvailable(spaceIndex)){
        	//Load the survey file...
        	mContext.surveyFile = getSurveyFile();   
        	viewSelectedSurvey();
        	}
        	
        }
    }
    private void displayWebViewLoadingDialog(){
    	mContext.waitDialog = new ProgressDialog(mContext);
		mContext.waitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mContext.waitDialog.setIndeterminate(true);
		mContext.waitDialog.setMessage("Please wait Loading...");
		mContext.waitDialog.setCancelable(false);
		mContext.waitDialog.show();
    }
    private void setRoundNoOnSurveyQuestionScreen(){
    	 Button surveyRoundBtn = (Button)findViewById(R.id.survey_round);
         surveyRoundBtn.setText("Round " + mContext.roundNo);    	
    }
    private void fetchAndPopulateSurveyedObjectList(){
        mContext.surveyedObjectList = new ArrayList<SurveyedObject>();
        try {
     	    // Query results are ordered by SURVEY_ORDER ascending; if the query throws, the empty
     	    // list set above is kept.
     	    RuntimeExceptionDao<SurveyedObject, Integer> surveyedObjectDAO = new DatabaseHelper(this).dao(SurveyedObject.class);
     	   mContext.surveyedObjectList = surveyedObjectDAO.queryBuilder().orderBy(SurveyedObject.SURVEY_ORDER, true).where().eq("surveyId", surveyId).query();   
        }catch (SQLException e) {
     	   Log.d(BRIMELIX_TAG, "failed to laod the surveys.!");
        }
    }
    
    /**
     * Example with 5 spaces: if the last response has surveyOrder 2, index 3 is below 5, so the
     * survey resumes at space 3 in the last session and round. If it has surveyOrder 4, index 5
     * equals the size, so a new session (max + 1) starts at space 0 with roundNo + 1. If this
     * survey has no responses, the null result throws and is caught, leaving space 0, round 1 and
     * the sessionId from getMaximumSessionId.
     */
    private void updateSessionAndRoundDetails(){
    	 // Called first because getLastCollectedResponse below overwrites sessionId; the max + 1
    	 // value is kept only when a round is complete.
    	 long maxSessionId = getMaximumSessionId();
         try {                     
        	  SurveyResponse lastResponse = getLastCollectedResponse();
              	  mContext.roundNo  = lastResponse.getRoundNo();
                  // The stored survey order is used directly as a list position.
                  int index = lastResponse.getSurveyOrder() + 1;
                  if(index < mContext.surveyedObjectList.size()){
                  spaceIndex = index;
                  }else if(index == mContext.surveyedObjectList.size()){
                	  mContext.sessionId = maxSessionId;
                	  spaceIndex = 0;
                	  mContext.roundNo++;
                  }
             
         } catch (Exception e) {
              Log.d(BRIMELIX_TAG, "error while fetching the survey id.");
         }
    }
    
    /**
     * Runs two queries: the highest session id stored for this survey, then the row with the
     * highest survey order within that session. As a side effect it sets sessionId. When no row
     * exists, sr is null and the call throws, which the caller catches.
     */
    private SurveyResponse getLastCollectedResponse() throws SQLException{
    	  RuntimeExceptionDao<SurveyResponse, Integer>  surRespDAO = new DatabaseHelper(mContext).dao(SurveyResponse.class);
    	  QueryBuilder<SurveyResponse, Integer> qb   =   surRespDAO.queryBuilder();
    	  qb.where().eq(SurveyResponse.SURVEY_ID, surveyId);
    	  qb.orderBy(SurveyResponse.SESSION_ID, false);
    	  SurveyResponse sr = surRespDAO.queryForFirst(qb.prepare());
             //Set sessionid...
             mContext.sessionId = sr.getSessionId();
             //Now get the last surveyed spcae...
             QueryBuilder<SurveyResponse, Integer> surveyOrderSelector =   surRespDAO.queryBuilder();
             surveyOrderSelector.where().eq(SurveyResponse.SESSION_ID, mContext.sessionId).and().eq(SurveyResponse.SURVEY_ID, surveyId);
             surveyOrderSelector.orderBy(SurveyResponse.SURVEY_ORDER, false);
             return surRespDAO.queryForFirst(surveyOrderSelector.prepare());    	
    }
    
    /**
     * Looks across all surveys, with no survey filter. For example, a highest stored session of 7
     * returns 8 and also stores it in sessionId. On an empty table, the null result throws inside
     * the try, and the current sessionId is returned unchanged.
     */
    private long getMaximumSessionId(){
    	long maxSessionId = mContext.sessionId;
    	RuntimeExceptionDao<SurveyResponse, Integer>  surRespDAO = new DatabaseHelper(mContext).dao(SurveyResponse.class);
    	try{
    	QueryBuilder<SurveyResponse, Integer> maxSessionIDselector =   surRespDAO.queryBuilder();
    	maxSessionIDselector.orderBy(SurveyResponse.SESSION_ID, false);
    	SurveyResponse response = surRespDAO.queryForFirst(maxSessionIDselector.prepare());
    	mContext.sessionId = maxSessionId = response.getSessionId() + 1;
    	}catch(Exception ex){
    	Log.d(BRIMELIX_TAG, "No surey response found..!");	
    	}
    	return maxSessionId;
    }
    
    private void CreateAndInitializeWebview() {

        mWebContainer = (LinearLayout) findViewById(R.id.webview_container); 
        mContext.webView = (WebView) findViewById(R.id.webview);
        // Page scripts reach the bridge object's public methods under the name "Android".
        mContext.webView.addJavascriptInterface(new ViewQuestions(this), "Android");
        // The initial scale is 30 percent, with wide viewport and zoom controls set below.
        mContext.webView.setInitialScale(30);
        
        webviewUpdateSetting();
        // Set the WebViewClient that will receive various notifications and
        // requests.
        mContext.webView.setWebViewClient(new WebViewClient() {
        	

            // Links outside the survey folder are handed to another app through ACTION_VIEW and
            // never open in this view; local survey files load here with the wait dialog shown.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // loads the URL that has been clicked
            	if (!isLocalSurveyUrl(url)) {
            		try {
            			mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            		} catch (ActivityNotFoundException e) {
            			Log.d(BRIMELIX_TAG, "No application found to open " + url);
            		}
            		return true;
            	}
            	
            	if(!mContext.waitDialog.isShowing())
            		mContext.waitDialog.show();
                view.loadUrl(url);
                return true;
            }

			@Override
			public void onPageFinished(WebView view, String url) {
	
				if(mContext.waitDialog.isShowing()){
					mContext.waitDialog.dismiss();
				}
			}
        });       
        mContext.webView.setWebChromeClient(new WebChromeClient() {
        	// Alert text is only logged and confirmed, so page scripts go on without a dialog.
        	public boolean onJsAlert(WebView view, String url, String message, final JsResult result){
        		Log.d(BRIMELIX_TAG,message);
          	  result.confirm();
        	  return true;
        	}
          });
    }
    
    /**
     * Canonical paths resolve ".." segments and symbolic links before the prefix test. The
     * appended separator keeps a sibling folder whose name begins with the same text from
     * matching, and the survey folder itself does not match.
     */
    private boolean isLocalSurveyUrl(String url) {
        Uri uri = Uri.parse(url);
        if (!"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        try {
            String base = new File(mContext.getFilesDir(), SURVEY_DATA_FOLDER).getCanonicalPath();
            String target = new File(uri.getPath()).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    
	private void webviewUpdateSetting(){
        WebSettings webSettings = mContext.webView.getSettings();
        
        webSettings.setUseWideViewPort(true); 
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportMultipleWindows(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
        // webview database enabled
        webSettings.setDatabaseEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        webSettings.setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webSettings.setDomStorageEnabled(true);
	}
    
    /**
     * Ends the whole process, not just this activity.
     */
    public void cancel() {
        System.exit(0);
    }

    /**
     * Get the first .html file from a surveyId
     * 
     * @return survey file object
     */
    private File getSurveyFile() {
        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + mContext.getFilesDir())));
        // The folder is files/SURVEY_DATA_FOLDER/surveyId; the first name ending in ".html", in
        // the order File.list returns, is used. The method returns null if the folder is missing,
        // cannot be listed or has no such file.
        File file = new File(mContext.getFilesDir() + File.separator + SURVEY_DATA_FOLDER + File.separator + surveyId);
        File surveyFile = null;
        if (file.exists()) {
            String[] fileList = file.list();
            if(fileList!=null){
            for (int fileCount = 0; fileCount < fileList.length; fileCount++) {
                if (fileList[fileCount].endsWith(".html")) {
                    String fileName = fileList[fileCount];
                    surveyFile = new File(file, fileName);
                    break;
                }
            }
            }
        }
        return surveyFile;
    }

    private void viewSelectedSurvey() {
        String htmlCode = "<html><body><h3>Survey file not found</h3></body></html>";
        URL fileURL = null;
        try {
            if (mContext.surveyFile != null) {
            	// Cache and history are cleared so that an earlier survey page is not shown from
            	// cache or reached by going back.
            	mContext.webView.clearCache(true); // clear the cache 
            	mContext.webView.clearHistory(); // clear history 
                fileURL = mContext.surveyFile.toURL();
                mContext.webView.loadUrl(fileURL.toString());
            } else {
            	mContext.webView.loadData(htmlCode, "text/html; charset=UTF-8", null);
            }
        } catch (MalformedURLException e) {
            Log.d(BRIMELIX_TAG, e.getMessage());
        }        
    }
    
    public void showToast(final String msg){
    	toast(msg,mContext);
    }

    /**
     * If response is already set, it is the row for the current space, because getResponseString
     * sets it after each move. createOrUpdate then updates that row instead of adding a second
     * one. When no row exists, a new one is built from indexedSpace. After a save, the index moves
     * on and the next space's stored answers are returned. If there are none, the page is reloaded
     * to give an empty form. Unlike most fields, response is read without mContext, so calls from
     * the page use the bridge object's own copy.
     */
    public String saveResponse(String responseStr) {    	
        if (response == null) {
            response = new SurveyResponse();
            response.setSurveyId(surveyId);
            response.setSurveyedObjectId(indexedSpace.getSurveyedObjectId());
            response.setSessionId(mContext.sessionId);
            response.setRoundNo(mContext.roundNo);
            response.setSurveyOrder(indexedSpace.getSurveyOrder());
        }
        
        // The marker "noResponse" is stored as it is, not as JSON; any other text is wrapped by
        // getResponseJSON.
        if (responseStr.equals("noResponse")){
            response.setRepsonse("noResponse");
        }else{
            response.setRepsonse(getResponseJSON(responseStr).toString());
        }
        
        try {
            RuntimeExceptionDao<SurveyResponse, Integer> responseDAO = new DatabaseHelper(mContext).dao(SurveyResponse.class);
            responseDAO.createOrUpdate(response);
        } catch (Exception e) {            
            Log.d(BRIMELIX_TAG, e.toString());
            // The page stays on this space, so the answer can be saved again.
            toast("Survey response not saved", mContext);
            return mContext.answerString;
        }
        toast("Survey response saved sucessfully", mContext);
        // Load next space and store the survey ans for future..
        loadNextPage();
        mContext.answerString = getResponseString(indexedSpace);
        if(mContext.answerString == null)
        reloadWebView();
        return mContext.answerString;
    }
    
    private JSONObject getResponseJSON(String responseStr)  {
        JSONObject jsonObject = new JSONObject();
        try {
            // Pattern: day, full month name, year, AM/PM marker, 12-hour time and zone offset,
            // always in UTC.
            DateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy a hh:mm:ss Z");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            jsonObject.put("survey_id", surveyId);
            Observer observer = getObserver();
            jsonObject.put("surveyor_email", observer.getEmail());
            jsonObject.put("surveyor_name", observer.getName());
            jsonObject.put("response_time", dateFormat.format(new Date()));
            // If responseStr is not valid JSON, the exception is caught below and the object is
            // returned filled only up to this point.
            jsonObject.put("answers", new JSONObject(responseStr));
            jsonObject.put("survey_client_id", mContext.deviceId);
            String[] spaceDetails = getSpaceDetails(indexedSpace.getSurveyedObject());
            jsonObject.put("surveyed_object_id", response.getSurveyedObjectId());
            jsonObject.put("Space Id", spaceDetails[0]);
            jsonObject.put("route", spaceDetails[1]);
            jsonObject.put("Space Type", spaceDetails[2]);
            //Set the round no...
            if(mContext.roundNo > 0){
            	jsonObject.put("Round", mContext.roundNo);
            }
        } catch (JSONException e) {
            Log.d(BRIMELIX_TAG, e.getMessage());
        }
        return jsonObject;
    }
    
    private void reloadWebView(){  
    	// Bridge calls come from the page on a background thread, so the reload is posted to the
    	// UI thread.
    	ViewQuestions.this.runOnUiThread(new Runnable() {  
    	    public void run() {  
			    	try{
			    		mContext.webView.reload();
			    	}catch(Exception ex){
			    		Log.i(BRIMELIX_TAG,"Failed to reload Webview");
			    	}
    	    }  
    	}); 
    }
    
    /**
     * A negative index resets spaceIndex to 0 and returns false; otherwise the result is true only
     * when 0 <= index < size. For example, with 3 spaces, index 2 gives true and 3 gives false.
     */
    private boolean isSpaceAvailable(int index){
    	boolean result = false;    	
    	if(index < 0){
    		spaceIndex = 0;
    	}else if(!(mContext.surveyedObjectList == null || mContext.surveyedObjectList.isEmpty()) && mContext.surveyedObjectList.size() > index){
    		result = true;
    	}
    	return result;    	
    }
    
    /**
     * Moves back one space if its answers can be shown. Stored answers for the previous space in
     * the current session are returned directly. With none stored, a space type that is not in the
     * map or maps to an empty array returns "{}". A type with questions instead keeps the current
     * space and returns its answers. For example, at spaceIndex 3, if space 2 has no row and its
     * type maps to ["q1"], the index stays at 3.
     */
    public String loadPreviousPage(String space_type_questions){
    	int preIndex;
    	String respString = null;
    	
    	try{
    		// Only the first call's argument is parsed; later arguments are ignored.
    		if(mContext.spaceTypeQuestions == null)
    			mContext.spaceTypeQuestions = new JSONObject(space_type_questions);
    		preIndex = spaceIndex;
    		if(preIndex > 0){
    			--preIndex;
    			if(isSpaceAvailable(preIndex)){
    				// The current space is read before spaceIndex changes, for the branch that
    				// stays put.
    				SurveyedObject cSpace = mContext.surveyedObjectList.get(spaceIndex);
    				SurveyedObject so = mContext.surveyedObjectList.get(preIndex);    					
    				respString = getResponseString(so);
    				if(respString == null){
    					// No stored answers for the previous space:
    					// check whether its space type has questions that were already asked.
    					String spaceType = new JSONObject(so.getSurveyedObject()).getString("Space Type");
    					
    					if(mContext.spaceTypeQuestions.has(spaceType)){
    						JSONArray questionIds = new JSONArray();
    						try{
    							questionIds = mContext.spaceTypeQuestions.getJSONArray(spaceType);
    						}catch(JSONException e){
    							Log.i(BRIMELIX_TAG,e.getMessage());
    						}
    						if(questionIds.length() == 0){
    							respString = new JSONObject().toString();	
    						}else{
    							showToast("Previous responses already uploaded!");
    							// Points response back at the current space's row, which the next
    							// save updates.
    							getResponseString(cSpace);
    							respString = mContext.answerString;
    							return respString;
    						}
    					}else{
    						respString = new JSONObject().toString();	
						}
    				}
    				//Upadate the space index and current space...
    				mContext.answerString = respString; 
    				// The index moves back only after the previous space has been accepted, and it
    				// moves together with indexedSpace.
    				--spaceIndex; 
    				indexedSpace = so;
    			}else{
    				showToast("Space not found!");
    			}
    		}else{
    			showToast("Already at the first space!");
    		}
    	}catch(JSONException ex){
    		Log.i(BRIMELIX_TAG, ex.getMessage());
    	}
    	
    	return respString;
    }
    
    /**
     * Matches on survey, survey order and the current session, and leaves the matched row (or
     * null) in response for the next save. A row stored as plain "noResponse" is not JSON, so
     * parsing throws, is logged, and the method returns null. An "answers" value equal to
     * "noResponse" is also turned into null.
     */
    private String getResponseString(SurveyedObject surveyedObject){
    	RuntimeExceptionDao<SurveyResponse, Integer>  surRespDAO ;
    	String ansString = null;
    	try{
    		surRespDAO  = mContext.getHelper().dao(SurveyResponse.class);
    		QueryBuilder<SurveyResponse, Integer> qb =   surRespDAO.queryBuilder();
    		qb.where().eq(SurveyResponse.SURVEY_ID, surveyId).and().eq(SurveyResponse.SURVEY_ORDER, surveyedObject.getSurveyOrder()).and().eq(SurveyResponse.SESSION_ID, mContext.sessionId);
    		response = qb.queryForFirst();
    		if(response!=null){
    			ansString  = new JSONObject(response.getRepsonse()).getString("answers");
    		}
    	}catch(Exception e){
    		Log.d(BRIMELIX_TAG,e.getMessage());    		
    	}   
    	
    	if(!isNull(ansString))
    		ansString = (ansString.equals("noResponse"))? null : ansString ;
    	
    	return ansString ;
    	
    }
    
    public void loadNextPage(){
    	// spaceIndex is incremented before the check, so after the last space it is left equal to
    	// the list size.
    	int index = ++spaceIndex ; 
    	if(isSpaceAvailable(index)){
    	  indexedSpace = mContext.surveyedObjectList.get(spaceIndex);	
    	}else{
    		showToast("Survey completed successfully!");
    		// Removing and destroying the WebView touches views, so it is posted to the UI thread.
    		ViewQuestions.this.runOnUiThread(new Runnable() {  
    			public void run() {  
    		 	   mContext.mWebContainer.removeView(mContext.webView);
    		 	   mContext.mWebContainer.removeAllViews();
    		 	   mContext.webView.destroy();
    		 	   mContext.finish();
    			}
    		});    		
    	}
    }
    
    @Override
    protected void onDestroy() {
       super.onDestroy();
    }
    
    private Observer getObserver(){
        RuntimeExceptionDao<Observer, Integer> observerDao = new DatabaseHelper(mContext).dao(Observer.class);
        // Uses the first Observer row; with none stored, get(0) throws IndexOutOfBoundsException.
        return observerDao.queryForAll().get(0);
    }
    
    public JSONObject getSelectedSpaceDetails() {
        JSONObject surveyDetailsJson = new JSONObject();
        try {
            String soString = indexedSpace.getSurveyedObject();
            String[] spaceDetails = getSpaceDetails(soString);
            surveyDetailsJson  
            .put("spaceId", spaceDetails[0])
            .put("routes", spaceDetails[1])
            .put("space_type", spaceDetails[2])
            .put("space_index",(1+spaceIndex)).put("space_count", mContext.surveyedObjectList.size());
        } catch (JSONException e) {
            Log.d(BRIMELIX_TAG,e.getMessage());
        }
        return surveyDetailsJson ;
    }

	/**
	 * Returns Space Id, Route and Space Type in that order; a null string gives three empty
	 * strings, and a missing key throws JSONException to the caller.
	 */
	private String[] getSpaceDetails(String soString) throws JSONException {
		String[] spaceDetails = {"","",""};
		 if(!isNull(soString)){
            JSONObject soJSON = new JSONObject(soString);
            spaceDetails[0] = isNull(soJSON.getString("Space Id")) ? "" : soJSON.getString("Space Id");
            spaceDetails[1] = isNull(soJSON.getString("Route")) ? "" : soJSON.getString("Route");
            spaceDetails[2] = isNull(soJSON.getString("Space Type")) ? "" : soJSON.getString("Space Type");		
		 }
		return spaceDetails;
	}
	public void displaySpaceDetails(){
		CharSequence[] items= getSpaceDetails();
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("Space Details");
        builder.setItems(items, null);
        
        AlertDialog alert = builder.create();
        alert.setCanceledOnTouchOutside(true);
        alert.show();
	}
	/**
	 * Builds one "key: value" line for each spec entry, in spec order. If any key is missing from
	 * the space JSON, the whole list becomes empty.
	 */
	private CharSequence[] getSpaceDetails(){
		int specLength = mContext.spacesSpec.length();
		CharSequence[] items = new CharSequence[specLength];
		try {
			for(int j=0;j<specLength;j++){
				String key = mContext.spacesSpec.getString(j);
				JSONObject space = new JSONObject(indexedSpace.getSurveyedObject());
				items[j] = key + ": "+space.getString(key);
			}
		} catch (JSONException e) {
			items = new CharSequence[0];
			Log.i(BRIMELIX_TAG,e.getMessage());
		}
		return items;
	}
	
	/**
	 * Reads the observer's survey detail JSON and takes the "spec" array under this surveyId. If
	 * that fails, an empty array is used, so the details dialog lists nothing.
	 */
	private void initializeSpaceSpec(){
		try {
			Observer observer = getObserver();
			JSONObject surveyDetails = new JSONObject(observer.getSurveyDetail());
			mContext.spacesSpec = surveyDetails.getJSONObject(surveyId).getJSONArray("spec");
			
		} catch (JSONException e) {
			mContext.spacesSpec = new JSONArray();
			Log.i(BRIMELIX_TAG,e.getMessage() );
		}
	}
}
