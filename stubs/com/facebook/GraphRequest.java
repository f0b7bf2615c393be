// Stand-in for the Facebook login SDK: a Graph API request answered locally (no network) for the local test account.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;

/**
 * Answers, on the main thread, two requests made with a valid (current or not yet revoked) token of
 * the local account:
 * GET "me" gives {id, name, email} (only the asked ones when a "fields" parameter is given; id always),
 * DELETE "{id}/permissions" (id = the token's user id or "me") revokes the token and gives {"success":true}.
 * Anything else gives an error response (no JSON object).
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
    }

    /** Answers later, on the main thread. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = answer();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    private GraphResponse answer() {
        if (accessToken == null || accessToken.isRevoked()) {
            return new GraphResponse(null);
        }
        String path = graphPath == null ? "" : graphPath.trim();
        while (path.startsWith("/")) {
            path = path.substring(1);
        }
        while (path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        String[] parts = path.split("/");
        String id = parts[0];
        boolean self = "me".equals(id) || id.equals(accessToken.getUserId());
        try {
            if (self && parts.length == 1 && httpMethod == HttpMethod.GET) {
                return new GraphResponse(me());
            }
            if (self && parts.length == 2 && "permissions".equals(parts[1]) && httpMethod == HttpMethod.DELETE) {
                accessToken.revoke();
                return new GraphResponse(new JSONObject().put("success", true));
            }
        } catch (JSONException e) {
            return new GraphResponse(null);
        }
        return new GraphResponse(null);
    }

    private JSONObject me() throws JSONException {
        String fields = parameters.getString("fields");
        List<String> asked = null;
        if (fields != null) {
            asked = Arrays.asList(fields.replace(" ", "").split(","));
        }
        JSONObject o = new JSONObject();
        o.put("id", accessToken.getUserId());
        if (asked == null || asked.contains("name")) {
            o.put("name", LocalTestAccount.NAME);
        }
        if (asked == null || asked.contains("email")) {
            o.put("email", LocalTestAccount.EMAIL);
        }
        return o;
    }
}
