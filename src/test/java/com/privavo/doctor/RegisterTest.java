/*
 * Drives registration through its three screens and back to login against the stub server. Each
 * screen is built by the test itself from the intent the previous one started, which
 * StubServer.next waits for and checks. sendCode submits the mobile and opens the second screen;
 * smsCode reads the texted code from the stub's log; submitCode enters it with the password twice;
 * fillForm goes through the picture picker and the gallery and hands each result back by hand. The
 * tests cover the whole path ending on the main screen, an already registered mobile, a wrong
 * code, and the order in which the form's empty fields are reported.
 */
package com.privavo.doctor;

import static com.privavo.doctor.StubServer.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.easemob.chatuidemo.ChatManager;
import com.privavo.doctor.register.RegisterFirstActivity;
import com.privavo.doctor.register.RegisterSecondActivity;
import com.privavo.doctor.register.RegisterThirdActivity;
import com.privavo.doctor.ui.MainActivity;
import com.privavo.doctor.ui.takepicture.SelectPicNewActivity;
import com.privavo.doctor.ui.user.LoginActivity;
import com.privavo.doctor.ui.util.Session;
import com.valvidor.doctor.R;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register: mobile, SMS code and password, then the doctor's data with an avatar; the new account logs in. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Registration of this mobile succeeds, unlike 13800000001, which the seed data already holds;
     * reset() restores the data, so each test can register it again.
     */
    static final String MOBILE = "13900000009";

    @Before
    public void setUp() {
        StubServer.reset();
    }

    @After
    public void tearDown() {
        ChatManager.getInstance().logout();
    }

    /** The last code the server texted to mobile, as the user reads it on the phone. */
    static String smsCode(String mobile) throws Exception {
        // Takes the last element of data.sms as the code to use.
        JSONArray sms = StubServer.get("/stub/sms?mobile=" + mobile).getJSONObject("data").getJSONArray("sms");
        return sms.getJSONObject(sms.length() - 1).getString("code");
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The first step sends the code; the second screen opens with it. */
    static RegisterSecondActivity sendCode(Intent first, String mobile) {
        // The first intent may be the one the login screen started or an empty one, as in
        // wrongSmsCodeIsRefused.
        RegisterFirstActivity a = Robolectric.buildActivity(RegisterFirstActivity.class, first).setup().get();
        type(a, R.id.input_phone, mobile);
        a.findViewById(R.id.submit).performClick();
        // The second screen starts only after the server has answered, so next waits for it.
        return Robolectric.buildActivity(RegisterSecondActivity.class,
                next(a, RegisterSecondActivity.class)).setup().get();
    }

    static void submitCode(RegisterSecondActivity a, String code) {
        type(a, R.id.re_code, code);
        // Both password fields get the same value; the form test passes this same password as an
        // extra.
        type(a, R.id.re_pwd, "newpwd1");
        type(a, R.id.re_pwd_re, "newpwd1");
        a.findViewById(R.id.submit).performClick();
    }

    /** Picks an avatar from the gallery through the picker the form opens, and fills every field but office. */
    static void fillForm(RegisterThirdActivity form) throws Exception {
        // Tapping the header starts SelectPicNewActivity; the test builds that picker itself from
        // the started intent.
        form.findViewById(R.id.iv_header).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        SelectPicNewActivity picker = Robolectric.buildActivity(SelectPicNewActivity.class, pick).setup().get();
        picker.findViewById(R.id.btn_pick_photo).performClick();
        Intent gallery = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A 40x30 PNG in the app's files directory serves as the picked photo.
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The gallery's result goes to the picker first, because the picker sets its own result
        // only then; that result code and intent are then passed to the form.
        shadowOf(picker).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        shadowOf(form).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        type(form, R.id.et_name, "李新");
        form.findViewById(R.id.section_sex).performClick();
        ListView sexes = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Chooses position 1 of the sex dialog's list.
        sexes.performItemClick(null, 1, 1);
        type(form, R.id.info_hosp, "人民医院");
        // Office is left empty so that emptyFieldIsRefusedWithItsMessage can check its message.
        type(form, R.id.info_post, "主治医师");
    }

    @Test
    public void registeredDoctorIsLoggedInOnTheMainScreen() throws Exception {
        // The controller is kept so that the login screen can later receive the intent that
        // returns to it.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.register).performClick();
        RegisterSecondActivity second = sendCode(next(login.get(), RegisterFirstActivity.class), MOBILE);
        submitCode(second, smsCode(MOBILE));
        RegisterThirdActivity form = Robolectric.buildActivity(RegisterThirdActivity.class,
                next(second, RegisterThirdActivity.class)).setup().get();
        fillForm(form);
        type(form, R.id.info_office, "内分泌科");
        form.findViewById(R.id.submit).performClick();

        // A successful submit returns to LoginActivity with a success toast.
        Intent back = next(form, LoginActivity.class);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // Delivers the returning intent to the existing login screen, which then logs in and
        // starts MainActivity.
        login.newIntent(back);
        next(login.get(), MainActivity.class);
        assertEquals("李新", Session.getSession().getUser().getName());
        assertEquals(MOBILE, Session.getSession().getUser().getMobile());
        // The uploaded avatar is stored under the server's /media/ path.
        assertTrue(Session.getSession().getUser().getAvatar().startsWith("/media/"));
    }

    @Test
    public void alreadyRegisteredMobileGetsNoCode() {
        RegisterFirstActivity a = Robolectric.buildActivity(RegisterFirstActivity.class).setup().get();
        type(a, R.id.input_phone, "13800000001");
        final Button submit = (Button) a.findViewById(R.id.submit);
        submit.performClick();
        // The test treats the submit button becoming enabled again as the sign that the server's
        // answer has arrived.
        StubServer.waitFor("the answer", submit::isEnabled);
        assertEquals("该手机号已注册", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void wrongSmsCodeIsRefused() throws Exception {
        RegisterSecondActivity a = sendCode(new Intent(), MOBILE);
        String code = smsCode(MOBILE);
        // Picks a code that surely differs from the real one.
        submitCode(a, code.equals("000000") ? "111111" : "000000");
        final Button submit = (Button) a.findViewById(R.id.submit);
        StubServer.waitFor("the answer", submit::isEnabled);
        assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void emptyFieldIsRefusedWithItsMessage() throws Exception {
        // Starts the third screen directly with the phone and password extras, skipping the SMS
        // steps.
        RegisterThirdActivity form = Robolectric.buildActivity(RegisterThirdActivity.class,
                new Intent().putExtra("phone", MOBILE).putExtra("password", "newpwd1")).setup().get();
        form.findViewById(R.id.submit).performClick();
        // With everything empty, the missing avatar is reported first.
        assertEquals("没有设置头像", ShadowToast.getTextOfLatestToast());
        fillForm(form);
        form.findViewById(R.id.submit).performClick();
        // After fillForm only office is empty, so its message is reported next.
        assertEquals("科室不能为空", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(form).getNextStartedActivity());
    }
}
