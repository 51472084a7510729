/*
 * Drives the me tab: it shows the signed-in user's avatar, name, level, money figures, order
 * badges and a grid menu, and routes taps to other screens, sending the user to login first where
 * needed. Views are bound once in onCreateView. onResume calls refreshState while the tab is
 * showing, and refreshState either picks a display state or posts refreshTask. refreshTask sends
 * the profile request (task 4) and the community check (task 3). Their replies return through
 * onRequestResult, keyed by task id, along with the avatar upload (task 2). The current account's
 * unread count doubles as a state flag shared by refreshState, bindUserInfo and onLoginChanged,
 * and login-gated taps carry request codes that onActivityResult maps back to their targets.
 */
package com.lorvalin.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.lorvalin.app.LiziApplication;
import com.lorvalin.app.R;
import com.lorvalin.app.activity.BalanceActivity;
import com.lorvalin.app.activity.BonusCouponActivity;
import com.lorvalin.app.activity.CollectListActivity;
import com.lorvalin.app.activity.DrDetailActivity;
import com.lorvalin.app.activity.FeedBackActivity;
import com.lorvalin.app.activity.GoodHistoryActivity;
import com.lorvalin.app.activity.KeFuActivity;
import com.lorvalin.app.activity.LiziMoneyActivity;
import com.lorvalin.app.activity.LoginActivity;
import com.lorvalin.app.activity.MainActivity;
import com.lorvalin.app.activity.MessageActivity;
import com.lorvalin.app.activity.OrderListActivity;
import com.lorvalin.app.activity.ReceivingAddressActivity;
import com.lorvalin.app.activity.SettingsActivity;
import com.lorvalin.app.activity.ShoppingQuestionActivity;
import com.lorvalin.app.activity.TuikuanListActivity;
import com.lorvalin.app.activity.UserEditActivity;
import com.lorvalin.app.activity.WebViewActivity;
import com.lorvalin.app.adapter.MenuAdapter;
import com.lorvalin.app.bean.MenuItem;
import com.lorvalin.app.bean.UserAccount;
import com.lorvalin.app.net.api.ApiClient;
import com.lorvalin.app.net.api.ApiResponse;
import com.lorvalin.app.prefs.SharedPrefs;
import com.lorvalin.app.util.ImageLoader;
import com.lorvalin.app.util.NetworkUtils;
import com.lorvalin.app.views.DampScrollView;
import com.lorvalin.app.views.RoundedImageView;
import com.lorvalin.app.views.ScrollViewWithGridView;
import com.lorvalin.app.views.UpgradeProgressView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

/**
 * Acts as the click listener for its header and order views and as the callback for its own
 * ApiClient requests, both through BaseFragment overrides.
 */
