/*
 * Returns a local file path for a video URL. getVideoPath first asks VideoCacheDao for a stored
 * path and downloads only on a miss. saveVideo streams the HttpSend download into the external
 * cache directory under the URL's last path segment, records the mapping, and returns the path
 * read back from the DAO. Both methods are synchronized, so one instance never runs two downloads
 * at once.
 */
package com.talrovia.tsrmta.cache;

import android.content.Context;

import com.talrovia.tsrmta.dao.VideoCacheDao;
import com.talrovia.tsrmta.net.HttpSend;

import java.io.FileOutputStream;
import java.io.InputStream;

public class VideoCache {
	private Context context;
	private VideoCacheDao videoCacheDao;
	public VideoCache(Context context){
		this.context = context;
		videoCacheDao = new VideoCacheDao(context);
	}
	
	public synchronized String saveVideo(String url){
		InputStream inStream = HttpSend.downloadVideo(url);
		
		if(inStream != null){
			// The name keeps its leading slash, e.g. ".../v/clip.mp4" gives "/clip.mp4", appended
			// to the cache directory path.
			String fileName = url.substring(url.lastIndexOf("/"));
			try (InputStream in = inStream; FileOutputStream fos = new FileOutputStream(context.getExternalCacheDir() + fileName)) {
				byte[] buffer = new byte[1024];
				int len;
				while((len = inStream.read(buffer)) != -1){
					fos.write(buffer, 0, len);
				}
				
				fos.close();
				inStream.close();
				
				videoCacheDao.insertRecord(url, context.getExternalCacheDir() + fileName);
				
				// The returned path is re-read from the DAO rather than taken from the file just
				// written.
				return videoCacheDao.getVideoPath(url);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// A failed download or any write or record error yields null.
		return null;
	}
	
	public synchronized String getVideoPath(String url){
		String path = videoCacheDao.getVideoPath(url);
		if(path == null){
			// On a miss this downloads; a null result means the video is neither cached nor
			// fetched.
			path = saveVideo(url);
		}
		return path;
	}
}
