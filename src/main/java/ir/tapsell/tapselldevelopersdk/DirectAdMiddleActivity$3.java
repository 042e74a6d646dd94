package ir.tapsell.tapselldevelopersdk;

import android.view.View;

/**
 * Store button: opens the suggestion's action. The award is asked for when the user comes back.
 */
class DirectAdMiddleActivity$3
		implements View.OnClickListener
{

	DirectAdMiddleActivity$3(DirectAdMiddleActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.suggestion.selectItem(activity, null);
	}

	final DirectAdMiddleActivity activity;
}
