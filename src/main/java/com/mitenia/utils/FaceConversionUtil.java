/*
 * Turns bracketed tokens such as [smile] in chat text into inline images and builds paged emoji
 * lists for a picker. ParseData, usually reached through getFileText, fills emojiMap from lines of
 * the form file,key, keeps a ChatEmoji for each line whose drawable exists, and splits those into
 * pages. getExpressionString then replaces each matched token that emojiMap knows with its
 * drawable, sized by ChatActivity.inSampleSize. Tokens are left as plain text until ParseData has
 * filled the map, and all of this state lives in one lazily created shared instance.
 */
package com.mitenia.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;

import com.mitenia.activity.ChatActivity;
import com.mitenia.bean.ChatEmoji;
import com.mitenia.xnlibrary.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情转换工具类,根据读取到的存放表情的文件夹中的图片，生成表情列表,通过正则表达式，来匹配表情
 */
public class FaceConversionUtil {
	/**
	 * Single shared instance; the map and lists below keep growing across every caller and every
	 * ParseData run.
	 */
	private static FaceConversionUtil mFaceConversionUtil;
	// 一个page页面显示的表情数量
	private int pageSize = 20;

	// 保存于内存中的表情HashMap
	private HashMap emojiMap = new HashMap();
	// 保存于内存中的表情集合
	private List emojis = new ArrayList();
	// 表情分页的结果集合
	public List emojiLists = new ArrayList();

	public static FaceConversionUtil getInstance() {
		if (mFaceConversionUtil == null) {
			mFaceConversionUtil = new FaceConversionUtil();
		}
		return mFaceConversionUtil;
	}

	private FaceConversionUtil() {

	}

	public SpannableString getExpressionString(Context context, String str,
			String flagStr) {
		SpannableString spannableString = new SpannableString(str);
		if(str.contains(flagStr)){
			String tempFlagstr = str.substring(str.indexOf(flagStr));
			if(tempFlagstr.contains(" ")){
				tempFlagstr = tempFlagstr.substring(0, tempFlagstr.indexOf(" "));
			}
			ForegroundColorSpan span = new ForegroundColorSpan(Color.BLUE);
			spannableString.setSpan(span, str.indexOf(tempFlagstr), str.indexOf(tempFlagstr) + tempFlagstr.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		}
	
		// Matches a '[' followed by one or more characters other than ']' and then ']', e.g.
		// "[smile]"; "[]" does not match.
		String zhengze = "\\[[^\\]]+\\]";

		// 通过正则表达式来生成一个pattern
		Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);

		// Exceptions during replacement are swallowed, so the text comes back with whatever spans
		// were set before the failure.
		try {
			dealExpression(context, spannableString, sinaPatten, 0);
		} catch (Exception e){
		}
		return spannableString;
	}

	public SpannableString getExpressionString(Context context, String str) {
		SpannableString spannableString = new SpannableString(str);
		String zhengze = "\\[[^\\]]+\\]";

		Pattern sinaPatten = Pattern.compile(zhengze, Pattern.CASE_INSENSITIVE);

		try {
			dealExpression(context, spannableString, sinaPatten, 0);
		} catch (Exception e) {
		}
		return spannableString;
	}

