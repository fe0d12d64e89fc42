package at.privatra.sdk.ui;

import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Class with Text-related API-functions.
 */
public class BCUtilText {

    /**
     * This is used when a link of a TextView has been clicked.
     */
    public interface BCTextLinkClickListener {

        void onTextLinkClicked(View view, String url);

    }

    /**
     * Assigns the formatted text to the TextView.
     * @param tv The TextView which is going to be used to set the HTML formatted text
     * @param html HTML formatted text
     * @param listener The listener implementation for span click events
     */
    public static void setTextViewHTML(TextView tv, CharSequence html, final BCTextLinkClickListener listener) {

        // initiate spannable text
        SpannableStringBuilder builder = new SpannableStringBuilder(html);

        // search for tags
        URLSpan[] spans = builder.getSpans(0, html.length(), URLSpan.class);

        // Every URLSpan is replaced by a TextLinkSpan over the same range and flags, so clicks go
        // to the listener instead of opening the URL.
        for (URLSpan span : spans) {

            int start = builder.getSpanStart(span);

            int end = builder.getSpanEnd(span);

            int flags = builder.getSpanFlags(span);

            builder.setSpan(new TextLinkSpan(listener, span), start, end, flags);

            // The original span is removed afterwards so only the new span handles the click.
            builder.removeSpan(span);

        }

        tv.setText(builder);

    }

}
