/*
 * Shows a fixed image and message for a page that has no preview, with a second image and message
 * when the item is too large. The flag travels in the fragment arguments: newInstance stores it,
 * onCreate copies it into a field, and onCreateView reads that field. This works because the
 * framework calls onCreate before onCreateView.
 */
package com.melterio.preview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import pt.ptempresas.android.dvirtual360.R;

/*
    Placeholder shown for a file that cannot be previewed,
    with a separate image and text when the file is too large.
 */

public class CannotPreviewFragment extends android.support.v4.app.Fragment {

    private boolean canNotPreviewDueToSize;


    /**
     * The framework keeps the arguments when it recreates the fragment, so the flag survives. The
     * key must match the one read in onCreate.
     */
    public static CannotPreviewFragment newInstance(boolean itemTooLarge) {
        CannotPreviewFragment fragment = new CannotPreviewFragment();
        Bundle args = new Bundle();
        args.putBoolean("canNotPreviewDueToSize", itemTooLarge);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.preview_can_not_preview, container, false);
        ImageView image = (ImageView) view.findViewById(R.id.previewCannotPreviewImage);
        image.setImageResource(canNotPreviewDueToSize ? R.drawable.too_big_preview : R.drawable.no_preview);
        TextView text = (TextView) view.findViewById(R.id.previewCannotPreviewText);
        text.setText(getString(canNotPreviewDueToSize ? R.string.previewCannotPreviewTooLarge : R.string.previewCannotPreview));
        return view;
    }

    @Override
    public void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Reads the arguments without a null check, so the fragment has to be created through
        // newInstance.
        this.canNotPreviewDueToSize = this.getArguments().getBoolean("canNotPreviewDueToSize", false);
    }
}
