/*
 * Loads images asynchronously for callers. A URL is first looked up in an in-memory map of soft
 * references. On a miss, a pool of five threads reads the image from a file under xncache on
 * external storage, or downloads it and writes it there. Images found in memory are returned
 * directly. Others arrive later in an ImageLoadHandler message built with the caller's callback,
 * while the method returns null. getUrl turns the URL into the file name that both the read and
 * write branches use.
 */
package com.mitenia.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.mitenia.utils.BitmapUtil;
import com.mitenia.utils.XNLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载图片，内存中以软引用缓存，网络加载的图片同时写入sdcard
 */
public class ImageLoad {
	private static final int SUCCESS = 100;
	//采用软引用的形式缓存图片
	public Map imageCache = Collections.synchronizedMap(new HashMap());//用来创建缓存对象
	//采用线程池
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	public Drawable loadDrawable(final String imageUrl,final ImageCallback callback){
		final ImageLoadHandler handler = new ImageLoadHandler(this,callback);		
		if(imageCache.containsKey(imageUrl)){
			SoftReference softReference = (SoftReference) imageCache.get(imageUrl);
			if(softReference != null && softReference.get() != null){
				// On a cache hit the drawable is returned at once, and no task or message is
				// created.
				return (Drawable) softReference.get();
			}			
		}
		executorService.submit(new Runnable(){
			public void run(){				
				// If getUrl throws, run ends here and no message is sent.
				String url = getUrl(imageUrl);
				//判断缓存的图片是否存在，存在则直接读取数据否则从网络上加载				
				Drawable drawable =  null;
				
				// The existence check reads the same directory the network branch writes to,
				// so a file saved below is found here on a later call.
				if(new File(Environment.getExternalStorageDirectory().getPath()+"/xncache/"+url).exists()){
					Bitmap mBitmap = BitmapUtil.loadBitmapFromSDCard(Environment.getExternalStorageDirectory().getPath()+"/xncache/"+url);
					 drawable = new BitmapDrawable(mBitmap);					
					 imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
				}else{
					//从网络上加载
					 drawable = null;
					try {						
						InputStream  is = new URL(imageUrl).openStream();
						Bitmap bitmap = BitmapFactory.decodeStream(is);
						is.close();
						drawable = new BitmapDrawable(bitmap); 	
						
						String savePath = Environment.getExternalStorageDirectory().getPath()+"/xncache/"+url;
						try {
							//是否存在该文件夹
							File file = new File(savePath);
							if(!file.getParentFile().exists()){
								file.getParentFile().mkdirs();//创建文件夹
							}
							if(!file.exists())
							{	//文件不存在写入sdcard
								FileOutputStream fos = new FileOutputStream(file);
								fos.write(BitmapUtil.bitampToByteArray(BitmapUtil.drawableToBitmap(drawable)));
								fos.flush();
								fos.close();
							}
						} catch (Exception e) {
							// Save failures are only printed. The drawable is still cached and
							// sent.
							e.printStackTrace();
						}
						
						 imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
					} catch (Exception e) {
						// If the download or decode fails, drawable stays null, and the message
						// below still goes out carrying null.
						XNLog.e("...图片加载...", "图片加载异常");
					}
					
				}			
				handler.sendMessage(handler.obtainMessage(SUCCESS, drawable));
			}
		});
		// Returns null whenever the image is not in memory. The caller then gets the image only
		// through the handler message.
		return null;
	}
	 /**
     * URL 的处理.
     */
    public String getUrl(String url){
    	url = url.replaceAll(":", "");
    	url = url.replaceAll("/", "");
    	//结果未使用，url中没有"."时会抛出异常
    	url.substring(0,url.lastIndexOf("."));
		return url;
    }
	
	//通过url加载图片
	protected Drawable loadImageFromUrl(String imageUrl){
		URL url;
		try {
			url = new URL(imageUrl);
			// Any failure, including a malformed URL, is rethrown wrapped in a RuntimeException.
			return Drawable.createFromStream(url.openStream(), "imageSync");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}		
	}
	
}
