/*
 * Holds the SDK's shared static state and helper routines for the chat screens. getInitParams
 * checks the integration arguments, creates the database helpers and message adapter, fills
 * userInfo and runXNInfoEntity, copies those values into the XNSP preferences and starts an init
 * thread. resetRunParams rebuilds the same objects from XNSP when the customer id is missing, so
 * classes such as GoodsRouted that read runXNInfoEntity depend on one of the two having run. Other
 * helpers start or stop XNSDKService, register the screen-opening callback with MIntent, mark
 * messages read, show images and delete cached files.
 */
package com.mitenia.menu;

import android.app.ActivityManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.mitenia.adapter.ChatMsgAdapter;
import com.mitenia.bean.RunXNInfoEntity;
import com.mitenia.bean.UserInfo;
import com.mitenia.imageloader.ImageShow;
import com.mitenia.service.XNSDKService;
import com.mitenia.utils.SPHelper;
import com.mitenia.utils.XNLog;
import com.mitenia.utils.XNTimer2;
import com.mitenia.utils.XNUtils;
import com.mitenia.xnbase.MQTTIM;
import com.mitenia.xndb.ContrastedDbHelper;
import com.mitenia.xndb.DatabaseManager;
import com.mitenia.xndb.XNDbhelper;
import com.mitenia.xnlibrary.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 主画面中一些常用的方法
 */
public class XNMethod {

	public static JSONObject goodsjson;// 商品信息的详细信息
	public static UserInfo userInfo;// 用户信息
	public static ChatMsgAdapter mAdapter;//消息适配器
	private static XNMethod xnMethod = null;
	/**
	 * Created by getInitParams and recreated by resetRunParams. It is null until one of them runs.
	 */
	public static XNDbhelper ndb;// 用户聊天信息处理
	public static boolean paramsIsRight = true;// 初始化参数是否正确
	public static Long servertimecorrect = 0L;// 标注服务器时间
	public static Boolean timeneedcorrect = false;//注释是否需要时间校准
	/**
	 * The same list instance is handed to ChatMsgAdapter in getInitParams, so the adapter and this
	 * field refer to one list.
	 */
	public static List mDataList = new ArrayList();// 接收到的消息队列
	public static boolean chatwindowsing = false;
	public static int appshowtype = 0;//標注應用主動打開界面的類型
	public static int clientshowtype = 0;//客服主动打开界面的类型
	static ContrastedDbHelper ch;//数据库对象
	
	/**
	 * Index into the class list given to mIntent. The callback reads it when it fires, not when it
	 * is registered.
	 */
	public static int selectClass = 0;
	public static boolean canRefresh = true;//是否可刷新
	public static int showMsgNumCount = 1;//消息数目起始值
	/**
	 * Starts as an empty entity, so it is not null before init. resetRunParams replaces it when
	 * its customer id is null.
	 */
	public static RunXNInfoEntity runXNInfoEntity = new RunXNInfoEntity();

	public static XNMethod getInstance() {
		if (xnMethod == null) {
			xnMethod = new XNMethod();
		}
		return xnMethod;
	}
	/**
	 * 注册跳转回调：回调时打开clsList中selectClass位置的界面
	 * @param context
	 * @param clsList
	 * @param userid
	 */
	public static void mIntent(final Context context,final List clsList,final String userid) {
		// MIntent keeps only one callback, so each call replaces the previous registration.
		MIntent.getInstance().setYidaoCallBack(new MIntent.YidaoCallBack() {			
			public void succeedCallBack(Object obj) {
				try {
					// An index past the end of the list or a null entry opens nothing. Any
					// exception, such as an entry that is not a Class, is swallowed.
					if (selectClass < clsList.size()) {
						if (clsList.get(selectClass) != null){
							Intent intent = new Intent(context,(Class) clsList.get(selectClass));
							// NEW_TASK is needed because context may not be an Activity, and
							// starting an activity from a non-Activity context without this flag
							// throws.
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("userid", userid);
							context.startActivity(intent);
						}
					}
				} catch (Exception e) {
				}		
			}
		});
	}

	/**
	 * 取 parent 中的按钮并设其背景，text 非 0 时设其文字
	 */
	public static Button mButtonSetBackground(View parent, int id, int background, int text) {
		// Throws if no view has this id or if the view is not a Button. When text is 0, the
		// button's current text is kept.
		Button button = (Button) parent.findViewById(id);
		button.setBackgroundResource(background);
		if (text != 0) {
			button.setText(text);
		}
		return button;
	}

