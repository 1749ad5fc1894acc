/*
 * Downloads one URL on an AsyncTask worker thread and reports through an HttpJsonCallback.
 * doInBackground reads only the first argument given to execute; on status 200 it decodes the body
 * as UTF-8 and calls onHttpSuccess, any other status is logged and passed to onHttpError, and a
 * thrown exception goes to onException, all on the worker thread. The returned text then reaches
 * the callback's onPostExecute on the main thread.
 */
package com.alnoren.cantonesenews.net;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

// a class to fetch a url asynchronously via http
public class AsyncHttpJsonGet extends AsyncTask<String, String, String> {

	private HttpJsonCallback callback;
	
	public AsyncHttpJsonGet(HttpJsonCallback callback, String url)
	{
		this.callback = callback;
	}
	
	@Override
	protected String doInBackground(String... urls) {
		// Stays empty on a non-200 status or an exception, so onPostExecute always gets a non-null
		// string.
		String ret = "";
		HttpClient httpClient = new DefaultHttpClient();
		String url = urls[0];

		HttpGet httpGet = new HttpGet(url);
		
		try {
			
			HttpResponse response = httpClient.execute(httpGet);
			StatusLine statusLine = response.getStatusLine();

			if(statusLine.getStatusCode() == HttpStatus.SC_OK)
			{
				byte[] buffer = EntityUtils.toByteArray(response.getEntity());
				ret = new String(buffer, "UTF-8");
				if(callback != null)
					callback.onHttpSuccess(ret);
			}
			else
			{
				StringBuilder builder = new StringBuilder(url);
				builder.append(" ").
				append(statusLine.getReasonPhrase()).
				append(" ").append(statusLine.getStatusCode());
				
				Log.e("AsyncHttpJsonGet", builder.toString());
				callback.onHttpError(statusLine.getStatusCode());
			}

		} catch (Exception e) {
			callback.onException(url, e);
		} finally {
			// Releases the connection, with any body that was not read.
			httpClient.getConnectionManager().shutdown();
		}
		
		return ret;
		
	}
	
	protected void onPostExecute(String result) {
        callback.onPostExecute(result);
    } 

}
