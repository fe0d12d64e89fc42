/*
 * Shows a selection text and a machine name taken from the fragment's arguments, then adjusts both
 * text sizes together.
 */
package at.privatra.sdk.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import at.privatra.sdk.ui.presentation.util.BCUITextSizeUtil;

public class BCFragmentSelection extends BCFragmentBase {

    public static final String EXTRA_SELECTION_TEXT = "EXTRA_SELECTION_TEXT";
    public static final String EXTRA_SELECTION_MACHINE = "EXTRA_SELECTION_MACHINE";

    private TextView textView;
    private TextView machineView;

    private String selectionText;
    private String selectionMachine;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.privatra_sdk_ui_fragment_selection, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if(getArguments() != null) {
            // A missing key gives an empty string, so the fields are null only when the fragment
            // has no arguments at all.
            selectionText = getArguments().getString(EXTRA_SELECTION_TEXT, "");
            selectionMachine = getArguments().getString(EXTRA_SELECTION_MACHINE, "");
        }

        textView = view.findViewById(R.id.fragment_selection_text);
        machineView = view.findViewById(R.id.fragment_selection_machine);

        // With no arguments both checks fail, and the views keep the text from the layout.
        if(selectionText != null) {
            textView.setText(selectionText);
        }

        if(selectionMachine != null) {
            machineView.setText(selectionMachine);
        }

        // Runs after both texts are set, so sizing sees the final content.
        BCUITextSizeUtil textSizeUtil = new BCUITextSizeUtil(textView, machineView);
        textSizeUtil.updateTextSize();
    }
}
