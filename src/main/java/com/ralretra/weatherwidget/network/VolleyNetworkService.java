/*
 * Issues HTTP GET requests through the application's shared Volley queue and reports each body or
 * failure back to the caller. All three methods build the request the same way. A StringRequest
 * reads the body as UTF-8, the policy allows a single 15-second attempt, caching is off, earlier
 * requests with the same tag can be cancelled, and the new request is queued under that tag. They
 * differ only in delivery. The first hands the Base64-decoded body or the VolleyError to an
 * AsyncTask. The second hands the decoded body or a mapped error code to a RequestCallback with
 * its TaskType. The third does the same as the second without decoding.
 */
package com.ralretra.weatherwidget.network;

import android.os.AsyncTask;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.ralretra.weatherwidget.utils.Utils;
import com.ralretra.weatherwidget.weather.Const;

public class VolleyNetworkService {


    /**
     * Delivers exactly one argument to handlerRequest: the decoded String, an empty String, or the
     * VolleyError itself. An AsyncTask can be executed only once, so each call needs a task
     * instance that has never been started, and its background code has to tell success from
     * failure by the argument's type.
     */
    public void getResponseFromRequestGet(String apiURL, final String TAG_STRING_REQUEST, boolean isNeedCancelCurrent, final AsyncTask<Object, Object, Object[]> handlerRequest) {

        StringRequest postRequest = new StringRequest(Request.Method.GET, apiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        String responseResult = Utils.decodeBase64(response);

                        if(responseResult != null){
                            // The task runs on the shared thread pool, not the serial default
                            // executor, so it does not wait behind other AsyncTasks in the app.
                            handlerRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, responseResult);
                        } else {
                            // An empty string marks a body that Utils.decodeBase64 returned null
                            // for, so the task still receives a String on the success path.
                            handlerRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                        }

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // The error object is passed as is, with no mapping to codes, unlike the
                        // callback variants.
                        handlerRequest.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, error);
                    }
                }

        ) {

            // Returns null when the body cannot be decoded
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The bytes are always read as UTF-8, whatever charset the response headers
                    // declare.
                    String parsed = new String(response.data, "UTF-8");
                    // parseCacheHeaders builds the cache entry from the response headers; with
                    // caching switched off below it is not stored.
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }

        };

        int socketTimeout = 15000;
        // The timeout is 15000 ms, with 0 retries and a 1.0 backoff multiplier, so there is one
        // attempt only; a server silent for more than 15 seconds produces a TimeoutError rather
        // than a second try.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);

        postRequest.setRetryPolicy(policy);
        // With caching disabled, every call goes to the network instead of being answered from
        // Volley's cache.
        postRequest.setShouldCache(false);

        // When requested, every pending request with the same tag is cancelled first, and Volley
        // delivers nothing to cancelled requests. For example, two quick refreshes under one tag
        // leave only the second one's listener to fire.
        if (isNeedCancelCurrent) {
            if (BaseApplication.getInstance() != null
                    && BaseApplication.getInstance().getRequestQueue() != null)
                BaseApplication.getInstance().getRequestQueue().cancelAll(TAG_STRING_REQUEST);
        }
        // Queuing under the tag is what lets a later call with isNeedCancelCurrent cancel this
        // request.
        BaseApplication.getInstance().addToRequestQueue(postRequest, TAG_STRING_REQUEST);
    }


    /**
     * Callback variant: a decoded body goes to onSuccess, and a failure goes to onError with a
     * Const.ErrorCode and the fixed text "Network Error". The taskType is passed back unchanged so
     * one callback can serve several request kinds.
     */
    public void getResponseFromRequestGet(String apiURL, final String TAG_STRING_REQUEST, boolean isNeedCancelCurrent, final RequestCallback requestCallback, final TaskType taskType) {

        StringRequest postRequest = new StringRequest(Request.Method.GET, apiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        String responseResult = Utils.decodeBase64(response);
                        // A body that Utils.decodeBase64 cannot decode reaches onSuccess as an
                        // empty string, never as null.
                        requestCallback.onSuccess(taskType, responseResult != null ? responseResult : "");
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The error is logged before mapping, so failures of unmapped types still
                        // leave a trace.
                        Log.e("VolleyError", error.toString());
                        error.printStackTrace();

                        // The order of these checks matters because NoConnectionError is a
                        // subclass of NetworkError and must be matched first. A VolleyError of any
                        // other type triggers no callback.
                        if (error instanceof TimeoutError) {
                            requestCallback.onError(taskType, Const.ErrorCode.TIMEOUTERROR, "Network Error");
                        } else if (error instanceof NoConnectionError) {
                            requestCallback.onError(taskType, Const.ErrorCode.NOCONNECTIONERROR, "Network Error");
                        } else if (error instanceof AuthFailureError) {
                            requestCallback.onError(taskType, Const.ErrorCode.AUTHFAILUREERROR, "Network Error");
                        } else if (error instanceof ServerError) {
                            requestCallback.onError(taskType, Const.ErrorCode.SERVERERROR, "Network Error");
                        } else if (error instanceof NetworkError) {
                            requestCallback.onError(taskType, Const.ErrorCode.NETWORKERROR, "Network Error");
                        } else if (error instanceof ParseError) {
                            requestCallback.onError(taskType, Const.ErrorCode.PARSEERROR, "Network Error");
                        }
                    }
                }

        ) {

            // Returns null when the body cannot be decoded
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String parsed = new String(response.data, "UTF-8");
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }

        };

        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);

        postRequest.setRetryPolicy(policy);
        postRequest.setShouldCache(false);

        if (isNeedCancelCurrent) {
            if (BaseApplication.getInstance() != null
                    && BaseApplication.getInstance().getRequestQueue() != null)
                BaseApplication.getInstance().getRequestQueue().cancelAll(TAG_STRING_REQUEST);
        }
        BaseApplication.getInstance().addToRequestQueue(postRequest, TAG_STRING_REQUEST);
    }

    /**
     * Same as the callback variant above, but the body goes to onSuccess exactly as
     * parseNetworkResponse read it, with no Base64 step.
     */
    public void getResponseNoDecodeFromRequestGet(String apiURL, final String TAG_STRING_REQUEST, boolean isNeedCancelCurrent, final RequestCallback requestCallback, final TaskType taskType) {

        StringRequest postRequest = new StringRequest(Request.Method.GET, apiURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        requestCallback.onSuccess(taskType, response);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e("VolleyError", error.toString());
                        error.printStackTrace();

                        // Uses the same order and codes as the decoding variant, so callers see
                        // identical error codes from both methods.
                        if (error instanceof TimeoutError) {
                            requestCallback.onError(taskType, Const.ErrorCode.TIMEOUTERROR, "Network Error");
                        } else if (error instanceof NoConnectionError) {
                            requestCallback.onError(taskType, Const.ErrorCode.NOCONNECTIONERROR, "Network Error");
                        } else if (error instanceof AuthFailureError) {
                            requestCallback.onError(taskType, Const.ErrorCode.AUTHFAILUREERROR, "Network Error");
                        } else if (error instanceof ServerError) {
                            requestCallback.onError(taskType, Const.ErrorCode.SERVERERROR, "Network Error");
                        } else if (error instanceof NetworkError) {
                            requestCallback.onError(taskType, Const.ErrorCode.NETWORKERROR, "Network Error");
                        } else if (error instanceof ParseError) {
                            requestCallback.onError(taskType, Const.ErrorCode.PARSEERROR, "Network Error");
                        }
                    }
                }

        ) {

            // Returns null when the body cannot be decoded
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    String parsed = new String(response.data, "UTF-8");
                    return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
                } catch (Exception e) {
                    return null;
                }
            }

        };

        int socketTimeout = 15000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, 1.0f);

        postRequest.setRetryPolicy(policy);
        postRequest.setShouldCache(false);

        // The three conditions are folded into one test; cancelling is skipped when either the
        // application instance or its queue is missing.
        if (isNeedCancelCurrent && BaseApplication.getInstance() != null
                && BaseApplication.getInstance().getRequestQueue() != null) {
            BaseApplication.getInstance().getRequestQueue().cancelAll(TAG_STRING_REQUEST);
        }
        BaseApplication.getInstance().addToRequestQueue(postRequest, TAG_STRING_REQUEST);
    }

}
