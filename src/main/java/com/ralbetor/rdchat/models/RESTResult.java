package com.ralbetor.rdchat.models;

import com.google.gson.JsonElement;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The common response envelope: { "success": "...", "error": "...", "resultObject": { ... } }.
 * It is read either by Utils.getResponse(JSONObject) or by Gson straight from the response text.
 * Gson fills resultObject as its own JsonElement; getResultObject() hands it out as an
 * org.json.JSONObject, or null when the server sent no object.
 */
public class RESTResult {

    private String success;
    private String error;
    private JsonElement resultObject;

    /** The org.json form of resultObject, built once. */
    private transient JSONObject resultJson;

    public RESTResult() {
    }

    public RESTResult(String success, String error, JSONObject resultObject) {
        this.success = success;
        this.error = error;
        this.resultJson = resultObject;
    }

    public String getSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public JSONObject getResultObject() {
        if (resultJson == null && resultObject != null && resultObject.isJsonObject()) {
            try {
                resultJson = new JSONObject(resultObject.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return resultJson;
    }
}
