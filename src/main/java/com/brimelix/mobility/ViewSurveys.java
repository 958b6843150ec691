package com.brimelix.mobility;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.welnenix.IVemoClient;
import com.welnenix.VemoClientFactory;
import com.brimelix.database.Observer;
import com.brimelix.database.SurveyResponse;
import com.brimelix.helper.DatabaseHelper;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *<b>ViewSurveys</b> is client side controller class for <i>view_survey</i> screen.
 *When required, surveys will be downloaded from server and stored in the app's files directory.
 */
public class ViewSurveys extends BrimelixActivity implements IBrimelixConstants{


	/**
	 * Action codes for displayDialog. SETTING_URL has no case there, so passing it shows a dialog
	 * whose OK button does nothing.
	 */
	private final int DOWNLOAD_SURVEY = 0;
	private final int UPLOAD_SURVEY = 1;
	private final int SETTING_URL = 2;
	private final int EXIT_APPLICATION = 3;

	/**
	 * Parallel arrays: index i of surveyUIdsForUpload holds the "uid" of the survey at index i of
	 * surveyIdsForUpload. Both are filled by uploadSurveyResp before the upload dialog is shown.
	 */
	private String [] surveyIdsForUpload, surveyUIdsForUpload;
	private String [] surveyIdsForDownload;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_surveys);
		// Asks the media scanner to scan the survey_data directory before the list is built from it.
		sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + getFilesDir() + File.separator + SURVEY_DATA_FOLDER)));
		
		viewSurveys();
	}

	/**
	 * Identifies surveys from the survey data directory and displays them on screen.
	 */
	private void viewSurveys() {
		String id;
		File[] fileList;
		int fileCount;
		Boolean isSurveysAbsent = true;
		List<String> surveyNames;
		// Each subdirectory of survey_data is named by a survey id, which must be a key in the
		// observer's survey detail JSON.
		File file = new File(getFilesDir() + File.separator + SURVEY_DATA_FOLDER);
		try{
			//Check weather surveys are available
			if(file.exists()){

				//Fetching surveyor's details
				RuntimeExceptionDao< Observer, Integer>  surveyorsDAO = 
						getHelper().getRuntimeExceptionDao(Observer.class);
				List<Observer> obsList = surveyorsDAO.queryBuilder().query();
				// Throws when no observer row exists. The catch below reports it as a loading
				// failure and skips the not-found toast.
				Observer observer = obsList.get(0);
				JSONObject surveysDetailsJSON = new JSONObject(observer.getSurveyDetail());
				fileList = file.listFiles();

				if(surveysDetailsJSON.length()!=0){
					if( fileList != null){
						fileCount = fileList.length;
						surveyNames = new ArrayList<String>();
						JSONObject surveyNamesIdsJSON = new JSONObject();

						//Getting surveys details from observar's details
						for( int count = 0 ; count < fileCount ; count++){
							// Only directories count as surveys. Plain files in survey_data are
							// ignored when building buttons.
							if(fileList[count].isDirectory()){
								id = fileList[count].getName();
								// getJSONObject throws for a directory whose id is missing from
								// the survey details. That aborts the whole listing, so no buttons
								// are added at all.
								JSONObject jsonName = surveysDetailsJSON.getJSONObject(id);
								surveyNames.add(jsonName.getString("survey_name"));
								// The map is keyed by display name. Two surveys with the same name
								// both resolve to the id put last, so both buttons carry that id.
								surveyNamesIdsJSON.put(surveyNames.get(surveyNames.size() - 1), id);
							}
						}
						// Buttons appear in alphabetical order of survey name, not in directory
						// order.
						Collections.sort(surveyNames);
						String[] names = surveyNames.toArray(new String[surveyNames.size()]);
						//Creating buttons(surveys) with names and id tag
						for( int count = 0; count < names.length; count++ ){
							createButton( surveyNamesIdsJSON.getString(names[count]),names[count] );
						}
						// This tests the number of directory entries, including plain files, not
						// the number of buttons created.
						if(fileCount>0){
							isSurveysAbsent = false;
							TextView surveyTitleTV = (TextView) findViewById(R.id.surveys_title_tv);
							surveyTitleTV.setVisibility(View.VISIBLE);
						}
					}	
				}
			}
		}catch (Exception exception) {
			toast(getString(R.string.survey_loading_failed));
			Log.i(BRIMELIX_TAG, exception.toString());
			return;
		}
		if(isSurveysAbsent)
			toast(getString(R.string.survey_files_not_found));
	}

	/**
	 * Create a relative layout, button and text view for each survey found in the survey
	 * data directory and adds to already created linear layout.
	 *@param id represents id of the survey
	 *@param name represents label for the survey's button 
	 */
	private void createButton(String id, String name) throws SQLException, JSONException {
		LinearLayout ll = (LinearLayout)findViewById(R.id.llSurveys);
		RelativeLayout relativeLayout= getRelativeLayout(id);
		Button button = getButton(id, name);
		button.setBackgroundResource(R.drawable.round_button);
		button.setTextColor(getResources().getColor(android.R.color.white));
		button.setTypeface(Typeface.DEFAULT_BOLD);
		TextView textView = getText(id);
		relativeLayout.addView(button);
		ll.addView(relativeLayout);
		ll.addView(textView);
	}	

	/**
	 * Creates a relative layout for each survey button around which button
	 * will be placed at center
	 *@param id survey id
	 *@return RelativeLayout object for which other components will be added
	 */
	private RelativeLayout getRelativeLayout(String id){
		RelativeLayout rl = new RelativeLayout(this);
		rl.setTag(id);
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.FILL_PARENT);
		rl.setLayoutParams(layoutParam);
		return rl;
	}

	/**
	 * Creates a round corner button for each survey
	 *@param id survey id
	 *@param name button label
	 *@return Button object for Survey with given id and preserved click listener for on click
	 */
	private Button getButton(String id, String name) throws SQLException, JSONException {
		Button button = new Button(this);
		button.setTag(id);
		button.setText(name);
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		button.setGravity(Gravity.CENTER);
		button.setTextSize(20);
		button.setTextColor(Color.BLACK);
		button.setLayoutParams(layoutParam);
		// Eight radii give four corners an x and y radius of 10 each. A null inset and inner radii
		// give a filled shape.
		RoundRectShape rr = new RoundRectShape(new float[] { 10, 10, 10, 10, 10, 10, 10, 10 }, null, null);
		ShapeDrawable sd = new ShapeDrawable(rr);
		sd.getPaint().setColor(Color.GRAY);
		// This drawable is replaced by round_button in createButton, which sets the background
		// again after getButton returns.
		button.setBackgroundDrawable(sd);
		button.setOnClickListener(new Button.OnClickListener(){
			@Override
			public void onClick(View v){
				viewSelectedSurvey(v);
			}
		});
		return button;
	}

	private TextView getText(String id){
		TextView textView = new TextView(this);
		textView.setTag(id);
		RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.FILL_PARENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Fixed-height empty TextView used as a spacer below each survey button.
		layoutParam.height=20;
		textView.setLayoutParams(layoutParam);
		return textView;
	}

	/**
	 * Finds selected survey and opens ViewQuestions screen
	 * @param v represents selected view i.e. button
	 */
	private void viewSelectedSurvey(View v) {
		// The tag holds the survey id, which is also the directory name under survey_data. It is
		// passed to ViewQuestions under the "surveyName" extra.
		String surveyName = (String) v.getTag();
		sendBroadcast(new Intent(
				Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.parse("file://" + getFilesDir() + File.separator + SURVEY_DATA_FOLDER + File.separator + surveyName)));
		Intent intent = new Intent(this, ViewQuestions.class);
		intent.putExtra(SURVEY_NAME, surveyName);
		startActivity(intent);
	}

	/**
	 * Specifies option menu to be used for upload and download surveys
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.upload_download_menu, menu);
		return true;
	}

	/**
	 * Specifies action to be consumed for given menu option item
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean returnVal = true;
		switch (item.getItemId()) {
		case R.id.menu_settings:
			sendIntent(this, SettingActivity.class, false);
			break;
		case R.id.download:
			downloadSurveys();
			break;
		case R.id.upload:
			uploadSurveyResp();
			break;
		default:
			returnVal = super.onOptionsItemSelected(item);
			break;
		}
		return returnVal;	
	}

	/**
	 * Implementation for View onClickListener. Displays the dialog list
	 * for upload responses to server, download surveys from server and settings.
	 * @param view represents selected view i.e. button 
	 */
	public void displayMenuList(View view){
		final CharSequence[] items = {"Download", "Upload", "Settings"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Select action to do");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch(item){
				case 0:
					downloadSurveys();
					break;
				case 1:
					uploadSurveyResp();
					break;
				case 2:
					sendIntent(ViewSurveys.this, SettingActivity.class, false);
					break;
				}
			}
		});
		AlertDialog alert = builder.create();
		alert.setCanceledOnTouchOutside(true);
		alert.show();
	}
	
	/**
	 * Collects the surveyor's survey ids and asks for confirmation to download surveys
	 * if internet connection is available
	 */
	private void downloadSurveys(){
		if(!isNetworkAvailable()){
			toast(getString(R.string.no_network_alert));
		}else{
			RuntimeExceptionDao< Observer, Integer>  observersDAO = 
					new DatabaseHelper(this).dao(Observer.class);
			
			// Reset so that an earlier download's ids never leak into this one when the details
			// are empty or parsing fails.
			surveyIdsForDownload = new String[0];
			try {
				Observer observer = observersDAO.queryBuilder().query().get(0);
				
				String surveyDetail = observer.getSurveyDetail();
				JSONObject sdJSON = new JSONObject(surveyDetail);
				if(sdJSON.length()!=0){
					// The ids come from the keys of the survey detail JSON, so their order follows
					// the JSON object's iteration order.
					JSONArray ids = sdJSON.names();
					surveyIdsForDownload = new String[ids.length()];
					for(int i=0 ; i<ids.length() ; i++){
						surveyIdsForDownload[i] = ids.getString(i);
					}
					displayDialog(DOWNLOAD_SURVEY);
				}else{
					// The confirmation is shown even with no known surveys. The downloader then
					// receives an empty id array.
					displayDialog(DOWNLOAD_SURVEY);
				}
			} catch (SQLException sqlException) {
				Log.i(BRIMELIX_TAG, sqlException.getMessage());
				toast(getString(R.string.download_failed));
			} catch (JSONException jsonException) {
				Log.i(BRIMELIX_TAG, jsonException.getMessage());
				toast(getString(R.string.download_failed));
			} catch (RuntimeException exception) {
				Log.i(BRIMELIX_TAG, exception.toString());
				toast(getString(R.string.download_failed));
			}
		}
	}
	
	/**
	 * Displays error/confirmation/upload message/app exit confirmation
	 * according to specified action
	 * @param confirmation_id for action to displays error/confirmation/upload 
	 * message/app exit confirmation
	 */
    private void displayDialog(int confirmation_id){
    	//Create Dialog with custom view
		final Dialog confirmationDialog = new Dialog(this);
		confirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmationDialog.setContentView(R.layout.confirm_dialog);
		confirmationDialog.setCancelable(true);

		Button OkButton = (Button)confirmationDialog.findViewById(R.id.ok_button);
		Button cancelButton = (Button)confirmationDialog.findViewById(R.id.cancel_button);
		TextView titleTV = (TextView)confirmationDialog.findViewById(R.id.dialog_title);
		TextView bodyTV = (TextView)confirmationDialog.findViewById(R.id.dialog_message);
		switch(confirmation_id){

		// No title or body text is set here, so the download dialog shows whatever confirm_dialog
		// defines.
		case DOWNLOAD_SURVEY:
			OkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmationDialog.cancel();
					callSurveyDownloader();							
				}
			});
			break;

		case UPLOAD_SURVEY:
			titleTV.setText(getString(R.string.upload_confirmation_title));
			bodyTV.setText(getString(R.string.upload_responses_confirm));
			OkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmationDialog.cancel();
					callSurveyUploader();							
				}
			});
			break;
		case EXIT_APPLICATION:
			titleTV.setText(getString(R.string.exit_confirmation_title));
			bodyTV.setText(getString(R.string.exit_app_confirmation));
			OkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmationDialog.cancel();
					finish();		
				}
			});
			break;
		}
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				confirmationDialog.cancel();
			}
		});
		confirmationDialog.show();           
	}

    /**
     * Starts SurveyDownloadActivity with data required to proceed downloading and updating
     * surveys
     */
    private void callSurveyDownloader() {
    	Intent i = new Intent(getBaseContext(), SurveyDownloadActivity.class);
		i.putExtra("surveyIds", surveyIdsForDownload);
		i.putExtra("updateSurveys", true);
		startActivity(i);
		// Finishing means this screen must be recreated after the download to list the new
		// surveys.
		finish();
	}
    
    /**
     * Creates a ProgressDialog and uploads responses to server using UploadResponseTask (AsyncTask)
     */
    private void callSurveyUploader() {
    	String apiSerUrl = getDBURL(API_SERVER);
		String actSerUrl = getDBURL(ACTIVATION_SERVER);
		
		// Both server URLs come from the local database and must be set. Otherwise nothing is
		// uploaded.
		if (!isNull(apiSerUrl) && !isNull(actSerUrl)) {
			ProgressDialog progressDialog = new ProgressDialog(this);
    		// Non-cancelable so the user cannot leave the screen mid-upload. The task dismisses
    		// the dialog in onPostExecute.
    		progressDialog.setCancelable(false);
    		progressDialog.setMessage(getString(R.string.uploading_responses_please_wait));
    		progressDialog.show();
			UploadResponseTask uploader = new UploadResponseTask(ViewSurveys.this, progressDialog, surveyIdsForUpload, surveyUIdsForUpload);
			uploader.execute(apiSerUrl, actSerUrl);
		} else {
			toast(getString(R.string.alert_activation_url));
		}
    }

    /**
     * AsyncTask for uploading responses to server
     */
    private class UploadResponseTask extends AsyncTask<String, Integer, ArrayList<String>> {
		
		private Context context = null;
		private ProgressDialog progressDialog = null;
		private StringBuilder strBuilder = new StringBuilder("");
		private String [] surveyIds, surveyUIds;
		private boolean isError;
		
		/**
		 * All required parameters to upload responses received and class members initialized
		 * @param _context
		 * @param _progressDialog
		 * @param surveyIds
		 * @param surveyUIds
		 */
		public UploadResponseTask(Context _context, ProgressDialog _progressDialog, String [] surveyIds, String [] surveyUIds) {
			this.context = _context;
			progressDialog = _progressDialog;
			this.surveyIds = surveyIds;
			this.surveyUIds = surveyUIds;
			isError = false;
		}
		
		@Override
		/**
		 * Fetches responses from local db and prepare JSON string for every 500 responses
		 * and send them to server. If successful, deletes those responses from local db
		 */
		protected ArrayList<String> doInBackground(String... serverUrl) {
			//Finding organization id for surveyor
			ArrayList<String> archivedSurveys = new ArrayList<String>();
			JSONArray respJSONArray;
			RuntimeExceptionDao< Observer, Integer>  observersDAO;
			Observer observer;
			String organization;
			try {
				observersDAO = 
						new DatabaseHelper(ViewSurveys.this).dao(Observer.class);
				// queryForFirst yields null when there is no observer. The resulting exception
				// lands in the generic catch as a server error message.
				observer = observersDAO.queryBuilder().queryForFirst();
				organization = observer.getOrganization();

				//Creating an instance of the client
				IVemoClient vemoClient = new VemoClientFactory().getClient(context);
				// Order matters: the caller passes the API server URL first and the activation
				// server URL second.
				vemoClient.setAPIServerUrl(serverUrl[0]);
				vemoClient.setActivationServerUrl(serverUrl[1]);
				RuntimeExceptionDao< SurveyResponse, Integer> responseDAO = 
						new DatabaseHelper(ViewSurveys.this).dao(SurveyResponse.class);

				//Fetching surveys' responses
				for(int i=0 ; i<surveyIds.length ; i++){
					List<SurveyResponse> respList = responseDAO.queryBuilder().where().eq(SurveyResponse.SURVEY_ID, surveyIds[i]).query();
					
					//If respones are absent, skips flow to upload for particular survey 
					//and goes to upload responses for another
					int total_records = respList.size();
					if(total_records==0){
						continue;
					}else{
						
						//JSON array for responses
						JSONObject responseJSON,availRespJSON, transactionJSON;
						JSONObject respObject;
						Hashtable<String, String> parameters;
						String respString,resultString;
						respJSONArray = new JSONArray();
						int counter = 0, responseCredits, emptyResponses = 0;
						String respJSONString;
						String availRespString;
						String transactionString;
						//List for deleting uploaded responses
						List<SurveyResponse> respToDelete = new ArrayList<SurveyResponse>();
						// Every record, including those stored as "noResponse", is queued for
						// deletion. Only real responses go into the JSON array sent to the server.
						for(int j=0 ; j<total_records ; j++){
							respJSONString = respList.get(j).getRepsonse();
							if(respJSONString.equals("noResponse")){
								emptyResponses++;
							}else{
								respObject = new JSONObject(respJSONString);
								respJSONArray.put(respObject);
							}
							counter++;
							respToDelete.add(respList.get(j));

							//Responses are sent in chunks of 500; the last chunk of a survey
							//may be smaller
							if(counter%500==0 || counter==respList.size()){
								//check Survey response credit
								int chunkSize = respJSONArray.length();
								parameters = new Hashtable<String, String>();
								parameters.put("organization", organization);
								parameters.put("survey_id", surveyIds[i]);
								availRespString = vemoClient.get("/organizations/org_responses_credits", parameters);
								availRespJSON = new JSONObject(availRespString);
								if(availRespJSON.getBoolean("isSuccess")){
									if(availRespJSON.has("survey_archived")){
										archivedSurveys.add(surveyIds[i]);
										// An archived survey stops uploading its remaining chunks,
										// but the outer loop continues with the next survey.
										// Chunks already uploaded stay deleted.
										break;
									}else{
										responseCredits = availRespJSON.getInt("response_credits");
										// Credits are checked before every chunk, not once per
										// survey. Running out mid-survey ends the whole task with
										// earlier chunks already uploaded.
										if(responseCredits>=chunkSize){
											parameters = new Hashtable<String, String>();
											parameters.put("organization", organization);
											respString = vemoClient.post("/"+ surveyUIds[i] +"/auth", respJSONArray, parameters);
											responseJSON = new JSONObject(respString);
											resultString = responseJSON.getString("message");
											// The "message" field is itself a JSON string that
											// must be parsed again to read "created" or
											// "survey_archived".
											JSONObject resultJSON = new JSONObject(resultString);
											if(resultJSON.has("survey_archived")){
												archivedSurveys.add(surveyIds[i]);
												break;
											}else{
												// Local rows are deleted only when the server
												// reports creating exactly as many responses as were
												// sent. Empty records are excluded from that count.
												// For 500 records with 20 "noResponse", the server
												// must report 480.
												if((respToDelete.size()-emptyResponses)==resultJSON.getInt("created")){
													// The counters and buffers reset so the next chunk
													// starts fresh. The delete happens before the debit
													// call, so a failed debit leaves responses uploaded
													// and removed locally but not debited.
													emptyResponses=0;
													responseDAO.delete(respToDelete);
													respToDelete.clear();
													respJSONArray = new JSONArray();
													parameters = new Hashtable<String, String>();
													parameters.put("organization", organization);
													parameters.put("debit_responses", String.valueOf(chunkSize));
													transactionString = vemoClient.get("/organizations/debit_org_response_credits", parameters);
													transactionJSON = new JSONObject(transactionString);
													if(transactionJSON.getBoolean("isSuccess")){
														
													}else{
														isError=true;
														// Every failure path returns the surveys archived so
														// far. isError decides which message onPostExecute
														// shows.
														return archivedSurveys;
													}
												}else{
													isError=true;
													return archivedSurveys;
												}
											}
										}else{
											strBuilder.append(context.getString(R.string.insufficient_resp_credit_msg));
											isError=true;
											return archivedSurveys;
										}
									}
								}else{
									isError=true;
									return archivedSurveys;
								}
							}
						}
					}
				}
			} catch (ClientProtocolException clientException) {
				isError=true;
				strBuilder.append(context.getString(R.string.invalid_server_url));
				Log.i(BRIMELIX_TAG, clientException.getMessage());
			} catch (URISyntaxException uriException) {
				isError=true;
				strBuilder.append(context.getString(R.string.invalid_server_url));
				Log.i(BRIMELIX_TAG, uriException.getMessage());
			} catch (IOException ioException) {
				strBuilder.append(context.getString(R.string.server_unavailable));
				isError=true;
				Log.i(BRIMELIX_TAG, ioException.getMessage());
			} catch (Exception exception) {
				isError = true;
				strBuilder.append(context.getString(R.string.server_error_msg));
				Log.i(BRIMELIX_TAG, exception.toString());
			}
			return archivedSurveys;
		}
		
		@Override
		protected void onPostExecute(ArrayList<String> archivedSurveys) {
			// Destroy progress bar
			progressDialog.dismiss();
			
			//Create Dialog with custom view
			final Dialog alertDialog = new Dialog(context);
			alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			alertDialog.setContentView(R.layout.message_dialog);
			alertDialog.setCancelable(true);

			Button OkButton = (Button)alertDialog.findViewById(R.id.ok_button);
			TextView bodyTV = (TextView)alertDialog.findViewById(R.id.dialog_message);
			if (isError) {
				strBuilder.append("\n" + context.getString(R.string.upload_responses_failed));
				bodyTV.setText(strBuilder.toString());
			}else{
				try {
					StringBuffer msgString =  new StringBuffer(context.getString(R.string.upload_response_success));
					// Equal sizes mean every survey with detail entries was archived on the
					// server. That can only happen when none failed before the loop ended.
					if( archivedSurveys.size() == surveyIds.length){
						msgString.setLength(0);
						msgString.append(getString(R.string.all_survey_archived_msg));
					}else if(archivedSurveys.size() > 0){
						RuntimeExceptionDao< Observer, Integer>  observersDAO = 
								new DatabaseHelper(ViewSurveys.this).dao(Observer.class);
						Observer observer = observersDAO.queryBuilder().queryForFirst();
						String sdString = observer.getSurveyDetail();
						JSONObject surveyDetail = new JSONObject(sdString);
						// Drops the last character of the success text so the list of archived
						// survey names can follow it. Names are joined with ", ", and the final
						// separator is replaced by a period.
						msgString.setLength(msgString.length()-1);
						msgString.append(" "+getString(R.string.some_survey_archived_msg));
						for(int i=0 ; i < archivedSurveys.size() ; i++){
							// Archived ids are looked up in the observer's current survey details.
							// An id missing there throws, and the generic failure text is shown
							// instead.
							String surveyName = surveyDetail.getJSONObject(archivedSurveys.get(i)).getString("survey_name");
							msgString.append(surveyName+", ");
							if((archivedSurveys.size()-1)==i){
								msgString.setLength(msgString.length()-2);
								msgString.append(".");
							}
						}
					}
					bodyTV.setText(msgString);
				} catch (Exception exception) {
					Log.d(BRIMELIX_TAG, exception.toString());
					bodyTV.setText(getString(R.string.upload_responses_failed));
				}
				isError = true;
				strBuilder.append(context.getString(R.string.server_error_msg));
			}
			
			OkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					alertDialog.cancel();
				}
			});
			alertDialog.show(); 
		}
	}

    /**
     * Displays dialog for application exit when back button is pressed
     */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Shows the exit confirmation and keeps the key, so only its OK button closes the screen.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			displayDialog(EXIT_APPLICATION);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Proceeds upload responses if internet connection is available 
	 * and responses are available in local db
	 */
	private void uploadSurveyResp(){
		if(!isNetworkAvailable()){
			toast(getString(R.string.no_network_alert));
		}else{
			JSONObject surveyDetail;
			// Reset first so a failed lookup never leaves an earlier survey set for the upload
			// task.
			surveyIdsForUpload = new String[0];
			surveyUIdsForUpload = new String[0];
			RuntimeExceptionDao< Observer, Integer> SurveyorsDAO = new DatabaseHelper(this).dao(Observer.class);
			try {
				List<Observer> obsList = SurveyorsDAO.queryBuilder().query();
				surveyDetail = new JSONObject(obsList.get(0).getSurveyDetail());
				if(surveyDetail.length()!=0){
					JSONArray ids = surveyDetail.names();
					surveyIdsForUpload = new String[ids.length()];
					surveyUIdsForUpload = new String[ids.length()];
					int i;
					for(i=0 ; i<ids.length() ; i++){
						surveyIdsForUpload[i] = ids.getString(i);
						// Every survey entry must have a "uid". A missing one throws, and the
						// whole action is reported as an upload failure.
						surveyUIdsForUpload[i] = surveyDetail.getJSONObject(surveyIdsForUpload[i]).getString("uid");
					}
					RuntimeExceptionDao< SurveyResponse, Integer> surRespDAO = new DatabaseHelper(this).dao(SurveyResponse.class);
					QueryBuilder<SurveyResponse, Integer> qb = surRespDAO.queryBuilder();
					// Builds a count query of the form surveyId = a OR surveyId = b OR ..., one
					// term per known survey. The dialog is offered only if at least one response
					// exists.
					Where<SurveyResponse, Integer> whereClause = qb.setCountOf(true).where();
					for( i=0 ; i<surveyIdsForUpload.length ; i++){
						if(i!=0){
							whereClause = whereClause.or();
						}
						whereClause = whereClause.eq(SurveyResponse.SURVEY_ID, surveyIdsForUpload[i]);
					}
					// A zero count means no stored responses for any known survey, so no upload is
					// offered.
					if(surRespDAO.countOf(whereClause.prepare())==0){
						toast(getString(R.string.respones_not_found));
					}
					else{
						Log.i(BRIMELIX_TAG, surveyIdsForUpload.toString());
						displayDialog(UPLOAD_SURVEY);
					}

				}else{
					toast(getString(R.string.respones_not_found));
				}

			} catch (Exception exception) {
				toast(getString(R.string.upload_responses_failed));
			}

		}
	}

}
