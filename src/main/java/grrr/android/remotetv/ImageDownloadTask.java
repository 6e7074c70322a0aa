/*
 * Downloads an image from the URL given to the constructor and shows it in an ImageView.
 * doInBackground runs downloadBitmap off the UI thread, and onPostExecute passes the result to
 * displayBitmap on the UI thread. downloadBitmap uses only the url field, so the strings passed to
 * execute play no part in what is fetched.
 */
package grrr.android.remotetv;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public class ImageDownloadTask extends AsyncTask {
	

	private final ImageView imageView;
	private final String url;
	
	public ImageDownloadTask(ImageView image, String imageurl){
		imageView = image;
		url = imageurl;
	}
	
	protected Bitmap downloadBitmap(String... strings){
		Bitmap bitmap = null;
		InputStream is;
		
		try{			
			// An empty or null URL skips the download and yields null, which displayBitmap turns
			// into a hidden image.
			if(!TextUtils.isEmpty(url)){
				URL theUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection)theUrl.openConnection();
				conn.setDoInput(true);
				conn.connect();
				is = conn.getInputStream();
				
			    BufferedInputStream buf = new BufferedInputStream(is);
			    // BitmapFactory.decodeStream returns null when the bytes don't form a decodable
			    // image, and that result also ends with the view set to GONE.
			    bitmap = BitmapFactory.decodeStream(buf);
			    buf.close();
			    is.close();
			    return bitmap;
			}
	    }catch (ClientProtocolException e) {
	        e.printStackTrace();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }		
		return null;
		
	}

	protected void displayBitmap(Bitmap result){
		super.onPostExecute(result);
		if(result != null){ 
			imageView.setImageBitmap(result);
			imageView.setVisibility(ImageView.VISIBLE);
		}
		else
			imageView.setVisibility(ImageView.GONE);
			
		// Visibility is GONE rather than INVISIBLE on failure, so a missing image takes no space
		// in the layout.
		imageView.invalidate();
	}

	@Override
	protected Object doInBackground(Object... params) {
		return downloadBitmap((String[]) params);
	}


	@Override
	protected void onPostExecute(Object b) {
		displayBitmap((Bitmap) b);
	}
	
}
