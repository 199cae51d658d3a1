/*
 * Builds platform alert dialogs from a parameter holder that a chained builder fills. create()
 * copies the title, the message and each button that has text onto a new dialog, then picks one
 * content view: a single-choice list when an adapter is set, else the given view object, else a
 * view inflated from a layout id. The list is also stored in the dialog's controller, so callers
 * can reach its rows after creation. show() is create() followed by showing the result.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * An alert dialog built from {@link DialogParams}. It is the DialogInterface that its listeners
 * get, and its list, when it has one, is {@code controller.listView}.
 */
public class AlertDialogWrapper extends AlertDialog {

    /**
     * create() fills this only when the params carry an adapter; for dialogs without a list,
     * listView stays null.
     */
    public final DialogController controller = new DialogController();

    protected AlertDialogWrapper(Context context) {
        super(context);
    }

    /**
     * The views the dialog made from its params.
     */
    public static final class DialogController {

        public ListView listView;
    }

    /**
     * What the builder collects; the fields can also be set directly.
     */
    public static final class DialogParams {

        public final Context context;
        public CharSequence title;
        public CharSequence message;
        public CharSequence positiveButtonText;
        public DialogInterface.OnClickListener positiveButtonListener;
        public CharSequence negativeButtonText;
        public DialogInterface.OnClickListener negativeButtonListener;
        public ListAdapter adapter;
        public DialogInterface.OnClickListener onClickListener;
        public View view;
        public int viewLayoutResId;
        // When set, the custom view is placed without the default spacing around it.
        public boolean viewSpacingSpecified;

        /**
         * Only code in this package can construct params, which DialogBuilder does once and keeps
         * in its final field.
         */
        DialogParams(Context context) {
            this.context = context;
        }
    }

    public static class DialogBuilder {

        public final DialogParams params;

        public DialogBuilder(Context context) {
            params = new DialogParams(context);
        }

        public DialogBuilder setTitle(CharSequence title) {
            params.title = title;
            return this;
        }

        public DialogBuilder setTitle(int titleId) {
            // Resolves the string resource right away with the params' context, so the title is
            // stored as text and never as an id.
            return setTitle(params.context.getText(titleId));
        }

        public DialogBuilder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            params.positiveButtonText = text;
            params.positiveButtonListener = listener;
            return this;
        }

        /**
         * Shows the adapter's rows as a single-choice list; a tapped row is checked before the
         * listener gets its position.
         */
        public DialogBuilder setAdapter(ListAdapter adapter, DialogInterface.OnClickListener listener) {
            params.adapter = adapter;
            params.onClickListener = listener;
            return this;
        }

        public AlertDialogWrapper create() {
            final AlertDialogWrapper dialog = new AlertDialogWrapper(params.context);
            dialog.setTitle(params.title);
            dialog.setMessage(params.message);
            // A button is added only when its text is set; a listener given without text is never
            // attached.
            if (params.positiveButtonText != null) {
                dialog.setButton(BUTTON_POSITIVE, params.positiveButtonText, params.positiveButtonListener);
            }
            if (params.negativeButtonText != null) {
                dialog.setButton(BUTTON_NEGATIVE, params.negativeButtonText, params.negativeButtonListener);
            }
            View view = params.view;
            // An adapter takes precedence over both view and viewLayoutResId, so the list replaces
            // any custom view.
            if (params.adapter != null) {
                ListView listView = new ListView(params.context);
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                listView.setAdapter(params.adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                        // The dialog itself goes to the listener as its DialogInterface, with the
                        // tapped row's position as the which argument; nothing here dismisses the
                        // dialog.
                        params.onClickListener.onClick(dialog, position);
                    }
                });
                dialog.controller.listView = listView;
                view = listView;
            } else if (view == null && params.viewLayoutResId != 0) {
                view = LayoutInflater.from(params.context).inflate(params.viewLayoutResId, null);
            }
            // With viewSpacingSpecified the view gets 0 spacing on all four sides; otherwise the
            // platform's default spacing around the view applies.
            if (view != null && params.viewSpacingSpecified) {
                dialog.setView(view, 0, 0, 0, 0);
            } else if (view != null) {
                dialog.setView(view);
            }
            return dialog;
        }

        public AlertDialogWrapper show() {
            AlertDialogWrapper dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
