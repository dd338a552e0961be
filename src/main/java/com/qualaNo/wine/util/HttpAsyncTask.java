/*
 * Builds a form-encoded query from the pair list and sends it as the URL query for GET or as the
 * body for POST, then reads the whole reply as UTF-8 on the background thread. doInBackground
 * turns the outcome into a single string. onPostExecute marks the task done and passes that string
 * to the callback on the main thread.
 */
package com.qualaNo.wine.util;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * Sends one request to the shop server off the main thread and hands the reply to its callback:
 * "errorNet" when the request fails, "errorData" when the reply is empty or (unless
 * onSetBackData(true)) its State is not "1", else the reply's body.
 */
public class HttpAsyncTask extends AsyncTask<String, Void, String> {

	public interface HttpCallBack {
		void setResult(String result);
	}

	private final String mUrl;
	private final List<NameValuePair> mParams;
	private final HttpCallBack mCallBack;
	private final boolean mPost;
	private boolean mBackData = false;
	private boolean mDone = false;

	public HttpAsyncTask(Context context, String url, List<NameValuePair> params,
			HttpCallBack callBack, boolean post) {
		mUrl = url;
		mParams = params;
		mCallBack = callBack;
		mPost = post;
	}

	/** true once this task has handed on its reply, so a caller can tell it from a newer task. */
	public boolean isDone() {
		return mDone;
	}

	/** true hands on every reply whatever its State. */
	public void onSetBackData(boolean backData) {
		mBackData = backData;
	}

	@Override
	protected String doInBackground(String... arg) {
		String body;
		try {
			StringBuilder query = new StringBuilder();
			if (mParams != null) {
				for (NameValuePair pair : mParams) {
					// Pairs are joined with '&', and a null value is sent as the bare name with an
					// empty value, for example a=1&b=.
					if (query.length() > 0) {
						query.append('&');
					}
					query.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=');
					if (pair.getValue() != null) {
						query.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
					}
				}
			}
			String url = mUrl;
			if (!mPost && query.length() > 0) {
				// Adds '&' when the url already has a query, so ?x=1 with a=2 becomes ?x=1&a=2.
				url += (url.contains("?") ? "&" : "?") + query;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (mPost) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			// Any status other than 200 counts as a network error, the same as a thrown exception
			// or a timeout (10 s to connect, 20 s to read).
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return "errorNet";
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				bytes.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			body = bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return "errorNet";
		}
		if (body.trim().isEmpty()) {
			return "errorData";
		}
		if (!mBackData) {
			try {
				// optString also turns a numeric State of 1 into "1"; a missing State, or a body
				// that is not a JSON object, gives errorData.
				if (!"1".equals(new JSONObject(body).optString("State"))) {
					return "errorData";
				}
			} catch (Exception e) {
				return "errorData";
			}
		}
		return body;
	}

	@Override
	protected void onPostExecute(String result) {
		// Set before the callback runs, so the callback already sees isDone as true; a cancelled
		// task never reaches this method.
		mDone = true;
		if (mCallBack != null) {
			mCallBack.setResult(result);
		}
	}
}
