/*
 * Checks XNDbhelper against a database made by ContrastedDbHelper on the Robolectric application,
 * built fresh before each test. One test stores messages out of date order and reads them back by
 * group, customer and session. The other stores a customer-service group and reads back its unread
 * count.
 */
package com.mitenia.xndb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mitenia.bean.ChatGroupEntity;
import com.mitenia.bean.ChatMsgEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The message store: send states, sessions, new-message check and unread counts. */
@RunWith(RobolectricTestRunner.class)
public class XNDbhelperTest {
	XNDbhelper db;

	@Before
	public void setUp() {
		db = new XNDbhelper(new ContrastedDbHelper(RuntimeEnvironment.getApplication()));
	}

	/**
	 * Builds a message for group g1 and customer c1, with text "t" plus the id, so only the id,
	 * date, session and send status differ between calls.
	 */
	static ChatMsgEntity msg(String msgid, long date, String session, String status) {
		ChatMsgEntity m = new ChatMsgEntity();
		m.setMsgid(msgid);
		m.setDate(date);
		m.setText("t" + msgid);
		m.setIsComMeg("1");
		m.setSettingid("g1");
		m.setCustomerid("c1");
		m.setSessionid(session);
		m.setSendstatus(status);
		return m;
	}

	@Test
	public void keepsMessagesInTimeOrderWithTheirSendState() {
		db.addMsg(msg("b", 2000, "s1", "0"));
		db.addMsg(msg("a", 1000, "s1", "1"));
		db.addMsg(msg("c", 3000, "s2", "0"));
		db.updateC("b", "1", "c1");
		db.updateCT("c1", "2");
		// Rows must come back sorted by date: a (1000), then b (2000), then c (3000), although b
		// was added first. The test expects b at status 1 after updateC and c at status 2 after
		// updateCT.
		List<ChatMsgEntity> all = db.selectMsg("g1", "c1", null, null, 0, 1);
		assertEquals("a", all.get(0).getMsgid());
		assertEquals("1", all.get(1).getSendstatus());
		assertEquals("2", all.get(2).getSendstatus());
		// With a null group and session s2, only message c matches.
		assertEquals(1, db.selectMsg(null, "c1", null, "s2", 0, 2).size());
		assertEquals(List.of("s1", "s2"), db.selectSession("c1"));
		assertFalse(db.checkNewMsg("a"));
		assertTrue(db.checkNewMsg("z"));
		// A customer with no messages gives null here, not an empty list.
		assertNull(db.selectSession("nobody"));
	}

	@Test
	public void countsUnreadPerGroup() {
		ChatGroupEntity group = new ChatGroupEntity("site", "", null, null, "g1", null, "售前", "0");
		group.setCustomerid("c1");
		assertTrue(db.checkNewCsGroup("g1", "c1"));
		db.addCsGroup(group);
		assertFalse(db.checkNewCsGroup("g1", "c1"));
		db.updateG("g1", "c1", "3");
		assertEquals(3, db.selectUnReadMsgNum("g1", "c1"));
		assertEquals(3, db.selectChatTotal());
		assertEquals("售前", db.selectChatCsGroup("g1", "c1").getCsgroup());
	}
}
