/*
 * Starts one background task per call for an HTTP POST, a file download or a bitmap download, each
 * done through HttpClient. Each task's result goes to its listener in onPostExecute. A null
 * listener is skipped. A new task is created on every call because an AsyncTask runs only once.
 */
package com.renvevik.watchIQ.managers;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.renvevik.watchIQ.web.HttpClient;

import java.util.Map;

public class ServerMgr {
	
	/**
	 * Starts the POST right away. The response text reaches onResponseOK, and a null result from
	 * HttpClient reaches onResponseErr.
	 */
	public static void runRequestTask(String strUrl, Map<String,String> params, ResponseListener listener) {
		RequestPostTask requestTask = new RequestPostTask(strUrl, listener);
		requestTask.execute(params);
	}
	
	public static void runDownloadBitmapTask(String strUrl, DownloadBitmapListener listener) {
		DownloadBitmapTask bitmapTask = new DownloadBitmapTask(strUrl, listener);
		bitmapTask.execute();
	}
    public static void runDownloadFileTask(String strUrl, String strLocal, DownloadFileListener listener) {
        DownloadFileTask fileTask = new DownloadFileTask(strUrl, strLocal, listener);
        fileTask.execute();
    }


	public interface ResponseListener {
		void onResponseOK(String strResponse);
		void onResponseErr();
	}
    public interface DownloadFileListener {
        void onComplete(String strLocalPath);
    }
	public interface DownloadBitmapListener {
		void onComplete(Bitmap bmp);
	}

				
	
	protected static class RequestPostTask extends AsyncTask<Map<String,String>, Void, String> {
		
		protected String strUrl = "";
        protected ResponseListener listener;
		
		public RequestPostTask(String strUrl,	ResponseListener listener) {
			this.strUrl = strUrl;
		    this.listener = listener;
		}

		@Override
		protected String doInBackground(Map<String, String>... params) {
			// Only the first map is used, and runRequestTask passes exactly one.
			return HttpClient.getResponseFromPostUrl(strUrl, params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
		    if (listener != null) {
                if (result != null) {
                    listener.onResponseOK(result);
                } else {
                    listener.onResponseErr();
                }
            }
		}
	}

    protected static class DownloadFileTask extends
            AsyncTask<Void, Void, String> {

        protected String strUrl = "";
        protected String strLocal = "";
        protected DownloadFileListener listener;

        public DownloadFileTask(String strUrl, String strLocal, DownloadFileListener listener) {
            this.strUrl = strUrl;
            this.strLocal= strLocal;
            this.listener = listener;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Maps HttpClient's success flag to a path. A successful download of strLocal
            // "/data/x.bin" yields "/data/x.bin", and a failure yields null, so onComplete gets
            // null on failure.
            return HttpClient.downloadStream(strUrl, strLocal)?strLocal:null;
        }

        @Override
        protected void onPostExecute(String strLocalPath) {
            super.onPostExecute(strLocalPath);
            if (listener != null) {
                listener.onComplete(strLocalPath);
            }
        }
    }


	protected static class DownloadBitmapTask extends
			AsyncTask<Void, Void, Bitmap> {
		
		protected String strUrl = "";
		protected DownloadBitmapListener listener;
		
		public DownloadBitmapTask(String strUrl,
				DownloadBitmapListener listener) {
			this.strUrl = strUrl;
			this.listener = listener;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			return HttpClient.downloadImage(strUrl);
		}

		@Override
		protected void onPostExecute(Bitmap bmp) {
			super.onPostExecute(bmp);
			if (listener != null) {
				// The bitmap is passed on unchecked, so the listener must handle a null result
				// from downloadImage.
				listener.onComplete(bmp);
			}
		}
	}
}
