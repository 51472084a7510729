/*
 * Lets the user pick a logistics company from a list indexed by a letter side bar, and hands the
 * choice back through the application's data cache rather than the result intent. onCreate reads
 * any company already stored under "wlgongsiinfo" before building the views, so initViews can mark
 * the matching row before the adapter is created. A tap on a row reaches onCompanySelected, which
 * stores the picked company under the same key, reports RESULT_OK and closes; the caller reads the
 * key when the result arrives. loadCompanies builds the company list, which is kept in a field for
 * the screen's life and dropped in onDestroy.
 */
package com.lorvalin.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.lorvalin.app.R;
import com.lorvalin.app.adapter.CompanyListAdapter;
import com.lorvalin.app.adapter.CompanySelectListener;
import com.lorvalin.app.bean.LogisticsCompany;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.views.MyListView;
import com.lorvalin.app.views.SideBar;

import java.util.ArrayList;
import java.util.List;

public class LiziWlGsActivity extends BaseActivity implements CompanySelectListener {

	private MyListView listView;
	/**
	 * Twenty-seven index letters: '#' for rows outside the alphabet, then A to Z. Every letter is
	 * offered even where no company is filed under it, such as A, I, N, O, U and V.
	 */
	private char[] indexChars={'#','A','B','C','D','E','F','G','H','I','J','K','L','M','N','O','P','Q','R','S','T','U','V','W','X','Y','Z'};
	/**
	 * Raw list of LogisticsCompany rows; it is null until loadCompanies runs inside initViews, and
	 * onDestroy clears and nulls it again.
	 */
	private List companies=null;
	private CompanyListAdapter adapter=null;
	private SideBar sideBar=null;
	/**
	 * Company passed in by the caller through the data cache, or null when none was stored; it is
	 * used only to preselect a row.
	 */
	private LogisticsCompany savedCompany=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_company);
		
		// The cache entry is read but not removed here; selection overwrites it, and
		// LiziWlInfoActivity removes it once the result arrives.
		savedCompany = (LogisticsCompany) LiziApplication.getInstance().getDataCache().get("wlgongsiinfo");
		initViews();
	}

	void initViews() {
		initTitleBar();
		titleText.setText(R.string.logistics_select);
		// The list has to exist before the selection loop below runs and before the adapter is
		// built from it.
		loadCompanies();
		listView = (MyListView) findViewById(R.id.lv_data);
		sideBar=(SideBar) findViewById(R.id.sidebar);
		sideBar.setBackgroundColor(getResources().getColor(R.color.mainbgcolor));
		
		// The list and the side bar share the same highlight colour.
		listView.setColor(getResources().getColor(R.color.selected_color));
		sideBar.setColor(getResources().getColor(R.color.selected_color));
		TextView dialog=(TextView) findViewById(R.id.dialog);
		sideBar.setTextView(dialog);
		
		listView.initHeaderView(this, R.layout.list_items_index,R.id.text);
		listView.setmHeaderViewVisible(true);
		
		sideBar.setListView(listView);
		
		// The index letters are joined into one string here and turned back into a char array when
		// they are handed to the side bar, giving the same 27 characters in the same order.
		StringBuilder sb=new StringBuilder();
		for(int i=0;i<indexChars.length;i++){
			sb.append(String.valueOf(indexChars[i]));
		}
		
		// Matching is by code and stops at the first hit, so a code listed twice only marks its
		// first entry. "BEST" appears twice, so choosing the second "BEST" row reopens with the
		// first one marked instead.
		if(savedCompany!=null){
			// Rows are compared by code only, so a company stored by an earlier pick is recognised
			// even though it is a different object from the freshly built rows.
			for(int i=0;i<companies.size();i++){
				if(((LogisticsCompany)companies.get(i)).getCode().equals(savedCompany.getCode())){
					((LogisticsCompany)companies.get(i)).setSelected(true);
					break;
				}
			}
		}
		
		// The adapter receives the list only after the selected flag has been set on the matching
		// row.
		adapter=new CompanyListAdapter(this, companies);
		listView.setAdapter(adapter);
		adapter.setOnCompanySelectListener(this);
		
		
		// postInvalidate queues a redraw so the side bar paints the letters just set.
		sideBar.setChars(sb.toString().toCharArray());
		sideBar.postInvalidate();
	}
	
	
	/**
	 * Each row holds a code, a display name, the index letter it is filed under and an unselected
	 * flag. The letter is given per row and does not follow the code: AIR, EBON, UC and POSTB are
	 * filed under Y, and POST is filed under Z. Rows run in the same letter order as indexChars,
	 * so each letter's rows sit together, starting with the two '#' rows.
	 */
	public void loadCompanies(){
		companies=new ArrayList();
		companies.add(new LogisticsCompany("OTHER", "其他", "#", false));
		   companies.add(new LogisticsCompany("NONE", "无法找到物流公司", "#", false));
		   companies.add(new LogisticsCompany("BEST", "百世物流", "B", false));
		   companies.add(new LogisticsCompany("BEST", "百世物流", "B", false));
		   companies.add(new LogisticsCompany("BHWL", "保宏物流", "B", false));
		   companies.add(new LogisticsCompany("CCES", "CCES", "C", false));
		   companies.add(new LogisticsCompany("YUD", "长发", "C", false));
		   companies.add(new LogisticsCompany("CYEXP", "长宇", "C", false));
		   companies.add(new LogisticsCompany("DBL", "德邦物流", "D", false));
		   companies.add(new LogisticsCompany("DFH", "东方汇", "D", false));
		   companies.add(new LogisticsCompany("EYB", "EMS经济快递", "E", false));
		   companies.add(new LogisticsCompany("ESB", "E速宝", "E", false));
		   companies.add(new LogisticsCompany("EMS", "EMS", "E", false));
		   companies.add(new LogisticsCompany("FPXSZ", "FPXSZ1", "F", false));
		   companies.add(new LogisticsCompany("GZFY", "凡宇速递", "F", false));
		   companies.add(new LogisticsCompany("FKCP", "凡客诚品", "F", false));
		   companies.add(new LogisticsCompany("UNIPS", "发网", "F", false));
		   companies.add(new LogisticsCompany("GZLT", "飞远配送", "F", false));
		   companies.add(new LogisticsCompany("HZABC", "飞远(爱彼西)配送", "F", false));
		   companies.add(new LogisticsCompany("DDS", "烽火通信", "F", false));
		   companies.add(new LogisticsCompany("GDEMS", "广东EMS", "G", false));
		   companies.add(new LogisticsCompany("GTO", "国通", "G", false));
		   companies.add(new LogisticsCompany("SHQ", "华强物流", "H", false));
		   companies.add(new LogisticsCompany("HTKY", "汇通快运", "H", false));
		   companies.add(new LogisticsCompany("YCT", "黑猫宅急便", "H", false));
		   companies.add(new LogisticsCompany("CNEX", "佳吉快运new", "J", false));
		   companies.add(new LogisticsCompany("FAST", "快捷快递", "K", false));
		   companies.add(new LogisticsCompany("FEDEX", "联邦快递", "L", false));
		   companies.add(new LogisticsCompany("LB", "龙邦速递", "L", false));
		   companies.add(new LogisticsCompany("MGSD", "美国速递", "M", false));
		   companies.add(new LogisticsCompany("PKGJWL", "派易国际物流77", "P", false));
		   companies.add(new LogisticsCompany("UAPEX", "全一快递", "Q", false));
		   companies.add(new LogisticsCompany("QFKD", "全峰快递", "Q", false));
		   companies.add(new LogisticsCompany("RUSTON", "RUSTON", "R", false));
		   companies.add(new LogisticsCompany("SZ", "首正", "S", false));
		   companies.add(new LogisticsCompany("SF", "顺丰速运", "S", false));
		   companies.add(new LogisticsCompany("STO", "申通E物流", "S", false));
		   companies.add(new LogisticsCompany("SURE", "速尔", "S", false));
		   companies.add(new LogisticsCompany("TTKDEX", "天天快递", "T", false));
		   companies.add(new LogisticsCompany("TBTES", "tbtestcom", "T", false));
		   companies.add(new LogisticsCompany("HOAU", "天地华宇", "T", false));
		   companies.add(new LogisticsCompany("DTW", "大田", "T", false));
		   companies.add(new LogisticsCompany("WND", "WnDirect", "W", false));
		   companies.add(new LogisticsCompany("XFWL", "信丰物流", "X", false));
		   companies.add(new LogisticsCompany("XB", "新邦物流", "X", false));
		   companies.add(new LogisticsCompany("YTO", "圆通速递", "Y", false));
		   companies.add(new LogisticsCompany("YANWENINTE", "燕文国际", "Y", false));
		   companies.add(new LogisticsCompany("YANWENSH", "燕文上海", "Y", false));
		   companies.add(new LogisticsCompany("YANWENSZ", "燕文深圳", "Y", false));
		   companies.add(new LogisticsCompany("YANWENBJ", "燕文北京", "Y", false));
		   companies.add(new LogisticsCompany("YANWENYW", "燕文义乌", "Y", false));
		   companies.add(new LogisticsCompany("YANWENGZ", "燕文广州", "Y", false));
		   companies.add(new LogisticsCompany("EBON", "一邦速递", "Y", false));
		   companies.add(new LogisticsCompany("POSTB", "邮政国内小包", "Y", false));
		   companies.add(new LogisticsCompany("YUNDA", "韵达", "Y", false));
		   companies.add(new LogisticsCompany("AIR", "亚风", "Y", false));   
		   companies.add(new LogisticsCompany("YC", "远长", "Y", false));  
		   companies.add(new LogisticsCompany("UC", "优速快", "Y", false));  
		   companies.add(new LogisticsCompany("ZTOGZ", "ZTOGZ", "Z", false));
		   companies.add(new LogisticsCompany("ZTOSH", "ZTOSH", "Z", false));
		   companies.add(new LogisticsCompany("ZTOBJ", "ZTOBJ", "Z", false));
		   companies.add(new LogisticsCompany("POST", "中国邮政", "Z", false));
		   companies.add(new LogisticsCompany("ZJS", "宅急送", "Z", false));
		   companies.add(new LogisticsCompany("QRT", "增益速递", "Z", false));
		   companies.add(new LogisticsCompany("CRE", "中铁快运", "Z", false));   
		   companies.add(new LogisticsCompany("ZTO", "中通速递", "Z", false));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		companies.clear();
		companies=null;
	}
	@Override
	public void onCompanySelected(LogisticsCompany company) {
		// The pick goes back through the data cache under the key the caller reads, because the
		// result Intent carries no extras.
		LiziApplication.getInstance().getDataCache().put("wlgongsiinfo",company);
		setResult(RESULT_OK, new Intent());
		finish();
	}
}
