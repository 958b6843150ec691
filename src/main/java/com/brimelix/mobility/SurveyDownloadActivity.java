/*
 * Downloads the surveys assigned to the stored observer and installs them. Each survey's zip
 * archive is staged in a temporary folder and its surveyed objects in the SurveyedObjectTemp
 * table. onCreate empties that folder and starts DownFileAsyncTask with the activation server URL.
 * When that task succeeds, it starts UnZipAsyncTask, which extracts the archives, copies the
 * staged rows into SurveyedObject and renames the temporary folder into the live survey folder.
 * Both tasks share surveyIds, surveyIdsNames and recordIndex with the activity. The back key
 * pauses the download through a flag and asks whether to cancel or resume.
 */
package com.brimelix.mobility;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.welnenix.IVemoClient;
import com.welnenix.VemoClientFactory;
import com.welnenix.security.ActivationResult;
import com.welnenix.security.UnAuthRequestException;
import com.brimelix.database.Observer;
import com.brimelix.database.SurveyedObject;
import com.brimelix.database.SurveyedObjectTemp;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.security.NoSuchAlgorithmException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SurveyDownloadActivity  extends BrimelixActivity{
	/**
	 * Starts from the "surveyIds" intent extra and may be replaced by checkForNewSurveys; both
	 * tasks index it on the UI thread to show survey names.
	 */
	private String[] surveyIds = new String[0];
	/**
	 * Set to false by any exception caught in either task.
	 */
	private boolean isSuccessful = true;
	private File sdFolder;
	Bundle extras = null;
	/**
	 * Next primary key for a staged SurveyedObjectTemp row; it is reset to 0 once per run and
	 * keeps growing across surveys, so ids stay unique over the whole download.
	 */
	private long recordIndex = 0;
	private DownFileAsyncTask downFileAsyncTask;
	private Boolean isUpdatingSurveys = false;
	private Boolean isSurveyUpdated = false;
	/**
	 * Observer survey detail saved before checkForNewSurveys overwrites it, so
	 * revertSurveyorDetails can put it back.
	 */
	private String prevSurveyDetails;
	/**
	 * Set to true when the download loop ends without an exception, including when a cancel breaks
	 * out of it.
	 */
	private Boolean downloadCompleted = false;
	/**
	 * Maps each survey id to its "survey_name", built from the observer's survey detail JSON.
	 */
	private JSONObject surveyIdsNames;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.survey_download);		
		extras= getIntent().getExtras();
		// UnZipAsyncTask extracts every file in this folder, so it is emptied first; otherwise
		// archives left by an earlier run would be installed again.
		sdFolder = new File(getFilesDir(), TEMP_SURVEY_DATA_FOLDER);
		if(sdFolder.exists() && sdFolder.isDirectory()){
			deleteDirContent(sdFolder);
		}
		else{
			sdFolder.mkdirs();
		}
		// A missing extra gives an empty array, and the download loop then does nothing.
		surveyIds = isNull(extras.getStringArray("surveyIds"))?new String[0]:extras.getStringArray("surveyIds");
		isUpdatingSurveys = extras.getBoolean("updateSurveys");
		ProgressBar progressBar = (ProgressBar)findViewById(R.id.download_asset_progressBar);
		TextView statusTV = (TextView)findViewById(R.id.download_status_textView);
		statusTV.append(getString(R.string.down_survey_progress));
		TextView PercentTV = (TextView)findViewById(R.id.download_Percent_textview);
		ProgressDialog progress_dialog = new ProgressDialog(SurveyDownloadActivity.this);
		downFileAsyncTask = new DownFileAsyncTask(SurveyDownloadActivity.this,progressBar,progress_dialog,statusTV,PercentTV);
		// check DB for remote url path.
		String activationServerUrl = getDBURL(ACTIVATION_SERVER);
		if(isNull(activationServerUrl)) {
			toast(getString(R.string.alert_api_url));
		}else{
			// The URL becomes params[0] and is used both for re-activation and for every download
			// request.
			downFileAsyncTask.execute(activationServerUrl);
		}	
		Button okButton = (Button) findViewById(R.id.Download_complete_button);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				sendIntent(SurveyDownloadActivity.this,ViewSurveys.class, true);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK){
			Button downloadOKButton = (Button) findViewById(R.id.Download_complete_button);
			// A visible OK button means the download has already ended, so back just leaves the
			// screen.
			if(downloadOKButton.getVisibility() == View.VISIBLE){
				finish();
				return super.onKeyDown(keyCode, event);
			}
			// Pausing first makes the background loop stop at its next checkpoint while the dialog
			// is open.
			if(downFileAsyncTask != null)
				downFileAsyncTask.pause();
			final Dialog confirmationDialog = new Dialog(this);
			confirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			confirmationDialog.setContentView(R.layout.confirm_dialog);
			confirmationDialog.setCancelable(true);

			Button OkButton = (Button) confirmationDialog.findViewById(R.id.ok_button);
			Button cancelButton = (Button) confirmationDialog.findViewById(R.id.cancel_button);

			TextView titleTV = (TextView) confirmationDialog.findViewById(R.id.dialog_title);
			TextView bodyTV = (TextView) confirmationDialog.findViewById(R.id.dialog_message);
			titleTV.setVisibility(View.GONE);
			bodyTV.setText(getString(R.string.survey_download_cancel_confirm));

			OkButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmationDialog.cancel();
					if(downFileAsyncTask != null)
						downFileAsyncTask.cancel(true);
					// Restores the previous survey detail only when an update was in progress and
					// downloadCompleted is still false.
					revertSurveyorDetails();
					sendIntent(SurveyDownloadActivity.this,ViewSurveys.class, false);
					finish();
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmationDialog.cancel();
					if(downFileAsyncTask != null)
						downFileAsyncTask.resume();
				}
			});

			confirmationDialog.show();
			// Returning true consumes the back press, so the activity stays open until the user
			// picks a dialog button.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The observer is the first row of its table, so this needs at least one Observer row;
	 * clearing prevSurveyDetails makes a second call do nothing.
	 */
	private void revertSurveyorDetails(){

		if(isUpdatingSurveys && !downloadCompleted && !isNull(prevSurveyDetails)){

			RuntimeExceptionDao<Observer, Integer> observerDAO = getHelper().dao(Observer.class);
			Observer observer = observerDAO.queryForAll().get(0);
			observer.setSurveyDetail(prevSurveyDetails);
			prevSurveyDetails = null;
			observerDAO.update(observer);
		}
	}
	/**
	 * Returns the bytes of the last downloaded zip, or an empty array if an exception or an empty
	 * list stopped it before the first download.
	 */
	public class DownFileAsyncTask extends AsyncTask<String, String, byte[]>{

		private Context context = null;
		private ProgressBar progressBar = null;
		private ProgressDialog progressDialog =  null;
		private TextView statusTxtView =  null;
		private TextView percentTxtView = null;
		private StringBuilder status = new StringBuilder("");
		private boolean isError;
		private StringBuilder errMessage;
		public boolean pause = false;
		/**
		 * Index in surveyIds of the last survey whose zip and objects were both stored; -1 means
		 * none yet.
		 */
		private int downloadedIndex;

		public DownFileAsyncTask(Context context,ProgressBar progress_bar,ProgressDialog progress_dialog,TextView statusText, TextView percentText)
		{
			this.context = context;
			this.progressBar = progress_bar;
			this.progressDialog = progress_dialog;
			this.statusTxtView = statusText;
			this.percentTxtView = percentText;
			isError = false;
			errMessage = new StringBuilder("");
			downloadedIndex = -1;
		}
		public void pause() {
			this.pause = true;
		}

		public void resume() {
			this.pause = false;
		}
		// busy-waits until resumed or cancelled
		private void haltIfPaused() {
			// Checks happen only between network and database steps, so a pause takes effect at
			// the next checkpoint, not in the middle of a request.
			if (pause) {
				while (!isCancelled() && pause) {
				}
			}
		}		
		@Override
		protected void onPreExecute() 
		{
			this.statusTxtView.setVisibility(View.VISIBLE);
			this.progressBar.setVisibility(View.VISIBLE);
			this.progressBar.setProgress(0);
			this.percentTxtView.setVisibility(View.VISIBLE);
			this.percentTxtView.setText(context.getString(R.string.please_wait));
		}

		@Override
		protected byte[] doInBackground(String... params) {
			byte[] zipFile = new byte[0];
			try
			{ 	
				// Staged rows from any earlier run are deleted and the key counter reset, so only
				// this run's rows can later be copied into SurveyedObject.
				RuntimeExceptionDao<SurveyedObjectTemp, Integer> soTempDAO = getHelper().dao(SurveyedObjectTemp.class);
				DeleteBuilder<SurveyedObjectTemp, Integer> deleteBuilder = soTempDAO.deleteBuilder();
				deleteBuilder.delete();
				recordIndex=0;
				// This may replace surveyIds, with an empty array if activation fails, so it must
				// run before the loop reads them.
				if(isUpdatingSurveys){
					checkForNewSurveys(params[0]);
				}					
				Observer observer = getObserver();
				String observerEmail = observer.getEmail();
				// The name map is built after the refresh because it reads the observer's possibly
				// updated survey detail.
				populateSurveyIdNameJSON(observer);
				for(String surveyId : surveyIds)
				{
					haltIfPaused();
					if(isCancelled()){
						break;
					}
					// A "0" update resets the bar and, from the second survey on, makes
					// onProgressUpdate append the survey that just finished.
					publishProgress("0");
					// getString throws JSONException for an id missing from the detail, which the
					// generic catch reports as an unknown error.
					final String surveyName = surveyIdsNames.getString(surveyId);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							percentTxtView.setText("Downloading "+surveyName);
						}
					});
					IVemoClient vemoClient = new VemoClientFactory().getClient(context);
					vemoClient.setActivationServerUrl(params[0]);
					Hashtable<String, String> formData = new Hashtable<String, String>();
					formData.put("survey_id", surveyId);
					formData.put("email", observerEmail);
					zipFile = vemoClient.getBytes(progressBar, DOWNLOAD_SURVEY_URL, formData);
					ZipInputStream surveyZipFIS = new ZipInputStream(new ByteArrayInputStream(zipFile));
					surveyZipFIS.getNextEntry();
					// The file name is the survey id plus ".zip"; UnZipAsyncTask strips ".zip"
					// again to look the name up in surveyIdsNames.
					FileOutputStream fos = new FileOutputStream(sdFolder.getPath()+File.separator+surveyId+".zip");
					fos.write(zipFile);
					fos.flush();
					fos.close();
					haltIfPaused();
					if(isCancelled()){
						break;
					}
					downloadAndPopulateSurveyedObject(surveyId,observerEmail,vemoClient);
					// Advanced only after both the archive and the surveyed objects of this survey
					// are stored.
					downloadedIndex++;
					haltIfPaused();
					if(isCancelled()){
						break;
					}
				}
				downloadCompleted = true;
			}
			catch (URISyntaxException e) {
				isSuccessful = false;
				isError = true;
				errMessage.append(context.getString(R.string.invalid_server_url));
				Log.d(BRIMELIX_TAG, e.getMessage());
			}catch (FileNotFoundException e) {
				isSuccessful = false;
				isError = true;
			} catch (IOException e) {
				isSuccessful = false;
				isError = true;
				errMessage.append(context.getString(R.string.server_unavailable));
				Log.d(BRIMELIX_TAG, e.toString());
			} catch (UnAuthRequestException e) {
				isSuccessful = false;
				isError = true;
				errMessage.append(context.getString(R.string.server_error_msg));
				Log.d(BRIMELIX_TAG, e.getMessage());
			} catch (Exception e) {
				isSuccessful = false;
				isError = true;
				errMessage.append(context.getString(R.string.unknown_error));
				Log.d(BRIMELIX_TAG, e.toString());
			}

			return zipFile;
		}
		/**
		 * Expects an object keyed by survey id whose values hold "survey_name"; a parse error is
		 * only logged, leaving the map partly filled, and later lookups then throw.
		 */
		private void populateSurveyIdNameJSON(Observer observer){
			surveyIdsNames = new JSONObject();
			try
			{
				JSONObject surveysDetailsJSON = new JSONObject(observer.getSurveyDetail());
				if(surveysDetailsJSON.length() != 0){
					JSONArray keys = surveysDetailsJSON.names();
					for(int i=0; i< keys.length();i++){
						JSONObject surveyDetailsJO = surveysDetailsJSON.getJSONObject(keys.getString(i));
						String surveyName = surveyDetailsJO.getString("survey_name");
						surveyIdsNames.put(keys.getString(i), surveyName);
					}
				}
			} catch (JSONException e) {
				Log.i(BRIMELIX_TAG, e.getMessage());
			}
		}
		/**
		 * The response is a JSON object keyed by numeric strings; keys are sorted as integers, so
		 * surveyOrder follows numeric order: keys "10","2","1" become 1,2,10 with orders 0,1,2,
		 * whereas string order would put "10" before "2".
		 */
		private void downloadAndPopulateSurveyedObject(String surveyId,String observerEmail,IVemoClient vemoClient)
				throws ClientProtocolException, NoSuchAlgorithmException, URISyntaxException, IOException, SQLException, JSONException{
			Hashtable<String, String> formdata = new Hashtable<String,String>();
			formdata.put("survey_id", surveyId);
			formdata.put("email", observerEmail);
			haltIfPaused();
			if(isCancelled()){
				return;
			}
			String sObjsString = vemoClient.get(DOWNLOAD_SURVEYED_OBJECTS_URL, formdata);
			JSONObject soJSON = new JSONObject(sObjsString);
			JSONArray soIds = soJSON.names();
			// A survey with no surveyed objects stores nothing but still counts as downloaded.
			if(soIds == null || soIds.length() == 0){
				return;
			}
			ArrayList<Integer> soKeys = new ArrayList<Integer>();
			for(int i=0;i<soIds.length();i++){
				// getInt throws JSONException for a key that is not numeric, and that ends the
				// whole download.
				soKeys.add(soIds.getInt(i));
			}
			Collections.sort(soKeys);
			RuntimeExceptionDao<SurveyedObjectTemp, Integer> soDAO = getHelper().dao(SurveyedObjectTemp.class);
			for(int i=0;i<soKeys.size();i++){
				String sObjString = soJSON.getString(soKeys.get(i).toString());
				SurveyedObjectTemp surObjTemp = new SurveyedObjectTemp();
				// Ids continue from earlier surveys: if survey A stored ids 0 to 2, survey B's
				// first row gets id 3.
				surObjTemp.setId(recordIndex++);
				surObjTemp.setSurveyId(surveyId);
				surObjTemp.setSurveyOrder(i);
				surObjTemp.setSurveyedObjectId(new JSONObject(sObjString).getString("_id"));
				surObjTemp.setSurveyedObject(sObjString);
				soDAO.create(surObjTemp);
				soDAO.refresh(surObjTemp);	
			}
		}
		private Observer getObserver(){
			RuntimeExceptionDao<Observer, Integer> observerDAO = getHelper().dao(Observer.class);
			// An empty Observer table throws IndexOutOfBoundsException here, which doInBackground
			// reports as an unknown error.
			return observerDAO.queryForAll().get(0);
		}
		/**
		 * Re-activates with the stored email and activation code to fetch the current survey
		 * assignment and organization, and stores them on the observer.
		 */
		private void checkForNewSurveys(String actServerUrl) throws URISyntaxException, ClientProtocolException, NoSuchAlgorithmException, IOException, JSONException{
			IVemoClient vemoClient = new VemoClientFactory().getClient(context);
			Observer observer = getObserver();
			vemoClient.setActivationServerUrl(actServerUrl);
			ActivationResult activationResult = vemoClient.activate(observer.getEmail(), observer.getActivationCode());
			// A download cancelled while the request ran keeps the stored detail.
			if (activationResult.isSuccess() && !isCancelled()) {
				JSONObject surveyDetails = activationResult.getSurveyDetail();
				// The old detail is saved before it is overwritten so a failed or cancelled run
				// can restore it.
				prevSurveyDetails =  observer.getSurveyDetail();
				observer.setSurveyDetail(surveyDetails.toString());
				observer.setOrganization(activationResult.getOrganization());
				String[] ids = new String[0];
				// An empty detail leaves ids empty, so nothing is downloaded and onPostExecute
				// shows the no-survey message.
				if(surveyDetails.length() > 0){
					JSONArray surveyIdsJA = surveyDetails.names();
					ids = new String[surveyIdsJA.length()];
					for(int i=0;i<surveyIdsJA.length();i++){
						ids[i] = surveyIdsJA.getString(i);
					}
				}
				RuntimeExceptionDao<Observer, Integer> observerDAO = getHelper().dao(Observer.class);
				observerDAO.update(observer);
				surveyIds = ids;
				isSurveyUpdated = true;
			} else {
				// A failed activation, or a cancel during the request, downloads nothing.
				surveyIds = new String[0];
			}
		}
		@Override
		protected void onProgressUpdate(String... progress) {
			try {	
				int prog = Integer.parseInt(progress[0]);
				String downloadMsg = context.getString(R.string.downloaded_file)+" ";
				String downloadingMsg = context.getString(R.string.downloading_file)+" ";
				// downloadedIndex lags one survey behind the loop: with three surveys, the "0"
				// update at the start of the second one finds index 0 and appends the name of
				// surveyIds[0].
				if(downloadedIndex!=-1)
					statusTxtView.append(downloadMsg+surveyIdsNames.getString(surveyIds[downloadedIndex]));	
				progressBar.setProgress(prog);
				if(prog==0 && downloadedIndex!=-1 && downloadedIndex+1!=surveyIds.length){
					percentTxtView.setText(downloadingMsg + surveyIdsNames.getString(surveyIds[downloadedIndex]));
				}
				// During the download status is still empty; text is only added to it in
				// onPostExecute.
				statusTxtView.append(status);
		
			} catch (NumberFormatException e){
				Log.i(BRIMELIX_TAG, e.getMessage());
			}catch (JSONException e) {
				Log.i(BRIMELIX_TAG, e.getMessage());
			}
		}

		@Override
		protected void onPostExecute(byte[] result) {
			progressBar.setVisibility(View.GONE);
			percentTxtView.setVisibility(View.GONE);
			TextView msgTV = (TextView) findViewById(R.id.download_message_TextView);
			Button downloadOKButton = (Button) findViewById(R.id.Download_complete_button);
			if(isUpdatingSurveys){
				// After a full run downloadCompleted is true and nothing changes; after an
				// exception the previous survey detail is restored.
				revertSurveyorDetails();
			}
			if(isError){
				status.append(context.getString(R.string.download_failed));
				status.append(errMessage);
				statusTxtView.append(status);
				msgTV.setVisibility(View.GONE);
				downloadOKButton.setVisibility(View.VISIBLE);	
			} else {
				if(downloadCompleted && surveyIds.length != 0){
					// No later "0" update follows the last survey, so its downloaded line is
					// appended here instead.
					if(downloadedIndex+1 == surveyIds.length && result.length > 0){
						try {
							statusTxtView.append(context.getString(R.string.downloaded_file)+" "+surveyIdsNames.getString(surveyIds[downloadedIndex]));
						}catch (JSONException e) {
							Log.i(BRIMELIX_TAG, e.getMessage());
						}
					}
					statusTxtView.append(context.getString(R.string.download_success));
					statusTxtView.append(context.getString(R.string.extracting_survey_files));					
					// The dialog cannot be dismissed, which keeps the screen blocked while
					// UnZipAsyncTask runs.
					final ProgressDialog progDialog = new ProgressDialog(context);
					progDialog.setCancelable(false);
					progDialog.setMessage(context.getString(R.string.extracting_survey_files));
					progDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progDialog.setMax(100);
					progDialog.setProgress(0);
					progDialog.show();
					UnZipAsyncTask unZipper = new UnZipAsyncTask(context, progDialog,statusTxtView); 
					unZipper.execute();
				} else {
					// This also covers a failed activation, which leaves surveyIds empty.
					statusTxtView.setText(context.getString(R.string.no_survey_assgined_msg));
					msgTV.setVisibility(View.GONE);
					downloadOKButton.setVisibility(View.VISIBLE);	
				}
			}
		}		
	}


	/**
	 * Runs only after a successful download; the live data and folder are replaced only when every
	 * step has succeeded.
	 */
	class UnZipAsyncTask extends AsyncTask<String, String, Void> {

		Context context;
		ProgressDialog progDialog;
		TextView statusTV;
		private boolean isError;
		private StringBuilder errMessage;
		private boolean isPopulating;
		/**
		 * Survey id of the archive being extracted, used as the key into surveyIdsNames.
		 */
		private String extractingFile;

		public UnZipAsyncTask (Context context, ProgressDialog progDialog,TextView statusTV){
			this.context = context;
			this.progDialog = progDialog;
			this.statusTV = statusTV;
			isError = false;
			errMessage = new StringBuilder("");
			isPopulating = false;
		}
		/**
		 * Canonical paths resolve ".." and symbolic links, and the separator suffix stops a
		 * sibling prefix from matching: with base /f/tmp, /f/tmp2/x is rejected.
		 */
		private boolean isInsideFolder(File folder, File file) throws IOException {
			String basePath = folder.getCanonicalPath();
			String targetPath = file.getCanonicalPath();
			return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
		}
		@Override
		protected Void doInBackground(String... params) {

			int count;

			File[] zipFilesList = sdFolder.listFiles();
			if(zipFilesList != null){
				try{
					for(File zFile : zipFilesList){
						// The compressed archive size is the divisor of the percentage while
						// uncompressed bytes are counted.
						long contentLength = zFile.length(); 
						extractingFile = zFile.getName().replace(".zip", "");
						publishProgress("0");
						InputStream iStream = new FileInputStream(zFile);
						ZipInputStream zin = new ZipInputStream(iStream);
						long total = 0;
						ZipEntry zipEntry = null;
						// Entry paths are resolved against sdFolder itself, not against this
						// per-survey folder.
						new File(sdFolder.getAbsolutePath()+File.separator+extractingFile).mkdirs();
						while ((zipEntry = zin.getNextEntry()) != null)
						{
							String innerFileName =  sdFolder.getAbsolutePath()+File.separator+zipEntry.getName();
							File innerFile = new File(innerFileName);
							if (!isInsideFolder(sdFolder, innerFile)) {
								throw new IOException("Zip entry outside of target folder: " + zipEntry.getName());
							}
							if (innerFile.exists()) {
								innerFile.delete();
							}
							if(!zipEntry.isDirectory()){
								FileOutputStream fos = new FileOutputStream(innerFileName);
								BufferedOutputStream bos = new BufferedOutputStream(fos,2048);
								byte data[] = new byte[2048];
								while ((count = zin.read(data, 0, 2048)) != -1) {
									// Counting stops once total reaches the archive size: 5000
									// bytes read in 2048-byte chunks gives 40, 81 and then 122,
									// which the progress bar clamps to its maximum of 100.
									if(total < contentLength){
										total +=count;
									}
									publishProgress(""+(int)((total*100)/contentLength));
									bos.write(data,0,count);
								}
								bos.flush();
								bos.close();
							} else {
								innerFile.mkdirs();
							}
							zin.closeEntry();
						}
						zin.close();
						// The zip is deleted so that only extracted content is left when the
						// folder is renamed.
						zFile.delete();
					}
					isPopulating = true;
					publishProgress("0");
					// SurveyedObject rows are all deleted and then refilled from the staged rows;
					// passing SurveyedObjectTemp to this DAO needs it to be a SurveyedObject
					// subtype.
					RuntimeExceptionDao<SurveyedObject, Integer> soDAO = getHelper().dao(SurveyedObject.class);
					List<SurveyedObject> preSOList = soDAO.queryForAll();
					soDAO.delete(preSOList);
					RuntimeExceptionDao<SurveyedObjectTemp, Integer> tempSODAO = getHelper().dao(SurveyedObjectTemp.class);
					List<SurveyedObjectTemp> tempSOList = tempSODAO.queryForAll();
					for(int i=0;i<tempSOList.size();i++){
						// Progress counts copied rows: with 4 rows it reports 25, 50, 75 and 100.
						publishProgress(""+((i+1)*100)/tempSOList.size());
						soDAO.create(tempSOList.get(i));
						soDAO.refresh(tempSOList.get(i));	
					}
				}
				catch (Exception e) {
					isSuccessful = false;
					isError = true;
					errMessage.append(context.getString(R.string.extract_failed));
					Log.i(BRIMELIX_TAG, e.toString());
				}	
			}
			return null;
		}
		@Override
		protected void onProgressUpdate(String... progress) {
			int prog = Integer.parseInt(progress[0]);
			progDialog.setProgress(prog);
			// The message changes only on "0" updates: the extraction message names the survey,
			// and the populating message replaces it once copying starts.
			if(prog==0){
				if(isPopulating){
					progDialog.setMessage(context.getString(R.string.populate_survey_wait_msg));	
				} else {
					try {
						progDialog.setMessage(context.getString(R.string.setup_zip_file)+" "+surveyIdsNames.getString(extractingFile)+"...");
					} catch (JSONException e) {
						Log.i(BRIMELIX_TAG, e.getMessage());
					}
				}
			}
		}
		@Override
		protected void onPostExecute(Void output) {
			progDialog.dismiss();
			if(isError){
				statusTV.append(errMessage);
				statusTV.append(context.getString(R.string.download_retry_msg));
				Button okButton = (Button)findViewById(R.id.Download_complete_button);
				okButton.setVisibility(View.VISIBLE);
			} else {
				statusTV.append(context.getString(R.string.extract_success));
				statusTV.append(context.getString(R.string.populate_survey_success));
				// Only after success is the old survey folder deleted and the temporary folder
				// renamed into its place; on error the temporary folder stays until onCreate
				// empties it on the next run.
				File olderSDFolder = new File(context.getFilesDir(), SURVEY_DATA_FOLDER);
				if(olderSDFolder.exists() && olderSDFolder.isDirectory()){
					deleteDirContent(olderSDFolder);
					olderSDFolder.delete();
				} 
				sdFolder.renameTo(olderSDFolder);
				sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" +context.getFilesDir()+File.separator+SURVEY_DATA_FOLDER)));
				toast(context.getString(R.string.survey_setup_completed));
				sendIntent(SurveyDownloadActivity.this, ViewSurveys.class, true);
			}
		}
	}
}
