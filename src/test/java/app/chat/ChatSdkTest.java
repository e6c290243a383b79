/*
 * Tests the chat SDK's core without any activity, calling ChatManager and SessionManager in the
 * order the facade uses: initSdk, then login, then openChatWindow. One ChatServer lives in a
 * static field for the whole class: setUp starts it once and resets its state, and stopServer ends
 * it after the last test. After every test restart drops the SDK's singletons, so the next
 * AppUtils.getInstance builds new ones. Recorder collects callbacks into thread-safe lists, and
 * await polls them while advancing the main looper.
 */
package app.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.w3c.dom.Element;
import org.xml.sax.InputSource;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;
import java.util.function.Supplier;

import javax.xml.parsers.DocumentBuilderFactory;

import app.chat.message.ChatMessage;
import app.chat.message.FileMessage;
import app.chat.message.PictureMessage;
import app.chat.message.VoiceMessage;
import app.chat.send.SceneConfig;
import app.chat.util.SdkUtils;
import app.model.ApiCallback;
import app.model.BaseUser;
import app.model.ChatParams;
import app.model.Gift;
import app.model.GoodsApi;
import app.model.LeaveInfo;
import app.model.NoticeInfo;
import app.mqtt.ConnectionManager;
import app.util.AppUtils;
import chatserver.ChatServer;

