/*
 * Stand-in for the emojicon library's EmojiconGridView: a grid (built in code) of a small set of emoji; a click on
 * one hands its Emojicon to the OnEmojiconClickedListener.
 */
package github.ankushsachdeva.emojicon;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import github.ankushsachdeva.emojicon.emoji.Emojicon;

public class EmojiconGridView extends GridView {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    /**
     * The stub offers only these 21 code points in a single grid, where the library offers many
     * emoji across category pages.
     */
    private static final int[] CODE_POINTS = {
            0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606,
            0x1F609, 0x1F60A, 0x1F60B, 0x1F60D, 0x1F618, 0x1F60E, 0x1F622,
            0x1F62D, 0x1F621, 0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x2764};

    private final Emojicon[] emojicons = new Emojicon[CODE_POINTS.length];
    private OnEmojiconClickedListener onEmojiconClickedListener;

    EmojiconGridView(Context context) {
        super(context);
        for (int i = 0; i < CODE_POINTS.length; i++) {
            emojicons[i] = Emojicon.fromCodePoint(CODE_POINTS[i]);
        }
        setNumColumns(7);
        setGravity(Gravity.CENTER);
        setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return emojicons.length;
            }

            @Override
            public Object getItem(int position) {
                return emojicons[position];
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 26);
                cell.setGravity(Gravity.CENTER);
                // The emoji is drawn as plain text in the platform font, where the library draws
                // it from its own bundled images.
                cell.setText(emojicons[position].getEmoji());
                return cell;
            }
        });
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (onEmojiconClickedListener != null) {
                    onEmojiconClickedListener.onEmojiconClicked(emojicons[position]);
                }
            }
        });
    }

    void setOnEmojiconClickedListener(OnEmojiconClickedListener listener) {
        onEmojiconClickedListener = listener;
    }
}
