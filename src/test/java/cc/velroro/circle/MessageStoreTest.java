/*
 * Exercises the message store's save, unread count, paging and mark-read calls against the
 * module's content provider, in Robolectric's application context.
 */
package cc.velroro.circle;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.List;

import cc.velroro.circle.contacts.MessageStore;
import cc.velroro.circle.xmpp.XMPPMessageWapper;
import cc.velroro.im.xmpp.IXMPPMessage.MessageCategory;
import cc.velroro.im.xmpp.IXMPPMessage.MessageDirection;
import cc.velroro.im.xmpp.IXMPPMessage.MessageType;

/** The chat store behind the unread badge, through the module's content provider. */
@RunWith(RobolectricTestRunner.class)
public class MessageStoreTest {

	/**
	 * Builds a plain text message wrapper with the given direction and timestamp. The time in
	 * milliseconds decides which page a message lands on below.
	 */
	private static XMPPMessageWapper message(MessageDirection direction, String from, String to, String text, long time) {
		XMPPMessageWapper m = new XMPPMessageWapper(direction, new Date(time));
		m.getMessage().setSender(from);
		m.getMessage().setReceiver(to);
		m.getMessage().setContent(text);
		m.getMessage().setContentType(MessageType.MESSAGE);
		m.getMessage().setMessageKind(MessageCategory.NORMAL);
		return m;
	}

	@Test
	public void incomingMessagesStayUnreadUntilTheChatIsRead() {
		Context ctx = RuntimeEnvironment.getApplication();
		MessageStore.saveMessage(ctx, "2001", "s1", message(MessageDirection.IN, "3001", "2001", "老师好", 1000), 0, "李家长");
		MessageStore.saveMessage(ctx, "2001", "s1", message(MessageDirection.IN, "3001", "2001", "在吗", 2000), 0, "李家长");
		MessageStore.saveMessage(ctx, "2001", "s1", message(MessageDirection.OUT, "2001", "3001", "在", 3000), 0, "李家长");
		// Only incoming messages count as unread, so owner 2001 has two of the three. Nothing was
		// saved with 3001 as owner, so its count is 0.
		assertEquals(2, MessageStore.getUnreadCount(ctx, "2001"));
		assertEquals(0, MessageStore.getUnreadCount(ctx, "3001"));

		// Pages start at 1 and hold the newest messages first. With page size 2, page 1 holds the
		// messages at 3000 and 2000 ms, and page 2 the one at 1000 ms.
		List<XMPPMessageWapper> newest = MessageStore.loadMessages(ctx, "2001", "3001", 1, 2);
		assertEquals(2, newest.size());
		assertEquals("在", newest.get(0).getMessage().getContent());
		assertEquals(MessageDirection.OUT, newest.get(0).getDirection());
		assertEquals("老师好", MessageStore.loadMessages(ctx, "2001", "3001", 2, 2).get(0).getMessage().getContent());

		MessageStore.markMessagesRead(ctx, "2001", "3001");
		assertEquals(0, MessageStore.getUnreadCount(ctx, "2001"));
	}
}
