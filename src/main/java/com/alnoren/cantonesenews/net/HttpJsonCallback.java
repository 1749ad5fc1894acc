/*
 * Receives an AsyncHttpJsonGet's outcome: body text, error status or exception, then the final
 * result.
 */
package com.alnoren.cantonesenews.net;

public interface HttpJsonCallback {

	public void onException(String url, Exception e);
	
	public void onPostExecute(String result);
	
	public void onHttpError(int httpErrorCode);
	
	public void onHttpSuccess(String result);

}
