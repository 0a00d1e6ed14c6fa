/*
 * Exercises the qm_line chat plugin through DartSide. Every call replies with a map holding
 * success, data and message. initSDK's result and the SDK's events reach Dart instead as calls on
 * the same channel, which are collected in dart.heard. Each test starts from a fresh activity
 * whose plugin is already initialised for accessId acc and user u1, so message calls act on that
 * user's stored messages. The helpers unpack the reply map: sendText returns the new message's id,
 * message fetches one stored message as a map, and ids lists the ids of a page.
 */
package com.bralatix.android.sdk.moor7;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.bralatix.android.app.DartSide;
import com.moor.imkf.db.dao.MessageDao;
import com.moor.imkf.model.entity.FromToMessage;
import com.moor.imkf.requesturl.RequestUrl;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QmLinePluginTest {

    private static final String QM = "qm_line";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DartSide dart;

    /**
     * initSDK runs before every test because sending, listing and quitting need an initialised
     * SDK; the quit test shows the error a send gets without one.
     */
    @Before
    public void startAndInit() {
        dart = new DartSide().hear(QM);
        dart.call(QM, Constant.initSDK, Map.of("accessId", "acc", "userName", "Ann", "userId", "u1"));
    }

    /**
     * The cast holds for every method except an unknown one, whose reply is an error string and
     * not a map.
     */
    private Map<?, ?> call(String method, Object arguments) {
        return (Map<?, ?>) dart.call(QM, method, arguments);
    }

    private String sendText(String text) {
        return (String) call(Constant.sendTextMessage, Map.of("text", text)).get("data");
    }

    private Map<?, ?> message(String id) {
        return (Map<?, ?>) call(Constant.getMessage, Map.of("messageId", id)).get("data");
    }

    /**
     * Keeps the page's order, so assertions on these lists also check that a page lists the newest
     * message first.
     */
    private List<Object> ids(Map<?, ?> reply) {
        List<Object> ids = new ArrayList<>();
        for (Object message : (List<?>) reply.get("data")) {
            ids.add(((Map<?, ?>) message).get("id"));
        }
        return ids;
    }

    @Test
    public void switchServiceRouteSetsTheRouteOfEachLine() throws Exception {
        // requestBasic is a private static field of RequestUrl, so it is read by reflection with a
        // null target.
        Field route = RequestUrl.class.getDeclaredField("requestBasic");
        route.setAccessible(true);
        int[] routes = {RequestUrl.ALIYUN_REQUEST, RequestUrl.TENCENT_REQUEST};
        for (int line = 0; line < 2; line++) {
            assertEquals(true, call(Constant.switchServiceRoute, Map.of("serviceLine", line)).get("success"));
            assertEquals(routes[line], route.get(null));
        }
    }

    @Test
    public void initSDKAnswersSuccessOrFailedWithItsError() {
        // The initSDK in the set-up has already answered with cbInitSuccess; clearing the list
        // puts the next callback at index 0.
        assertEquals(List.of(Constant.cbInitSuccess), dart.heardMethods());
        dart.heard.clear();

        // An empty userId makes init fail; the reason reaches Dart as the callback's argument map,
        // with the error code as a string, and not in the reply.
        dart.call(QM, Constant.initSDK, Map.of("accessId", "acc", "userName", "Ann", "userId", ""));

        assertEquals(Constant.cbInitFailed, dart.heard.get(0).method);
        assertEquals(Map.of("error", "1001"), dart.heard.get(0).arguments);
    }

    @Test
    public void beginChatSessionAnswersSuccessOrError() {
        // param may nest a customField map; only the presence of the reply's data is checked.
        Map<?, ?> begun = call(Constant.beginChatSession,
                Map.of("peerId", "p1", "param", Map.of("customField", Map.of("vip", 1))));
        assertEquals(true, begun.get("success"));
        assertNotNull(begun.get("data"));

        Map<?, ?> failed = call(Constant.beginChatSession, Map.of("peerId", ""));
        assertEquals(false, failed.get("success"));
        assertEquals("Peer id is empty", failed.get("message"));
    }

    @Test
    public void sendingStoresTheMessageAndTellsDartOfIt() throws Exception {
        // Sending one text produces two cbNewMessage calls to Dart.
        dart.heard.clear();
        String textId = sendText("hello");
        assertEquals(List.of(Constant.cbNewMessage, Constant.cbNewMessage), dart.heardMethods());
        assertEquals("hello", message(textId).get("text"));

        // The file exists but is empty, so fileSize "0" matches it; the reply's data is the new
        // message's id.
        File file = folder.newFile("manual.pdf");
        Map<?, ?> sentFile = call(Constant.sendFileMessage,
                Map.of("filePath", file.getPath(), "fileName", "manual.pdf", "fileSize", "0"));
        assertEquals(true, sentFile.get("success"));
        assertEquals("manual.pdf", message((String) sentFile.get("data")).get("fileName"));

        // The image is missing, so this send fails, yet the message is still stored: the page
        // holds the text, the file and the failed image, making 3.
        Map<?, ?> failedImage = call(Constant.sendImageMessage, Map.of("imagePath", "/no/such.png"));
        assertEquals(false, failedImage.get("success"));
        assertEquals(3, ((List<?>) call(Constant.getMessageList, Map.of("page", 1)).get("data")).size());
    }

    @Test
    public void getMessageListAnswersAPageOrAnErrorForAPageThatIsNoInteger() {
        // Sent as one and then two; page 1 lists two first, and page 2 is empty because both fit
        // on page 1.
        String first = sendText("one");
        String second = sendText("two");

        assertEquals(List.of(second, first), ids(call(Constant.getMessageList, Map.of("page", 1))));
        assertEquals(List.of(), ids(call(Constant.getMessageList, Map.of("page", 2))));
        // page must be an Integer: the string "1" is refused rather than parsed.
        Map<?, ?> invalid = call(Constant.getMessageList, Map.of("page", "1"));
        assertEquals(false, invalid.get("success"));
        assertEquals("Invalid param [page]", invalid.get("message"));
    }

    @Test
    public void getMessageAnswersThatMessageAsAMap() {
        String id = sendText("hello");

        // status "0" marks a message that was sent; the resend test shows "1" for one whose send
        // failed.
        Map<?, ?> message = message(id);

        assertEquals(id, message.get("id"));
        assertEquals("hello", message.get("text"));
        assertEquals("acc", message.get("accessId"));
        assertEquals("u1", message.get("userId"));
        assertEquals("0", message.get("status"));
        // An unknown id gives an error whose message quotes the id in brackets.
        assertEquals("Message [nope] is not found.", call(Constant.getMessage, Map.of("messageId", "nope")).get("message"));
    }

    @Test
    public void resendMessageSendsAFailedMessageAgain() throws Exception {
        // The image file does not exist yet, so the send fails and the message is stored with
        // status "1"; a resend fails too while the file is missing.
        File image = new File(folder.getRoot(), "photo.png");
        Map<?, ?> failed = call(Constant.sendImageMessage, Map.of("imagePath", image.getPath()));
        // The failed image is the only message, so its id is read from the head of page 1 and not
        // from the failed reply.
        String id = (String) ids(call(Constant.getMessageList, Map.of("page", 1))).get(0);
        assertEquals(false, failed.get("success"));
        assertEquals("1", message(id).get("status"));
        assertEquals(false, call(Constant.resendMessage, Map.of("messageId", id)).get("success"));

        // Once the file exists, resend succeeds and the same message's status goes from "1" to
        // "0".
        assertTrue(image.createNewFile());
        assertEquals(true, call(Constant.resendMessage, Map.of("messageId", id)).get("success"));
        assertEquals("0", message(id).get("status"));

        Map<?, ?> unknown = call(Constant.resendMessage, Map.of("messageId", "nope"));
        assertEquals("Message [nope] is not found.", unknown.get("message"));
    }

    @Test
    public void deleteDatabaseMessageRemovesTheMessage() {
        String kept = sendText("keep");
        String gone = sendText("drop");

        // Deleting the newer message leaves only the older one on page 1.
        assertEquals(true, call(Constant.deleteLocalMessage, Map.of("messageId", gone)).get("success"));

        assertEquals(List.of(kept), ids(call(Constant.getMessageList, Map.of("page", 1))));
    }

    @Test
    public void getUnreadMessageListAnswersTheMessagesAfterTheIdWithinThreePages() {
        // 35 messages in all: m0 comes first, and m1 to m34 are each put at the front of
        // newestFirst, so newestFirst follows the page order with m0 last.
        String first = sendText("m0");
        List<String> newestFirst = new ArrayList<>();
        for (int i = 1; i <= 34; i++) {
            newestFirst.add(0, sendText("m" + i));
        }

        // Pages hold 10 messages, so the 35 span pages 1 to 4, and m0, at index 34, is on page 4.
        // Naming the third newest answers only the two newer ones, at indices 0 and 1.
        assertEquals(newestFirst.subList(0, 2), ids(call(Constant.getUnreadMessageList, Map.of("afterMessageId", newestFirst.get(2)))));
        // The first message lies on page 4: the walk stops after three pages.
        assertEquals(newestFirst.subList(0, 30), ids(call(Constant.getUnreadMessageList, Map.of("afterMessageId", first))));
        // An empty id matches no message and gives an empty list, not the whole three-page walk.
        assertEquals(List.of(), ids(call(Constant.getUnreadMessageList, Map.of("afterMessageId", ""))));
    }

    @Test
    public void getUnreadMessageCountAnswersTheServicesCount() {
        sendText("read by the agent");
        // Saved straight to the SDK's store with unread "1" for the same accessId and userId; the
        // sent text is expected not to count, so the answer is the Integer 1.
        FromToMessage fromAgent = new FromToMessage();
        fromAgent._id = "agent-1";
        fromAgent.accessId = "acc";
        fromAgent.userId = "u1";
        fromAgent.unread = "1";
        MessageDao.getInstance().save(fromAgent);

        Map<?, ?> count = call(Constant.getUnreadMessageCount, Map.of("accessId", "acc", "userName", "Ann", "userId", "u1"));

        assertEquals(1, count.get("data"));
    }

    @Test
    public void leaveMessageAnswersSuccessOrError() {
        // An empty message is refused, and only the accepted one is stored, so page 1 holds a
        // single message.
        assertEquals(true, call(Constant.leaveMessage, Map.of("peerId", "p1", "message", "call me")).get("success"));
        assertEquals(false, call(Constant.leaveMessage, Map.of("peerId", "p1", "message", "")).get("success"));
        assertEquals(1, ((List<?>) call(Constant.getMessageList, Map.of("page", 1)).get("data")).size());
    }

    @Test
    public void quitSDKEndsTheSession() {
        assertEquals(true, call(Constant.quitSDK, null).get("success"));

        // After quitSDK the plugin refuses sends just as it does before initSDK.
        Map<?, ?> reply = call(Constant.sendTextMessage, Map.of("text", "after quit"));

        assertEquals(false, reply.get("success"));
        assertEquals("SDK is not initialised", reply.get("message"));
    }

    @Test
    public void sdkBroadcastsReachDart() {
        // Each SDK broadcast becomes one call to Dart; idle runs the receivers, so the calls
        // arrive in the order the broadcasts were sent.
        Context app = RuntimeEnvironment.getApplication();
        dart.heard.clear();
        // These nine actions carry no extras and give the first nine callbacks, in this order.
        for (String action : new String[]{Moo7Helper.ACTION_MSG_BROADCAST_RECEIVER, "action_robot", "action_online",
                "action_offline", "action_cliam", "action_finish", "action_withdraw", "action_investigate", "action_writing"}) {
            app.sendBroadcast(new Intent(action));
        }
        // The queue extra is passed on as num: "3" goes through unchanged, while a non-numeric,
        // empty or missing value becomes "-1", as entries 10 to 12 show.
        app.sendBroadcast(new Intent("action_queuenum").putExtra("action_queuenum", "3"));
        app.sendBroadcast(new Intent("action_queuenum").putExtra("action_queuenum", "3rd"));
        app.sendBroadcast(new Intent("action_queuenum").putExtra("action_queuenum", ""));
        app.sendBroadcast(new Intent("action_queuenum"));
        // The userinfo extras are forwarded with usericon renamed to avatar.
        app.sendBroadcast(new Intent("action_userinfo").putExtra("type", "claim").putExtra("exten", "8001")
                .putExtra("username", "Bo").putExtra("usericon", "bo.png"));
        // _id and topeer are forwarded as id and peerId.
        app.sendBroadcast(new Intent("action_leavemsg").putExtra("_id", "m1").putExtra("topeer", "p1"));
        DartSide.idle();

        assertEquals(List.of(Constant.cbNewMessage, Constant.cbRobotAction, Constant.cbCustomOnline,
                Constant.cbCustomOffline, Constant.cbCustomClaim, Constant.cbCustomFinish, Constant.cbRecallMessageStatus,
                Constant.cbCustomInvestigate, Constant.cbChangeCustomStatus, Constant.cbCustomQueue, Constant.cbCustomQueue,
                Constant.cbCustomQueue, Constant.cbCustomQueue, Constant.cbCustomAgentInfo, Constant.cbCustomLeaveMsg), dart.heardMethods());
        // Index 9 is the first cbCustomQueue, right after the nine plain actions at indices 0 to
        // 8.
        assertEquals(Map.of("num", "3"), dart.heard.get(9).arguments);
        for (int i = 10; i <= 12; i++) {
            assertEquals(Map.of("num", "-1"), dart.heard.get(i).arguments);
        }
        assertEquals(Map.of("type", "claim", "exten", "8001", "username", "Bo", "avatar", "bo.png"), dart.heard.get(13).arguments);
        assertEquals(Map.of("id", "m1", "peerId", "p1"), dart.heard.get(14).arguments);
    }

    @Test
    public void anyOtherMethodIsANotImplementedError() {
        // An unknown method gets Result.error with code NOT IMPLEMENTED and a message naming the
        // method, not a reply map.
        assertEquals("error:NOT IMPLEMENTED:Method [inmotion://7moor/other] is not implemented!",
                dart.call(QM, "inmotion://7moor/other", null));
    }
}
