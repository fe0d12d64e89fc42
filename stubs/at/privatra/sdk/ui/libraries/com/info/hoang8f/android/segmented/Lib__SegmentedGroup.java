/*
 * Stand-in, not the repackaged library itself: the segmented radio group of the served open-source
 * android-segmented 1.0.6, a subclass of its SegmentedGroup under the name and package the project
 * code imports (layouts inflate it; the project uses the RadioGroup members it inherits).
 */
package at.privatra.sdk.ui.libraries.com.info.hoang8f.android.segmented;

import android.content.Context;
import android.util.AttributeSet;

import info.hoang8f.android.segmented.SegmentedGroup;

/** A RadioGroup drawn as joined segments. */
public class Lib__SegmentedGroup extends SegmentedGroup {

    public Lib__SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