public class MeFragment extends BaseFragment
        implements DampScrollView.OnDampScrollListener {

    /**
     * Holds the last photo handed over in onStart, so a successful upload (task 2) can show it
     * without reading the saved file back.
     */
    private Bitmap avatarBitmap;
    RoundedImageView avatarView;
    /**
     * Name of the avatar file in the app's private files directory. saveAvatar writes it,
     * uploadAvatar sends it, and a successful upload records its file URI as the user's head
     * picture.
     */
    private String photoFileName = "lizi_face_photo.jpg";

    private ScrollViewWithGridView gridView = null;
    MenuAdapter menuAdapter = null;
    private TextView usernameView;
    private TextView gradeView;
    private TextView drView = null;
    private TextView moneyView;
    private TextView jifenView;
    private TextView bonusView;
    private View jifenLayout;
    private View yueLayout;
    private TextView daifuBadgeView;
    private TextView daifaBadgeView;
    private TextView daishouBadgeView;
    private TextView daipinjiaBadgeView;
    private TextView tkBadgeView;
    /**
     * Not money: it holds the server message count from the last bindUserInfo, which tapping the
     * message item stores as the already-seen count.
     */
    private int balance = 0;
    /**
     * True when onLoginChanged may start a profile fetch. It is cleared while a fetch is in flight
     * and set back after each task 4 reply.
     */
    private boolean loginRefreshPending = true;

    /**
     * Stays empty until a task 3 reply flags the user, and the dr label opens its detail screen
     * only when this is non-empty.
     */
    private String drUserId = "";
    private ScrollView scrollView = null;

    private boolean firstLoad = true;

    private UpgradeProgressView upgradeProgressView;
    private ImageView levelView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound once here, and their contents are filled later by refreshState and the
        // request callbacks.
        View view = inflater.inflate(R.layout.fragment_me, null);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs only when the me tab is in front, so a photo left for this screen waits until the
        // tab shows.
        if (((MainActivity) getActivity()).isMeTabShowing()) {
            // A photo handed over by another screen under the key j_photo. It is removed after
            // use, so it is applied and uploaded once.
            Object dataReceiver = LiziApplication.getInstance().getDataProvider().get("j_photo");
            if (dataReceiver != null) {
                Bitmap photoBitmap = (Bitmap) dataReceiver;
                Intent data = new Intent();
                data.putExtra("data", photoBitmap);
                handleAvatarIntent(data);
                LiziApplication.getInstance().getDataProvider().remove("j_photo");
            }
        }
    }

    /**
     * Takes the bitmap from the data extra, writes it to the avatar file and then starts the
     * upload. The save must come first, because uploadAvatar reads the file from disk rather than
     * the bitmap.
     */
    private void handleAvatarIntent(Intent data) {
        Bundle extras = data.getExtras();
        if (data != null) {
            avatarBitmap = (Bitmap) extras.getParcelable("data");
            saveAvatar(avatarBitmap);
            reloadUserData();
        }
    }

    @Override
    public void reloadUserData() {
        super.reloadUserData();
        // Uploads only when a connection is reported. Otherwise the saved file stays on disk and
        // nothing is sent.
        if (NetworkUtils.isConnected(true)) {
            showLoading();
            uploadAvatar();
        }
    }

    @Override
    public void uploadAvatar() {
        RequestParams params = new RequestParams();
        try {
            params.put("image", new File(context.getFilesDir(), photoFileName));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        params.put("filename", photoFileName);
        ApiClient.request("user/headPhoto", params, 2, this);
    }

    /**
     * Writes the bitmap as JPEG at quality 60, replacing any earlier file of that name in private
     * mode. A null bitmap writes nothing. Errors while writing are printed and errors while
     * closing are swallowed, so the caller goes on to upload whatever file is there.
     */
    private void saveAvatar(Bitmap headPic) {
        FileOutputStream out = null;
        if (headPic != null) {
            try {
                out = context.openFileOutput(photoFileName, Context.MODE_PRIVATE);
                headPic.compress(Bitmap.CompressFormat.JPEG, 60, out);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (out != null) {
                        out.flush();
                        out.close();
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes only while the me tab is showing, so a hidden tab starts no profile requests.
        if (((MainActivity) getActivity()).isMeTabShowing()) {
            refreshState();
        }
    }

    public void initViews(View view) {
        findViews(view);
    }

    /**
     * Binds every view and click target, builds the menu grid and sets the starting look: the
     * default oval avatar with a white border of width 4, and a hidden progress bar.
     */
    private View findViews(View convertView) {
        scrollView = (ScrollView) convertView.findViewById(R.id.mylizi_scrollview);
        // Settings, the dr label, the order rows, balance, coins, the avatar and the coupon label
        // all route their taps to onClick.
        convertView.findViewById(R.id.setting_imageView).setOnClickListener(this);
        gradeView = (TextView) convertView.findViewById(R.id.user_grade_tv);
        levelView = (ImageView) convertView.findViewById(R.id.user_level);
        drView = (TextView) convertView.findViewById(R.id.user_dr_tv);
        drView.setOnClickListener(this);
        convertView.findViewById(R.id.my_order_daifu).setOnClickListener(this);
        convertView.findViewById(R.id.my_order_daifa).setOnClickListener(this);
        convertView.findViewById(R.id.my_order_daishou).setOnClickListener(this);
        convertView.findViewById(R.id.my_order_daipinjia).setOnClickListener(this);
        convertView.findViewById(R.id.my_order_tk).setOnClickListener(this);
        daifuBadgeView = (TextView) convertView.findViewById(R.id.my_order_daifu_bv);
        daifaBadgeView = (TextView) convertView.findViewById(R.id.my_order_daifa_bv);
        daishouBadgeView = (TextView) convertView.findViewById(R.id.my_order_daishou_bv);
        daipinjiaBadgeView = (TextView) convertView.findViewById(R.id.my_order_daipinjia_bv);
        tkBadgeView = (TextView) convertView.findViewById(R.id.my_order_tk_bv);
        // The grid shows these items in insertion order, so a grid position is the index in this
        // list, not the item id. Id 9 sits at index 4, which moves every later item one place.
        // Badge updates look items up by id (2 for coupons, 4 for messages), and a tap dispatches
        // on the tapped item's id.
        List<MenuItem> menus = new ArrayList<>();
        menus.add(new MenuItem(1, R.drawable.icon_favorite, "我的收藏", 0, false));
        menus.add(new MenuItem(2, R.drawable.icon_bonus, "我的优惠券", 0, false));
        menus.add(new MenuItem(3, R.drawable.icon_zuji, "我的足迹", 0, false));
        menus.add(new MenuItem(4, R.drawable.icon_message, "我的消息", 0, true));
        menus.add(new MenuItem(9, R.drawable.icon_yaoqing, "邀请新用户", 0, false));
        menus.add(new MenuItem(5, R.drawable.icon_address, "我的地址", 0, false));
        menus.add(new MenuItem(6, R.drawable.icon_feedback, "意见反馈", 0, false));
        menus.add(new MenuItem(7, R.drawable.icon_question, "常见购物问题", 0, false));
        menus.add(new MenuItem(8, R.drawable.icon_lianxi, "联系客服", 0, false));
        gridView = (ScrollViewWithGridView) convertView.findViewById(R.id.gv_mylizi);
        menuAdapter = new MenuAdapter(context, menus);
        gridView.setAdapter(menuAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                handleMenuClick((int) id);
            }
        });
        // The balance and coin rows are hidden in the logged-out state and shown in both logged-in
        // states.
        yueLayout = convertView.findViewById(R.id.yuelayout);
        yueLayout.setOnClickListener(this);
        jifenLayout = convertView.findViewById(R.id.jifenlayout);
        jifenLayout.setOnClickListener(this);
        avatarView = (RoundedImageView) convertView.findViewById(R.id.user_login_iv);
        avatarView.setOnClickListener(this);
        avatarView.setBorderColor(0xFFFFFFFF);// 设置边框颜色
        avatarView.setBorderWidth(4f);// 设置边框的大小
        avatarView.setOval(true);// 设置圆角与否
        avatarView.setImageResource(R.drawable.touxiang_default);

        upgradeProgressView = (UpgradeProgressView) convertView.findViewById(R.id.upgrade_progress_view);
        // Stays hidden until a profile arrives whose next-growth value is positive.
        upgradeProgressView.setVisibility(View.INVISIBLE);
        usernameView = (TextView) convertView.findViewById(R.id.login_username_tv);
        moneyView = (TextView) convertView.findViewById(R.id.user_money_tv);
        jifenView = (TextView) convertView.findViewById(R.id.user_jifen_tv);
        bonusView = (TextView) convertView.findViewById(R.id.user_bonus_tv);
        convertView.findViewById(R.id.user_bonus).setOnClickListener(this);
        return convertView;
    }

    /**
     * Dispatches on the tapped item's id. Items that need a login either start LoginActivity for a
     * result, with a request code that onActivityResult maps back to the target, or just open
     * LoginActivity.
     */
    private void handleMenuClick(int position) {
        Class<?> cls = null;
        // Logged in here means any saved token, even an empty one, while inviteNewUser treats an
        // empty token as logged out.
        boolean hasLogin = LiziApplication.getInstance().getSavedToken()
                != null;
        switch (position) {
            // Opens order page 0, or logs in first with code 400, which onActivityResult maps back
            // to the same page.
            case 0:
                if (hasLogin) {
                    openOrderList(0);
                } else {
                    requireLogin(400);
                }
                break;
            case 1:
                if (hasLogin) {
                    MobclickAgent.onEvent(context, "我的_我的收藏点击");
                    cls = CollectListActivity.class;
                } else {
                    requireLogin(405);
                }
                break;
            case 2:
                if (hasLogin) {
                    MobclickAgent.onEvent(context, "我的_我的优惠券点击");
                    cls = BonusCouponActivity.class;
                } else {
                    requireLogin(406);
                }
                break;
            // Footprints, shopping questions and customer service open without a login check.
            case 3:
                MobclickAgent.onEvent(context, "我的_我的足迹点击");
                cls = GoodHistoryActivity.class;
                break;
            case 4:
                // Stores the last server message count as already seen and zeroes the message
                // badge at once. Example: a server count of 7 and a seen count of 3 give a badge
                // of 4. After this tap the seen count is 7, so the next bind shows 0.
                MobclickAgent.onEvent(context, "我的_我的消息点击");
                ((LiziApplication) activity.getApplication()).setMessageCount(balance);
                List<MenuItem> r = menuAdapter.getItems();
                for (MenuItem item : r) {
                    if (item.getId() == 4) {
                        item.setBadgeCount(0);
                    }
                }
                menuAdapter.setItems(r);
                cls = MessageActivity.class;
                break;
            // The address item sends a logged-out user to login without a request code, so the
            // address screen does not open afterwards.
            case 5:
                if (hasLogin) {
                    MobclickAgent.onEvent(context, "我的_我的地址点击");
                    cls = ReceivingAddressActivity.class;
                } else {
                    cls = LoginActivity.class;
                    showToast(R.string.please_login);
                }
                break;
            case 6:
                if (hasLogin) {
                    MobclickAgent.onEvent(context, "我的_意见反馈点击");
                    cls = FeedBackActivity.class;
                } else {
                    requireLogin(408);
                }
                break;
            case 7:
                MobclickAgent.onEvent(context, "我的_常见购物问题点击");
                cls = ShoppingQuestionActivity.class;
                break;
            case 8:
                MobclickAgent.onEvent(context, "我的_联系客服点击");
                cls = KeFuActivity.class;
                break;
            // Invite does its own login check and starts its own activity, so cls stays null.
            case 9:
                inviteNewUser();
                break;
        }
        // Branches that already started a login or a screen leave cls null, so nothing more starts
        // here.
        if (cls != null) {
            Intent in = new Intent(context, cls);
            startActivity(in);
        }
    }

    /**
     * 邀请新用户
     */
    private void inviteNewUser() {
        if (TextUtils.isEmpty(LiziApplication.getInstance().getSavedToken())) {
            startActivity(new Intent(context, LoginActivity.class));
            showToast(R.string.please_login);
        } else {
            Intent intent = new Intent();
            intent.setClass(context, WebViewActivity.class);
            intent.putExtra("url", "https://m.mall.example/invite");
            intent.putExtra("load_type", 1);
            intent.putExtra("name", "邀请新用户");
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        Class<?> cls = null;
        final boolean hasLogin = LiziApplication.getInstance().getSavedToken() != null;
        switch (v.getId()) {
            case R.id.user_login_iv:
                if (hasLogin) {
                    MobclickAgent.onEvent(context, "我的_个人信息点击");
                    cls = UserEditActivity.class;
                } else {
                    cls = LoginActivity.class;
                }
                break;
            case R.id.setting_imageView:
                cls = SettingsActivity.class;
                break;
            case R.id.yuelayout:
                MobclickAgent.onEvent(context, "我的_我的余额点击");
                cls = BalanceActivity.class;
                break;
            case R.id.login_username_tv:
                if (!hasLogin) {
                    cls = LoginActivity.class;
                }
                break;
            // Starts its own intent carrying userId and returns, which skips the shared start
            // below. With no dr id, the tap does nothing.
            case R.id.user_dr_tv:
                if (!TextUtils.isEmpty(drUserId)) {
                    Intent in = new Intent(context, DrDetailActivity.class);
                    in.putExtra("userId", drUserId);
                    startActivity(in);
                }
                return;
            case R.id.jifenlayout:
                MobclickAgent.onEvent(context, "我的_我的丽子币点击");
                cls = LiziMoneyActivity.class;
                break;
            case R.id.user_bonus:
                cls = BonusCouponActivity.class;
                break;
            case R.id.my_order_daifu:
                if (hasLogin) {
                    openOrderList(1);
                } else {
                    requireLogin(401);
                }
                break;
            case R.id.my_order_daifa:
                if (hasLogin) {
                    openOrderList(2);
                } else {
                    requireLogin(402);
                }
                break;
            case R.id.my_order_daishou:
                if (hasLogin) {
                    openOrderList(3);
                } else {
                    requireLogin(403);
                }
                break;
            case R.id.my_order_daipinjia:
                if (hasLogin) {
                    openOrderList(4);
                } else {
                    requireLogin(404);
                }
                break;
            case R.id.my_order_tk:
                if (hasLogin) {
                    openOrderList(5);
                } else {
                    requireLogin(420);
                }
                break;
        }
        if (cls != null) {
            Intent in = new Intent(context, cls);
            startActivity(in);
        }
    }

    /**
     * Page 5 is the refund list in its own activity, and every other page value opens the order
     * list. Both carry the page number under orderPage.
     */
    public void openOrderList(int orderPage) {
        Intent orderListIntent;
        if (orderPage == 5) {//退款
            orderListIntent = new Intent(context, TuikuanListActivity.class);
        } else {
            orderListIntent = new Intent(context, OrderListActivity.class);
        }
        orderListIntent.putExtra("orderPage", orderPage);
        startActivity(orderListIntent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 400:
                    openOrderList(0);
                    break;
                case 401:
                    openOrderList(1);
                    break;
                case 402:
                    openOrderList(2);
                    break;
                case 403:
                    openOrderList(3);
                    break;
                case 404:
                    openOrderList(4);
                    break;
                case 420:
                    openOrderList(5);
                    break;
                case 405:
                    // The in variable declared here is shared by the later cases, because a switch
                    // body forms one scope.
                    Intent in = new Intent(context, CollectListActivity.class);
                    startActivity(in);
                    break;
                case 406:
                    in = new Intent(context, BonusCouponActivity.class);
                    startActivity(in);
                    break;
                case 408:
                    in = new Intent(context, FeedBackActivity.class);
                    startActivity(in);
                    break;
            }
        }
    }

    /**
     * 更新与登录相关的数据
     */
    public void refreshState() {
        UserAccount user = LiziApplication.getInstance().getUserAccount();
        if (user != null) {
            // The account's unread count acts as a state flag here. The value -1 after a bind and
            // 2 after a login change both post a fresh fetch. 0 shows the full logged-in view, 1
            // binds the stored data, and any other value changes nothing.
            switch (user.getUnreadCount()) {
                case -1:
                    handler.post(refreshTask);
                    break;
                case 0:
                    applyLoginState(0);
                    break;
                case 1:
                    bindUserInfo(user);
                    break;
                case 2:
                    handler.post(refreshTask);
                    break;
            }
        } else {
            // With no account in memory, a missing token means logged out. A saved token shows
            // placeholders and fetches the profile when online.
            if (LiziApplication.getInstance().getSavedToken() == null) {
                applyLoginState(2);
            } else {
                applyLoginState(1);
                if (NetworkUtils.isConnected(true)) {
                    handler.post(refreshTask);
                }
            }
        }
    }

    /**
     * Sets the header for one of three states: 0 for full logged-in data, 1 for a token without
     * profile data yet, and 2 for logged out. Any other value throws.
     */
    private void applyLoginState(int state) {
        switch (state) {
            case 0:
                //已登录
                jifenLayout.setVisibility(View.VISIBLE);
                yueLayout.setVisibility(View.VISIBLE);
                bindUserInfo(LiziApplication.getInstance().getUserAccount());
                break;
            case 1:
                //有登录凭证，尚未获取用户信息
                jifenLayout.setVisibility(View.VISIBLE);
                yueLayout.setVisibility(View.VISIBLE);
                avatarView.setImageResource(R.drawable.touxiang_default);
                // The name saved at login under j_username fills in until the profile arrives, and
                // the money, coin and coupon figures show the unknown placeholder.
                String savedUsername = LiziApplication.getInstance().getPreferences().getString("j_username", "");
                usernameView.setText(savedUsername);
                String unknow = getString(R.string.unknow);
                moneyView.setText(unknow);
                jifenView.setText(unknow);
                bonusView.setText(unknow);
                gradeView.setVisibility(View.GONE);

                levelView.setVisibility(View.GONE);

                drView.setVisibility(View.GONE);
                bindOrderBadges(true, null);
                break;
            case 2:
                //未登录
                jifenLayout.setVisibility(View.GONE);
                yueLayout.setVisibility(View.GONE);
                gradeView.setVisibility(View.GONE);

                levelView.setVisibility(View.GONE);

                drView.setVisibility(View.GONE);
                upgradeProgressView.setVisibility(View.INVISIBLE);

                // Clears the coupon badge on logout, while the message badge keeps its last count.
                List<MenuItem> menus = menuAdapter.getItems();
                for (MenuItem item : menus) {
                    if (item.getId() == 2) {
                        item.setBadgeCount(0);
                    }
                }
                menuAdapter.setItems(menus);
                usernameView.setText(context.getResources().getString(
                        R.string.click_to_login));
                avatarView.setImageResource(R.drawable.touxiang_default);
                bindOrderBadges(true, null);
                break;
            default:
                throw new IllegalArgumentException("status must is 0 ,1, 2");
        }
    }

    /**
     * Fills the header, order badges and menu badges from the account, then marks the account with
     * -1 so the next refreshState fetches again. The avatar URL comes from the application's
     * current account, which is also the account every shown caller passes in.
     */
    private void bindUserInfo(UserAccount user) {
        loadAvatar(LiziApplication.getInstance().getUserAccount().getHeadPic());
        usernameView.setVisibility(View.VISIBLE);
        usernameView.setText(user.getDisplayName());

        // Name and avatar URL are also saved to shared preferences.
        SharedPrefs.putString("preference_user_showname", user.getDisplayName());
        SharedPrefs.putString("preference_user_img", LiziApplication.getInstance().getUserAccount().getHeadPic());

        showLevelIcon(user.getLevel());

        moneyView.setText(user.getMoney());
        jifenView.setText(String.valueOf(user.getIntegral()));
        bonusView.setText(String.valueOf(user.getRedBagCount()));
        bindOrderBadges(false, user);

        // The coupon badge, id 2, shows the account's coupon count.
        List<MenuItem> menus = menuAdapter.getItems();
        for (MenuItem item : menus) {
            if (item.getId() == 2) {
                item.setBadgeCount(user.getCouponCount());
            }
        }

        // The message badge, id 4, counts only messages beyond those already seen. Example: a
        // server count of 12 and a seen count of 10 give 2, while 5 and 8 give 0.
        int localMsg = ((LiziApplication) activity.getApplication()).getMessageCount();
        balance = user.getMessageCount();
        for (MenuItem item : menus) {
            if (item.getId() == 4) {
                if (balance > localMsg) {
                    item.setBadgeCount(balance - localMsg);
                } else {
                    item.setBadgeCount(0);
                }
            }
        }

        menuAdapter.setItems(menus);

        // Resets the flag so refreshState treats this bind as done and fetches again next time.
        user.setUnreadCount(-1);

        if (firstLoad) {
            firstLoad = false;
        }



        // A next-growth of zero or less leaves the progress view as it was.
        if (user.getNextGrowth() > 0) {
            upgradeProgressView.setProgress(user.getGrowth(), user.getNextGrowth(), user.getNextLevel(), user.getLevel());
            upgradeProgressView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * With isloginOut set, hides all five order badges. Otherwise it sets each badge from its own
     * count on the account, and a null account leaves them untouched.
     */
    private void bindOrderBadges(boolean isloginOut, UserAccount user) {
        if (isloginOut) {
            daifuBadgeView.setVisibility(View.GONE);
            daifaBadgeView.setVisibility(View.GONE);
            daishouBadgeView.setVisibility(View.GONE);
            daipinjiaBadgeView.setVisibility(View.GONE);
            tkBadgeView.setVisibility(View.GONE);
        } else {
            if (user != null) {
                setBadge(daifuBadgeView, user.getUnpaidCount());
                setBadge(daifaBadgeView, user.getUnshippedCount());
                setBadge(daishouBadgeView, user.getUnreceivedCount());
                setBadge(daipinjiaBadgeView, user.getRefundTradeCount());
                setBadge(tkBadgeView, user.getRefundingCount());
            }
        }
    }

    /**
     * Counts above 99 show 99, counts from 1 to 99 show the number, and zero or negative hides the
     * badge. Example: 150 shows 99, 12 shows 12 and 0 hides it. Every visible count uses the same
     * background.
     */
    private void setBadge(TextView badgeView, int count) {
        if (count > 99) {
            badgeView.setText("99");
            badgeView.setVisibility(View.VISIBLE);
            badgeView.setBackgroundResource(R.drawable.img_msg_numsmall);
        } else if (count > 0 && count <= 99) {
            if (count < 10) {
                badgeView.setBackgroundResource(R.drawable.img_msg_numsmall);
            } else {
                badgeView.setBackgroundResource(R.drawable.img_msg_numsmall);
            }
            badgeView.setText(String.valueOf(count));
            badgeView.setVisibility(View.VISIBLE);
        } else {
            badgeView.setVisibility(View.GONE);
        }
    }

    /**
     * Levels 0 to 4 show the general, silver, gold, platinum and diamond icons, and any other
     * level hides the icon.
     */
    private void showLevelIcon(int userLevel) {
        levelView.setVisibility(View.VISIBLE);
        switch (userLevel) {
            case 0:
                levelView.setImageResource(R.drawable.icon_general);
                break;
            case 1:
                levelView.setImageResource(R.drawable.icon_silver);
                break;
            case 2:
                levelView.setImageResource(R.drawable.icon_gold);
                break;
            case 3:
                levelView.setImageResource(R.drawable.icon_platinum);
                break;
            case 4:
                levelView.setImageResource(R.drawable.icon_diamond);
                break;
            default:
                levelView.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Shows the default picture while loading, and again if the loader returns no bitmap.
     */
    private void loadAvatar(String url) {
        ImageLoader.load(url, avatarView, R.drawable.touxiang_default, new ImageLoader.ImageListener() {
            @Override
            public void onLoaded(boolean success, Bitmap bitmap) {
                if (bitmap != null) {
                    avatarView.setImageBitmap(bitmap);
                } else {
                    avatarView.setImageResource(R.drawable.touxiang_default);
                }
            }
        });
    }

    @Override
    public void onLoginChanged() {
        if (NetworkUtils.isConnected(true)) {
            if (loginRefreshPending) {
                UserAccount user = LiziApplication.getInstance().getUserAccount();
                if (user != null) {
                    loginRefreshPending = false;
                    user.setUnreadCount(2);
                    handler.post(refreshTask);
                } else {
                    loginRefreshPending = true;
                }
            } else {
                loginRefreshPending = true;
            }
        }
    }

    /**
     * Starts login for a result with is_need_result set, so onActivityResult can reopen the screen
     * tied to reqCode after a successful login.
     */
    protected void requireLogin(int reqCode) {
        Intent it = new Intent(context, LoginActivity.class);
        it.putExtra("is_need_result", true);
        startActivityForResult(it, reqCode);
        showToast(R.string.please_login);
    }

    @Override
    public void onRequestResult(ApiResponse result, int taskId) {
        // Replies that arrive after the activity is gone or finishing are dropped before any view
        // is touched.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        super.onRequestResult(result, taskId);
        switch (taskId) {
            // Task 2, the avatar upload. On success it shows the picked bitmap and points the
            // account's head picture at the saved file's file URI, so later binds load the local
            // copy.
            case 2:
                if (result.hasError()) {
                    showErrorMessage(result.getMessage());
                } else {
                    avatarView.setImageBitmap(avatarBitmap);
                    UserAccount user = LiziApplication.getInstance().getUserAccount();
                    String filePath = Uri.fromFile(new File(context.getFilesDir(),photoFileName)).toString();
                    if (user != null) {
                        user.setHeadPic(filePath);
                    }
                    showToast(R.string.upload_photo_success);
                }
                break;
            // Task 3. The dr label shows only when the model has isDr true and status PASS. The
            // user id is kept whenever isDr is true, even if the label stays hidden, and an error
            // reply leaves everything as it was.
            case 3:
                if (!result.hasError()) {
                    JSONObject obj = result.getJson().optJSONObject("model");
                    if (obj != null && obj.optBoolean("isDr", false)) {
                        String status = obj.optString("status", "");
                        drUserId = obj.optString("userId", "");
                        if (!TextUtils.isEmpty(status) && status.equals("PASS")) {
                            drView.setVisibility(View.VISIBLE);
                        } else {
                            drView.setVisibility(View.GONE);
                        }
                    } else {
                        drView.setVisibility(View.GONE);
                    }
                }
                break;
            // Task 4, the profile fetch. Code 0 with a user flagged 2 updates that user in place.
            // Code 0 without one builds a new user from the saved username and token. Code -10
            // (not logged in) shows the logged-out state. Other codes fall back to state 1 unless a flagged user
            // is already shown.
            case 4:
                int code = result.getCode();
                UserAccount user = LiziApplication.getInstance().getUserAccount();
                if (user != null
                        && user.getUnreadCount() == 2 && code == 0) {
                    user.parse(result.getJson().optJSONObject("data"));
                    bindUserInfo(user);
                } else if (code == 0) {
                    // Username and token come from preferences under j_username and j_token,
                    // before the reply is parsed into the new account.
                    UserAccount userAccount = new UserAccount();
                    userAccount.setUsername(LiziApplication.getInstance().getPreferences().getString("j_username", ""));
                    userAccount.setToken(LiziApplication.getInstance().getPreferences().getString("j_token", ""));
                    userAccount.parse(result.getJson().optJSONObject("data"));
                    LiziApplication.getInstance().setUser(userAccount);
                    if (userAccount.getNextGrowth() > 0) {
                        upgradeProgressView.setProgress(userAccount.getGrowth(), userAccount.getNextGrowth(), userAccount.getNextLevel(), userAccount.getLevel());
                        upgradeProgressView.setVisibility(View.VISIBLE);
                    }
                    // applyLoginState(0) binds whatever account the application now holds.
                    applyLoginState(0);
                } else if (code == -10) {
                    applyLoginState(2);
                } else {
                    if (user == null || user.getUnreadCount() != 2) {
                        applyLoginState(1);
                    }
                }
                // Every profile reply, whatever its code, re-arms onLoginChanged.
                loginRefreshPending = true;
                break;
        }
    }

    /**
     * Sends the profile request as task 4 and the dr check as task 3, and onRequestResult handles
     * each reply on its own by task id.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            ApiClient.request("user/home", null, 4, MeFragment.this);
            ApiClient.request("community/checkDr", null, 3, MeFragment.this);
        }
    };

    @Override
    public void onSelect() {
    }

}
