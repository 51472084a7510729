/*
 * Stores and reads chat data in a local SQLite database through three tables: listChat holds
 * individual messages, listGroup holds chat groups with a per-group total, and listInfoIn holds
 * access records. The constructor passes the given helper to DatabaseManager. Every method then
 * asks DatabaseManager's shared instance for a database, using openDatabase before writes and
 * readDatabase before queries, so an instance must be constructed before any method is called.
 * Writes bind values as SQL parameters, while reads walk a Cursor and rebuild ChatMsgEntity,
 * ChatGroupEntity or RunXNInfoEntity objects column by column. Several lookups return null instead
 * of an empty list when nothing matches, so callers must check for null.
 */
package com.mitenia.xndb;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mitenia.bean.ChatGroupEntity;
import com.mitenia.bean.ChatMsgEntity;
import com.mitenia.bean.RunXNInfoEntity;
import com.mitenia.utils.XNLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库操作
 *
 * @category xn.db
 */
public class XNDbhelper {

    /**
     * Initializes the shared DatabaseManager with this helper; every other method reaches the
     * database through DatabaseManager.getInstance(), so this must run first.
     */
    public XNDbhelper(ContrastedDbHelper helper) {
        DatabaseManager.initializeInstance(helper);
    }

    /**
     * 添加聊天记录
     */
    public void addMsg(ChatMsgEntity chat) {
        // Inserts one listChat row; the column list and the value array are matched purely by
        // position, so a new column must be added at the same place in both.
        SQLiteDatabase sdb = DatabaseManager.getInstance().openDatabase();
        sdb.execSQL(
                "insert into listChat(siteid,sellerid,customerid,csid,msgtype,settingid,sessionid,url,sourceurl,format,voiceurl,length,remark,msgid,sendstatus,csname,csgroup,mdate,text,isComMeg,localfile,total,extension,customername, usericon)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{chat.getSiteid(), chat.getSellerid(), chat.getCustomerid(), chat.getCsid(),
                        chat.getMsgtype(), chat.getSettingid(), chat.getSessionid(), chat.getUrl(),
                        chat.getSourceurl(), chat.getFormat(), chat.getVoiceurl(), chat.getLength(),
                        chat.getRemark(), chat.getMsgid(), chat.getSendstatus(), chat.getCsname(), chat.getCsgroup(),
                        chat.getDate(), chat.getText(), chat.getIsComMeg(), chat.getLocalfile(), chat.getTotal(), chat.getExtension(), chat.getCustomername(),
                        chat.getUsericon()
                });
    }

    /**
     * 查询聊天记录
     */
    public List selectMsg(String settingid, String customerid, String settingidchat, String sessionid, int start, int quta) {
        XNLog.i("数据库", "customerids+settingids:" + customerid + ":" + settingid);
        SQLiteDatabase sdb = DatabaseManager.getInstance().readDatabase();
        List listMsg = new ArrayList();
        Cursor cursor = null;
        // quta selects the query: 1 filters by settingid and customerid, 2 filters by customerid
        // and sessionid. Both sort by mdate then msgid ascending, so the oldest message comes
        // first. Any other quta leaves cursor null and an empty list is returned.
        if (quta == 1) {
            cursor = sdb.rawQuery(
                    "select * from listChat where settingid=? and customerid=? order by mdate,msgid asc", new String[]{
                            settingid, customerid});
        } else if (quta == 2) {
            cursor = sdb.rawQuery("select * from listChat where customerid=? and sessionid=? order by mdate,msgid asc",
                    new String[]{
                            customerid, sessionid});
        }

        // cursor is null only when quta was neither 1 nor 2; both branches still return a list,
        // never null.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                String siteid = cursor.getString(cursor.getColumnIndex("siteid"));
                String sellerid = cursor.getString(cursor.getColumnIndex("sellerid"));
                String uid = cursor.getString(cursor.getColumnIndex("customerid"));
                String csid = cursor.getString(cursor.getColumnIndex("csid"));
                String type = cursor.getString(cursor.getColumnIndex("msgtype"));
                // setting is read from the sessionid column and chatID from the settingid column,
                // and they are passed to the constructor in that order right after type.
                String setting = cursor.getString(cursor.getColumnIndex("sessionid"));
                String chatID = cursor.getString(cursor.getColumnIndex("settingid"));
                String url = cursor.getString(cursor.getColumnIndex("url"));
                String sourceurl = cursor.getString(cursor.getColumnIndex("sourceurl"));
                String format = cursor.getString(cursor.getColumnIndex("format"));
                String voiceurl = cursor.getString(cursor.getColumnIndex("voiceurl"));
                String length = cursor.getString(cursor.getColumnIndex("length"));
                String remark = cursor.getString(cursor.getColumnIndex("remark"));
                String msgid = cursor.getString(cursor.getColumnIndex("msgid"));
                String sendstatus = cursor.getString(cursor.getColumnIndex("sendstatus"));
                String csname = cursor.getString(cursor.getColumnIndex("csname"));
                String csgroup = cursor.getString(cursor.getColumnIndex("csgroup"));
                String date = cursor.getString(cursor.getColumnIndex("mdate"));
                String content = cursor.getString(cursor.getColumnIndex("text"));
                String isComMeg = cursor.getString(cursor.getColumnIndex("isComMeg"));
                String localfile = cursor.getString(cursor.getColumnIndex("localfile"));
                String total = cursor.getString(cursor.getColumnIndex("total"));
                String extension = cursor.getString(cursor.getColumnIndex("extension"));
                String usericon = cursor.getString(cursor.getColumnIndex("usericon"));
                String customername = cursor.getString(cursor.getColumnIndex("customername"));

                // Long.parseLong requires mdate to hold a decimal number; a null or non-numeric
                // mdate throws NumberFormatException and aborts the whole read, so no partial list
                // is returned.
                ChatMsgEntity entity = new ChatMsgEntity(Long.parseLong(date), content, isComMeg, siteid, sellerid,
                        uid, csid, type, setting, chatID, url, sourceurl, format, voiceurl, length, remark, msgid,
                         sendstatus, csname, csgroup,total,extension);
                // localfile, usericon and customername are not constructor parameters, so they are
                // set afterwards on each entity.
                entity.setLocalfile(localfile);
                entity.setUsericon(usericon);
                entity.setCustomername(customername);
                listMsg.add(entity);
            }
            cursor.close();
            return listMsg;
        } else {
            return listMsg;
        }
    }

    /**
     * 更新客服头像
     */
    public void updateCS(String csid, String isComMeg, String usericon) {
        // Rewrites usericon on every listChat row with this csid and isComMeg, so an avatar change
        // reaches the agent's whole message history and not just new messages; checkNewIcon
        // reports whether any row still differs.
        SQLiteDatabase sdb = DatabaseManager.getInstance().openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("usericon", usericon);
        sdb.update("listChat", cv, "csid=? and isComMeg=?", new String[]{
                csid, isComMeg});
    }

    /**
     * 更新发送记录sessionid
     */
    public void updateS(String msgid, String sessionid, String sendstatus, String customerid) {
        // Sets both sessionid and sendstatus on the row matching msgid and customerid; because
        // both keys must match, the same msgid under another customer is left untouched.
        SQLiteDatabase sdb = DatabaseManager.getInstance().openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("sessionid", sessionid);
        cv.put("sendstatus", sendstatus);
        sdb.update("listChat", cv, "msgid=? and customerid=?", new String[]{
                msgid, customerid});
    }

    /**
     * 更新发送记录sendstatus
     */
    public void updateC(String msgid, String sendstatus, String customerid) {
        // Same row match as updateS, but only sendstatus changes and sessionid keeps its stored
        // value.
        SQLiteDatabase sdb = DatabaseManager.getInstance().openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("sendstatus", sendstatus);
        sdb.update("listChat", cv, "msgid=? and customerid=?", new String[]{
                msgid, customerid});
    }

    /**
     * 更新所有未发送成功的记录sendstatus
     */
    public void updateCT(String customerid, String sendstatus) {
        // Only this customer's rows whose sendstatus is still the text '0' are rewritten to the
        // given status in a single statement; rows with any other status are left as they are.
        SQLiteDatabase sdb = DatabaseManager.getInstance().openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("sendstatus", sendstatus);
        sdb.update("listChat", cv, "customerid=? and sendstatus='0'", new String[]{
                customerid});
    }

    /**
     * 更新录音
     */
    public void updateV(String msgid, String url, String sourceurl, String length, String customerid) {
        // Replaces url, sourceurl and length together on the row matching msgid and customerid;
        // other columns of that message stay as inserted.
        SQLiteDatabase sdb = DatabaseManager.getInstance().openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("url", url);
        cv.put("sourceurl", sourceurl);
        cv.put("length", length);
        sdb.update("listChat", cv, "msgid=? and customerid=?", new String[]{
                msgid, customerid});
    }

    /**
     * 更新聊天组消息数量
     */
    public void updateG(String settingid, String customerid, String total) {
        // The total written here is read back by selectUnReadMsgNum and selectChatTotal with
        // Integer.parseInt, so it should be a decimal integer string or those readers fall back to
        // 0.
        SQLiteDatabase sdb = DatabaseManager.getInstance().openDatabase();
        ContentValues cv = new ContentValues();
        cv.put("total", total);
        sdb.update("listGroup", cv, "settingid=? and customerid=?", new String[]{
                settingid, customerid});
    }

    /**
     * 通过当前用户id搜索会话id
     */
    public List selectSession(String customerid) {
        // Collects this customer's session ids in message order, from oldest to newest.
        SQLiteDatabase sdb = DatabaseManager.getInstance().readDatabase();
        String sql = "select sessionid from listChat where customerid=? order by mdate,msgid asc";
        Cursor cursor = sdb.rawQuery(sql, new String[]{
                customerid});
        // No matching rows gives null rather than an empty list.
        if (cursor.getCount() != 0) {
            List list = new ArrayList();
            while (cursor.moveToNext()) {
                String sessionid = cursor.getString(cursor.getColumnIndex("sessionid"));
                // list.contains keeps each id once, in the order it is first seen; for example,
                // rows with sessionids A, A, B, A yield [A, B]. The check is linear, so cost grows
                // with rows times distinct ids.
                if (!list.contains(sessionid)) {
                    XNLog.i("查询会话", "sessionid：" + sessionid);
                    list.add(sessionid);
                }
            }
            cursor.close();
            return list;
        } else {
            return null;
        }
    }

    /**
     * 通过客服用户id搜索chatid
     */
    public List selectCsGroupId(String customerid) {
        // Same distinct-collection pattern as selectSession, but over listGroup.settingid. There
        // is no ORDER BY, so the list order is whatever SQLite returns, and no rows gives null.
        SQLiteDatabase sdb = DatabaseManager.getInstance().readDatabase();
        String sql = "select settingid from listGroup where customerid=?";
        Cursor cursor = sdb.rawQuery(sql, new String[]{
                customerid});
        if (cursor.getCount() != 0) {
            List list = new ArrayList();
            while (cursor.moveToNext()) {
                String settingid = cursor.getString(cursor.getColumnIndex("settingid"));
                if (!list.contains(settingid)) {
                    XNLog.i("查询客服组", "settingid：" + settingid);
                    list.add(settingid);
                }
            }
            cursor.close();
            return list;
        } else {
            return null;
        }
    }

    /**
     * 查询默认第一条客服组
     */
    public List selectCsGroup(String customerid) {
        // Returns every group for the customer, not just the first. Each entity has only
        // settingid, csgroup and customerid filled; for the full record use selectChatCsGroup.
        SQLiteDatabase sdb = DatabaseManager.getInstance().readDatabase();
        String sql = "select * from listGroup where customerid=?";
        Cursor cursor = sdb.rawQuery(sql, new String[]{
                customerid});
        List listGp = new ArrayList();
        // An empty result returns null, unlike selectMsg, which returns an empty list.
        if (cursor.getCount() != 0) {
            while (cursor.moveToNext()) {
                ChatGroupEntity entity = new ChatGroupEntity();
                String settingid = cursor.getString(cursor.getColumnIndex("settingid"));
                String csgroup = cursor.getString(cursor.getColumnIndex("csgroup"));
                String uid = cursor.getString(cursor.getColumnIndex("customerid"));
                entity.setSettingid(settingid);
                entity.setCsgroup(csgroup);
                entity.setCustomerid(uid);
                listGp.add(entity);
            }
            cursor.close();
            return listGp;
        } else {
            return null;
        }
    }

    /**
     * 查询未读消息
     */
    public int selectUnReadMsgNum(String settingid, String customerid) {
        SQLiteDatabase sdb = DatabaseManager.getInstance().readDatabase();
        String sql = "select * from listGroup where settingid=? and customerid=?";
        Cursor cursor = sdb.rawQuery(sql, new String[]{
                settingid, customerid});
        int num = 0;
        while (cursor.moveToNext()) {
            // num is reset on each row, so only the last row's total counts. A null or non-integer
            // total makes parseInt throw; the exception is swallowed and that row counts as 0. For
            // example, totals "3" then "x" return 0, and no rows also returns 0.
            num = 0;
            try {
                String total = cursor.getString(cursor.getColumnIndex("total"));
                num = Integer.parseInt(total);
            } catch (Exception e) {
            }
        }
        cursor.close();
        return num;
    }

    public int selectChatTotal() {
        // Sums total across every listGroup row for all customers and groups.
        SQLiteDatabase sdb = DatabaseManager.getInstance().readDatabase();
        int num = 0;
        // A single unparsable total sends control to the catch, which zeroes the whole sum; for
        // example, totals "2", "5", "" give 0 rather than 7.
        try {
            String sql = "select * from listGroup";
            Cursor cursor = sdb.rawQuery(
                    sql, new String[]{});
            while (cursor.moveToNext()) {
                String total = cursor.getString(cursor.getColumnIndex("total"));
                num = num + Integer.parseInt(total);
            }
            cursor.close();
        } catch (Exception e) {
            num = 0;
        }
        return num;
    }

    /**
     * 判断客服头像是否有更新
     */
    public boolean checkNewIcon(String isComMeg, String csid, String usericon) {
        // Compares how many of the agent's rows exist with how many already carry this usericon.
        // Equal counts mean every row has the icon and false is returned; a difference means some
        // row is outdated and true is returned. For example, 10 rows with 7 matching gives true.
        // With no rows at all, 0 equals 0 and the result is false.
        SQLiteDatabase sdb = DatabaseManager.getInstance().readDatabase();
        String csSql = "select * from listChat where isComMeg=? and csid=?";
        Cursor csCursor = sdb.rawQuery(csSql, new String[]{isComMeg, csid});
        String sql = "select * from listChat where isComMeg=? and csid=? and usericon=?";
        Cursor cursor = sdb.rawQuery(sql, new String[]{isComMeg, csid, usericon});
        if (cursor.getCount() == csCursor.getCount()) {
            csCursor.close();
            cursor.close();
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断新消息
     */
    public boolean checkNewMsg(String msgid) {
        // Returns false when a listChat row with this msgid is already stored and true otherwise,
        // so callers can skip saving duplicates.
        SQLiteDatabase sdb = DatabaseManager.getInstance().readDatabase();
        String sql = "select * from listChat where msgid=?";
        Cursor cursor = sdb.rawQuery(sql, new String[]{msgid});
        // moveToLast is false on an empty cursor, which ends the loop and returns true. On any
        // matched row the msgid column equals the bound argument, so the check passes and false is
        // returned on the first pass.
        while (cursor.moveToLast()) {
            String msg = cursor.getString(cursor.getColumnIndex("msgid"));
            if (msg != null) {
                cursor.close();
                return false;
            }
        }
        cursor.close();
        return true;
    }

    /**
     * 判断新客服组
     */
    public boolean checkNewCsGroup(String settingid, String customerid) {
        SQLiteDatabase sdb = DatabaseManager.getInstance().readDatabase();
        String sql = "select * from listGroup where settingid=? and customerid=? ";
        Cursor cursor = sdb.rawQuery(sql, new String[]{settingid, customerid});
        // Returns false as soon as a matching row has a settingid, meaning this group is already
        // stored for the customer; true tells the caller the group is new.
        while (cursor.moveToNext()) {
            String seti = cursor.getString(cursor.getColumnIndex("settingid"));
            if (seti == null || seti == "") {

            } else {
                cursor.close();
                return false;
            }
        }
        cursor.close();
        return true;
    }

    /**
     * 添加接入数据
     */
    public void addInfoIn(RunXNInfoEntity entity) {
        // Inserts twelve listInfoIn columns by position and does not set pcid; insertBQ writes the
        // same columns plus pcid.
        SQLiteDatabase sdb = DatabaseManager.getInstance().openDatabase();
        sdb.execSQL(
                "insert into listInfoIn(siteid,sellerid,settingid,groupname,customerid,customername,itemparam,erpparam,customercontent,targetname,total,nowstatus)values(?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{entity.getSiteId(), entity.getSellerId(), entity.getSettingId(), entity.getGroupName(),
                        entity.getCustomerId(), entity.getCustomerName(), entity.getItemParam(), entity.getErpParam(),
                        entity.getCustomerContent(), entity.getTargetName(), entity.getTotal(), entity.getNowStatus()});
    }

    /**
     * 添加一条接入记录（listInfoIn 的各列依次，末列为设备 id）
     */
    public void insertBQ(String siteid, String sellerid, String settingid, String groupname, String customerid,
            String customername, String itemparam, String erpparam, String customercontent, String targetname,
            String total, String nowstatus, String pcid) {
        // Thirteen columns bound by position, in the same order as the parameter list, with pcid
        // last.
        SQLiteDatabase sdb = DatabaseManager.getInstance().openDatabase();
        sdb.execSQL(
                "insert into listInfoIn(siteid,sellerid,settingid,groupname,customerid,customername,itemparam,erpparam,customercontent,targetname,total,nowstatus,pcid)values(?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{siteid, sellerid, settingid, groupname, customerid, customername, itemparam, erpparam,
                        customercontent, targetname, total, nowstatus, pcid});
    }

    /**
     * 根据用户Id查找接入数据
     */
    public RunXNInfoEntity selectInfoIn(String customerId, String nowstatus) {
        // Always returns a non-null entity. With no match, the result is a freshly constructed
        // RunXNInfoEntity holding whatever defaults its constructor sets. With several matches,
        // each row overwrites the same entity, so the last row wins.
        SQLiteDatabase sdb = DatabaseManager.getInstance().readDatabase();
        String sql = "select * from listInfoIn where customerid=? and nowstatus=?";
        Cursor cursor = sdb.rawQuery(sql, new String[]{customerId, nowstatus});
        RunXNInfoEntity entity = new RunXNInfoEntity();
        while (cursor.moveToNext()) {
            String siteId = cursor.getString(cursor.getColumnIndex("siteid"));
            String sellerId = cursor.getString(cursor.getColumnIndex("sellerid"));
            String settingId = cursor.getString(cursor.getColumnIndex("settingid"));
            String groupName = cursor.getString(cursor.getColumnIndex("groupname"));
            String uid = cursor.getString(cursor.getColumnIndex("customerid"));
            String customerName = cursor.getString(cursor.getColumnIndex("customername"));
            String itemParam = cursor.getString(cursor.getColumnIndex("itemparam"));
            String erpParam = cursor.getString(cursor.getColumnIndex("erpparam"));
            String customerContent = cursor.getString(cursor.getColumnIndex("customercontent"));
            String targetName = cursor.getString(cursor.getColumnIndex("targetname"));
            // total is read with getInt here, while other readers read it as a string; SQLite
            // converts numeric text to an integer and yields 0 for text it cannot convert.
            int total = cursor.getInt(cursor.getColumnIndex("total"));
            String nowStatus = cursor.getString(cursor.getColumnIndex("nowstatus"));
            entity.setSiteId(siteId);
            entity.setSellerId(sellerId);
            entity.setSettingId(settingId);
            entity.setGroupName(groupName);
            entity.setCustomerId(uid);
            entity.setCustomerName(customerName);
            entity.setItemParam(itemParam);
            entity.setErpParam(erpParam);
            entity.setCustomerContent(customerContent);
            entity.setTargetName(targetName);
            entity.setTotal(total);
            entity.setNowStatus(nowStatus);
        }
        cursor.close();
        return entity;
    }

    /**
     * 添加聊天组
     */
    public void addCsGroup(ChatGroupEntity entity) {
        // Sixteen listGroup columns bound by position; total is stored as given and is later
        // parsed back as an integer by the count readers.
        SQLiteDatabase sdb = DatabaseManager.getInstance().openDatabase();
        sdb.execSQL(
                "insert into listGroup(siteid,sellerid,csid,msgtype,settingid,url,csgroup,customerid,imageurl,currency,price,stock,category,name,csname,total)values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                new Object[]{entity.getSiteid(), entity.getSellerid(), entity.getCsid(), entity.getMsgtype(),
                        entity.getSettingid(), entity.getUrl(), entity.getCsgroup(), entity.getCustomerid(),
                        entity.getImageurl(), entity.getCurrency(), entity.getPrice(), entity.getStock(), entity.getCategory(), entity.getName(), entity.getCsname(), entity.getTotal()});
    }

    /**
     * 查询聊天组
     */
    public ChatGroupEntity selectChatCsGroup(String settingid, String customerid) {
        // Returns null when no group matches. If several rows match, a new entity is built for
        // each and only the last one is returned.
        SQLiteDatabase sdb = DatabaseManager.getInstance().readDatabase();
        String sql = "select * from listGroup where settingid=? and customerid=?";
        Cursor cursor = sdb.rawQuery(sql, new String[]{settingid, customerid});
        ChatGroupEntity entity = null;
        while (cursor.moveToNext()) {
            String siteid = cursor.getString(cursor.getColumnIndex("siteid"));
            String sellerid = cursor.getString(cursor.getColumnIndex("sellerid"));
            String customerUid = cursor.getString(cursor.getColumnIndex("customerid"));
            String type = cursor.getString(cursor.getColumnIndex("msgtype"));
            String settingId = cursor.getString(cursor.getColumnIndex("settingid"));
            String url = cursor.getString(cursor.getColumnIndex("url"));
            String csgroup = cursor.getString(cursor.getColumnIndex("csgroup"));
            String csid = cursor.getString(cursor.getColumnIndex("csid"));
            String imageurl = cursor.getString(cursor.getColumnIndex("imageurl"));
            String currency = cursor.getString(cursor.getColumnIndex("currency"));
            String price = cursor.getString(cursor.getColumnIndex("price"));
            String category = cursor.getString(cursor.getColumnIndex("category"));
            String stock = cursor.getString(cursor.getColumnIndex("stock"));
            String name = cursor.getString(cursor.getColumnIndex("name"));
            String csname = cursor.getString(cursor.getColumnIndex("csname"));
            String total = cursor.getString(cursor.getColumnIndex("total"));
            // The constructor takes eight of the columns; customerid and the product fields that
            // follow are set through setters.
            entity = new ChatGroupEntity(siteid, sellerid, csid, type, settingId, url, csgroup, total);
            entity.setCustomerid(customerUid);
            entity.setImageurl(imageurl);
            entity.setPrice(price);
            entity.setCategory(category);
            entity.setCurrency(currency);
            entity.setStock(stock);
            entity.setName(name);
            entity.setCsname(csname);
        }
        cursor.close();
        return entity;
    }

}