	@SuppressLint("NewApi")
	public SpannableString addFace(Context context, int imgId, String spanmsg) {
		if (TextUtils.isEmpty(spanmsg)) {
			return null;
		}
	 	Bitmap bitmap =BitmapFactory.decodeResource(context.getResources(), imgId);
	 	Bitmap newBitmap=Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getHeight()*ChatActivity.inSampleSize)-4, (int) (bitmap.getWidth()*ChatActivity.inSampleSize)-4,true);
	 	ImageSpan imageSpan = new ImageSpan(context, newBitmap);
		SpannableString spannable = new SpannableString(spanmsg);
		spannable.setSpan(imageSpan, 0, spanmsg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannable;
	}

	/**
	 * Each call sets at most one span: it takes the first token at or after start that maps to an
	 * existing drawable, then recurses from that token's end and breaks its own loop, so recursion
	 * depth grows with the number of replaced tokens.
	 */
	private void dealExpression(Context context,
			SpannableString spannableString, Pattern patten, int start) {
		Matcher matcher = patten.matcher(spannableString);
		while (matcher.find()) {
			String key = matcher.group();
			// Every call rescans the whole text with a new matcher, so matches before start are
			// skipped here.
			if (matcher.start() < start) {
				continue;
			}
			String value = (String) emojiMap.get(key);
			if (TextUtils.isEmpty(value)) {
				continue;
			}
			
			// 通过匹配得到的表情名称来获取图片资源id
			int resId = context.getResources().getIdentifier(value, "drawable", context.getPackageName());
			if(resId == 0){
				continue;
			}

	 		Drawable drawable = context.getResources().getDrawable(resId);
 			// The icon is square, with its edge set to the drawable's minimum height times
 			// inSampleSize, e.g. 48 × 0.5 gives 24.
 			int textSize = (int) (drawable.getMinimumHeight()*ChatActivity.inSampleSize);
 			drawable.setBounds(0, 0, textSize, textSize);
 			ImageSpan imageSpan = new ImageSpan(drawable);
			int end = matcher.start() + key.length();
			spannableString.setSpan(imageSpan, matcher.start(), end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			// For "a[x]b" with [x] mapped, end is 4, which is less than the length 5, so scanning
			// resumes at index 4; a token that ends the text stops the recursion.
			if (end < spannableString.length()) {
				dealExpression(context, spannableString, patten, end);
			}
			break;
		}
	}
	
	public void getFileText(Context context) {
		ParseData(EmojiReadFileUtils.getEmojiFile(context), context);
	}
	
	// 解析解析后的list字符串
	public void ParseData(List imglink , Context context) 
	{
		// A null list, meaning the asset was unreadable, leaves every collection untouched.
		if (imglink == null) {
			return;
		}
		try{
		for(Iterator i = imglink.iterator(); i.hasNext();){
  	      String emoj=(String) i.next();
  	      // Each line is split as file,key; the text after the last dot of the file part is cut
  	      // off to give the drawable name, e.g. "smile.png,[smile]" maps "[smile]" to "smile". A
  	      // line lacking a comma or a dot throws, and the outer catch then ends parsing with no
  	      // pages built.
  	      String [] str = emoj.split(",");
  	      String resStr =  str[0];
  	      resStr=resStr.substring(0,resStr.lastIndexOf("."));
  	      String mapKey = str[1];
  	      
  	    	  // The key is mapped even when no drawable exists; dealExpression later skips such
  	    	  // keys because their resource id is 0.
  	    	  emojiMap.put(mapKey, resStr);
  	    	  
  	    	  //加载全部的表情图片
	  	    	int resID = context.getResources().getIdentifier(resStr , "drawable", context.getPackageName());
	  	    	if (resID != 0) {
	  		      ChatEmoji emojEntry = new ChatEmoji();
	  		      emojEntry.setId(resID);
	  		      emojEntry.setCharacter(mapKey);
	  		      emojEntry.setFaceName(resStr);
	  		      emojis.add(emojEntry);
	  	    	}
	    }
		  
		// 将获取到的集合根据每一页所显示的数量进行分组
			int pagerCount = (int) Math
					.ceil((emojis.size() / pageSize + 0.1));
			// Since emojis.size() / pageSize is integer division, ceil of that plus 0.1 is always
			// the quotient plus 1: 45 entries give 3 pages, and 40 entries also give 3, the last
			// holding only blanks.
			for (int i = 0; i < pagerCount; i++) {
				emojiLists.add(getData(i));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}

	/**
	 * Copies up to pageSize entries for the page, pads with blank ChatEmoji objects to pageSize,
	 * then appends the delete icon, so every page holds pageSize + 1 items; e.g. page 2 of 45
	 * entries copies 40 to 44, adds 15 blanks and the delete entry.
	 */
	private List getData(int page) {
		int startIndex = page * pageSize;
		int endIndex = startIndex + pageSize;

		if (endIndex > emojis.size()) {
			endIndex = emojis.size();
		}
		// 不这么写会出现集合操作的异常
		List list = new ArrayList();
		list.addAll(emojis.subList(startIndex, endIndex));
		XNLog.e("emoji的list",list.size()+"");
		// 用空表情补满一页，删除按钮显示在最后的位置
		if (list.size() < pageSize) {
			for (int i = list.size(); i < pageSize; i++) {
				ChatEmoji object = new ChatEmoji();
				list.add(object);
			}
		}

		if (list.size() == pageSize) {
			ChatEmoji object = new ChatEmoji();
			object.setId(R.drawable.face_del_icon);
			list.add(object);
		}
		return list;
	}

}
