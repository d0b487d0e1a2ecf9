/*
 * Wraps the keyboard's InputConnection so that a backspace reaches a listener before the text
 * changes. Keyboards send backspace either as a DEL key event or as deleteSurroundingText(1, 0),
 * and the wrapper checks both. The call goes on to the real connection only when the listener does
 * not consume it.
 */
package com.obrovex.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;

/**
 * An EditText that reports backspace from the soft keyboard to a listener. When the listener
 * returns true the backspace is consumed.
 */
public class ZJEditText extends EditText {
    /**
     * Kept here and handed to each new connection, because the system can create a new connection
     * after the listener is set.
     */
    private TInputConnection.BackspaceListener backspaceListener;

    public ZJEditText(Context context) {
        super(context);
    }

    public ZJEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackSpaceLisetener(TInputConnection.BackspaceListener listener) {
        backspaceListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // mutable true lets the wrapped target be replaced later with setTarget.
        TInputConnection connection = new TInputConnection(super.onCreateInputConnection(outAttrs), true);
        // A connection keeps the listener that was current when it was made; a later
        // setBackSpaceLisetener reaches only connections created afterwards.
        connection.setBackspaceListener(backspaceListener);
        return connection;
    }

    public static class TInputConnection extends InputConnectionWrapper {
        private BackspaceListener listener;

        public TInputConnection(InputConnection target, boolean mutable) {
            super(target, mutable);
        }

        public void setBackspaceListener(BackspaceListener listener) {
            this.listener = listener;
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only the press is checked, so one keystroke calls the listener once; the key up
            // passes through.
            if (listener != null && event.getKeyCode() == KeyEvent.KEYCODE_DEL
                    && event.getAction() == KeyEvent.ACTION_DOWN && listener.onBackspace()) {
                return true;
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            // One character before the cursor and none after is a single-character delete; longer
            // deletions pass through unchanged.
            if (listener != null && beforeLength == 1 && afterLength == 0 && listener.onBackspace()) {
                return true;
            }
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        public interface BackspaceListener {
            boolean onBackspace();
        }
    }
}
