/*
 * Keeps one shared callback. setYidaoCallBack replaces it, and yidaoCallBack invokes it with 1
 * only when one is set.
 */
package com.mitenia.menu;

public class MIntent {
	
	public static MIntent mIntent = null;
	public static MIntent getInstance() {
		if(mIntent == null){
			mIntent = new MIntent();
		}
		return mIntent;
	}
	
	public interface YidaoCallBack{
		public void succeedCallBack(Object obj);
	}
	public YidaoCallBack yidaoCallBack = null;
	public void setYidaoCallBack(YidaoCallBack yidaoCallBack){
		this.yidaoCallBack = yidaoCallBack;
	}
	public void yidaoCallBack(){
		if(yidaoCallBack != null){
			yidaoCallBack.succeedCallBack(1);
		}		
	}
}
