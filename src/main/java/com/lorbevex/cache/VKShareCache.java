/*
 * Keeps a string key-value cache in a HashMap that is loaded from and saved to a JSON file named
 * cache.plist. It also offers static helpers that store and load bitmaps and raw bytes as files
 * named after the last segment of a URL. initEnviroment must run first, either directly or through
 * startCacheService on a new thread, because it sets the cache directory and creates the map.
 * Until then reads return null and writes are not kept. Every access to the map locks on the map
 * itself, and commit writes the whole map back to disk while holding that lock.
 */
package com.lorbevex.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.lorbevex.VKLog;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.apache.http.util.EncodingUtils;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的缓存实现
 */
public class VKShareCache {
    /**
     * Single shared instance, created on the first getInstance call and returned on every later
     * one.
     */
    private static VKShareCache mSelf = null;

    public static VKShareCache getInstance() {
	if (mSelf == null) {
	    mSelf = new VKShareCache();
	}
	return mSelf;
    }

    /**
     * Both paths end in a slash, so a file name can be appended directly to what getFileCachePath
     * returns for them.
     */
    public final static String FILECACHE_PATH = "lorbevex/filecache/"; // 存储路径
    public final static String IMAGECACHE_PATH = "lorbevex/imagecache/"; // 存储路径
    private String cacheFilePath = null;

    /**
     * Stays null until initEnviroment has run (LoadingActivity's start thread, or the thread of
     * startCacheService), so every reader has to allow for null.
     */
    private volatile HashMap<String, Object> cacheList = null; // 使用hashmap，key 方式组织数据
    /**
     * Keyed by the full URL, not by the file name that getFileNameFromUrl derives from it.
     */
    private static HashMap<String, Bitmap> mCacheImageMap = new HashMap<String, Bitmap>(); // 这个东西不能放在bundle中，这里做了内存处理

