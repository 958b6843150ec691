package com.welnenix.security;

import org.json.JSONObject;

/**
 * What the activation server answered: success or the error id and message, and on success the
 * assigned surveys, the observer as JSON text and the organization.
 */
public class ActivationResult {

	private boolean isSuccess;
	private String message;
	private String errorId;
	private JSONObject surveyDetail;
	private String observer;
	private String organization;

	public ActivationResult(boolean isSuccess, String message, String errorId, JSONObject surveyDetail, String observer, String organization) {
		this.isSuccess = isSuccess;
		this.message = message;
		this.errorId = errorId;
		this.surveyDetail = surveyDetail;
		this.observer = observer;
		this.organization = organization;
	}

	public boolean isSuccess() {
		return isSuccess;
	}

	public String getMessage() {
		return message;
	}

	public String getErrorId() {
		return errorId;
	}

	public JSONObject getSurveyDetail() {
		return surveyDetail;
	}

	public String getObserver() {
		return observer;
	}

	public String getOrganization() {
		return organization;
	}
}
