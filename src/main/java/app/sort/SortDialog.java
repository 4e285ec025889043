/*
 * Dialog fragment that lets the user pick a sort method and order, pre-selects them from the
 * arguments given to newInstance, and reports the choice via SortDoneClickListener to a
 * SortResultNotifier. onCreateDialog builds an untitled cancelable dialog, finds both radio
 * groups, restores the selections and binds the done button. Each radio check is posted to the
 * activity's UI thread as a SortCheckRunnable.
 */
package app.sort;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.Button;
import android.widget.RadioGroup;

import app.session.ServiceRegistry;

import pt.ptempresas.android.dvirtual360.R;

public class SortDialog extends DialogFragment implements SortDialogContract {
    RadioGroup sortOrderGroup;
    RadioGroup sortMethodGroup;
    SortResultNotifier resultNotifier;

    public static SortDialog newInstance(int sortMethod, boolean ascendingSort) {
        Bundle args = new Bundle();
        // These keys are read back by restoreMethodSelection and restoreOrderSelection; the
        // boolean is true for ascending.
        args.putInt("sortMethod", sortMethod);
        args.putBoolean("sortOrder", ascendingSort);
        SortDialog result = new SortDialog();
        result.setArguments(args);
        return result;
    }

    private void bindDoneButton(Dialog dialog) {
        Button doneButton = (Button) dialog.findViewById(R.id.sortDoneButton);
        doneButton.setOnClickListener(new SortDoneClickListener(this));
    }

    private void checkRadio(RadioGroup group, int id) {
        // Needs the fragment attached, since getActivity supplies the UI thread; the group is
        // captured now, not when the runnable runs.
        getActivity().runOnUiThread(new SortCheckRunnable(this, group, id));
    }

    // Maps the checked radio button to the sort method code: 0 name, 1 size, 2 last modified.
    final int sortMethodCode(int checked, boolean asc) {
        switch (checked) {
            case R.id.sortByName:
                return 0;
            case R.id.sortBySize:
                return 1;
            case R.id.sortByLastModified:
                return 2;
        }
        // Any other id, such as -1 when nothing is checked, falls back to name.
        return 0;
    }

    private Dialog createDialog() {
        Dialog dialog = new Dialog(getActivity());
        // 1 = Window.FEATURE_NO_TITLE
        dialog.requestWindowFeature(1);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        return dialog;
    }

    private void restoreMethodSelection() {
        Bundle args = getArguments();
        // Without arguments the groups keep whatever the layout checks.
        if (args == null) {
            return;
        }
        int sortMethod = args.getInt("sortMethod", 0);
        switch (sortMethod) {
            case 1:
                selectBySize();
                break;
            case 2: 
                selectLastModified();
                break;
            // Unknown codes, and a missing key read as 0, select name.
            default:
                selectByName();
        } 
    }

    private void restoreOrderSelection() {
        Bundle args = getArguments();
        if (args == null) {
            return;
        }
        // A missing key means ascending.
        boolean ascending = args.getBoolean("sortOrder", true);
        if (ascending) {
            selectAscending();
        } else {
            selectDescending();
        }
    }

    public void selectLastModified() {
        checkRadio(sortMethodGroup, R.id.sortByLastModified);
    }

    public void setSortListener(SortListener listener, ServiceRegistry locator) {
        // The notifier is created once, with the first locator; later calls only swap its
        // listener.
        if (resultNotifier == null) {
            resultNotifier = new SortResultNotifier(locator);
        }
        resultNotifier.setListener(listener);
    }

    public void selectByName() {
        checkRadio(sortMethodGroup, R.id.sortByName);
    }

    public void selectBySize() {
        checkRadio(sortMethodGroup, R.id.sortBySize);
    }

    public void selectAscending() {
        checkRadio(sortOrderGroup, R.id.sortAscending);
    }

    public void selectDescending() {
        checkRadio(sortOrderGroup, R.id.sortDescending);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = createDialog();
        dialog.setContentView(R.layout.sort_dialog);
        // Both groups must be found before restoring, because each select call captures the group
        // field at that moment.
        sortMethodGroup = (RadioGroup) dialog.findViewById(R.id.sortMethodGroup);
        sortOrderGroup = (RadioGroup) dialog.findViewById(R.id.sortOrderGroup);
        restoreMethodSelection();
        restoreOrderSelection();
        bindDoneButton(dialog);
        return dialog;
    }
}
