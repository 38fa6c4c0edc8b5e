/*
 * Stand-in for the emojicon library's EmojiconsPopup: a PopupWindow, built in code, shown at the bottom of the root
 * view where the soft keyboard is, with a grid of emoji (EmojiconGridView) and a backspace key. The keyboard is taken
 * as open while the root view is shorter than the tallest height it had at this width by more than 100dp (the window
 * shrinks while the keyboard shows); the difference is the keyboard's height and the popup's size.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class EmojiconsPopup extends PopupWindow {

    public interface OnSoftKeyboardOpenCloseListener {
        void onKeyboardOpen(int keyBoardHeight);

        void onKeyboardClose();
    }

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    private final View rootView;
    private final EmojiconGridView gridView;
    private final int keyboardThreshold;
    private OnSoftKeyboardOpenCloseListener onSoftKeyboardOpenCloseListener;
    private OnEmojiconBackspaceClickedListener onEmojiconBackspaceClickedListener;
    private boolean keyBoardOpen;
    private boolean pendingOpen;
    private int fullHeight;
    private int rootWidth;

    public EmojiconsPopup(View rootView, Context context) {
        super(context);
        this.rootView = rootView;
        float density = context.getResources().getDisplayMetrics().density;
        keyboardThreshold = (int) (100 * density);

        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        gridView = new EmojiconGridView(context);
        content.addView(gridView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        TextView backspace = new TextView(context);
        backspace.setText("\u232B");
        backspace.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
        backspace.setGravity(Gravity.CENTER);
        backspace.setPadding((int) (16 * density), (int) (8 * density), (int) (16 * density), (int) (8 * density));
        backspace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onEmojiconBackspaceClickedListener != null) {
                    onEmojiconBackspaceClickedListener.onEmojiconBackspaceClicked(v);
                }
            }
        });
        LinearLayout.LayoutParams backspaceParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        backspaceParams.gravity = Gravity.END;
        content.addView(backspace, backspaceParams);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight((int) (250 * density));
    }

    /** Follows the root view's height to tell when the soft keyboard opens and closes, and sizes the popup to it. */
    public void setSizeForSoftKeyboard() {
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int width = right - left;
                int height = bottom - top;
                if (width != rootWidth) {
                    rootWidth = width;
                    fullHeight = 0;
                }
                fullHeight = Math.max(fullHeight, height);
                int keyboardHeight = fullHeight - height;
                if (keyboardHeight > keyboardThreshold) {
                    setHeight(keyboardHeight);
                    if (!keyBoardOpen) {
                        keyBoardOpen = true;
                        if (onSoftKeyboardOpenCloseListener != null) {
                            onSoftKeyboardOpenCloseListener.onKeyboardOpen(keyboardHeight);
                        }
                    }
                    if (pendingOpen) {
                        pendingOpen = false;
                        showAtBottom();
                    }
                } else if (keyBoardOpen) {
                    keyBoardOpen = false;
                    if (onSoftKeyboardOpenCloseListener != null) {
                        onSoftKeyboardOpenCloseListener.onKeyboardClose();
                    }
                }
            }
        });
    }

    public void setOnSoftKeyboardOpenCloseListener(OnSoftKeyboardOpenCloseListener listener) {
        onSoftKeyboardOpenCloseListener = listener;
    }

    public void setOnEmojiconClickedListener(EmojiconGridView.OnEmojiconClickedListener listener) {
        gridView.setOnEmojiconClickedListener(listener);
    }

    public void setOnEmojiconBackspaceClickedListener(OnEmojiconBackspaceClickedListener listener) {
        onEmojiconBackspaceClickedListener = listener;
    }

    public boolean isKeyBoardOpen() {
        return keyBoardOpen;
    }

    public void showAtBottom() {
        showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
    }

    /** Shows the popup as soon as the keyboard is open (at once if it already is). */
    public void showAtBottomPending() {
        if (keyBoardOpen) {
            showAtBottom();
        } else {
            pendingOpen = true;
        }
    }
}
