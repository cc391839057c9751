package com.ralbetor.rdchat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;
import com.ralbetor.rdchat.activities.IFCreateAccountActivity;
import com.ralbetor.rdchat.activities.LoginActivity;
import com.ralbetor.rdchat.activities.MainActivity;
import com.ralbetor.rdchat.activities.ProfileActivity;
import com.ralbetor.rdchat.activities.ProfileVoiceAddFormActivity;
import com.ralbetor.rdchat.activities.SignUpActivity;
import com.ralbetor.rdchat.activities.TutorialStartActivity;
import com.ralbetor.rdchat.activities.WebViewActivity;
import com.ralbetor.rdchat.app.AppController;
import com.ralbetor.rdchat.models.Age;
import com.ralbetor.rdchat.util.Utils;

import org.chat21.android.core.ChatManager;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import backend.Store;

/** Login, sign-up, the terms pages, the profile, the voice greeting and the share entry. */
public class OnboardingTest extends AppTest {

    /** Where the greeting screen records (a path of the device's shared storage). */
    private static final File RECORDINGS = new File("/sdcard/Download");

    /** The gallery's MediaStore: the photo files the test puts there. */
    public static class Media extends ContentProvider {
        /**
         * Path of the photo file the provider reports. pickPhoto sets it before registering the
         * provider; being static, it is shared by whichever instance Robolectric creates.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Every query, whatever its selection, gets the same single row (the file path under
            // DATA and id 1), so the gallery lists exactly one photo.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID});
            c.addRow(new Object[]{path, 1});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The Facebook SDK starts with the process, from the provider its manifest adds (as on a device).
     * FileProvider keeps the storage roots of the previous test's process (each test has its own dirs).
     */
    @After
    public void endRecording() {
        // Removes the tone source that the greeting test installs, so AudioRecord reads in later
        // tests don't use it.
        ShadowAudioRecord.clearSource();
    }

    // ---- log in, or recover a password ----

    @Test
    public void aReturningMemberLogsInByEmailAndEntersTheAppWithHisChat() {
        // With selfMegaphoneYN set to Y the member already has a greeting. With N the start goes
        // to the voice greeting screen instead, as aMemberRecordsHisGreetingAndEntersTheApp shows.
        Store.Member m = server.store.addMember("ann@example.com", Utils.getKeyEnc("secret1"), "ann", "F", 1995, 82, 8201);
        m.selfMegaphoneYN = "Y";
        Activity login = loginScreen();
        logIn(login, "ann@example.com", "secret1");

        // A successful login passes through IFCreateAccountActivity before MainActivity, and the
        // chat library is logged in with the member's Firebase uid.
        Activity entry = next(login);
        assertTrue(entry instanceof IFCreateAccountActivity);
        assertTrue(next(entry) instanceof MainActivity);
        assertEquals(m.mbrSeq, AppController.coreLogic.getMemberSeq());
        assertEquals(m.firebaseChatUid, ChatManager.getInstance().getLoggedUser().getId());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheForgotPasswordMailLetsHimIn() {
        server.store.addMember("ann@example.com", Utils.getKeyEnc("secret1"), "ann", "F", 1995, 82, 8201).selfMegaphoneYN = "Y";
        Activity login = loginScreen();
        logIn(login, "ann@example.com", "wrong");
        TextView error = login.findViewById(R.id.login_error_textview);
        idleUntil(error::isShown);
        assertEquals(login.getString(R.string.error_login_failed), error.getText().toString());
        // The member sequence stays -1 while nobody is logged in.
        assertEquals(-1, AppController.coreLogic.getMemberSeq());

        login.findViewById(R.id.login_forgot_pwd).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.forgot_pwd_email)).setText("ann@example.com");
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_button_right).performClick();
        idleUntil(() -> login.getString(R.string.toast_forgot_pwd_sent).equals(ShadowToast.getTextOfLatestToast()));
        // The recovery mail's text is used as the password below, so the mail must carry a
        // password that the login accepts.
        Store.Mail mail = server.store.mails.get(0);
        assertEquals("ann@example.com", mail.to());

