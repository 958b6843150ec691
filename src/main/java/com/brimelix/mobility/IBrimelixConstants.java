/*
 * Shared constants: a log tag, an app id, names of folders and a file used for survey data,
 * relative download paths, and keys used to look up stored server URLs.
 */
package com.brimelix.mobility;

/**
 * Contains common application's Constants
 */
public interface IBrimelixConstants {
	public final static String BRIMELIX_TAG = "Brimelix";
	public final static String APP_ID = "02";
	
	/**
	 * ActivationActivity empties the folder of this name under the app's files directory when it
	 * reactivates.
	 */
	public final static String SURVEY_DATA_FOLDER = "survey_data";	
	public final static String TEMP_SURVEY_DATA_FOLDER = "temp_survey_data";
	public final static String SURVEY_RESP_FILE = "response.txt";
	
	public final static String SURVEY_NAME = "surveyName";
	public final static String DOWNLOAD_SURVEY_URL = "/surveys/download_surveys";
	public final static String DOWNLOAD_SURVEYED_OBJECTS_URL = "/surveys/surveyed_objects";
	
	//DB Server URL keys
	public final static String ACTIVATION_SERVER = "activation_server";
	public final static String API_SERVER = "api_server";
}
