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
 * The chat window's input bar: the text field s with its send button, the voice/keyboard toggle o
 * and the press-to-talk button q in the field's place, the transfer-to-human button p (robot
 * sessions), and under them the panel e with either the emoji pages (pager and dots) or the tool
 * grid (getDefaultTools), opened by the emoji button and by m.
 */
public class FaceRelativeLayout extends RelativeLayout {
    /** emoji cells on a page, the delete key last */
    public static final int PAGE_SIZE = 20;
    /** the emoji panel's delete key */
    public static final int DELETE_KEY = 2131230888;

    public InputMethodManager r;
    public EditText s;
    public View e;
    public View m;
    public View o;
    public View p;
    public Button q;
    public ToastHelper x = new ToastHelper();
    public List<ImageView> dotViews = new ArrayList<>();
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
        super.onFinishInflate();
        r = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        s = (EditText) findViewById(R.id.xn_input_text);
        q = (Button) findViewById(R.id.xn_press_to_talk);
        o = findViewById(R.id.xn_voice_toggle);
        p = findViewById(R.id.xn_transfer_human);
        m = findViewById(R.id.xn_more_button);
        e = findViewById(R.id.xn_input_panel);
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
        o.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                toggleVoice();
            }
        });
        faceButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showPanel(true);
            }
        });
        m.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showPanel(false);
            }
        });
        s.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                e.setVisibility(View.GONE);
            }
        });
        initFaces();
        initTools();
    }

    /** Sends the typed text as the visitor's message and empties the field. */
    public void sendText() {
        String text = s.getText().toString();
        if (text.trim().length() == 0) {
            return;
        }
        NoticeInfo notice = new NoticeInfo();
        notice.title = text;
        notice.type = 20;
        notice.time = "0x000000";
        AppUtils.getInstance().sendMessage(notice);
        s.setText("");
    }

    /** Voice mode shows q in the field's place and hides the keyboard; keyboard mode the reverse. */
    public void toggleVoice() {
        if (q.getVisibility() == View.VISIBLE) {
            q.setVisibility(View.GONE);
            s.setVisibility(View.VISIBLE);
            s.requestFocus();
        } else {
            r.hideSoftInputFromWindow(s.getWindowToken(), 0);
            e.setVisibility(View.GONE);
            s.setVisibility(View.GONE);
            q.setVisibility(View.VISIBLE);
        }
    }

    /** Opens the panel on the emoji pages or the tool grid, or closes it when that one is open. */
    public void showPanel(boolean faces) {
        boolean open = e.getVisibility() == View.VISIBLE
                && (faces ? facePanel.getVisibility() == View.VISIBLE : toolGrid.getVisibility() == View.VISIBLE);
        if (open) {
            e.setVisibility(View.GONE);
            return;
        }
        r.hideSoftInputFromWindow(s.getWindowToken(), 0);
        facePanel.setVisibility(faces ? View.VISIBLE : View.GONE);
        toolGrid.setVisibility(faces ? View.GONE : View.VISIBLE);
        e.setVisibility(View.VISIBLE);
    }

    /** Pages of PAGE_SIZE emoji and the delete key, with a dot each. */
    public void initFaces() {
        List<IconEntry> all = EmojiManager.getInstance().getEntries();
        List<View> pages = new ArrayList<>();
        LinearLayout dots = (LinearLayout) findViewById(R.id.xn_face_dots);
        for (int start = 0; start < all.size(); start += PAGE_SIZE) {
            final List<IconEntry> cells = new ArrayList<>(all.subList(start, Math.min(start + PAGE_SIZE, all.size())));
            while (cells.size() < PAGE_SIZE) {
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
        Editable text = s.getText();
        int cursor = s.getSelectionStart() < 0 ? text.length() : s.getSelectionStart();
        if (entry.code == DELETE_KEY) {
            if (cursor == 0) {
                return;
            }
            int from = cursor - 1;
            int open = text.toString().lastIndexOf('[', from);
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
                if (ChatManager.getInstance().currentSession != null) {
                    ChatManager.getInstance().currentSession.hasHistory = true;
                }
                Intent intent = new Intent(getContext(), tool.targetClass);
                if (tool.type == DefaultIcon.DEFAULT_EVALUATE) {
                    ((Activity) getContext()).startActivityForResult(intent, 200);
                } else {
                    getContext().startActivity(intent);
                }
                e.setVisibility(View.GONE);
            }
        });
    }

    /** The evaluate entry's label follows the session's evaluated state. */
    public void f(boolean evaluated) {
        if (toolAdapter != null) {
            toolAdapter.notifyDataSetChanged();
        }
    }
}