    /**
     * Returns the value stored under key, or null when the key is absent or the map has not been
     * built yet; only memory is consulted here, not the file.
     */
    public String getCacheByKey(String key) {

	// 实际的，应该同时查询内存及硬盘的
	String result = null;
	
	// Synchronizing on a null reference would throw, so the check has to come before the lock.
	if (cacheList == null)
		return result;
	
	synchronized (cacheList) {
		try {
			// Values are held as Object; a non-String value makes this cast throw, which is
			// printed, and null is returned.
			result = (String) cacheList.get(key);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	return result;
    }

    /**
     * Puts value under key and, when isCommit is true, rewrites the whole file through commit
     * while still holding the lock, which commit takes again on the same map as Java monitors are
     * reentrant. Before initEnviroment has built the map, locking on null throws and the catch
     * only prints it, so the value is not stored.
     */
    public void setCacheByKey(String key, String value, boolean isCommit) {
	try {
	    synchronized (cacheList) {
	    	cacheList.put(key, value);
	    	// 同时存在文件里面
	    	if (isCommit) {
	    		commit();	    	
		    }
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	}
	return;
    }

    /*
     * 提交缓存，需要将缓存同时写回硬盘
     */
    public void commit() {
	long start = System.currentTimeMillis();
	if (cacheList != null) {
	    synchronized (cacheList) {
		try {
		    ObjectMapper maper = new ObjectMapper();
		    maper.writeValue(
			    new File(cacheFilePath + "/cache.plist"), cacheList);
		} catch (IOException e) {
		    e.printStackTrace();
		}
		
		long jackson = System.currentTimeMillis();
		long serizel = System.currentTimeMillis();
		long write = System.currentTimeMillis();
		long gc = System.currentTimeMillis();
		VKLog.e("commit", "jackson:" + (jackson - start) + "serizel:" + (serizel - jackson)
				+ " write:" + (write - serizel) + " gc:" + (gc - write) + " all:" + (System.currentTimeMillis() - start));
	    }
	}

    }

    /*
     * 启动缓存服务，从硬盘读入缓存
     */
    public void startCacheService() {// 单独线程做这个事情，可以启动服务
	// Loads the cache off the calling thread; the caller is not told when loading ends, so reads
	// made meanwhile return null.
	new Thread(new Runnable() {
	    public void run() {
		initEnviroment();
	    }
	}).start();
    }

    /*
     * 停止缓存服务
     */
    public void stopCacheService() {
    	// Persists the in-memory map one last time; with no map yet, commit does nothing.
    	commit();
    }

    /*
     * 初始化缓存所用的环境资源
     */
    public boolean initEnviroment() {
    // commit writes into this same directory.
    cacheFilePath = getFileCachePath(FILECACHE_PATH);
	// A missing file is created empty, so a first run reads an empty string, which new JSONObject
	// rejects with a JSONException, leaving the map empty.
	String cacheResult = readFileByPath(cacheFilePath + "/cache.plist");
	// The map exists before parsing starts, so a failed parse still leaves an empty, usable cache.
	// It is made once and kept, and filled under its lock like every other write.
	if (cacheList == null)
	    cacheList = new HashMap<String, Object>();
	if (cacheResult != null) {
	    try {
		JSONArray names;
		JSONObject json = new JSONObject(cacheResult);
		// An empty object {} gives null here, so the length call in the loop throws and the
		// generic catch ends loading with an empty map.
		names = json.names();

		for (int i = 0; i < names.length(); i++) {
		    String name = (String) names.get(i);
		    // A non-string value makes this cast throw; the catch ends the loop, so keys read
		    // before it stay in the map and the rest are skipped.
		    String value = (String) json.get(name);
		    synchronized (cacheList) {
			// A value set meanwhile is newer than the one on disk.
			if (!cacheList.containsKey(name))
			    cacheList.put(name, value);
		    }
		}

	    } catch (JSONException e) {
		// Error in the JSON File
		e.printStackTrace();
	    } catch (Exception e) {
		e.printStackTrace();
	    }

	}

	return true;
    }

    /*
     * 从文件读数据
     */
    private String readFileByPath(String path) {
	String result = null; // 根据得到的字节流构建字符串
	if (path != null) {
	    try {// 构建FileInputStream 对象
		File file = new File(path);
		if (!file.exists()) {
		    file.createNewFile();
		}
		FileInputStream fis = new FileInputStream(path);
		// Sizes the buffer from available() and fills it with a single read call, then decodes the
		// bytes as UTF-8.
		byte[] buffer = new byte[fis.available()];
		fis.read(buffer);
		result = EncodingUtils.getString(buffer, "UTF-8");
		fis.close();
	    } catch (FileNotFoundException e) {
	    } catch (IOException e) {
	    }
	}
	// Both catches are silent, so an I/O failure shows up only as a null result; null also comes
	// back for a null path.
	return (result);
    }

    /*
     * 将字符串写入到文本文件
     */
    private boolean writeFileToPath(String path, String str) {
    	long in = System.currentTimeMillis();
	if (path != null) {
	    try {// 构建FileOutputStream 对象

		long fileinit = System.currentTimeMillis();
		File file = new File(path);
		if (!file.exists()) {
		    file.createNewFile();
		}
		long start = System.currentTimeMillis();
		FileOutputStream fos;
		fos = new FileOutputStream(path);
		long init = System.currentTimeMillis();
		fos.write(str.getBytes("UTF-8"));
		long write = System.currentTimeMillis();
		fos.flush();
		fos.close();
		VKLog.e("commit", "fileinit:" + (fileinit - start) 
				+ " init:" + (init - start) 
				+ " write:" + (write - init)
				+ " all:" + (System.currentTimeMillis() - start));
		return true;
	    } catch (FileNotFoundException e) {
	    } catch (IOException e) {
	    }
	}
	long out = System.currentTimeMillis();
	VKLog.e("commit", "inout:" + (out -in));
	return false;
    }
    
    
	/**
	 * 根据Url获取文件名称，包括后缀部分
	 * 
	 * @param url
	 * @return
	 */
	public static String getFileNameFromUrl(String url) {
		if (url == null) {
			return "";
		}
		String fileName = null;

		int tmpLocation = url.lastIndexOf("/");
		if (url != null && tmpLocation == 0) {
			fileName = url;
		} else if ((tmpLocation + 1) == url.length()) {
			return null;
		} else {
			fileName = url.substring(tmpLocation + 1);
		}
			
		return fileName;
	}

    
	/**
	 * 读取图片
	 * 
	 * @param URL
	 * @return
	 */
	public static Bitmap getFileCacheImage( String URL )
	{
		// Looks in the memory map by full URL first, then decodes the file named after the URL's
		// last segment from the image directory.
		Bitmap bmpResult = mCacheImageMap.get(URL);
		if (bmpResult == null) {
			String cacheName = getFileNameFromUrl(URL);
			String cachePath = getFileCachePath(IMAGECACHE_PATH);
			if ((cacheName != null) && (cachePath != null))
			{
				try {
					File file = new File(cachePath + cacheName);
					// A missing file is created empty before opening, so decodeStream reads an
					// empty stream and yields null rather than the open throwing.
					if (!file.exists()) {
						Log.d("TAG", "file : " + file.getAbsolutePath());
						file.createNewFile();
					}
					FileInputStream fis = new FileInputStream(file);
					BufferedInputStream bis = new BufferedInputStream(fis);
					bmpResult = BitmapFactory.decodeStream(bis);
					bis.close();
					fis.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bmpResult;
	}
    
    /**
     * Uses external storage when its state is mounted or shared, otherwise a fixed path under the
     * app's data directory, then appends relativePath and creates the directories when absent. The
     * returned string keeps relativePath's trailing slash.
     */
    public static String getFileCachePath( String relativePath )
    {
		String state = Environment.getExternalStorageState();
		String fileCachePath = null;
		if (state.equals(Environment.MEDIA_MOUNTED) || state.equals(Environment.MEDIA_SHARED)) {
			fileCachePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "/" + relativePath;
		} else {
			fileCachePath = "/data/data/com.lorbevex//" + relativePath;
		}
		File file = new File(fileCachePath);
		if (!file.exists()) {
			file.mkdirs();
		}

		return fileCachePath;
    }
    
    
	/**
	 * 小图片也要做缓存
	 * 
	 * @param bmp
	 */
	public static int storeCacheImage(Bitmap bmp, String url) {
		// Writes bmp at quality 100 to a file named after the URL's last segment, in the format
		// getBmpTypeByName picks; returns 0 on success, and -1 when an argument is null or the
		// file cannot be opened or written.
		int result = -1;
		String cachePath = getFileCachePath(IMAGECACHE_PATH);
		if ((bmp != null) && (url != null) && (cachePath != null))
		{
			try {
				String bmpName = getFileNameFromUrl(url);
				File file = new File(cachePath + bmpName);
				if (!file.exists()) {
					file.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(cachePath
						+ bmpName);

				bmp.compress(getBmpTypeByName(bmpName), 100, fos);
				fos.flush();
				fos.close();

				result = 0;
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}

		return result;
	}
 
	/**
	 * Chooses the format from the text after the last dot: "a.jpg" and "a.JPG" give JPEG, while
	 * "a.jpeg", "a.Jpg" and "a.png" give PNG. A name with no dot is compared whole, since
	 * lastIndexOf returns -1 and substring(0) keeps every character.
	 */
	public static Bitmap.CompressFormat getBmpTypeByName(String bmpName) {
		String bmpType = bmpName.substring(bmpName.lastIndexOf(".") + 1);
		if (bmpType.equals("jpg") || bmpType.equals("JPG"))
			return Bitmap.CompressFormat.JPEG;
		else 
			return Bitmap.CompressFormat.PNG;
	}

    
    /**
     * 将字节数据缓存到文件
     *
     * @param data
     */
    public static int storeCacheObject(Object data, String path)
    {
        // Writes data to a file in the file-cache directory named after path's last segment;
        // returns 0 on success and -1 on a null argument or an I/O failure.
        int result = -1;
        String cachePath = getFileCachePath(FILECACHE_PATH);
        if ((data != null) && (path != null) && (cachePath != null))
        {
            try
            {
                String fileName = VKShareCache.getFileNameFromUrl(path);
                File file = new File(cachePath + fileName);
                if (!file.exists())
                {
                    file.createNewFile();
                }
                FileOutputStream fos = new FileOutputStream(cachePath
                        + fileName);
                // Any type other than byte[] makes this cast throw ClassCastException, which the
                // I/O catches below do not handle, so it reaches the caller.
                byte[] imgByte = (byte[]) data;
                fos.write(imgByte);
                fos.flush();
                fos.close();

                result = 0;
            }
            catch (FileNotFoundException e)
            {
            }
            catch (IOException e)
            {
            }
        }

        return result;
    }
}
