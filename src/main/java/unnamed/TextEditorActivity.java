/*
 * Full-screen editor for one text sticker. Typing in an EditText updates a preview TextView and a
 * shared TextData, which a StickerView draws. A toolbar swaps between the soft keyboard, a font
 * grid and a color grid, and cycles the text alignment. The input text "1.1" is a sentinel for the
 * placeholder "Preview Text": the watcher turns it into that placeholder, and tapping the preview
 * writes it back. The font, color and alignment handlers each change textData or its paint and
 * then invalidate the sticker so it redraws. A global-layout listener resizes a bottom pad to
 * match the measured keyboard height.
 */
package unnamed;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmeria.studeos.beautymakeupselfiecam.R;
import com.welmeria.studeos.beautymakeupselfiecam.canvastext.TextData;

public class TextEditorActivity extends BaseActivity {
    EditText textInput;
    String TAG = TextEditorActivity.class.getSimpleName();

    View.OnClickListener toolbarClickListener = new ToolbarClickListener();
    int selectedTab = 0;
    Activity activity = this;
    /**
     * Tab indices compared by showTab. The keyboard tab hides both grids so only the keyboard area
     * remains.
     */
    int keyboardTab = 0;
    int fontTab = 1;
    int colorTab = 2;
    TextView previewView;
    GridView fontGrid;
    GridView colorGrid;
    /**
     * Counts alignment presses. Its remainder mod 3 picks left, center or right.
     */
    int alignIndex = 0;
    FontAdapter fontAdapter;
    TextData textData;
    StickerView sticker;

    TextDataListener textListener = new DefaultTextListener();

