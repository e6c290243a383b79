/*
 * Builds and runs the chat input bar once its children are inflated: it wires the buttons, fills
 * the emoji pager from EmojiManager and fills the tool grid from ChatManager. Typed text goes to
 * the core through AppUtils.sendMessage, emoji taps edit inputText at the cursor, and tool taps
 * start activities from the hosting Activity. The panel shows one of its two contents at a time,
 * and opening it hides the keyboard.
 */
package cn.xiaoneng.uiview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cyvidor.mirror.R;

import java.util.ArrayList;
import java.util.List;

import app.chat.emoji.IconEntry;
import app.chat.ui2.FaceDotsListener;
import app.chat.util.ToastHelper;
import app.chat2.ChatManager;
import app.emoji.EmojiManager;
import app.media.DefaultIcon;
import app.media.MediaSpec;
import app.model.NoticeInfo;
import app.util.AppUtils;
import app.valuation.popup.ImageListAdapter;
import app.valuation.popup.PagerViewsAdapter;
import app.valuation.popup.ServiceItemAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The chat window's input bar: the text field inputText with its send button, the voice/keyboard
 * toggle voiceToggle and the press-to-talk button in the field's place, the transfer-to-human
 * button (robot sessions), and under them the panel inputPanel with either the emoji pages (pager
 * and dots) or the tool grid (getDefaultTools), opened by the emoji button and by moreButton.
 */
public class FaceRelativeLayout extends RelativeLayout {
    /** emoji cells on a page, the delete key last */
    public static final int PAGE_SIZE = 20;
    /** the emoji panel's delete key */
    public static final int DELETE_KEY = 2131230888;

    public InputMethodManager inputMethodManager;
    public EditText inputText;
    public View inputPanel;
    public View moreButton;
    public View voiceToggle;
    public View transferHumanButton;
    public Button pressToTalkButton;
    public ToastHelper toaster = new ToastHelper();
    public List<ImageView> dotViews = new ArrayList<>();
    /**
     * Starts at the first page, whose dot is drawn focused in initFaces to match.
     */
    public int currentIndex = 0;
    public ViewPager facePager;
    public View faceButton;
    public View sendButton;
    public View facePanel;
    public GridView toolGrid;
    public ServiceItemAdapter toolAdapter;

    public FaceRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        // The children exist only after inflation, so every lookup and listener is set here rather
        // than in the constructor; initFaces and initTools need facePager and toolGrid found
        // first.
        super.onFinishInflate();
        inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputText = (EditText) findViewById(R.id.xn_input_text);
        pressToTalkButton = (Button) findViewById(R.id.xn_press_to_talk);
        voiceToggle = findViewById(R.id.xn_voice_toggle);
        transferHumanButton = findViewById(R.id.xn_transfer_human);
        moreButton = findViewById(R.id.xn_more_button);
        inputPanel = findViewById(R.id.xn_input_panel);
        faceButton = findViewById(R.id.xn_face_button);
        sendButton = findViewById(R.id.xn_send_button);
        facePanel = findViewById(R.id.xn_face_panel);
        facePager = (ViewPager) findViewById(R.id.xn_face_pager);
        toolGrid = (GridView) findViewById(R.id.xn_tool_grid);

        sendButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                sendText();
            }
        });
        voiceToggle.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                toggleVoice();
            }
        });
        faceButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showPanel(true);
            }
        });
        moreButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showPanel(false);
            }
        });
        // Tapping the field closes the panel, so the panel and the keyboard are not both up.
        inputText.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                inputPanel.setVisibility(View.GONE);
            }
        });
        initFaces();
        initTools();
    }

    /** Sends the typed text as the visitor's message and empties the field. */
    public void sendText() {
        String text = inputText.getText().toString();
        // A whitespace-only entry is ignored, but a real message is sent untrimmed, spaces
        // included.
        if (text.trim().length() == 0) {
            return;
        }
        NoticeInfo notice = new NoticeInfo();
        notice.title = text;
        notice.type = 20;
        notice.time = "0x000000";
        AppUtils.getInstance().sendMessage(notice);
        // The field is emptied as soon as the message is handed to the core.
        inputText.setText("");
    }

    /** Voice mode shows the talk button in the field's place and hides the keyboard; keyboard mode the reverse. */
    public void toggleVoice() {
        // The talk button's visibility serves as the mode flag: visible means voice mode.
        if (pressToTalkButton.getVisibility() == View.VISIBLE) {
            pressToTalkButton.setVisibility(View.GONE);
            inputText.setVisibility(View.VISIBLE);
            inputText.requestFocus();
        } else {
            // Going to voice mode closes both the keyboard and the panel, leaving only the talk
            // button in the bar.
            inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
            inputPanel.setVisibility(View.GONE);
            inputText.setVisibility(View.GONE);
            pressToTalkButton.setVisibility(View.VISIBLE);
        }
    }

    /** Opens the panel on the emoji pages or the tool grid, or closes it when that one is open. */
    public void showPanel(boolean faces) {
        // Open means the panel is visible and already showing the requested content. For example,
        // with the emoji showing the emoji button closes the panel, while the more button switches
        // it to the tools and keeps it open.
        boolean open = inputPanel.getVisibility() == View.VISIBLE
                && (faces ? facePanel.getVisibility() == View.VISIBLE : toolGrid.getVisibility() == View.VISIBLE);
        if (open) {
            inputPanel.setVisibility(View.GONE);
            return;
        }
        // The keyboard is hidden first, so the keyboard and the panel never overlap.
        inputMethodManager.hideSoftInputFromWindow(inputText.getWindowToken(), 0);
        facePanel.setVisibility(faces ? View.VISIBLE : View.GONE);
        toolGrid.setVisibility(faces ? View.GONE : View.VISIBLE);
        inputPanel.setVisibility(View.VISIBLE);
    }

    /** Pages of PAGE_SIZE emoji and the delete key, with a dot each. */
    public void initFaces() {
        List<IconEntry> all = EmojiManager.getInstance().getEntries();
        List<View> pages = new ArrayList<>();
        LinearLayout dots = (LinearLayout) findViewById(R.id.xn_face_dots);
        // With 45 entries the pages start at 0, 20 and 40; the last holds 5 emoji and 15 blank
        // cells, and every page ends with the delete key at 21 cells. No entries means no pages
        // and no dots.
        for (int start = 0; start < all.size(); start += PAGE_SIZE) {
            // A copy for each page, final so that each page's click listener looks up its own
            // cells by grid position.
            final List<IconEntry> cells = new ArrayList<>(all.subList(start, Math.min(start + PAGE_SIZE, all.size())));
            while (cells.size() < PAGE_SIZE) {
                // Padding keeps the delete key in the same last cell on every page.
                cells.add(new IconEntry(0, ""));
            }
            cells.add(new IconEntry(DELETE_KEY, ""));
            GridView page = (GridView) inflate(getContext(), R.layout.xn_face_page, null);
            page.setAdapter(new ImageListAdapter(getContext(), cells));
            page.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    pickFace(cells.get(position));
                }
            });
            pages.add(page);
            ImageView dot = new ImageView(getContext());
            // Only the first page's dot starts focused, matching the pager's first page.
            dot.setImageResource(start == 0 ? R.drawable.ntalker_dot_focused : R.drawable.ntalker_dot_normal);
            dot.setPadding(6, 0, 6, 0);
            dots.addView(dot);
            dotViews.add(dot);
        }
        facePager.setAdapter(new PagerViewsAdapter(pages));
        facePager.addOnPageChangeListener(new FaceDotsListener(this));
    }

    /** An emoji types its token at the cursor; the delete key removes the token or character before it. */
    public void pickFace(IconEntry entry) {
        Editable text = inputText.getText();
        // A negative selection start, when the field has no cursor, makes the insert or delete
        // happen at the end of the text.
        int cursor = inputText.getSelectionStart() < 0 ? text.length() : inputText.getSelectionStart();
        if (entry.code == DELETE_KEY) {
            // With nothing before the cursor there is nothing to delete.
            if (cursor == 0) {
                return;
            }
            int from = cursor - 1;
            // Looks back from the character before the cursor for the nearest '['.
            int open = text.toString().lastIndexOf('[', from);
            // A whole token is removed at once only when the character before the cursor is ']'
            // and the bracketed run is a known emoji key: with text "ok[ab]", "[ab]" a key and the
            // cursor at 6, it deletes from 2 to 6. Otherwise one character is removed.
            if (text.charAt(from) == ']' && open >= 0
                    && EmojiManager.getInstance().emojis.containsKey(text.subSequence(open, cursor).toString())) {
                from = open;
            }
            text.delete(from, cursor);
        } else if (entry.text != null && entry.text.length() != 0) {
            text.insert(cursor, entry.text);
        }
    }

    /** The tool grid: each entry opens its screen; evaluation reports back to the window (200). */
    public void initTools() {
        final List<MediaSpec> tools = ChatManager.getInstance().getDefaultTools(getContext());
        toolAdapter = new ServiceItemAdapter(getContext(), tools);
        toolGrid.setAdapter(toolAdapter);
        toolGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MediaSpec tool = tools.get(position);
                // Marks the open session before leaving the window; with no session this step is
                // skipped.
                if (ChatManager.getInstance().currentSession != null) {
                    ChatManager.getInstance().currentSession.hasHistory = true;
                }
                Intent intent = new Intent(getContext(), tool.targetClass);
                // The cast needs the layout to be inflated with its Activity as context, since
                // startActivityForResult is an Activity method; all other tools start without a
                // result.
                if (tool.type == DefaultIcon.DEFAULT_EVALUATE) {
                    ((Activity) getContext()).startActivityForResult(intent, 200);
                } else {
                    getContext().startActivity(intent);
                }
                inputPanel.setVisibility(View.GONE);
            }
        });
    }

    /** The evaluate entry's label follows the session's evaluated state. */
    public void updateEvaluateEntry(boolean evaluated) {
        // Does nothing before initTools has made the adapter; after that it makes the grid rebind
        // every entry.
        if (toolAdapter != null) {
            toolAdapter.notifyDataSetChanged();
        }
    }
}
