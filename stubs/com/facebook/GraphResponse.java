// Stand-in for the Facebook login SDK: the answer to a Graph request (a JSON object, or an error).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;
    private final FacebookException error;

    GraphResponse(GraphRequest request, JSONObject jsonObject, FacebookException error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    /** The answer's JSON body; null for an error response. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /** The error of an error response; null on success. */
    public FacebookException getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{Response: " + (error != null ? "error: " + error.getMessage() : String.valueOf(jsonObject)) + "}";
    }
}
