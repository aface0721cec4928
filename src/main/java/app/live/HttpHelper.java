/*
 * Sends form POSTs through one Volley queue that is kept per application context. Each request is
 * logged and tagged with the caller's tag before it is queued. The answer reaches the caller's
 * listener as text, and a failure reaches its error listener.
 */
package app.live;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.Map;

/** Sends the app's requests to its backend: a form POST whose answer comes back as text. */
public class HttpHelper {

    private static RequestQueue queue;
    private static Context queueContext;

    public static RequestQueue getQueue(Context context) {
        // The queue is rebuilt only when the application context differs from the one it was made
        // for, so every screen shares one queue.
        if (queueContext != context.getApplicationContext()) {
            queueContext = context.getApplicationContext();
            queue = Volley.newRequestQueue(queueContext);
        }
        return queue;
    }

    public static void request(Context context, String tag, String url, String desc, Map<String, String> params,
                               Response.Listener<String> listener, Response.ErrorListener errorListener) {
        LogUtil.debug(tag, desc + " " + url + " " + params);
        StringRequest request = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these pairs as the request body when it builds that body.
                return params;
            }
        };
        request.setTag(tag);
        getQueue(context).add(request);
    }
}
