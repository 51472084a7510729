/*
 * Shows a detail page in a custom WebView inside a bottom fragment. The web view uses
 * single-column layout, GBK default encoding, JavaScript, wide viewport and pinch zoom with the
 * buttons hidden by reflection. The URL is loaded at most once, and only when both the view and
 * the URL exist. canGoBack defers to the web view's top position.
 */
package com.lorvalin.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;

import com.lorvalin.app.R;
import com.lorvalin.app.views.DetailCustWebView;

import java.lang.reflect.Field;

public class DetailTuwenWebFragment extends BottomBaseFragment {

	DetailCustWebView webView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.detail_tuwen_web,null);
		initWebView(v);
		
		View backTopIV=v.findViewById(R.id.move_top_imageview);
		backTopIV.setOnClickListener(new BackToTopClickListener(this));
		return v;
	}
	
	private void initWebView(View v){
		webView=(DetailCustWebView)v.findViewById(R.id.tuwen_webView);
		webView.setWebViewClient(new DetailWebViewClient(this));
		
		webView.setVerticalScrollBarEnabled(false);
		WebSettings settings = webView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		// GBK applies only to pages that do not declare their own charset.
		settings.setDefaultTextEncodingName("GBK");
		settings.setJavaScriptEnabled(true); //enables java script
		// Built-in zoom is kept on for pinch gestures; disableZoomControls below hides the
		// on-screen zoom buttons.
		settings.setBuiltInZoomControls(true); //enables zoom control
		settings.setUseWideViewPort(true); 
		
		// 滚动条样式设为 WebView 内部样式  
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		disableZoomControls(webView);
		
	}
	
	/**
	 * Replaces WebView's private mZoomButtonsController field with a controller whose zoom
	 * controls are hidden. If the field does not exist on the running platform, the exception is
	 * printed and the default buttons stay.
	 */
	public void disableZoomControls(View webView) {  
        Class webViewClass = WebView.class;  
        Field mZoomButtonsControllerField = null;  
        try {  
            mZoomButtonsControllerField = webViewClass  
                    .getDeclaredField("mZoomButtonsController");  
            mZoomButtonsControllerField.setAccessible(true);  
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(  
                    webView);  
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);  
            try {  
                mZoomButtonsControllerField.set(webView,  
                        mZoomButtonsController);  
            } catch (IllegalArgumentException e) {  
                e.printStackTrace();  
            } catch (IllegalAccessException e) {  
                e.printStackTrace();  
            }  
        } catch (SecurityException e) {  
            e.printStackTrace();  
        } catch (NoSuchFieldException e) {  
            e.printStackTrace();  
        }  
    } 
	
	
	private String url;
	private boolean loaded=false;
	/**
	 * A call made before the view is created or the URL is set does nothing and leaves loaded
	 * false, so a later call still loads.
	 */
	public void loadUrlOnce(){
		if(this.webView!=null&&this.url!=null){
			if(!loaded){
				loaded=true;
				this.webView.loadUrl(this.url);
			}
		}
	}
	
	/**
	 * After the first load, setting a new URL does not reload, because loaded stays true.
	 */
	public void setUrl(String url){
		this.url=url;
	}
	
	@Override
	public boolean canGoBack(){
		// Returns true when the view was never created.
		return webView==null?true:webView.isAtTop();
	}
}