        logIn(login, "ann@example.com", mail.text());
        assertTrue(next(login) instanceof IFCreateAccountActivity);
    }

    @Test
    public void aBlockedMemberWhoLogsInIsToldSoAndGoesNoFurther() {
        Store.Member m = server.store.addMember("ann@example.com", Utils.getKeyEnc("secret1"), "ann", "F", 1995, 82, 8201);
        m.selfMegaphoneYN = "Y";
        m.blockYn = "Y";
        Activity login = loginScreen();
        logIn(login, "ann@example.com", "secret1");

        // The login screen finishes itself and starts nothing else; the blocked toast is the only
        // outcome.
        idleUntil(login::isFinishing);
        assertEquals(login.getString(R.string.toast_alert_blocked), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    // ---- sign up by e-mail, or with Facebook ----

    @Test
    public void signUpByEmailStoresTheMemberAndOpensTheProfile() {
        Activity signUp = signUpScreen();
        fillSignUp(signUp, "new@example.com", "secret1", "secret1");

        assertTrue(next(signUp) instanceof ProfileActivity);
        // The new member is looked up by the sequence the app stored. The password is compared in
        // its Utils.getKeyEnc form, and the device model is recorded as Build.MODEL.
        Store.Member m = server.store.member(AppController.coreLogic.getMemberSeq());
        assertEquals("new@example.com", m.email);
        assertEquals(Utils.getKeyEnc("secret1"), m.pwd);
        assertEquals(android.os.Build.MODEL, m.mdelNm);
        assertEquals("Y", AppController.coreLogic.getPref("PREF_KEY_ALARM_PUSH"));
    }

    @Test
    public void anAddressAlreadyRegisteredOrPasswordsThatDifferAreShownOnTheForm() {
        server.store.signUp("ann@example.com", Utils.getKeyEnc("secret1"));
        Activity signUp = signUpScreen();
        TextView emailError = signUp.findViewById(R.id.signup_email_error_textview);
        TextView confirmError = signUp.findViewById(R.id.signup_confirm_password_error_textview);

        // Differing passwords are shown with no wait, so they are checked on the device. The
        // already registered address below needs the server's reply, which is why it is awaited.
        fillSignUp(signUp, "new@example.com", "secret1", "secret2");
        assertTrue(confirmError.isShown());
        assertEquals(signUp.getString(R.string.error_check_new_passowrd_re), confirmError.getText().toString());

        fillSignUp(signUp, "ann@example.com", "secret2", "secret2");
        idleUntil(emailError::isShown);
        assertEquals(signUp.getString(R.string.return_already_signup), emailError.getText().toString());
        // Only the member from signUp above exists: neither attempt created a member or logged
        // anyone in.
        assertEquals(1, server.store.members.size());
        assertEquals(-1, AppController.coreLogic.getMemberSeq());
        assertFalse(signUp.isFinishing());
    }

    @Test
    public void theFacebookButtonHandsTheSignUpToFacebooksSignIn() {
        Activity signUp = signUpScreen();
        signUp.findViewById(R.id.fb_login_button).performClick();

        // The Facebook SDK's own activity is started for a result.
        Intent facebook = started(signUp);
        assertEquals("com.facebook.FacebookActivity", facebook.getComponent().getClassName());
        // Facebook's service can't be reached from here: its sign-in comes back cancelled, nothing is sent
        shadowOf(signUp).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        assertTrue(server.store.members.isEmpty());
        assertFalse(signUp.isFinishing());
    }

    // ---- the terms and the privacy policy ----

    @Test
    public void theSignUpLinksOpenTheTermsAndThePrivacyPages() {
        Activity signUp = signUpScreen();
        TextView links = signUp.findViewById(R.id.privacy_policy_text);
        // The links are ClickableSpans in one TextView and are expected in order, terms first and
        // then privacy.
        ClickableSpan[] spans = ((Spanned) links.getText()).getSpans(0, links.length(), ClickableSpan.class);
        String[][] expected = {{"Terms of use", "/docs/terms.do?locale="}, {"Privacy policy", "/docs/privacy.do?locale="}};
        for (int i = 0; i < 2; i++) {
            spans[i].onClick(links);
            Activity page = next(signUp);
            assertTrue(page instanceof WebViewActivity);
            assertEquals(expected[i][0], page.getTitle().toString());
            String url = shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl();
            // Each page's URL carries its document path with a locale, and ends with the app's
            // language as lang.
            assertTrue(url, url.contains(expected[i][1]) && url.endsWith("&lang=" + AppController.coreLogic.getLanguage()));
        }
    }

    // ---- the profile and the chat account ----

    @Test
    public void aSignedUpMemberCompletesHisProfileAndGoesOnToTheGreeting() throws Exception {
        Store.Member m = server.store.signUp("new@example.com", Utils.getKeyEnc("secret1"));
        Activity profile = profileScreen(m);
        pickPhoto(profile);
        ((EditText) profile.findViewById(R.id.et_ninm)).setText("newbie");
        profile.findViewById(R.id.radio_man).performClick();
        ((EditText) profile.findViewById(R.id.profile_self_introduce_edittext)).setText("hello");

        profile.findViewById(R.id.activity_profile_section_age).performClick();
        Intent ageIntent = started(profile);
        Activity age = start(ageIntent);
        ListView years = age.findViewById(R.id.listView);
        // Row 5 of the age list is picked; its getAgeSeq value is what tv_age and the stored age
        // must show.
        int year = ((Age) years.getItemAtPosition(5)).getAgeSeq();
        years.performItemClick(null, 5, 0);
        answer(profile, ageIntent, age);

        profile.findViewById(R.id.activity_profile_section_country).performClick();
        Intent countryIntent = started(profile);
        Activity country = start(countryIntent);
        // Country row 0 opens a region list whose row 1 is picked. With the server's lists this
        // gives Busan in Korea, codes 82 and 8202.
        pick(country.findViewById(R.id.listView), 0);
        Intent regionIntent = started(country);
        Activity region = start(regionIntent);
        pick(region.findViewById(R.id.listView), 1);
        // Results go back innermost first: the region answers the country screen, which then
        // answers the profile.
        answer(country, regionIntent, region);
        answer(profile, countryIntent, country);
        assertEquals(String.valueOf(year), ((TextView) profile.findViewById(R.id.tv_age)).getText().toString());
        assertEquals("Busan , Korea", ((TextView) profile.findViewById(R.id.tv_country)).getText().toString());

        profile.findViewById(R.id.btn_next).performClick();
        Activity voice = next(profile);
        assertTrue(voice instanceof ProfileVoiceAddFormActivity);
        assertEquals(m.img, voice.getIntent().getStringExtra("PARAM_PROFILE_MEGAPHONE_IMAGE"));
        // Saving the profile moves the member to stage 2 (signUp leaves stage 1, as the next test
        // checks) and stores every field from the form.
        assertEquals(Arrays.asList("newbie", "M", year, "82", "8202", "Busan", "hello", 2),
                Arrays.asList(m.ninm, m.gender, m.age, m.ctryCd, m.cityCd, m.cityCdNm, m.intd, m.stage));
        assertTrue(server.store.file("profile", m.img).data().length > 0);
        // The profile step also creates the Firebase chat account. Its uid is stored on the
        // member, and its contact entry carries the nickname.
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), m.firebaseChatUid);
        assertEquals("newbie", contact(m.firebaseChatUid).child("firstname").getValue(String.class));
    }

    @Test
    public void aNicknameBreakingTheFormsRuleIsRefusedBeforeAnythingIsSent() throws Exception {
        Store.Member m = server.store.signUp("new@example.com", Utils.getKeyEnc("secret1"));
        Activity profile = profileScreen(m);
        pickPhoto(profile);
        EditText nickname = profile.findViewById(R.id.et_ninm);
        // The nickname field drops the underscore and keeps at most 20 characters: 26 letters
        // remain, and the first 20 (a to t) are kept.
        nickname.setText("abcdefghij_klmnopqrstuvwxyz");
        assertEquals("abcdefghijklmnopqrst", nickname.getText().toString());

        // Symbols alone pass the field's filter but fail the form's check when Next is tapped.
        nickname.setText("#!?");
        profile.findViewById(R.id.btn_next).performClick();
        TextView error = profile.findViewById(R.id.profile_nickname_error_textview);
        assertTrue(error.isShown());
        assertEquals(profile.getString(R.string.error_field_ninm_required), error.getText().toString());
        // Runs the queued main-looper work, so any request that had been sent would have landed
        // before the store is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(m.ninm);
        assertEquals(1, m.stage);
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    // ---- the voice greeting ----

    @Test
    public void aMemberRecordsHisGreetingAndEntersTheApp() throws Exception {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        m.selfMegaphoneYN = "N";
        AppController.coreLogic.setMemberSeq(m.mbrSeq);
        RECORDINGS.mkdirs();
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            // Sample counter kept across reads, so the tone continues without a break from one
            // buffer to the next.
            long n;

            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                for (int i = 0; i < sizeInShorts; i++, n++) {
                    // A 440 Hz sine at a 16 kHz sample rate with amplitude 8000. For example, at n
                    // = 10 the sample is 8000·sin(2π·440·10/16000) = 8000·sin(1.728) ≈ 7901.
                    audioData[offsetInShorts + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 16000.0));
                }
                try {
                    // Sleeps about as long as the samples last at 16 kHz (16 per millisecond), but
                    // at least 1 ms, so the recording grows at roughly real speed. For example,
                    // 1600 samples take 100 ms.
                    Thread.sleep(Math.max(1, sizeInShorts / 16));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return sizeInShorts;
            }
        });
        // With selfMegaphoneYN set to N, the start leads two screens on to the voice greeting
        // form.
        Activity voice = next(next(launchApp()));
        assertTrue(voice instanceof ProfileVoiceAddFormActivity);

        voice.findViewById(R.id.megaphone_rec_button).performClick();
        // 32000 bytes of 16-bit samples are 16000 samples, one second at the tone's rate; after
        // that the timer text is awaited until it reads 00:04.
        waitForRecording(32000);
        TextView time = voice.findViewById(R.id.megaphone_rec_msg);
        idleUntil(() -> time.getText().toString().equals("00:04"));
        // A second tap on the same button stops the recording before Next is tapped.
        voice.findViewById(R.id.megaphone_rec_button).performClick();
        voice.findViewById(R.id.btn_next).performClick();

        assertTrue(next(voice) instanceof MainActivity);
        assertEquals("Y", m.selfMegaphoneYN);
        // The greeting is the member's post of kind megaphone, stored with ctg2 set to self and
        // with the profile image.
        Store.Post greeting = server.store.select(p -> p.regMbrSeq == m.mbrSeq && p.kind.equals("megaphone")).get(0);
        assertEquals(Arrays.asList("self", m.img), Arrays.asList(greeting.ctg2, greeting.img));
        byte[] mp3 = server.store.file("voice", greeting.voice).data();
        // The raw recording is uploaded as MP3: the name ends in .mp3 and the bytes start with an
        // MPEG frame.
        assertTrue(greeting.voice, greeting.voice.endsWith(".mp3") && isMpegAudio(mp3));
        assertEquals(m.firebaseChatUid, ChatManager.getInstance().getLoggedUser().getId());
    }

    // ---- the share entry ----

    @Test
    public void aSharedLinkOpensTheAppForAFinishedMember() {
        Store.Member m = member("ann@example.com", "ann", "F", 1995);
        startAs(m);
        // A member who has finished sign-up and opens a share link enters as at login:
        // IFCreateAccountActivity, then MainActivity with the chat logged in.
        Activity share = start(shareLink());
        Activity entry = next(share);
        assertTrue(entry instanceof IFCreateAccountActivity);
        assertTrue(next(entry) instanceof MainActivity);
        assertEquals(m.firebaseChatUid, ChatManager.getInstance().getLoggedUser().getId());
    }

    @Test
    public void aSharedLinkRoutesTheOthersLikeTheStart() {
        // With no member and no tutorial skip, the link leads to the tutorial.
        Activity share = start(shareLink());
        assertTrue(next(share) instanceof TutorialStartActivity);

        Store.Member m = server.store.signUp("new@example.com", Utils.getKeyEnc("secret1"));
        AppController.coreLogic.setMemberSeq(m.mbrSeq);
        share = start(shareLink());
        // A member who has only signed up is sent to the profile form.
        assertTrue(next(share) instanceof ProfileActivity);

        AppController.coreLogic.setPref("TUTORIAL_SKIP", "Y");
        // With the tutorial skipped and a sequence that no stored member has, the link leads to
        // login.
        AppController.coreLogic.setMemberSeq(m.mbrSeq + 1);
        share = start(shareLink());
        assertTrue(next(share) instanceof LoginActivity);
    }

    // ---- helpers ----

    /** The login screen, as the start shows it once the tutorial was seen. */
    private Activity loginScreen() {
        // The skip preference makes the start go to LoginActivity instead of the tutorial.
        AppController.coreLogic.setPref("TUTORIAL_SKIP", "Y");
        Activity login = next(launchApp());
        assertTrue(login instanceof LoginActivity);
        return login;
    }

    private static void logIn(Activity login, String email, String password) {
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
    }

    private Activity signUpScreen() {
        Activity login = loginScreen();
        login.findViewById(R.id.login_signup_button).performClick();
        Activity signUp = next(login);
        assertTrue(signUp instanceof SignUpActivity);
        return signUp;
    }

    private static void fillSignUp(Activity signUp, String email, String password, String again) {
        ((EditText) signUp.findViewById(R.id.email)).setText(email);
        ((EditText) signUp.findViewById(R.id.password1)).setText(password);
        ((EditText) signUp.findViewById(R.id.password2)).setText(again);
        signUp.findViewById(R.id.send_button).performClick();
    }

    /** The profile screen of a member who signed up, as the start routes him (through LoginActivity). */
    private Activity profileScreen(Store.Member m) {
        // Setting the sequence of a member who has only signed up makes the start show
        // LoginActivity, which then moves on to ProfileActivity by itself.
        AppController.coreLogic.setMemberSeq(m.mbrSeq);
        Activity login = next(launchApp());
        assertTrue(login instanceof LoginActivity);
        Activity profile = next(login);
        assertTrue(profile instanceof ProfileActivity);
        return profile;
    }

    /** Guide, gallery, a photo of the device, the system's crop (kept as it is), then the upload. */
    private void pickPhoto(Activity profile) throws Exception {
        File photo = new File(app.getCacheDir(), "beach.png");
        // A 200 by 200 black PNG written to the app cache is the one photo the Media provider
        // lists.
        ImageIO.write(new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        Media.path = photo.getAbsolutePath();
        // Registered under the authority media, so the gallery's MediaStore queries reach the
        // Media class.
        Robolectric.setupContentProvider(Media.class, "media");

        profile.findViewById(R.id.profile_photo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_profile_guilde_ok_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_profile_image_choose).performClick();
        Intent pick = started(profile);
        // The pick intent is implicit. It is resolved through the package manager to the activity
        // that handles it, which is then started explicitly.
        Activity gallery = start(new Intent(pick).setComponent(
                app.getPackageManager().resolveActivity(pick, 0).getComponentInfo().getComponentName()));
        GridView grid = gallery.findViewById(R.id.gridGallery);
        grid.performItemClick(null, 0, 0);
        answer(profile, pick, gallery);
        Intent crop = started(profile);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The crop reply carries no data, which leaves the picked image as it is.
        shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, null);
        // The upload has finished once the global member has an image name.
        idleUntil(() -> AppController.globals.getMember().getImg() != null);
    }

    /** Taps a row of a list once the server's rows are there. */
    private static void pick(ListView list, int position) {
        idleUntil(() -> list.getAdapter().getCount() > position);
        // Passes the adapter's own row view, so click handlers that read the view get one.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** Waits until the activity starts another one and gives its intent. */
    private static Intent started(Activity from) {
        final Intent[] i = new Intent[1];
        // The lambda can't assign a local variable, so the one-slot array carries the intent out.
        // Each getNextStartedActivity call takes the next intent off the shadow's queue, so
        // intents are consumed in the order they were started.
        idleUntil(() -> (i[0] = shadowOf(from).getNextStartedActivity()) != null);
        return i[0];
    }

    /** Waits until a screen started for a result finishes, and hands its result to the caller as the system does. */
    private static void answer(Activity caller, Intent sent, Activity child) {
        idleUntil(child::isFinishing);
        // The child's result code and data, as Robolectric recorded them, are delivered to the
        // caller's onActivityResult.
        shadowOf(caller).receiveResult(sent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    private Intent shareLink() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("rdchat://people?seq=1"));
        // Resolving the view intent finds the activity registered for the rdchat scheme, which is
        // then started directly.
        return link.setComponent(app.getPackageManager().resolveActivity(link, 0).getComponentInfo().getComponentName());
    }

    /** The chat contact of a Firebase uid, as the chat reads it. */
    private static DataSnapshot contact(String uid) {
        final DataSnapshot[] found = new DataSnapshot[1];
        // A single read of contacts/<uid> under the chat app's node. onDataChange fills the slot;
        // onCancelled leaves it null, so the wait keeps polling.
        ChatManager.getInstance().getAppReference().child("contacts").child(uid)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        found[0] = dataSnapshot;
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
        idleUntil(() -> found[0] != null);
        return found[0];
    }

    /** Waits (in real time: the microphone's thread writes) until the raw recording holds that many bytes. */
    private static void waitForRecording(long bytes) throws InterruptedException {
        // Uses real time because the microphone thread writes on its own. If there are still not
        // enough bytes after 15 seconds, the assertion fails.
        long deadline = System.currentTimeMillis() + 15_000;
        // Sums the sizes of every file in the recordings folder whose name ends in Rec.raw.
        while (Arrays.stream(RECORDINGS.listFiles((d, n) -> n.endsWith("Rec.raw"))).mapToLong(File::length).sum() < bytes) {
            assertTrue("no recording", System.currentTimeMillis() < deadline);
            Thread.sleep(50);
        }
    }

    /** Starts with an MPEG audio frame header (after an ID3v2 tag, if any). */
    private static boolean isMpegAudio(byte[] data) {
        int at = 0;
        if (data[0] == 'I' && data[1] == 'D' && data[2] == '3') {
            // An ID3v2 tag has a 10-byte header whose bytes 6 to 9 give the tag size in 7 bits
            // each. For example, 0,0,2,1 gives 2·128+1 = 257, so the audio starts at 267.
            at = 10 + ((data[6] & 0x7f) << 21 | (data[7] & 0x7f) << 14 | (data[8] & 0x7f) << 7 | (data[9] & 0x7f));
        }
        // An MPEG frame starts with 11 set sync bits: a full 0xFF byte, then the top three bits of
        // the next byte.
        return (data[at] & 0xff) == 0xff && (data[at + 1] & 0xe0) == 0xe0;
    }
}
