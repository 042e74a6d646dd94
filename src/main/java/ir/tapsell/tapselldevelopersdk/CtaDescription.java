/*
 * Builds its whole screen in code from the intent extras "title", "award", "html" and the
 * Serializable "suggest" item: a vertical stack of title, award, HTML view and a store button.
 * Tapping the button hands the suggestion to selectItem, which records it as done and starts its
 * view intent. The screen then finishes. No state is kept beyond the intent itself.
 */
package ir.tapsell.tapselldevelopersdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import ir.tapsell.tapselldevelopersdk.developer.models.SuggestedCallToActionsItem;

/**
 * Describes a suggestion: title, award and HTML description, with a button that opens its
 * action. Closing it returns to DirectAdMiddleActivity, which then asks for the award.
 */
public class CtaDescription extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SuggestedCallToActionsItem suggestion = (SuggestedCallToActionsItem) getIntent().getSerializableExtra("suggest");

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra("title"));
        title.setTextSize(22);
        TextView award = new TextView(this);
        award.setText("+" + getIntent().getStringExtra("award"));
        WebView description = new WebView(this);
        description.loadDataWithBaseURL(null, getIntent().getStringExtra("html"), "text/html", "utf-8", null);
        ImageButton action = new ImageButton(this);
        action.setImageResource(R.drawable.tapsell_btn_store);
        action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Null is passed because this screen has no progress dialog, and selectItem
                // dismisses one only when it is non-null.
                suggestion.selectItem(CtaDescription.this, null);
                // Finishing after the view intent starts takes this screen off the back stack, so
                // returning from the opened app skips it.
                finish();
            }
        });

        layout.addView(title);
        layout.addView(award);
        // A height of 0 with weight 1 gives the web view all the leftover height. The button added
        // after it stays on screen however long the HTML is.
        layout.addView(description, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(action);
        setContentView(layout);
    }
}
