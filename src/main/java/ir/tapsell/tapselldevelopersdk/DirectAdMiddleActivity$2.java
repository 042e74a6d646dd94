package ir.tapsell.tapselldevelopersdk;

import android.view.View;

/**
 * Close button: leaves as connected and available, with no coins.
 */
class DirectAdMiddleActivity$2
		implements View.OnClickListener
{

	DirectAdMiddleActivity$2(DirectAdMiddleActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View view)
	{
		activity.finishWithResult(true, true, 0);
	}

	final DirectAdMiddleActivity activity;
}
