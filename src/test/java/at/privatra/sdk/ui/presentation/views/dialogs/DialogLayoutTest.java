/*
 * Inflates the SDK's dialog layout under its base dialog style in Robolectric and checks that the
 * icon, the title and both buttons are AppCompat widgets.
 */
package at.privatra.sdk.ui.presentation.views.dialogs;

import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import at.privatra.sdk.ui.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DialogLayoutTest {
    @Test
    public void dialogLayoutInflatesUnderTheDialogStyle() {
        // The application is wrapped in the dialog style, so the layout's theme attributes resolve
        // against that style.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.PrivaTra_SDK_UI_BaseDialogStyle);
        // With no parent and no attaching, the inflated root itself is returned.
        View root = LayoutInflater.from(context).inflate(R.layout.privatra_sdk_ui_dialog, null, false);
        // instanceof is false for null, so each check also proves that the id is found in the
        // layout.
        assertTrue(root.findViewById(R.id.icon) instanceof AppCompatImageView);
        assertTrue(root.findViewById(R.id.title) instanceof AppCompatTextView);
        assertTrue(root.findViewById(R.id.positiveButton) instanceof AppCompatButton);
        assertTrue(root.findViewById(R.id.negativeButton) instanceof AppCompatButton);
    }
}