/**
 * The chat SDK's core against the stand-in chat server, joined as the SDK's facade joins it:
 * initSdk, login, openChatWindow with a listener that records what it gets.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatSdkTest {
    static final String SITE = "kf_9001";
    static final String SETTING = "kf_9001_1000";
    /**
     * Static because JUnit makes a new instance per test, while the server must outlive them.
     */
    static ChatServer server;
    /**
     * An instance field, so every test starts with empty recordings; within one test it survives
     * restart and so also sees the second session's callbacks.
     */
    final Recorder listener = new Recorder();
    Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        ChatHost.onWifi(context);
        // The facade's first step: the shipped xnsdkconfig into the SDK's settings.
        SdkUtils.initConfig(context);
        if (server == null) {
            server = ChatWindowBase.startServer(context);
        }
        // The server outlives tests, so events and every field a test may change are reset here to
        // keep one test's setup from leaking into the next.
        server.events.clear();
        server.agentStatus = "online";
        server.productInfo = "{}";
    }

    @After
    public void shutDown() {
        // Runs even after a failed test, so a broken session never carries over.
        restart();
    }

    @AfterClass
    public static void stopServer() {
        // Null-checked because the server may never have started when setUp failed early.
        if (server != null) {
            server.stop();
            server = null;
        }
    }

    /** The process ends: sessions are released and the SDK's singletons go. */
    static void restart() {
        // Sessions are cleared only when both singletons exist; afterwards all three are nulled so
        // later getInstance calls rebuild them.
        if (ChatManager.instance != null && SessionManager.instance != null) {
            ChatManager.instance.clearAllSessions(true);
        }
        ChatManager.instance = null;
        SessionManager.instance = null;
        ConnectionManager.instance = null;
    }

    ChatManager open(String uid) {
        ChatManager chat = AppUtils.getInstance();
        chat.setMessageListener(listener);
        // 0 is the return the test requires from initSdk for these arguments.
        assertEquals(0, chat.initSdk(context, SITE, "appkey", 0, 0, 1));
        // Opening waits until the session for SITE is cached, since login and the window need the
        // addresses it holds.
        await("the flash server's addresses", () -> SessionManager.getInstance().getCachedSession(SITE) != null);
        // Drops any session left from initSdk so the login below starts the visitor afresh.
        chat.clearAllSessions(true);
        assertEquals(0, SessionManager.getInstance().login(uid, "visitor", 0, listener, ""));
        assertNotNull(chat.openChatWindow(SETTING, "service", null, null, new ChatParams()));
        return chat;
    }

    ChatManager connect(String uid) {
        ChatManager chat = open(uid);
        // The window status is set before waiting; the await then polls until the session status
        // reaches 9, which the label calls the login.
        chat.setWindowStatus(1);
        await("login to the chat server", () -> chat.currentSession.status == 9);
        return chat;
    }

    /**
     * Polls for up to 20 seconds. Each pass idles the main looper for 50 ms of simulated time, so
     * posted callbacks run, then sleeps 50 ms of real time so the SDK's and the server's threads
     * can progress. That gives at most about 200 passes before the test fails.
     */
    void await(String what, Supplier<Boolean> done) {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (done.get()) {
                return;
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("no " + what);
    }

    String serverEvent(String start) {
        return serverEvent(start, "");
    }

    /**
     * An event must both start with start and contain part; the empty part of the one-argument
     * form matches any event with that start. The first match in recorded order is returned, not
     * the newest.
     */
    String serverEvent(String start, String part) {
        Predicate<String> match = e -> e.startsWith(start) && e.contains(part);
        await(start + part, () -> server.events.stream().anyMatch(match));
        return server.events.stream().filter(match).findFirst().get();
    }

    ChatMessage message(String what, Predicate<ChatMessage> match) {
        // Same polling as serverEvent, over the messages the listener received.
        await(what, () -> listener.messages.stream().anyMatch(match));
        return listener.messages.stream().filter(match).findFirst().get();
    }

    ChatMessage fromAgent(String what, int type) {
        // Messages from the agent are told apart by a uid ending in T2D_agent.
        return message(what, m -> m.msgType == type && m.uid.endsWith("T2D_agent"));
    }

    static List<Integer> agentTypes(List<ChatMessage> messages) {
        List<Integer> types = new ArrayList<>();
        // A null list yields an empty result; the types keep their order, so comparing against a
        // list also checks the order of arrival.
        for (ChatMessage m : messages == null ? new ArrayList<ChatMessage>() : messages) {
            if (m.uid.endsWith("T2D_agent")) {
                types.add(m.msgType);
            }
        }
        return types;
    }

    File file(String name, byte[] data) throws Exception {
        // Written into the app's files directory, so the path can be passed to server commands and
        // to the SDK.
        File file = new File(context.getFilesDir(), name);
        Files.write(file.toPath(), data);
        return file;
    }

    @Test
    public void sessionFindsNoAgentIsQueuedThenConnects() {
        server.agentStatus = "offline";
        ChatManager chat = open("queue1");
        // With no agent online, the connect result is reported as "counts 3".
        await("no-agent report", () -> listener.calls.contains("counts 3"));
        serverEvent("statistic 12");
        server.agentStatus = "queued";
        // The queue report is expected as "counts 4 3", which Recorder formats from the action and
        // the queue it is given.
        server.queue = 2;
        chat.startChatSession(SETTING);
        await("queue report", () -> listener.calls.contains("counts 4 3"));
        server.agentStatus = "online";
        // Setting the status back to online lets the session log in on its own, without another
        // startChatSession.
        await("login to the chat server", () -> chat.currentSession.status == 9);
        await("connected report", () -> listener.calls.contains("counts 0"));
        // The entering agent's uid is SITE, then ISME9754, then T2D_agent.
        assertTrue(listener.calls.contains("agent " + SITE + "_ISME9754_T2D_agent"));
    }

    @Test
    public void textsSentWhileNoAgentIsThereReachTheAgentWhenOneComes() {
        server.agentStatus = "offline";
        ChatManager chat = open("early1");
        await("no-agent report", () -> listener.calls.contains("counts 3"));
        // Both texts are sent while no agent is present; they must wait and arrive later in their
        // original order.
        for (String words : List.of("hello", "anyone there?")) {
            NoticeInfo text = new NoticeInfo();
            text.title = words;
            chat.sendMessage(text);
        }
        // longer than five passes of the sender, 1.6 s apart
        ChatHost.runFor(10000);
        server.agentStatus = "online";
        chat.startChatSession(SETTING);
        // Each text has to reach the server as a visitor msg element after the agent appears.
        serverEvent("visitor", ">hello</msg>");
        serverEvent("visitor", ">anyone there?</msg>");
    }

    @Test
    public void visitorTextReachesTheAgent() {
        ChatManager chat = connect("text1");
        NoticeInfo text = new NoticeInfo();
        text.title = "where is my order?";
        chat.sendMessage(text);
        // A visitor text reaches the server as a msg element of type 1 that encloses the typed
        // words.
        serverEvent("visitor <msg type=\"1\"", ">where is my order?</msg>");
        // The visitor's own copy must reach send status 2, which the later tests also use as
        // "saved as sent".
        await("delivery", () -> listener.messages.stream().anyMatch(m -> m.isSelf && m.sendStatus == 2));
    }

    @Test
    public void agentMessagesReachTheListenerAndComeBackAfterARestart() throws Exception {
        connect("media1");
        server.command("text your order ships today");
        server.command("picture " + file("box.png", new byte[]{1, 2, 3}));
        // amr(1) builds audio that the SDK must measure as one second long, checked below.
        server.command("voice " + file("hello.amr", ChatWindowBase.amr(1)));
        server.command("video " + file("unboxing.mp4", new byte[]{4, 5}));
        server.command("file " + file("invoice.pdf", new byte[]{6}));
        assertEquals("your order ships today", fromAgent("agent text", 1).content);
        fromAgent("agent picture", 2);
        assertEquals(1, ((VoiceMessage) fromAgent("agent voice", 6)).voiceLength);
        fromAgent("agent video", 8);
        assertEquals("invoice.pdf", fromAgent("agent file", 4).content);
        // Types in the order the commands were sent: text, picture, voice, video and file, as the
        // fromAgent labels above show.
        List<Integer> sent = List.of(1, 2, 6, 8, 4);
        // All five must be in the local store before the restart, since the second session reads
        // only from there.
        await("all five stored",
                () -> agentTypes(SessionManager.getInstance().messageDao.loadMessages(SETTING)).equals(sent));

        restart();
        // Offline means the reopened session has no agent, so the messages can only come from
        // local storage.
        server.agentStatus = "offline";
        ChatManager chat = open("media1");
        await("stored messages loaded", () -> chat.currentSession.messageRouter.storedMessages != null);
        // Stored history is delivered to the listener only after the window status is set.
        chat.setWindowStatus(1);
        await("stored history", () -> agentTypes(listener.stored).equals(sent));
        // The last stored message is the file, and its fileName survives storage.
        assertEquals("invoice.pdf", ((FileMessage) listener.stored.get(listener.stored.size() - 1)).fileName);
    }

    @Test
    public void agentTextWithALinkTagArrivesAsItsPlainText() throws Exception {
        connect("link2");
        // The link tag around "our shop" must be stripped, leaving the plain sentence.
        server.command("text Visit [link shop]our shop[/link] today");
        assertEquals("Visit our shop today", message("the linked text", m -> m.content.contains("our shop")).content);
    }

    @Test
    public void scenesWithoutProductInfoReachTheListener() throws Exception {
        // The first scene comes without product info and has to be reported anyway as scene 0.
        server.productInfo = null;
        connect("scene1");
        await("the first scene", () -> listener.calls.contains("scene 0"));
        server.productInfo = "{}";
        server.command("robot on");
        await("the robot's scene", () -> listener.calls.contains("scene 1"));
        server.productInfo = null;
        server.command("robot off");
        // Passes only when a scene 0 is reported after the scene 1, meaning the agent's scene came
        // back.
        await("the agent's scene again", () -> listener.calls.lastIndexOf("scene 0") > listener.calls.indexOf("scene 1"));
    }

    @Test
    public void historyArrivesOnAnotherDevice() {
        ChatManager chat = connect("history1");
        NoticeInfo text = new NoticeInfo();
        text.title = "is it in stock?";
        chat.sendMessage(text);
        serverEvent("visitor", "is it in stock?");
        // Waits until the local store marks the text as sent, so the server certainly has it as
        // history.
        await("the message saved as sent", () -> SessionManager.getInstance().messageDao.loadMessages(SETTING)
                .stream().anyMatch(m -> m.sendStatus == 2 && "is it in stock?".equals(m.content)));
        restart();
        // The local database is named SITE, ISME9754 and the uid; deleting it forces the history
        // to come from the server, as on another device.
        context.deleteDatabase(SITE + "_ISME9754_history1");
        // Cleared so the match below can only be a message from the second session.
        listener.messages.clear();
        connect("history1");
        // The server's history must still mark the text as the visitor's own.
        assertTrue(message("history", m -> m.history && "is it in stock?".equals(m.content)).isSelf);
    }

    @Test
    public void sentMessageIsRestoredAfterTheAgentMessageBeforeIt() throws Exception {
        ChatManager chat = connect("order1");
        server.command("text how can I help?");
        fromAgent("agent text", 1);
        // the visitor answers later by the server's clock, which stamps the messages
        Thread.sleep(Math.max(0, -SessionManager.getInstance().serverTimeOffset) + 1);
        NoticeInfo text = new NoticeInfo();
        text.title = "my parcel is late";
        chat.sendMessage(text);
        await("the message saved as sent", () -> SessionManager.getInstance().messageDao.loadMessages(SETTING)
                .stream().anyMatch(m -> m.sendStatus == 2 && text.title.equals(m.content)));
        restart();
        server.agentStatus = "offline";
        ChatManager restored = open("order1");
        await("stored messages loaded", () -> restored.currentSession.messageRouter.storedMessages != null);
        restored.setWindowStatus(1);
        await("stored history", () -> listener.stored != null);
        List<String> texts = new ArrayList<>();
        for (ChatMessage m : listener.stored) {
            if (m.msgType == 1) {
                texts.add(m.content);
            }
        }
        // The welcome, the agent's question and the visitor's answer must come back in that order.
        assertEquals(List.of("Hello, how can we help?", "how can I help?", "my parcel is late"), texts);
    }

    @Test
    public void pictureIsUploadedAndSent() throws Exception {
        ChatManager chat = connect("picture1");
        PictureMessage picture = new PictureMessage();
        // Media messages need an id from the manager before sendAndCheckMedia uploads and sends
        // them.
        picture.msgId = String.valueOf(chat.nextMsgId());
        picture.pictureLocal = file("photo.jpg", new byte[]{9, 8, 7, 6}).getPath();
        chat.sendAndCheckMedia(picture);
        // The server records an upload as the file name and its byte count, here 4.
        assertEquals("upload photo.jpg 4", serverEvent("upload"));
        String sent = serverEvent("visitor <msg type=\"2\"");
        // pictureThumb is read after the send reached the server, and the sent msg must carry that
        // same value as its url.
        assertTrue(sent, sent.contains("url=\"" + picture.pictureThumb + "\""));
    }

    @Test
    public void fileNamedWithAnAmpersandIsSentAsWellFormedXml() throws Exception {
        ChatManager chat = connect("file1");
        FileMessage message = new FileMessage();
        message.msgId = String.valueOf(chat.nextMsgId());
        message.fileLocal = file("Q&A.pdf", new byte[]{1, 2}).getPath();
        chat.sendAndCheckMedia(message);
        // The "visitor " prefix is cut off and the rest is parsed; an ampersand left unescaped
        // would make the parser throw and fail the test.
        String sent = serverEvent("visitor <msg type=\"4\"").substring("visitor ".length());
        Element xml = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new InputSource(new StringReader(sent))).getDocumentElement();
        // After parsing, both the oldfile attribute and the text must be the original name.
        assertEquals("Q&A.pdf", xml.getAttribute("oldfile"));
        assertEquals("Q&A.pdf", xml.getTextContent());
    }

    @Test
    public void leaveMessageAndEvaluationReachTheServer() {
        ChatManager chat = connect("leave1");
        // The leave-message settings arrive with three form fields before the form is used.
        await("leave-message form", () -> listener.calls.contains("leave form 3"));
        sendLeaveMessage(chat);
        assertEquals("leave Li: call me back", serverEvent("leave"));
        await("leave-message result", () -> listener.calls.contains("status 1"));
        GoodsApi evaluation = new GoodsApi();
        // The assertion below expects pageSize 5 to be sent as value 5 and url as a text value
        // inside a type 5 msg whose msgtype is 3.
        evaluation.sortType = 53;
        evaluation.pageSize = 5;
        evaluation.total = 30;
        evaluation.url = "fast answers";
        chat.buildAndSendMessage(evaluation);
        String sent = serverEvent("visitor <msg type=\"5\"");
        assertTrue(sent, sent.contains("<msgtype>3</msgtype>") && sent.contains("{\"value\":\"5\"")
                && sent.contains("\"value\":\"fast answers\""));
    }

    /** Li's leave message, "call me back", through the core. */
    static void sendLeaveMessage(ChatManager chat) {
        LeaveInfo leave = new LeaveInfo();
        leave.name = "Li";
        leave.content = "call me back";
        chat.sendLeaveMessage(leave);
    }

    /** A closed port here: a request to it fails at once. */
    static final String DOWN = "http://127.0.0.1:1";

    @Test
    public void requestsToADownServerEndAsFailures() throws Exception {
        ChatManager chat = connect("down1");
        // Pointing the manage server at the closed port makes the leave message fail with status
        // 0.
        chat.currentSession.serverInfo.manageServer = DOWN + "/manage/";
        sendLeaveMessage(chat);
        await("leave-message failure", () -> listener.calls.contains("status 0"));
        // The upload server is changed on the cached session, so the picture's upload fails and
        // the message ends with send status 3.
        SessionManager.getInstance().getCachedSession(SITE).uploadServer = DOWN + "/upload";
        PictureMessage picture = new PictureMessage();
        picture.msgId = String.valueOf(chat.nextMsgId());
        picture.pictureLocal = file("photo.jpg", new byte[]{9, 8, 7, 6}).getPath();
        chat.sendAndCheckMedia(picture);
        message("the picture shown as failed", m -> m.msgType == 2 && m.sendStatus == 3);
    }

    @Test
    public void chatStartsWhenItsWindowSettingsCannotBeFetched() {
        ChatManager chat = open("config1");
        chat.clearAllSessions(true);
        // The override sends the request for this window's settings to the closed port, yet the
        // login must still reach status 9.
        SessionManager.getInstance().serverUrlOverride = DOWN + "/";
        // A setting id used nowhere else in this class, so this window's settings are requested
        // here.
        assertNotNull(chat.openChatWindow(SETTING + "1", "service", null, null, new ChatParams()));
        chat.setWindowStatus(1);
        await("login to the chat server", () -> chat.currentSession.status == 9);
    }

    @Test
    public void leaveMessageIsSentWithNoListenerSet() {
        ChatManager chat = connect("leave2");
        // With no listener set, the SDK has nowhere to report the result; the test passes when
        // nothing throws.
        chat.setMessageListener(null);
        sendLeaveMessage(chat);
        serverEvent("leave");
        // the server's answer
        ChatHost.runFor(1000);
    }

    @Test
    public void goodsInfoWithNoPageUrlReachesTheServer() {
        ChatManager chat = connect("goods1");
        GoodsApi goods = new GoodsApi();
        // sortType 55 must produce msgtype 5 even though no url is set.
        goods.sortType = 55;
        goods.title = "1001";
        chat.buildAndSendMessage(goods);
        serverEvent("visitor <msg type=\"5\"", "<msgtype>5</msgtype>");
    }

    @Test
    public void trailAndStatisticsReachTheServer() {
        connect("trail1");
        // Connecting alone sends a trail event with this text and a statistic 10 event.
        assertEquals("trail 开启APP", serverEvent("trail"));
        serverEvent("statistic 10");
    }

    /** Records what the SDK reports. */
    static class Recorder implements ApiCallback {
        /**
         * Copy-on-write lists because the SDK calls back from its own threads while the test
         * thread iterates inside await.
         */
        final List<String> calls = new CopyOnWriteArrayList<>();
        final List<ChatMessage> messages = new CopyOnWriteArrayList<>();
        /**
         * Volatile and replaced whole, so await reads the latest history list without locking.
         */
        volatile List<ChatMessage> stored;

        public void onLeaveMessageResult(int status) {
            calls.add("status " + status);
        }

        public void onStatus(String sdkVersion, int status) {
        }

        public void onCount(String uid, int count) {
        }

        public void onConnectResult(String settingId, int serverType, int action, int queue) {
            // Only action 4 adds the queue value, giving the "counts 4 3" form the queue test
            // expects.
            calls.add(action == 4 ? "counts 4 " + queue : "counts " + action);
        }

        public void onCode(int code) {
            calls.add("code " + code);
        }

        public void onUserUpdated(String tchatId, String tenantId, String tenantName, String kfName, int sceneMode) {
        }

        public void onRequestEvaluate(String settingId, String uid) {
        }

        public void onUserLoaded(String settingId, String uid, BaseUser user) {
        }

        public void onUserLeave(String settingId, String uid, BaseUser user) {
        }

        public void onUserEnter(String settingId, String uid, BaseUser user, boolean flag) {
            calls.add("agent " + uid);
        }

        public void onSceneConfig(String settingId, SceneConfig scene) {
            calls.add("scene " + scene.sceneMode);
        }

        public void onMessagesLoaded(String settingId, List<ChatMessage> history, ChatMessage message, int change) {
            // A null history leaves the last one in place, so a later call without history does
            // not erase it.
            if (history != null) {
                stored = history;
            }
            // contains compares with equals, so a message reported twice is recorded once.
            if (message != null && !messages.contains(message)) {
                messages.add(message);
            }
        }

        public void onGoodsDetail(String settingId, String detail) {
        }

        public void onLeaveSettings(String settingId, int open, String words, int announce, List<Gift> fields) {
            // Only the number of fields is recorded, as "leave form" and the count.
            if (fields != null) {
                calls.add("leave form " + fields.size());
            }
        }

        public void onUserInputting(String settingId, String uid) {
        }
    }
}
