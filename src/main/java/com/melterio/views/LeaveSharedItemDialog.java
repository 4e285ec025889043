/*
 * Asks the user to confirm leaving one or more shared items. onCreateView fills selectedPaths and
 * the texts from the arguments: a "RESOURCE_MULTIPLE" key selects list mode, and otherwise a
 * single item is described by "RESOURCE_PATH", "RESOURCE_NAME" and "RESOURCE_TYPE".
 * LeaveConfirmListener later reads selectedPaths, listener and activity to report the choice.
 */
package com.melterio.views;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import com.melterio.collaboration.CollaboratorEditFragment.CollaboratorEditListener;

import pt.ptempresas.android.dvirtual360.R;

public class LeaveSharedItemDialog extends AlertDialogFragment {

    private String resourcePath;
    private String resourceName;
    private boolean isFolder;
    /**
     * Holds the paths to leave; single mode appends one path, and list mode replaces the whole
     * list with the argument.
     */
    ArrayList<String> selectedPaths = new ArrayList<>();
    LeaveListener listener;
    CollaboratorEditListener activity;

    /**
     * Cuts the name before its last "(" and drops the character before it too, e.g. "Report (2)"
     * has "(" at 7 and becomes "Report"; a name with no "(" or one starting with "(" is returned
     * unchanged.
     */
    private String stripSuffix(String toStrip) {
        int suffix = toStrip.lastIndexOf("(");
        if (suffix > 0)
            toStrip = toStrip.substring(0, suffix - 1);
        return toStrip;
    }

    public void setListener(LeaveListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // A host that does not implement CollaboratorEditListener leaves activity null instead
            // of failing here.
            this.activity = (CollaboratorEditListener) activity;
        } catch (ClassCastException ignored) {
        }
    }



    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        resourcePath = getArguments().getString("RESOURCE_PATH");
        // RESOURCE_TYPE carries the folder flag; getBoolean returns false when it is missing, so
        // the item is then called a file.
        isFolder = getArguments().getBoolean("RESOURCE_TYPE");

        String message;
        String title;
        // The presence of the key, not its value, picks list mode.
        if (!getArguments().containsKey("RESOURCE_MULTIPLE")) {
            resourceName = stripSuffix(getArguments().getString("RESOURCE_NAME"));
            selectedPaths.add(resourcePath);

            String type = isFolder ? getString(R.string.folder) : getString(R.string.file);
            message = String.format(getString(R.string.leaveSharedItemMessage), type);
            title = String.format(getString(R.string.leaveSharedItemTitle), resourceName);
        } else {
            selectedPaths = getArguments().getStringArrayList("RESOURCE_MULTIPLE");
            message = String.format(getString(R.string.leaveSharedMultipleItemsMessage));
            // The item count is the format argument, e.g. three selected paths pass 3.
            title = String.format(getString(R.string.leaveMultipleSharedItemTitle), selectedPaths.size());
        }


        TextView titleView = (TextView) contentView.findViewById(R.id.alertTitle);
        TextView text = (TextView) contentView.findViewById(R.id.alertMessage);

        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        text.setText(Html.fromHtml(message));

        Button rightButton = (Button) contentView.findViewById(R.id.alertRightButton);
        rightButton.setText(getString(R.string.leaveButton));
        rightButton.setEnabled(true);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setOnClickListener(new LeaveConfirmListener(this));

        Button leftButton = (Button) contentView.findViewById(R.id.alertLeftButton);
        leftButton.setText(getString(R.string.alertDialogCancel));
        leftButton.setVisibility(View.VISIBLE);
        leftButton.setOnClickListener(new LeaveCancelListener(this));

        return contentView;
    }


    public interface LeaveListener {
        void onItemsLeft(String... itemPath);
    }
}
