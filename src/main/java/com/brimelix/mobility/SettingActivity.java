/*
 * Lets the user edit the two server URLs kept as Setting rows in the database. onCreate loads the
 * rows named by API_SERVER and ACTIVATION_SERVER into the two fields and shows their values. The
 * save button runs saveServerUrl, which reads the text boxes again, rejects blank or invalid URLs
 * with a toast, writes both values onto the loaded rows, and closes the screen only when both
 * updates report one changed row. The two fields carry the loaded rows from onCreate to the save
 * step.
 */
package com.brimelix.mobility;

import android.database.SQLException;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.EditText;

import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.brimelix.database.Setting;

public class SettingActivity extends BrimelixActivity {
	/**
	 * Row loaded in onCreate and changed in place on save; it stays null if its query throws, and
	 * saveServerUrl then refuses to save.
	 */
	Setting apiSetting = null;
	Setting activationSetting = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		Button serverurlbutton = (Button) findViewById(R.id.serverurlsavebutton);
		EditText activationServerET = (EditText) findViewById(R.id.act_serverurledittext);
		EditText apiServerET = (EditText) findViewById(R.id.api_serverurledittext);
		try {

			apiSetting = getHelper().dao(Setting.class).queryBuilder().where()
					.eq("name", API_SERVER).query().get(0);
			apiServerET.setText(apiSetting.getValue());

			activationSetting = getHelper().dao(Setting.class).queryBuilder()
					.where().eq("name", ACTIVATION_SERVER).query().get(0);
			activationServerET.setText(activationSetting.getValue());
		} catch (android.database.SQLException e) {
			Log.d(BRIMELIX_TAG, e.getMessage());
		} catch (java.sql.SQLException e) {
			Log.d(BRIMELIX_TAG, e.getMessage());
		}
		// If loading apiSetting and activationSetting failed above, saveServerUrl() shows that
		// saving failed.
		serverurlbutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveServerUrl();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key closes the screen here, and the event is still passed on to the
			// superclass below.
			finish();
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void saveServerUrl() {

		EditText activationServerET = (EditText) findViewById(R.id.act_serverurledittext);
		EditText apiServerET = (EditText) findViewById(R.id.api_serverurledittext);

		try {
			// The checks run in this order: blank API URL, blank activation URL, invalid
			// activation URL, invalid API URL. Only the first problem found is reported, so if
			// both boxes are blank only the API message shows.
			if (apiServerET.getText().toString().trim().equals("")) {
				toast(getString(R.string.toast_please_enter_api_serverurl));
			} else if (activationServerET.getText().toString().trim()
					.equals("")) {
				toast(getString(R.string.toast_please_enter_act_serverurl));

			} else {
				RuntimeExceptionDao<Setting, Integer> settingDAO = getHelper()
						.dao(Setting.class);
				String activationUrl = activationServerET.getText().toString()
						.trim();
				if (!URLUtil.isValidUrl(activationUrl)) {
					toast(getString(R.string.invalid_act_server_url));
				} else {
					String apiUrl = apiServerET.getText().toString().trim();
					if (!URLUtil.isValidUrl(apiUrl)) {
						toast(getString(R.string.invalid_api_server_url));
					} else if (isNull(apiSetting) || isNull(activationSetting)) {
						// The rows could not be loaded, so there is nothing to update.
						toast(getString(R.string.save_serverurl_failed));
					} else {
						activationSetting.setValue(activationUrl);
						apiSetting.setValue(apiUrl);
						// The && means the activation row is written only after the API row update
						// returns 1. On any other count, no toast is shown and the screen stays
						// open, although both in-memory rows already hold the new values.
						if (settingDAO.update(apiSetting) == 1
								&& settingDAO.update(activationSetting) == 1) {
							toast(getString(R.string.toast_serverurl_saved));
							finish();
						}
					}
				}
			}

		} catch (RuntimeException e) {
			// The DAO wraps a failed update in a plain RuntimeException.
			Log.d(BRIMELIX_TAG, e.toString());
			toast(getString(R.string.save_serverurl_failed));
		}
	}

}