	/**
	 * 标记消息（msgid）为已查看
	 */
	public static void setRead(String msgid) {
		ContentValues cv = new ContentValues();
		cv.put("islook", "1");
		// Sets islook to 1 on every listChat row with this msgid. If no row matches, the table is
		// unchanged.
		DatabaseManager.getInstance().openDatabase().update("listChat", cv, "msgid=?", new String[] { msgid });
	}

	//处理图片显示功能
	public static void mImageloader(Context context,String imagePath,ImageView ivImagePath){
		if (imagePath != null) {
			// pic_icon is passed for both drawable arguments of DisplayImage. A null path skips
			// the loader and shows pic_icon directly.
			ImageShow.getInstance(context).DisplayImage(imagePath, ivImagePath,R.drawable.pic_icon,R.drawable.pic_icon);
		}else{
			ivImagePath.setImageResource(R.drawable.pic_icon);
		}
	}
	
	
	/**
	 * 清除当前SDK缓存的文件
	 * @param context
	 */
	public static void clearXNCache(Context context) {
		File f = null;
		String path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+"/xnlocalstorage/locationpicture/";
		f = new File(path);
		// list() returns null when the directory is missing. Because exists() is tested first, the
		// short-circuit stops file.length from being read in that case.
		String[] file = f.list();
		if (f.exists() && file.length!=0){
            for (int i = 0; i < file.length; i++) {
	            // Only direct children are removed. A non-empty subdirectory fails to delete and
	            // stays.
	            String filestr = f + "/" + file[i];
	            deleteOldFile(filestr);
            }
		}
		
		path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+"/xnlocalstorage/photopicture/";
		f = new File(path);      
		file = f.list();       
		if (f.exists() && file.length!=0){
			for (int i = 0; i < file.length; i++) {             
				String filestr = f + "/" + file[i];
				deleteOldFile(filestr);        
			}    
		}
		
		path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+"/xnlocalstorage/recordaudio/";
		f = new File(path);      
		file = f.list();       
		if (f.exists() && file.length!=0){
			for (int i = 0; i < file.length; i++) {             
				String filestr = f + "/" + file[i];
				deleteOldFile(filestr);        
			}    
		}
		
		path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+"/xnlocalstorage/compressedpic/";
		f = new File(path);      
		file = f.list();       
		if (f.exists() && file.length!=0){
			for (int i = 0; i < file.length; i++) {             
				String filestr = f + "/" + file[i];
				deleteOldFile(filestr);        
			}    
		}
		
		path = android.os.Environment.getExternalStorageDirectory().getAbsolutePath()+"/xnlocalstorage/csheadicons/";
		f = new File(path);    
		file = f.list();       
		if (f.exists() && file.length!=0){
			for (int i = 0; i < file.length; i++) {             
				String filestr = f + "/" + file[i];
				deleteOldFile(filestr);        
			}    
		}
		
		// The toast appears whatever the deletion results were, since deleteOldFile's return
		// values are not checked.
		Toast.makeText(context, R.string.xn_tt_clearcache_success, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Returns true only when the path existed and File.delete succeeded. A missing path gives
	 * false.
	 */
	public static Boolean deleteOldFile(String f) {
		Boolean bre =false;
		File f2= new File(f);
		if(f2.exists()) {
			bre = f2.delete();
		}
		return bre;
	}
	
	/**
	 * 轨迹方法
	 */
	public static void getCustomerTrack(Context context,String preUrl, String sellerid, String goodsname, String userlevel,
			String orderno,
			String orderamount,
			String ref,
			String ntalker) {
		try {
			// Any exception from building or queuing the track request is printed here and not
			// passed to the caller.
			GoodsRouted.getInstance().getmReceivechat(context,preUrl,sellerid,goodsname,userlevel,orderno,orderamount,ref,ntalker);
		} catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * 显示聊天内容数据处理
	 */
	public static void ShowChatContent(int type,boolean autoOpen) {
		try {
			// new Handler() binds to the calling thread's Looper, so this must run on a thread
			// that has one, such as the main thread. Otherwise the constructor throws and the
			// error is only logged.
			Handler handler = new Handler();
			new ChatContentThread(handler,type,autoOpen).start();// 异步
		} catch (Exception e) {
			XNLog.i("出错了", "Addchatinfo()=" + e.toString());
		}
	}
	
	/**
	 * 启动服务
	 * @param context
	 */
	public static void startXNService(Context context){
		// Compares against the fully qualified name, which is what getClassName gives.
		if(!isWorked(context,XNSDKService.class.getName())){
			Intent intent = new Intent(context,XNSDKService.class);
			intent.setPackage(context.getPackageName());
			context.startService(intent);	
		}
	}
	
	/**
	 * 停止服务
	 */
	public static void stopXNService(Context context){
		// The IM connection and timer task are stopped even when the service is not found running.
		MQTTIM.getInstance().disconnectIM();
		XNTimer2.getInstance().stopIMTask();
		if(isWorked(context,XNSDKService.class.getName())){		
		Intent intent = new Intent(context,XNSDKService.class);
		intent.setPackage(context.getPackageName());
		context.stopService(intent);
		}
	}
	
    /** 
     * 检测指定的服务是否正在运行
     */
    private static boolean isWorked(Context mContext,String ServiceName){
    	ActivityManager myManager=(ActivityManager)mContext.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 30 running services reported are scanned, so a service beyond that limit
        // reads as not running.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(30);
        boolean bis=false;
        for(int i=0;i<runningService.size();i++){
            if (runningService.get(i).service.getClassName().toString().equals(ServiceName)){
            	bis=true;
            	break;
            }
        }
       return bis;
    }
	
    /**
     * 初始化数据工作
     */
	public static String getInitParams(
			Context mContext, String appkey, String uid, String uname,
			String sellerids, String settingids, String groups,
			String itemparam, String erpparams, String customerConents,
			String targetnames) {
		// Becomes success: when settingids is non-null, then false: if groups is null or empty, so
		// an empty groups overrides a valid settingids.
		String isgoodparams = "";
		String uids = null;
		String usernames = null;
		String selleridsv = null;
		String settingidsv = null;
		String groupsv = null;
		String itemparams = null;
		String erpparamsv = null;
		String customerConentsv = null;
		String targetnamesv = null;
		String ipadcontent = null;

		String siteid = XNUtils.getSiteid(mContext);
		String only = XNUtils.getOnly(mContext);
		String uids0 = "";
		String packageName = mContext.getPackageName();
		String mPackageName = mContext.getPackageName();
		//初始化数据库的工作
		ch = new ContrastedDbHelper(mContext);
		ndb = new XNDbhelper(ch);
		mAdapter = new ChatMsgAdapter(mContext,mDataList);
		
		//appkey 不能为空
		if( appkey == null || appkey.trim().isEmpty()){
			paramsIsRight = false;
			Toast.makeText(mContext, R.string.xn_toast_paramserror, Toast.LENGTH_SHORT).show();
		}
		 
	    //sellerids 店铺名
		if(sellerids == null){
			sellerids = "";
			selleridsv = "sellerids = null;";
		}
		//uids 顾客id
		if(uid != null){
			uids0 = uid;
		}else{
			uids = "userids = null;";
		}
		//usernames 昵称
		if(uname == null){
			uname = "";
			usernames = "usernames = null;";
		}
		//settingids 部门ID
		if(settingids != null){
			isgoodparams = "success:";
		}else{
			settingidsv = "settingids 不能为空;";
			settingids = "";
			isgoodparams = "false:";
		}
		//groups 商品分组ID
		if(groups == null || "".equals(groups)){
			groups = "";
			groupsv = "groups 不能为空;";
			isgoodparams = "false:";
		}
		//itemparam 传递商品参数
		if(itemparam == null){
			itemparam = "";
			itemparams = "itemparam = null;";
		}
		//erpparams ERP参数
		if(erpparams == null){
			erpparams = "";
			erpparamsv = "erpparams = null;";
		}
		//customerConents 传递身份参数
		if(customerConents == null){
			customerConentsv = "customerConents = null;";
			customerConents = "";	
		}
		//targetnames 传递目标名称
		if(targetnames != null){
			// Example: package com.app with targetnames Chat gives the target name com.app.Chat,
			// while mPackageName keeps com.app.
			packageName += "."+targetnames;		
		}else{
			targetnamesv = "targetnames = null";
		}
		try {
			// A null settingids was replaced by an empty string above, so this test catches both
			// null and empty.
			if (settingids.equals("")||settingids.equals(null)) {
				paramsIsRight = false;
				Toast.makeText(mContext, R.string.xn_toast_paramserror, Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			Toast.makeText(mContext, R.string.xn_toast_paramserror, Toast.LENGTH_SHORT).show();
		}
		XNLog.i("userid", "userid0="+uid);
		//顾客id：未传入时使用guest加设备标识
		try {
			// Example: siteid s1 and uid 42 give s1_ISME9754_42. Without a uid, the result is
			// s1_ISME9754_guest followed by the getOnly value.
			if (uids0 != null&&!"".equals(uids0)) { 
				uid =  siteid+"_ISME9754_"+uids0;
			}else{
				uid = siteid+"_ISME9754_"+"guest"+only;
			}
		} catch (Exception e) {
			uid = siteid+"_ISME9754_"+"guest"+only;
		}
		userInfo = new UserInfo();//设置用户数据（只保留最基本的用户数据）
		userInfo.setCid(only);
		userInfo.setSettingid(settingids);
		userInfo.setUids(settingids);
		userInfo.setUid(uid);
		userInfo.setUsername(uname);
		//SDK布署数据（设置对象）
		runXNInfoEntity.setAppKey(appkey);
		runXNInfoEntity.setDiviceID(only);
		runXNInfoEntity.setSiteId(siteid);
		runXNInfoEntity.setSellerId(sellerids);
		runXNInfoEntity.setSettingId(settingids);
		runXNInfoEntity.setGroupName(groups);
		runXNInfoEntity.setCustomerId(uid);
		runXNInfoEntity.setCustomerName(uname);	
		runXNInfoEntity.setItemParam(itemparam);
		runXNInfoEntity.setErpParam(erpparams);
		runXNInfoEntity.setCustomerContent(customerConents);
		runXNInfoEntity.setTargetName(packageName);
		runXNInfoEntity.setPackageName(mPackageName);
		
		// Stores the values under the keys that resetRunParams reads back, so the run parameters
		// can be rebuilt later from XNSP.
		SPHelper sphelper = SPHelper.getInstance(mContext,"XNSP");
		sphelper.putValue("appkey", appkey); 
		sphelper.putValue("deviceid", only);
		sphelper.putValue("siteid", siteid);
		sphelper.putValue("sellerid", sellerids);
		sphelper.putValue("settingid", settingids);
		sphelper.putValue("groupname", groups);
		sphelper.putValue("customerid", uid);
		sphelper.putValue("customername", uname);	
		sphelper.putValue("itemparam", itemparam);
		sphelper.putValue("erpparam", erpparams);
		sphelper.putValue("customercontent", customerConents);
		sphelper.putValue("targetname", packageName);
		sphelper.putValue("packagename", mPackageName);	
		
		//开启线程
		new Thread(new InitParamsRunnable(settingids, groups, uid)).start();
		
		// Message variables that stayed null appear as the text null in this concatenation, while
		// each missing argument adds its own message.
		return isgoodparams+uids+usernames+settingidsv+selleridsv+groupsv+itemparams+erpparamsv+customerConentsv+targetnamesv+ipadcontent;
	}
	/**
	 * 重置某些参数数据（从XNSP中恢复）
	 */
	public static void resetRunParams(Context mContext){
		// Restores only when the entity or its customer id is missing. An entity that is already
		// set up is left as it is.
		if(runXNInfoEntity == null || runXNInfoEntity.getCustomerId() == null){
			SPHelper sphelper = SPHelper.getInstance(mContext,"XNSP");
			runXNInfoEntity = new RunXNInfoEntity();
			runXNInfoEntity.setAppKey(sphelper.getValue("appkey"));
			runXNInfoEntity.setDiviceID(sphelper.getValue("deviceid"));
			runXNInfoEntity.setSiteId(sphelper.getValue("siteid"));
			runXNInfoEntity.setSellerId(sphelper.getValue("sellerid"));
			runXNInfoEntity.setSettingId(sphelper.getValue("settingid"));
			runXNInfoEntity.setGroupName(sphelper.getValue("groupname"));
			runXNInfoEntity.setCustomerId(sphelper.getValue("customerid"));
			runXNInfoEntity.setCustomerName(sphelper.getValue("customername"));
			runXNInfoEntity.setItemParam(sphelper.getValue("itemparam"));
			runXNInfoEntity.setErpParam(sphelper.getValue("erpparam"));
			runXNInfoEntity.setCustomerContent(sphelper.getValue("customercontent"));
			runXNInfoEntity.setTargetName(sphelper.getValue("targetname"));
			runXNInfoEntity.setPackageName(sphelper.getValue("packagename"));

			userInfo = new UserInfo();//设置用户数据（只保留最基本的用户数据）
			userInfo.setCid(runXNInfoEntity.getDiviceID());
			userInfo.setSettingid(runXNInfoEntity.getSettingId());
			userInfo.setUids(runXNInfoEntity.getSettingId());
			userInfo.setUid(runXNInfoEntity.getCustomerId());
			userInfo.setUsername(runXNInfoEntity.getCustomerName());
			
			// Only ndb is rebuilt here. mAdapter and the ch field keep their current values.
			ContrastedDbHelper helper = new ContrastedDbHelper(mContext);
			ndb = new XNDbhelper(helper);			
		}

	}
}
