package com.brimelix.mobility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.j256.ormlite.android.apptools.OrmLiteBaseActivity;
import com.brimelix.database.Setting;
import com.brimelix.helper.DatabaseHelper;

import java.io.File;
import java.sql.SQLException;

/**
 * Base activity that gives every screen an ORMLite DatabaseHelper plus shared toast, network and
 * file helpers.
 */
public class BrimelixActivity extends OrmLiteBaseActivity<DatabaseHelper> implements IBrimelixConstants {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the soft keyboard hidden whenever an activity built on this class opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}
	public void toast(String textToDisplay) {
		toast(textToDisplay, this, Toast.LENGTH_SHORT);
	}
	
	public void toastLong(String textToDisplay) {
		toast(textToDisplay,this,Toast.LENGTH_LONG);
	}

	public void toast(String textToDisplay, Context context) {
		toast(textToDisplay, context, Toast.LENGTH_SHORT);
	}
	
	/**
	 * The toast is centred and, where it has a view, given the transperent drawable as background.
	 * Every other toast overload ends up here.
	 */
	public void toast(String textToDisplay, Context context, int toastLength) {
		Toast toast = Toast.makeText(context, textToDisplay, toastLength);
		toast.setGravity(Gravity.CENTER, 0, 0);
		View view = toast.getView();
		// A text toast has no view of its own on newer platforms; it then keeps the default look.
		if (view != null) {
			view.setBackgroundResource(R.drawable.transperent);
			toast.setView(view);
		}
		toast.show();
	}
	
	protected boolean isNull(Object value){
		return value == null;
	}
	
	protected boolean isNetworkAvailable(){
		
		ConnectivityManager cm  = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo  ni = cm.getActiveNetworkInfo();
				
		// Only checks that an active network exists, not that it is connected or can reach a
		// server.
		return ni != null;
	}
	
	/**
	 * settingName is the setting to look up, such as "api_server". Returns null when the query
	 * throws SQLException; an empty result throws IndexOutOfBoundsException instead.
	 */
	protected String getDBURL(String settingName){
		
		String serverURL = null;
    	try {    		
    		Setting setting = getHelper().dao(Setting.class).queryBuilder().where().eq("name", settingName).query().get(0);
			serverURL = setting.getValue();
		} catch (SQLException e) {			
			Log.d(BRIMELIX_TAG,e.getMessage());
		}
		return serverURL;
	}
	
	/**
	 * Deletes everything inside path, depth first, but keeps path itself. Delete results are
	 * ignored, so entries that can't be removed stay.
	 */
	protected void deleteDirContent(File path){
		if(path.exists()){
			File[] files = path.listFiles();
			if(!isNull(files)){
				for(int i = 0 ; i < files.length ; i++ ){
					
					if(files[i].isDirectory()){					
						deleteDirContent(files[i]);
						// The subdirectory is emptied first because File.delete() fails on a
						// non-empty directory.
						files[i].delete();
					}
					else{
						files[i].delete();
					}
				}
			}				
		}
	}
	
	protected void sendIntent(Activity callingActivity, Class<?> calledClass, boolean finish) {
		Intent intent = new Intent(callingActivity, calledClass);
		startActivity(intent);
		if (finish) {
			callingActivity.finish();
		}
	}
}
