/*
 * Runs the PC receiver's input peer on a thread against a real MirrorInputService. Text written to
 * a pipe plays the PC's keyboard, and the peer's printed log shows when the input view opens and
 * closes. connect starts the peer before the service so the service finds it listening; each test
 * then binds a focused field or leaves none, and disconnect stops both afterwards.
 */
package com.cyvidor.mirror.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

import receiver.PcReceiver;

/** The input method against the receiver's input peer on 127.0.0.1:19254. */
@RunWith(RobolectricTestRunner.class)
public class MirrorInputServiceTest {
    PipedWriter keyboard = new PipedWriter();
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    Thread peer;
    MirrorInputService ime;

    /**
     * Polls every 20 ms for up to 300 rounds, about six seconds, and returns without failing; the
     * assertions after it decide the outcome.
     */
    static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
    }

    /** Starts the peer, then the input method, which connects to it (the peer sees its view hidden). */
    void connect() throws Exception {
        BufferedReader typed = new BufferedReader(new PipedReader(keyboard));
        // The fixed port is bound on the loopback interface only.
        ServerSocket server = new ServerSocket(19254, 2, InetAddress.getLoopbackAddress());
        peer = new Thread(() -> {
            try {
                PcReceiver.input(server, typed, new PrintStream(log, true, "UTF-8"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        peer.start();
        ime = Robolectric.buildService(MirrorInputService.class).create().get();
        waitFor(() -> log.toString().contains("input hidden"));
    }

    void type(String line) throws Exception {
        // The newline ends a line for the peer's BufferedReader, and flush wakes the reader.
        keyboard.write(line + "\n");
        keyboard.flush();
    }

    @After
    public void disconnect() throws Exception {
        ime.onDestroy();
        // Closing the writer lets the peer's reader see end of input once the buffered text is
        // read.
        keyboard.close();
        peer.join(5000);
    }

    @Test
    public void peerSeesTheInputViewAndItsTextGoesIntoTheFocusedField() throws Exception {
        connect();
        // the host binds the input method to the focused field
        EditText field = new EditText(RuntimeEnvironment.getApplication());
        EditorInfo editor = new EditorInfo();
        ime.onCreateInputMethodInterface().startInput(field.onCreateInputConnection(editor), editor);

        ime.onStartInputView(editor, false);
        waitFor(() -> log.toString().contains("input shown"));
        type("你好");
        waitFor(() -> field.getText().length() > 0);
        ime.onFinishInputView(false);
        // With the log "input hidden\ninput shown\ninput hidden\n" the split gives three parts,
        // which shows the second hide has arrived; after only one hide it gives two.
        waitFor(() -> log.toString().split("input hidden").length > 2);

        assertEquals("input hidden\ninput shown\ninput hidden\n", log.toString());
        assertEquals("你好", field.getText().toString());
    }

    @Test
    public void textWithNoFieldBoundIsDroppedAndTheInputMethodGoesOn() throws Exception {
        connect();
        type("你好");
        // the text reaches the input method while no field is bound
        Thread.sleep(500);
        ime.onStartInputView(new EditorInfo(), false);
        waitFor(() -> log.toString().contains("input shown"));

        assertEquals("input hidden\ninput shown\n", log.toString());
    }
}
