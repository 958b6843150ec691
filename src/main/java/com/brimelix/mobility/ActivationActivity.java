/*
 * Signs an observer in on the device, either offline against the locally stored observer or by
 * activating them against the activation server. save() checks the inputs and then looks at the
 * Observer table. If rows exist and the credentials match, it opens ViewSurveys; if they don't
 * match, it offers reactivation, which needs a network. If the table is empty, it activates
 * directly. ActivationAsyncTask calls the IVemoClient off the UI thread, then stores the returned
 * observer, wipes old data when reactivating, and opens SurveyDownloadActivity or ViewSurveys. The
 * Save button ignores clicks while a request runs and is made clickable again on every failure
 * path.
 */
package com.brimelix.mobility;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.welnenix.IVemoClient;
import com.welnenix.VemoClientFactory;
import com.welnenix.security.ActivationResult;
import com.brimelix.database.Observer;
import com.brimelix.database.SurveyResponse;
import com.brimelix.helper.DatabaseHelper;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.sql.SQLException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activation Activity after device is activated and 
 * first time then it will be displayed
 */
public class ActivationActivity extends BrimelixActivity implements IBrimelixConstants {

	/**
	 * Action codes passed to displayConfirmationDialog; each code picks the title, body and button
	 * handlers that get wired up.
	 */
	private static final int USER_CONFIRMATION = 0;
	private static final int EXIT_APPLICATION = 1;

	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activation);
		EditText activationCodeET = (EditText) findViewById(R.id.etActivationCode);
		activationCodeET.setTypeface(Typeface.DEFAULT);
	}

	/**
	 * method will be called on click on settings ImageButton
	 */
	public void displayMenu(View view)	{
		sendIntent(this, SettingActivity.class, false);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activation_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean flag;

		switch(item.getItemId()) {
		case R.id.menu_settings:
			sendIntent(this, SettingActivity.class, false);
			flag = true;
			break;
		default:
			flag =  super.onOptionsItemSelected(item);
		}

		return flag;
	}

	/**
	 * check are there any observers in SQLite
	 * @return true if there are observers if SQLite database. 
	 */
	private boolean isDatabasePresent() {
		// Counts the whole Observer table, so any stored observer, whatever its credentials,
		// counts as the device having been activated before.
		RuntimeExceptionDao<Observer, Integer> SurveyorsDAO = 
				getHelper().dao(Observer.class);
		return SurveyorsDAO.countOf() > 0;
	}

	/**
	 * onClick handler for the activation button
	 * @param view : object of calling view
	 */
	@SuppressLint("NewApi")
	public void save(View view) {
		EditText activationCodeET = (EditText) findViewById(R.id.etActivationCode);
		String activationCode = activationCodeET.getText().toString();
		EditText userNameET = (EditText) findViewById(R.id.etUserName);
		String userName = userNameET.getText().toString();

		// Returns early once isInvalidInputs has shown its toast; note that method takes the
		// activation code first and the user name second.
		if (isInvalidInputs(activationCode, userName)) return;			

		// Any stored observer means the credentials are checked offline first, and the network is
		// only needed when they don't match.
		if(isDatabasePresent()) {
			if (isValidUser(userName, activationCode)) {
				sendIntent(this, ViewSurveys.class, true);
			} else {
				// A mismatch leads to a reactivation prompt rather than an error, because a
				// successful reactivation replaces the stored observer.
				if(!isNetworkAvailable()) {
					displayDialog(getString(R.string.authentication_network_alert));
				} else {
					displayConfirmationDialog(USER_CONFIRMATION);
				}
			}
		} else {
			// With no stored observer there is nothing to check offline, so the activation server
			// is the only way in.
			if(!isNetworkAvailable()) {
				displayDialog(getString(R.string.activation_network_alert));
				return;
			} else {
				requestForActivation(userName, activationCode, false);			
			}
		}
	}

	
	/**
	 * Check Observer user name and password
	 * @param userName String value for observer email
	 * @param activationCode String value for observer password
	 * @return true if given observer credential is valid
	 */
	private boolean isValidUser(String userName, String activationCode) {
		boolean flag = false;
		RuntimeExceptionDao<Observer, Integer> SurveyorsDAO = getHelper().dao(Observer.class);
		try {			
			QueryBuilder<Observer, Integer> queryBuilder = SurveyorsDAO.queryBuilder();
			// setCountOf(true) makes the prepared query a row count. The count is of rows whose
			// email equals userName and whose ActivationCode equals the code. Any exception is
			// logged and leaves flag false, so the user is treated as a mismatch and offered
			// reactivation.
			Where<Observer, Integer> whereClause = queryBuilder.setCountOf(true).where();
			whereClause.eq(Observer.USERNAME, userName);
			whereClause.and();
			whereClause.eq(Observer.ACTIVATION_CODE, activationCode);
			PreparedQuery<Observer> prepareQuery = queryBuilder.prepare();
			flag =  SurveyorsDAO.countOf(prepareQuery) > 0;
		} catch(Exception ex) {
			Log.i(BRIMELIX_TAG, ex.getMessage());
		}
		return flag;
	}

	/**
	 * Check given login credential is valid or not
	 * @param activationCode String value for login password
	 * @param userName String value for login name
	 * @return true if fail to get user input credential
	 */
	private boolean isInvalidInputs(String activationCode, String userName) {
		// check for the user name and activation codes are entered
		boolean flag = false;
		// The both-empty case is tested first so the user sees one combined message. For example,
		// userName "" and code "" gives user_name_and_act_code_blank, while userName "a" and code
		// "" gives act_code_blank.
		if (activationCode.isEmpty() && userName.isEmpty()) {
			toastLong(getString(R.string.user_name_and_act_code_blank));
			flag = true;
		} else if (userName.isEmpty()) {
			toastLong(getString(R.string.user_name_blank));
			flag = true;
		} else if (activationCode.isEmpty()) {
			toastLong(getString(R.string.act_code_blank));
			flag = true;
		}
		return flag;
	}

	/**
	 * The progress dialog is shown before the server URL is read. If the stored activation_server
	 * URL is null, the dialog is cancelled, a toast is shown, and the button is never disabled.
	 * Otherwise the button stops taking clicks and the URL is passed to the task as params[0].
	 * isReactivation only matters once the activation succeeds.
	 */
	private void requestForActivation(String userName,
			String activationCode, boolean isReactivation) {
		ProgressDialog activationProgDialog = new ProgressDialog(this);
		activationProgDialog.setMessage(getString(R.string.act_progress_msg));
		activationProgDialog.setCancelable(false);
		activationProgDialog.show();
		ActivationAsyncTask activationAsyncTask = new ActivationAsyncTask(this, activationProgDialog, userName, activationCode, isReactivation);
		String activationServerUrl = getDBURL(ACTIVATION_SERVER);
		if(isNull(activationServerUrl)) {
			activationProgDialog.cancel();
			toast(getString(R.string.alert_activation_url));
		} else {
			enableActivationButton(false);
			activationAsyncTask.execute(activationServerUrl);
		}
	}

	/**
	 * custom AsyncTask for activating the observer
	 */
	private class ActivationAsyncTask extends AsyncTask<String, Void, ActivationResult> {

		private Context context;
		private String userName;
		private String activationCode;
		private boolean isReactivation;
		private ProgressDialog activationProgressDialog;
		/**
		 * isError and errMessage are written in doInBackground and read in onPostExecute, which
		 * AsyncTask always runs afterwards on the UI thread.
		 */
		private boolean isError;
		private StringBuilder errMessage;

		public ActivationAsyncTask(Context context, ProgressDialog activationProgressDialog, String userName, String actCode, boolean isReactivation) {
			this.context = context;
			this.activationCode = actCode;
			this.userName = userName;
			this.isReactivation = isReactivation;
			this.activationProgressDialog = activationProgressDialog;
			isError = false;
			errMessage = new StringBuilder("");
		}

		@Override
		protected ActivationResult doInBackground(String... params) {
			IVemoClient iVemoClient = new VemoClientFactory().getClient(context);
			// This placeholder reports failure and has empty fields, so a non-null result is
			// returned even when activate throws.
			ActivationResult activationResult = new ActivationResult(false, "", "", new JSONObject(), "", "");

			try {
				iVemoClient.setActivationServerUrl(params[0]);
				activationResult = iVemoClient.activate(userName,activationCode);
			} catch (URISyntaxException e) {
				isError = true;
				errMessage.append(context.getString(R.string.invalid_server_url));
				Log.d(BRIMELIX_TAG, e.getMessage());
			}catch (IOException e) {
				isError = true;
				errMessage.append(context.getString(R.string.server_unavailable));
				Log.d(BRIMELIX_TAG, e.getMessage());
			} catch (Exception e) {
				isError = true;
				errMessage.append(context.getString(R.string.server_error_msg));
				Log.d(BRIMELIX_TAG, e.getMessage());
			}

			return activationResult;
		}

		@Override
		protected void onPostExecute(ActivationResult activationResult) {
			activationProgressDialog.cancel();
			// isError is tested before isSuccess because after an exception the result is only the
			// placeholder.
			if (isError) {
				toast(errMessage.toString());
				enableActivationButton(true);
			} else if (activationResult.isSuccess()) {
				toast(context.getString(R.string.activation_success));
				Intent intent = new Intent(ActivationActivity.this, SurveyDownloadActivity.class);
				JSONObject surveyDetail = activationResult.getSurveyDetail();
				// The top-level keys of the survey detail object are taken as survey ids. The
				// length check matters because org.json's names() returns null for an empty
				// object.
				String[] surveyIds = new String[0];
				if(surveyDetail.length()>0)	{
					JSONArray surveyIdsJA = surveyDetail.names();
					try {
						surveyIds = new String[surveyIdsJA.length()];
						for(int i=0; i<surveyIdsJA.length(); i++) {
							surveyIds[i] = surveyIdsJA.getString(i);
						}
					} catch (JSONException e) {
						// A bad key list aborts before anything is saved, and makes the button
						// clickable again so the user can retry.
						Log.i(BRIMELIX_TAG,e.getMessage());
						toast(context.getString(R.string.activation_failed));
						enableActivationButton(true);
						return;
					}

				}

				String observer = activationResult.getObserver();
				String organization = activationResult.getOrganization();
				// With no survey ids, the observer is saved and ViewSurveys opens directly; a
				// reactivation clears the previous observer's data first here too.
				if(surveyIds.length == 0) {
					toast(context.getString(R.string.no_survey_ids));
					if(isReactivation) {
						clearPreviousData();
					}
					saveObserverDetails(observer, surveyDetail, organization);
					Intent i = new Intent(ActivationActivity.this, ViewSurveys.class);
					startActivity(i);
					finish();
				} else {				
					// The extras are only attached when both observer and organization are
					// non-null; otherwise SurveyDownloadActivity starts without them.
					if(!isNull(observer) && !isNull(organization)) {
						intent.putExtra("surveyIds", surveyIds);
						intent.putExtra("updateSurveys", false);
					}
					// Clearing runs before saveObserverDetails, because clearPreviousData deletes
					// every Observer row and would otherwise remove the one just saved.
					if(isReactivation) {
						clearPreviousData();
					}

					saveObserverDetails(observer, surveyDetail, organization);
					startActivity(intent);
					finish();
				}
			} else {
				// The server answered but refused; displayErrorMsgAlertDialog also makes the Save
				// button clickable again.
				displayErrorMsgAlertDialog(activationResult, isReactivation);
				super.onPostExecute(activationResult);
			}
		}

		/**
		 * Uses its own DatabaseHelper rather than getHelper(). It deletes every Observer row, then
		 * every SurveyResponse row, then empties the survey data folder under the app's internal
		 * files directory. A SQLException is only logged, and it skips the steps after the one
		 * that threw.
		 */
		private void clearPreviousData() {
			try {
				DatabaseHelper databaseHelper = new DatabaseHelper(context);
				RuntimeExceptionDao<Observer, Integer> observerdao = 
						databaseHelper.getRuntimeExceptionDao(Observer.class);
				observerdao.deleteBuilder().delete();

				RuntimeExceptionDao<SurveyResponse, Integer> surveyResponsedao = 
						databaseHelper.getRuntimeExceptionDao(SurveyResponse.class);
				surveyResponsedao.deleteBuilder().delete();

				File sdFolder = new File(context.getFilesDir(), SURVEY_DATA_FOLDER);
				if (sdFolder.exists() && sdFolder.isDirectory()) {
					deleteDirContent(sdFolder);
				}
				databaseHelper.close();
			} catch (SQLException e) {
				Log.i(BRIMELIX_TAG, e.getMessage());
			} 
		}

		private void displayErrorMsgAlertDialog(ActivationResult activationResult, boolean isReactivation) {
			String msg = context.getString(R.string.unauth_request_msg);
			// String.replace swaps every literal occurrence of the placeholders. On reactivation
			// the server's message is replaced by the fixed reactivation_failed_msg, while the
			// server's error id is still shown.
			msg = msg.replace("$errorId", activationResult.getErrorId());
			if (isReactivation) {
				msg = msg.replace("$message", context.getString(R.string.reactivation_failed_msg));
			} else {
				msg = msg.replace("$message", activationResult.getMessage());
			}
			enableActivationButton(true);
			displayDialog(msg);
		}

		/**
		 * saves the observer details in database.
		 * @param observerString : string value of observer details for activation
		 * @param surveyDetail : JSONObject value of assigned surveys for an observer
		 * @param organization : string value of organization for the given observer
		 */
		private void saveObserverDetails(String observerString, JSONObject surveyDetail, String organization) {
			RuntimeExceptionDao<Observer, Integer> observerDAO = 
					getHelper().dao(Observer.class);
			// At most one observer is kept: all existing rows are deleted before the new one is
			// created.
			List<Observer> observerList = observerDAO.queryForAll();
			if(observerList.size() != 0) {
				observerDAO.delete(observerList);
			}

			try {
				Observer observer = new Observer();
				// Expects the keys email, name and act_code. If one is missing, the JSONException
				// is only logged, so the table is left empty even though the caller still starts
				// the next activity.
				JSONObject obsJSON = new JSONObject(observerString);
				observer.setEmail(obsJSON.getString("email"));
				observer.setName(obsJSON.getString("name"));
				observer.setActivationCode(obsJSON.getString("act_code"));
				observer.setOrganization(organization);
				observer.setSurveyDetail(surveyDetail.toString());
				observerDAO.create(observer);
			} catch (JSONException e) {
				Log.i(BRIMELIX_TAG, e.getMessage());
			}
		}

	}

	/**
	 * Only the clickable flag changes, so the button still looks the same while a request is
	 * running.
	 */
	private void enableActivationButton(Boolean isClickable) {
		Button saveButton = (Button) findViewById(R.id.saveActivationCode);
		saveButton.setClickable(isClickable);
	}

	/**
	 * clears all the text in input fields
	 * @param view : object of calling view
	 */
	public void cancel(View view) {
		clearFormData();
	}

	/**
	 * clears the form data
	 */
	private void clearFormData() {
		EditText activationCode = (EditText) findViewById(R.id.etActivationCode);
		EditText userName =  (EditText) findViewById(R.id.etUserName);
		activationCode.setText("");
		userName.setText("");
	}

	/**
	 * Displays the custom dialog with msg
	 * @param msg : string message
	 */
	private void displayDialog(String msg) {
		// A title-less dialog whose OK button just dismisses it; it can also be cancelled with
		// back.
		final Dialog alertDialog = new Dialog(this);
		alertDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alertDialog.setContentView(R.layout.message_dialog);
		alertDialog.setCancelable(true);

		Button OkButton = (Button)alertDialog.findViewById(R.id.ok_button);
		TextView bodyTV = (TextView) alertDialog.findViewById(R.id.dialog_message);
		bodyTV.setText(msg);

		OkButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.cancel();
			}
		});
		alertDialog.show();
	}
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// The exit confirmation is shown and the key is kept, so only its OK button exits.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			displayConfirmationDialog(EXIT_APPLICATION); 
			return true;
		}
		return super.onKeyDown(keyCode, event); 
	}

	/**
	 * confirmation dialog for reactivating the observer or exiting the application
	 */
	private void displayConfirmationDialog(int action) {
		final Dialog confirmationDialog = new Dialog(this);
		confirmationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		confirmationDialog.setContentView(R.layout.confirm_dialog);
		confirmationDialog.setCancelable(true);

		Button OkButton = (Button)confirmationDialog.findViewById(R.id.ok_button);
		Button cancelButton = (Button)confirmationDialog.findViewById(R.id.cancel_button);
		final TextView titleTV = (TextView) confirmationDialog.findViewById(R.id.dialog_title);
		TextView bodyTV = (TextView) confirmationDialog.findViewById(R.id.dialog_message);
		
		// Each action reuses the confirm_dialog layout and only changes the texts, the visibility
		// of views and the click handlers.
		switch(action) {
		case USER_CONFIRMATION:
			titleTV.setText(getString(R.string.react_confirmation_title));
			bodyTV.setText(getString(R.string.reactivation_confirmation));
			OkButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmationDialog.cancel();
					// The fields are read again when OK is clicked, so any edits made after save()
					// are what gets sent for reactivation.
					EditText activationCodeET = (EditText) findViewById(R.id.etActivationCode);
					String activationCode = activationCodeET.getText().toString();
					EditText userNameET = (EditText) findViewById(R.id.etUserName);
					String userName = userNameET.getText().toString();
					requestForActivation(userName, activationCode, true);						
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmationDialog.cancel();
					clearFormData();
				}
			});
			break;
		case EXIT_APPLICATION:
			TextView titleBottombar = (TextView) confirmationDialog.findViewById(R.id.confirmation_title_bottombar);
			// The exit prompt uses only the title, so the body and bottom bar are hidden.
			bodyTV.setVisibility(View.GONE);
			titleBottombar.setVisibility(View.GONE);
			titleTV.setText(getString(R.string.exit_confirmation_title));
			OkButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmationDialog.cancel();
					finish();
				}
			});
			cancelButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					confirmationDialog.cancel();
				}
			});
		}
		confirmationDialog.show();
	}

}
