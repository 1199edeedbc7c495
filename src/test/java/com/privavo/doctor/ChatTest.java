/*
 * Robolectric tests of ChatActivity against StubServer for the IM accounts DOCTOR and PATIENT.
 * Each test logs in through LoginTest.logIn and reaches the chat from the first patient's profile
 * or from a header of the glucose overview list. It waits for the six messages stored for this
 * pair. Sent messages are checked on the server through /im/messages, and replies are injected by
 * posting to /im/send as PATIENT. Tapping a message with a jump code opens the matching screen
 * with patient_id and hx_username extras, and the chat menu opens food history.
 */
package com.privavo.doctor;

import static com.privavo.doctor.StubServer.next;
import static com.privavo.doctor.StubServer.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chatuidemo.ChatManager;
import com.easemob.chatuidemo.activity.ChatActivity;
import com.privavo.doctor.food.FoodsHistoryActivity;
import com.privavo.doctor.ui.MainActivity;
import com.privavo.doctor.ui.msg.GlucoseActivity;
import com.privavo.doctor.ui.msg.HbAlcActivity;
import com.privavo.doctor.ui.patient.OverviewGlucoseActivity;
import com.privavo.doctor.ui.patient.PatientInfoActivity;
import com.valvidor.doctor.R;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

/** Chat with a patient: opened from the profile and the measured list, messages both ways, jumps and menu. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * IM user names; /im/messages filters by them, and sent records carry them in "from".
     */
    static final String DOCTOR = "doctor13800000001";
    static final String PATIENT = "patient13900000001";
    private MainActivity main;
    private ChatActivity chat;
    private ListView list;

    @Before
    public void setUp() {
        StubServer.reset();
        main = LoginTest.logIn();
    }

    @After
    public void tearDown() {
        ChatManager.getInstance().logout();
    }

    /** Patients tab, first patient (张伟), his profile, then its message button. */
    static ChatActivity chatFromProfile(MainActivity main) {
        ListView patients = (ListView) main.findViewById(R.id.patient_list);
        // Waits until the adapter exists and holds more than one row before clicking.
        StubServer.waitFor("the patients", () -> patients.getAdapter() != null && patients.getAdapter().getCount() > 1);
        // performItemClick fires the item listener without needing a drawn child, so a null view
        // is passed.
        patients.performItemClick(null, 0, 0);
        PatientInfoActivity info = Robolectric.buildActivity(PatientInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // withText finds the view showing that text inside the profile's decor view.
        withText(info.getWindow().getDecorView(), "发消息").performClick();
        return Robolectric.buildActivity(ChatActivity.class, next(info, ChatActivity.class)).setup().get();
    }

    private void open() {
        chat = chatFromProfile(main);
        list = (ListView) chat.findViewById(R.id.list);
        // Six messages are stored for this pair when the server starts, and every test here counts
        // from that.
        StubServer.waitFor("the messages", () -> list.getAdapter().getCount() == 6);
    }

    private String text(int position, int id) {
        // Asks the adapter for a new row with no convertView, so any position can be read even if
        // it is not on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void chatFromProfileShowsMessagesSendsTwoAndReceives() {
        open();
        assertEquals("张伟", ((TextView) chat.findViewById(R.id.top_title)).getText().toString());
        assertEquals("王医生您好，我最近早餐后血糖偏高。", text(0, R.id.tv_chatcontent));
        assertEquals("张伟", text(0, R.id.tv_userid));
        assertEquals("王建国", text(1, R.id.tv_userid));
        // Four-digit year, then two-digit month, day, hour and minute.
        assertTrue(text(1, R.id.timestamp).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        EditText input = (EditText) chat.findViewById(R.id.et_sendmessage);
        for (String s : new String[] { "第一条", "第二条" }) {
            input.setText(s);
            chat.findViewById(R.id.btn_send).performClick();
        }
        // The input is cleared after each send.
        assertEquals("", input.getText().toString());
        // Six stored plus two sent gives 8; the new ones are at indices 6 and 7 in the order sent.
        StubServer.waitFor("both stored", () -> sent().length() == 8);
        assertEquals("第一条", sent().optJSONObject(6).optString("body"));
        assertEquals(DOCTOR, sent().optJSONObject(7).optString("from"));
        assertEquals("第二条", sent().optJSONObject(7).optString("body"));
        assertEquals(8, list.getAdapter().getCount());
        assertEquals("第二条", text(7, R.id.tv_chatcontent));

        // The reply arrives as a new incoming message, and the open list grows from 8 to 9.
        StubServer.post("/im/send", "from", PATIENT, "to", DOCTOR, "chat_type", "1", "type", "txt", "body", "收到",
                "attrs", "{}");
        StubServer.waitFor("the reply", () -> list.getAdapter().getCount() == 9);
        assertEquals("收到", text(8, R.id.tv_chatcontent));
    }

    private JSONArray sent() {
        try {
            return StubServer.get("/im/messages?username=" + DOCTOR + "&with=" + PATIENT).getJSONObject("data")
                    .getJSONArray("msgs");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void emptyTextIsNotSent() {
        open();
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("  ");
        // Text made only of spaces is not sent: the list and the server both stay at 6.
        chat.findViewById(R.id.btn_send).performClick();
        assertEquals(6, list.getAdapter().getCount());
        assertEquals(6, sent().length());
    }

    @Test
    public void sendingAfterTheImClientLoggedOutFails() {
        open();
        // With the IM client logged out the send fails and shows a toast; the server keeps 6
        // messages.
        ChatManager.getInstance().logout(); // as on a login from another device
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText("还在吗");
        chat.findViewById(R.id.btn_send).performClick();
        // Waits for any toast, then checks its exact text.
        StubServer.waitFor("the failure", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("发送失败：参数错误", ShadowToast.getTextOfLatestToast());
        assertEquals(6, sent().length());
    }

    @Test
    public void chatFromMeasuredListHeader() {
        withText(main.getWindow().getDecorView(), "血糖总览").performClick();
        OverviewGlucoseActivity overview = Robolectric.buildActivity(OverviewGlucoseActivity.class,
                next(main, OverviewGlucoseActivity.class)).setup().get();
        StickyListHeadersListView measured = (StickyListHeadersListView) overview.findViewById(R.id.patient_list);
        StubServer.waitFor("the measured list", () -> measured.getWrappedList().getChildCount() > 0);
        // Scrolls to the top and waits there, so child 0 is the first row and its header can be
        // clicked.
        measured.setSelection(0);
        StubServer.waitFor("the top", () -> measured.getWrappedList().getFirstVisiblePosition() == 0);
        ((WrapperView) measured.getWrappedList().getChildAt(0)).getHeader().performClick();
        chat = Robolectric.buildActivity(ChatActivity.class, next(overview, ChatActivity.class)).setup().get();
        list = (ListView) chat.findViewById(R.id.list);
        assertEquals("张伟", ((TextView) chat.findViewById(R.id.top_title)).getText().toString());
        StubServer.waitFor("his messages", () -> list.getAdapter().getCount() == 6);
        // The last of the six stored messages is at index 5.
        assertEquals("好的，谢谢医生！", text(5, R.id.tv_chatcontent));
    }

    @Test
    public void glucoseMessageOpensGlucoseAndMenuOpensFood() {
        open();
        // Row 2 carries a jump code, so tapping it starts GlucoseActivity for patient 1.
        list.performItemClick(null, 2, 2); // 我上传了本周的血糖数据。 (-2001)
        Intent glucose = next(chat, GlucoseActivity.class);
        assertEquals("1", glucose.getStringExtra("patient_id"));
        assertEquals(PATIENT, glucose.getStringExtra("hx_username"));
        View menu = chat.findViewById(R.id.chat_menu);
        // right_text makes the menu visible, and choosing food hides it again before starting
        // FoodsHistoryActivity.
        chat.findViewById(R.id.right_text).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        chat.findViewById(R.id.chat_food).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        Intent food = next(chat, FoodsHistoryActivity.class);
        assertEquals("1", food.getStringExtra("patient_id"));
        assertEquals(PATIENT, food.getStringExtra("hx_username"));
    }

    @Test
    public void onlyCodedMessagesJumpAndACodeWithoutPatientTakesTheChatsPatient() {
        open();
        // Row 0 has no jump code, so tapping it starts nothing.
        list.performItemClick(null, 0, 0);
        assertNull(shadowOf(chat).getNextStartedActivity());
        // The attrs carry only jump_code -2004 and no patient, so the extras come from the open
        // chat: patient 1 and PATIENT.
        StubServer.post("/im/send", "from", PATIENT, "to", DOCTOR, "type", "txt", "body", "糖化结果",
                "attrs", "{\"jump_code\":-2004}");
        StubServer.waitFor("the coded message", () -> list.getAdapter().getCount() == 7);
        list.performItemClick(null, 6, 6);
        Intent hba1c = next(chat, HbAlcActivity.class);
        assertEquals("1", hba1c.getStringExtra("patient_id"));
        assertEquals(PATIENT, hba1c.getStringExtra("hx_username"));
    }
}
