// Stand-in for the Facebook login SDK: the answer to a Graph request (a JSON object, or none on an error).
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;

    GraphResponse(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /** The answer's JSON body; null for an error response. */
    public JSONObject getJSONObject() {
        return jsonObject;
    }
}
