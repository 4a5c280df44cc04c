/*
 * Shows a media content's title and address, and on a tap on its layout asks the system for an app
 * to view the address, with a MIME type chosen from the content type. When no app can take it, the
 * failure is logged, and only a PDF gets a message in place of the text.
 */
package de.valdenia.appcreator.gui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.valdenia.appcreator.R;
import de.valdenia.appcreator.config.Content;

/**
 * A page for a movie, an audio file or a PDF: shows the content and opens it in the viewer app
 * for its kind.
 */
public class FragMedia extends Fragment implements View.OnClickListener
{
	private final Content content;

	private TextView text;

	public FragMedia(Content content)
	{
		this.content = content;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.frag_media, container, false);
		text = (TextView) view.findViewById(R.id.text);
		text.setText(content.title + "\n" + content.url);
		view.findViewById(R.id.frag_media).setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View view)
	{
		String type;
		// Everything other than MOVIE and AUDIO, not only PDF, is offered as a PDF.
		switch (content.type)
		{
			case MOVIE:
				type = "video/*";
				break;
			case AUDIO:
				type = "audio/*";
				break;
			default:
				type = "application/pdf";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(content.url), type);
		try
		{
			startActivity(intent);
		}
		catch (ActivityNotFoundException e)
		{
			Log.e("FragMedia", "no viewer for " + content.url, e);
			// A movie or audio file that finds no player keeps showing its title and address.
			if (content.type == Content.Type.PDF)
				text.setText(R.string.act_not_found_pdf);
		}
	}
}