    protected void onCreate(Bundle savedInstanceState) {
        // A window feature must be requested before content is set, so these calls come before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_canvas);

        previewView = findViewById(R.id.textview_font);
        previewView.setPaintFlags(previewView.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        previewView.setOnClickListener(this.toolbarClickListener);

        this.textInput = findViewById(R.id.edittext_font);
        // The flags are OR'ed onto the input's existing type so its class is kept while
        // suggestions are turned off.
        this.textInput.setInputType(this.textInput.getInputType() | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS | InputType.TYPE_TEXT_VARIATION_FILTER);

        if (textData == null) {
            // A new TextData gets the default font size from resources and is centered
            // horizontally at a fixed y of 700.
            this.textData = new TextData(activity.getResources().getDimension(R.dimen.myFontSize));
            float screenWidth = getResources().getDisplayMetrics().widthPixels;

            Rect bounds = new Rect();
            this.textData.paint.getTextBounds("Preview Text", 0, "Preview Text".length(), bounds);
            // Centers the measured placeholder width. For example, a 1080 px screen and 300 px
            // bounds give positionX = 540 − 150 = 390.
            this.textData.positionX = (screenWidth / 2) - (bounds.width() / 2);
            this.textData.positionY = 700f;


            Log.e(TAG, "textData==null");
            // "1.1" in the input stands for the placeholder preview text
            this.textInput.setText("1.1");
            this.previewView.setText(getString(R.string.preview_text));
            // No watcher is attached yet, so the sticker text is read back from the preview here,
            // as the watcher does.
            this.textData.text = this.previewView.getText().toString();
        } else {
            if (!textData.text.equals("Preview Text"))
                this.textInput.setText(textData.text, TextView.BufferType.EDITABLE);

            Log.e(TAG, textData.text);
            // The input takes the paint's color and stored font so the editor matches how the
            // sticker draws the text. A font that fails to load leaves the input's typeface
            // unchanged.
            this.textInput.setTextColor(this.textData.paint.getColor());
            this.textInput.setText(this.textData.text);
            if (this.textData.getFontPath() != null) {
                Typeface typeface = FontLoader.loadTypeface(activity, this.textData.getFontPath());
                if (typeface != null) {
                    this.textInput.setTypeface(typeface);
                }
            }
        }

        this.sticker = new StickerView(this.activity, this.textData,
                BitmapFactory.decodeResource(getResources(), R.drawable.remove_text),
                BitmapFactory.decodeResource(getResources(), R.drawable.scale_text), null, null, null);
        this.sticker.setTextSelected(true);


        this.fontGrid = findViewById(R.id.gridview_font);
        // Grid position maps directly into FontNames.FONTS; FontPickListener relies on that when
        // it looks up the picked font.
        this.fontAdapter = new FontAdapter(this, R.layout.row_grid, FontNames.FONTS);
        this.fontGrid.setAdapter(this.fontAdapter);

        this.fontGrid.setOnItemClickListener(new FontPickListener());

        View keyboard = findViewById(R.id.text_lib_keyboard);
        View font = findViewById(R.id.text_lib_font);
        View color = findViewById(R.id.text_lib_color);
        View align = findViewById(R.id.text_lib_align);

        keyboard.setOnClickListener(this.toolbarClickListener);
        font.setOnClickListener(this.toolbarClickListener);
        color.setOnClickListener(this.toolbarClickListener);
        align.setOnClickListener(this.toolbarClickListener);

        View toolbar = findViewById(R.id.text_lib_toolbar);
        RelativeLayout keyboardPad = findViewById(R.id.text_lib_container);
        final ViewGroup container = findViewById(R.id.text_lib_main_layout);
        // The sticker gets a fixed height of 800 px. Index 0 in addView puts it before the
        // container's other children.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 800);

        container.addView(this.sticker, 0, lp);
        // Runs after every layout pass of the container, including the one caused by the soft
        // keyboard opening or closing.
        container.getViewTreeObserver().
                addOnGlobalLayoutListener(new KeyboardLayoutListener(container, toolbar, keyboardPad));

        this.textInput.requestFocus();
        // The watcher is attached only after the initial setText calls, so those calls do not
        // trigger it.
        this.textInput.addTextChangedListener(new FontTextWatcher());

        this.textInput.setFocusableInTouchMode(true);
        InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Forces the keyboard open when the editor starts.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        this.colorGrid = findViewById(R.id.gridViewColor);
        // The current paint color becomes palette position 0, so picking the "no color" cell
        // restores the color the editor started with.
        this.colorGrid.setAdapter(new ColorGridAdapter(activity, this.textData.paint.getColor()));
        this.colorGrid.setOnItemClickListener(new ColorPickListener());
    }

    public void onDestroy() {
        // Sets each font adapter entry to null, then drops the list itself, before the activity is
        // torn down.
        if (this.fontAdapter != null) {
            if (this.fontAdapter.items != null) {
                int i = 0;
                for (int n = this.fontAdapter.items.size(); i < n; i++) {
                    this.fontAdapter.items.set(i, null);
                }
            }
            this.fontAdapter.items = null;
        }
        super.onDestroy();
    }

    int lastTab = 0;

    /**
     * An index that matches no tab leaves both grids as they are.
     */
    void showTab(int index) {
        if (index == this.keyboardTab) {
            this.fontGrid.setVisibility(View.GONE);
            this.colorGrid.setVisibility(View.GONE);
        } else if (index == this.fontTab) {
            this.fontGrid.setVisibility(View.VISIBLE);
            this.colorGrid.setVisibility(View.GONE);
        } else if (index == this.colorTab) {
            this.fontGrid.setVisibility(View.GONE);
            this.colorGrid.setVisibility(View.VISIBLE);
        }
    }

    class ColorPickListener implements AdapterView.OnItemClickListener {
        ColorPickListener() {
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid item is the Integer returned by ColorGridAdapter.getItem. The color goes to
            // both the input and the sticker's paint.
            int color = ((Integer) TextEditorActivity.this.colorGrid.getItemAtPosition(position)).intValue();
            TextEditorActivity.this.textInput.setTextColor(color);
            TextEditorActivity.this.textData.paint.setColor(color);
            TextEditorActivity.this.sticker.invalidate();
        }
    }

    class DefaultTextListener
            implements TextDataListener {
        DefaultTextListener() {
        }

        public void onTextData(TextData data) {
        }
    }

    class FontPickListener implements AdapterView.OnItemClickListener {
        FontPickListener() {
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes the same FONTS array the font adapter was built from. The preview
            // keeps its old typeface when loading fails.
            Typeface typeface = FontLoader.loadTypeface(TextEditorActivity.this.activity, FontNames.FONTS[position]);
            if (typeface != null)
                TextEditorActivity.this.previewView.setTypeface(typeface);
            TextEditorActivity.this.textInput.setTypeface(typeface);
            TextEditorActivity.this.textData.setFontPath(FontNames.FONTS[position], TextEditorActivity.this.activity);
            TextEditorActivity.this.sticker.setTextSelected(true);
            TextEditorActivity.this.sticker.invalidate();
        }
    }

    class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        final ViewGroup container;
        final View toolbar;
        final RelativeLayout keyboardPad;

        KeyboardLayoutListener(ViewGroup container, View toolbar, RelativeLayout keyboardPad) {
            this.container = container;
            this.toolbar = toolbar;
            this.keyboardPad = keyboardPad;
        }

        /**
         * Keyboard height is the container height minus the window's visible frame height. For
         * example, 1800 − 1100 = 700 exceeds 150, so the pad becomes 700 px. A difference of 150
         * or less leaves the pad alone.
         */
        public void onGlobalLayout() {
            int containerHeight = this.container.getHeight();

            Log.w(TextEditorActivity.this.TAG, String.format("layout height: %d", containerHeight));

            Rect visibleRect = new Rect();
            this.container.getWindowVisibleDisplayFrame(visibleRect);
            int visibleHeight = visibleRect.bottom - visibleRect.top;
            Log.w(TextEditorActivity.this.TAG, String.format("visible height: %d", visibleHeight));

            int keyboardHeight = containerHeight - visibleHeight;
            Log.w(TextEditorActivity.this.TAG, String.format("keyboard height: %d", keyboardHeight));

            // Resize the bottom pad to the keyboard height once a keyboard is shown
            Log.e(TextEditorActivity.this.TAG, "keybuard heightDiff " + keyboardHeight);
            Log.e(TextEditorActivity.this.TAG, "toolbar height " + this.toolbar.getHeight());
            // Skipping when the height already matches matters because requestLayout starts
            // another layout pass. That pass calls this listener again, which would relayout every
            // time.
            if ((keyboardHeight > 150) && (this.keyboardPad.getLayoutParams().height != keyboardHeight)) {
                this.keyboardPad.getLayoutParams().height = keyboardHeight;
                this.keyboardPad.requestLayout();
            }
        }
    }

