/*
 * Fetches a URL with an optional username and password off the UI thread, wraps the response text
 * in a Jackson parser and calls a listener at three points: OnPreExecute on the UI thread,
 * DoBackgroundTask on the worker thread once the parser is ready, and OnBackgroundTaskCompleted on
 * the UI thread. SetBackgroundTaskListener has to be called before execute, since every callback
 * dereferences the listener.
 */
package com.android.services.json;

import android.content.Context;
import android.os.AsyncTask;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;

public class AsyncDataLoader extends AsyncTask<Object, Void, Void>
{	
	private ObjectMapper mObjectMapper=null;
	private JsonFactory mJsonFactory=null;
	private JsonParser mJsonParser=null;
	private iBackgroundTask bgListner=null;
	private GetMethod mGetMethod=null;
	
	private String username =null;
	private String password =null;
	private String mJsonDataRetrieved =null;

	public AsyncDataLoader(Context context, String feedURL)
	{
		mGetMethod = new GetMethod(feedURL);
		mObjectMapper = new ObjectMapper();
		mJsonFactory = new JsonFactory();
	}

	public AsyncDataLoader(Context context, String feedURL,String username,String password)
	{
		this.username= username;
		this.password =password;
		mGetMethod = new GetMethod(feedURL);
		mObjectMapper = new ObjectMapper();
		mJsonFactory = new JsonFactory();
	}
	
	@Override
	protected Void doInBackground(Object... params )
	{
		try
		{
			// username and password are null when the two-argument constructor was used.
			mJsonDataRetrieved = mGetMethod.getInternetData(username,password);
			mJsonParser = mJsonFactory.createJsonParser(mJsonDataRetrieved);
			
			// if faile on unknown properties is set to false
			// then when parsing the json , if there some json
			// field that is not been mapped to object will
			// be ignored
			
			mObjectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
			// The mapper is configured first so readValue calls made in the listener skip unmapped
			// fields; any exception from the fetch, the parser or the listener is swallowed and
			// onPostExecute still runs.
			bgListner.DoBackgroundTask();
		}
		catch (Exception e)
		{
			
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		bgListner.OnBackgroundTaskCompleted();
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		bgListner.OnPreExecute();
		super.onPreExecute();
	}
	
	public void SetBackgroundTaskListener(iBackgroundTask listener)
	{
		bgListner =listener;
	}
	
	public JsonParser getJsonParser()
	{
		// Null until doInBackground has created it, so it is only usable from DoBackgroundTask
		// onward.
		return mJsonParser;
	}
	
	public ObjectMapper getObjectMapper()
	{
		return mObjectMapper;
	}
	
	public interface iBackgroundTask
	{
		public void OnPreExecute();
		public void DoBackgroundTask();
		public void OnBackgroundTaskCompleted();
	}
}
