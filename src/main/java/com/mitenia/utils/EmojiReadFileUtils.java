/*
 * Reads the bundled asset named emoji as UTF-8 text and returns its lines in order;
 * FaceConversionUtil.getFileText feeds this list to ParseData.
 */
package com.mitenia.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class EmojiReadFileUtils {
	public static List getEmojiFile(Context context){
		try {
			List list = new ArrayList();
			InputStream in =context.getResources().getAssets().open("emoji");
		    BufferedReader br = new BufferedReader(new InputStreamReader(in,"UTF-8"));
		    String str = null;
		    while((str = br.readLine()) != null){
		        list.add(str);
		    }
		    return list;
		} catch (IOException e) {
		   e.printStackTrace();
		}
		// Null, not an empty list, means the asset could not be opened or read, and ParseData then
		// returns without parsing.
		return null;
		}
}
