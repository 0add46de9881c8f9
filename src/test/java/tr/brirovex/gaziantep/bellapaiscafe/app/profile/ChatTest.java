/*
 * Walks the chat flow for user 1. ChatMenu lists friends with unread badges; a tap stores the
 * chosen friend in StartMain.selected_chat_item and starts Chat. Chat loads the thread, ignores
 * blank text, and appends and sends a message, which also produces one push for the friend. Other
 * tests cover a send the server refuses, a user with no friends, and leaving the menu while its
 * load is held back on a paused executor. The rows helper returns -1 while no list view exists, so
 * a wait can poll it before the screen has bound.
 */
package tr.brirovex.gaziantep.bellapaiscafe.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import cn.pedant.SweetAlert.SweetAlertDialog;

import cy.brirovex.mobilestore.JobTest;
import cy.brirovex.mobilestore.R;
import cy.brirovex.mobilestore.app.StartMain;
import tr.brirovex.classes.ChatMenuItem;

/** ChatMenu (opened from TabProfile) -> Chat: messages, send, an empty message. */
public class ChatTest extends JobTest {

    private static int rows(Activity screen) {
        ListView list = (ListView) screen.findViewById(R.id.list);
        // -1 marks a screen whose list is not inflated yet, keeping it apart from a bound list
        // with zero rows.
        return list == null ? -1 : list.getAdapter().getCount();
    }

    private static View row(Activity screen, int position) {
        ListView list = (ListView) screen.findViewById(R.id.list);
        return list.getAdapter().getView(position, null, list);
    }

    private static Chat openChat(Intent intent, int messages) {
        Chat chat = Robolectric.buildActivity(Chat.class, intent).setup().get();
        // The exact message count also serves as the sign that the thread has finished loading.
        waitFor(() -> rows(chat) == messages);
        return chat;
    }

    private static void send(Chat chat, String message) {
        ((EditText) chat.findViewById(R.id.et_mesaj)).setText(message);
        // The send action is attached to the img view.
        chat.findViewById(R.id.img).performClick();
    }

    @Test
    public void friendsWithBadgesLeadToTheChatWhereMessagesAreSentAndStored() {
        signIn("1");
        ChatMenu menu = Robolectric.buildActivity(ChatMenu.class).setup().get();
        waitFor(() -> rows(menu) == 2);
        View ayse = row(menu, 0), mehmet = row(menu, 1);
        assertEquals("Ayşe Demir", text(ayse, R.id.tv_name));
        assertEquals("2", text(ayse, R.id.tv_badge));
        assertEquals(View.VISIBLE, ayse.findViewById(R.id.tv_badge).getVisibility());
        // Unlike the friends list, the menu hides an empty badge with INVISIBLE, which keeps its
        // space in the row.
        assertEquals(View.INVISIBLE, mehmet.findViewById(R.id.tv_badge).getVisibility());
        assertFalse(mehmet.isEnabled()); // Mehmet closed his chat

        ayse.performClick();
        Intent open = waitForStarted(menu);
        assertEquals("2", StartMain.selected_chat_item.getId());
        // The intent the menu started is reused to open Chat. The first friend's thread holds four
        // messages.
        Chat chat = openChat(open, 4);
        assertEquals("Ayşe Demir", text(chat.getWindow().getDecorView(), R.id.tv2));
        assertEquals("Bugün tatlı günü", text(chat.getWindow().getDecorView(), R.id.tv3));
        assertEquals("Akşam kafede buluşalım mı?", text(row(chat, 2), R.id.tv_text));
        assertEquals("Ayşe Demir", text(row(chat, 2), R.id.tv_name));

        // A message of only spaces adds no row and queues no push for user 2.
        send(chat, "   ");
        assertEquals(4, rows(chat));
        assertTrue(server.takePushes("2").isEmpty());

        send(chat, "Geliyorum");
        // The row is appended at once, before the server answers. The progress bar turning GONE
        // marks the end of the send.
        assertEquals("Geliyorum", text(row(chat, 4), R.id.tv_text));
        waitFor(() -> chat.findViewById(R.id.pb).getVisibility() == View.GONE);
        assertEquals(1, server.takePushes("2").size());
        // Reopening with the same intent loads five messages, which shows the sent one was stored
        // on the server.
        assertEquals("Geliyorum", text(row(openChat(open, 5), 4), R.id.tv_text));
    }

    @Test
    public void aMessageTheServerRefusesShowsItsReason() {
        signIn("1");
        // Chat reads its partner from StartMain.selected_chat_item, so the test sets it directly
        // for user 3 and skips the menu.
        StartMain.selected_chat_item = new ChatMenuItem("3", "Mehmet Kaya", "0", "Girne", "1", "0");
        Chat chat = openChat(new Intent(), 1);
        send(chat, "Selam");
        // The server's reason is shown in the alert, and no push reaches user 3.
        assertEquals("Hata Oluştu ! / Bu kişi sohbeti kapattı.", takeAlert());
        assertTrue(server.takePushes("3").isEmpty());
    }

    @Test
    public void withoutFriendsTheMenuShowsItsEmptyView() {
        signIn("10");
        ChatMenu menu = Robolectric.buildActivity(ChatMenu.class).setup().get();
        waitFor(() -> rows(menu) == 0);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.empty_list_view).getVisibility());
    }

    @Test
    public void leavingTheMenuWhileItLoadsShowsNoErrorOnTheClosedScreen() {
        signIn("1");
        server.answer("/get_friends_list_for_chat.php", NO_ROWS);
        PausedExecutorService background = new PausedExecutorService();
        // Holding background work on a paused executor delays the menu's load until after
        // onBackPressed. The reply without rows therefore arrives at a finishing screen.
        ShadowPausedAsyncTask.overrideExecutor(background);
        ChatMenu menu = Robolectric.buildActivity(ChatMenu.class).setup().get();
        menu.onBackPressed();
        // Runs the held load only now, after the screen has been closed.
        background.runAll();
        waitFor(() -> menu.findViewById(R.id.refresh) != null);
        // The result still lands, as the refresh view appears, but no SweetAlertDialog may be
        // shown over the closed screen.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof SweetAlertDialog));
    }
}
