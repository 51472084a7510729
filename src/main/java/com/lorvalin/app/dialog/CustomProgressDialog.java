/*
 * Loading dialog that shows an animated GIF in the centre of the screen. create() builds it, sets
 * the layout and centre gravity, and records it in the static instance. The GIF is loaded and
 * unpaused whenever the window's focus changes.
 */
package com.lorvalin.app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;

import com.lorvalin.app.R;
import com.lorvalin.app.views.GifView;

public class CustomProgressDialog extends Dialog
{
	private static CustomProgressDialog instance = null;

	public CustomProgressDialog(Context context, int theme)
	{
		super(context, theme);
	}

	public static CustomProgressDialog create(Context context)
	{
		instance = new CustomProgressDialog(context, R.style.CustomProgressDialog);

		instance.setContentView(R.layout.customprogressdialog);

		WindowManager.LayoutParams lp = instance.getWindow().getAttributes();
		lp.gravity = Gravity.CENTER;

		return instance;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		// instance stays null until create() is first called.
		if ( instance == null)
		{
			return;
		}
		
		GifView gifView = (GifView) findViewById(R.id.loading_gif);
		gifView.setMovieResource(R.raw.loading);
		gifView.setPaused(false);
	}
}
