/*
 * Stand-in for androidx.appcompat's AlertDialog (b) and its builder (b.a), which are not on Maven
 * Central: the members this app calls, on the platform AlertDialog.
 */
package androidx.appcompat.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class b extends AlertDialog {

    b(Context context) {
        super(context);
    }

    public static class a {
        private final b dialog;

        public a(Context context) {
            dialog = new b(context);
        }

        /** Sets the message. */
        public a a(int messageId) {
            dialog.setMessage(dialog.getContext().getText(messageId));
            return this;
        }

        /** Sets the content view. */
        public a b(View view) {
            dialog.setView(view);
            return this;
        }

        /** Sets the title. */
        public a b(CharSequence title) {
            dialog.setTitle(title);
            return this;
        }

        /** Sets the positive button. */
        public a b(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_POSITIVE, dialog.getContext().getText(textId), listener);
            return this;
        }

        /** Sets the negative button. */
        public a a(int textId, DialogInterface.OnClickListener listener) {
            dialog.setButton(BUTTON_NEGATIVE, dialog.getContext().getText(textId), listener);
            return this;
        }

        /** Creates the dialog. */
        public b a() {
            return dialog;
        }

        /** Creates and shows the dialog. */
        public b c() {
            dialog.show();
            return dialog;
        }
    }
}