    class ToolbarClickListener implements View.OnClickListener {
        ToolbarClickListener() {
        }

        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.text_lib_font) {
                // Hides the keyboard first so the font grid is not covered by it.
                InputMethodManager keyboard = (InputMethodManager) TextEditorActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                keyboard.hideSoftInputFromWindow(TextEditorActivity.this.textInput.getWindowToken(), 0);
                TextEditorActivity.this.showTab(TextEditorActivity.this.fontTab);
            } else if (id == R.id.text_lib_keyboard) {
                TextEditorActivity.this.showTab(TextEditorActivity.this.keyboardTab);
                InputMethodManager keyboard = (InputMethodManager) TextEditorActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                keyboard.showSoftInput(TextEditorActivity.this.textInput, InputMethodManager.SHOW_FORCED);
            } else if (id == R.id.text_lib_color) {
                TextEditorActivity.this.showTab(TextEditorActivity.this.colorTab);
                Log.e(TextEditorActivity.this.TAG, "collor");
            } else if (id == R.id.textview_font) {
                // A tap on the preview moves focus to the input and asks for the keyboard.
                TextEditorActivity.this.textInput.requestFocusFromTouch();
                ((InputMethodManager) TextEditorActivity.this.getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(TextEditorActivity.this.textInput, 0);

                String previewText = TextEditorActivity.this.previewView.getText().toString();
                // Real text is copied into the input with the cursor at the end. The placeholder
                // becomes the "1.1" sentinel instead, which the watcher maps back to "Preview
                // Text". Either setText fires the watcher.
                if (previewText.compareToIgnoreCase("Preview Text") != 0) {
                    TextEditorActivity.this.textInput.setText(previewText);
                    TextEditorActivity.this.textInput.setSelection(TextEditorActivity.this.textInput.getText().length());
                } else TextEditorActivity.this.textInput.setText("1.1");

                // After 200 ms, ReselectRunnable fakes a tap on the input and moves the cursor to
                // the end.
                new Handler().postDelayed(new ReselectRunnable(), 200L);

            } else if (id == R.id.text_lib_align) {
                TextEditorActivity.this.alignIndex += 1;
                // Presses cycle 1→center, 2→right, 3→left (3 % 3 = 0), and so on. The input's
                // gravity and the paint alignment change together.
                int alignment = TextEditorActivity.this.alignIndex % 3;
                // The input's gravity matches the paint alignment chosen with it.
                int inputAlignment = Gravity.LEFT;
                Paint.Align textAlign = Paint.Align.LEFT;
                if (alignment == 1) {
                    textAlign = Paint.Align.CENTER;
                    inputAlignment = Gravity.CENTER;
                }
                if (alignment == 2) {
                    textAlign = Paint.Align.RIGHT;
                    inputAlignment = Gravity.RIGHT;
                }
                TextEditorActivity.this.textInput.setGravity(inputAlignment);
                TextEditorActivity.this.textData.paint.setTextAlign(textAlign);
                TextEditorActivity.this.sticker.invalidate();

            }
        }

        class ReselectRunnable implements Runnable {
            /**
             * Sends a synthetic down/up pair at (0,0) as a tap on the input. Events from
             * MotionEvent.obtain come from a pool and are recycled once dispatched.
             */
            public void run() {
                long now = SystemClock.uptimeMillis();
                MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0.0F, 0.0F, 0);
                MotionEvent up = MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0.0F, 0.0F, 0);
                TextEditorActivity.this.textInput.dispatchTouchEvent(down);
                TextEditorActivity.this.textInput.dispatchTouchEvent(up);
                down.recycle();
                up.recycle();
                TextEditorActivity.this.textInput.setSelection(TextEditorActivity.this.textInput.getText().length());
            }

            ReselectRunnable() {
            }
        }
    }

    class FontTextWatcher implements TextWatcher {
        FontTextWatcher() {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // The sentinel check ignores case. textData.text is read back from the preview, so it
            // holds "Preview Text" while the input shows "1.1".
            if (s.toString().compareToIgnoreCase("1.1") != 0)
                TextEditorActivity.this.previewView.setText(s.toString());
            else
                TextEditorActivity.this.previewView.setText("Preview Text");
            TextEditorActivity.this.textData.text = TextEditorActivity.this.previewView.getText().toString();

            TextEditorActivity.this.sticker.invalidate();
            // Keeps the cursor at the end after each change. afterTextChanged does the same.
            TextEditorActivity.this.textInput.setSelection(TextEditorActivity.this.textInput.getText().length());

        }

        public void afterTextChanged(Editable s) {
            TextEditorActivity.this.textInput.setSelection(TextEditorActivity.this.textInput.getText().length());

        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }
    }
}
