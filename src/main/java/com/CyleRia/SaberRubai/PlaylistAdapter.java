/*
 * Feeds a list view from a Playlist. The row count and items come from the playlist, and the icon
 * comes from its current index and playback state. The screen swaps playlists with setPlaylist,
 * and a null playlist gives an empty list.
 */
package com.CyleRia.SaberRubai;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * A screen's list rows, one per track of its playlist, in list order. Each row is made from the
 * screen's row layout, which holds @android:id/icon (pause sign on the current track while paused,
 * else play sign; hidden on the other rows), @android:id/text1 (title) and @android:id/text2 (description).
 */
final class PlaylistAdapter extends BaseAdapter {
	private final LayoutInflater inflater;
	private final int rowLayout;
	private Playlist playlist;

	PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
		inflater = LayoutInflater.from(context);
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		// Notifying right away makes the list redraw every row for the new playlist.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the playlist is swapped.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ListItemViews views;
		// A new row's views are looked up once and kept in its tag; a recycled row reuses them
		// without another findViewById.
		if (convertView == null) {
			convertView = inflater.inflate(rowLayout, parent, false);
			views = new ListItemViews();
			views.iconView = (ImageView) convertView.findViewById(android.R.id.icon);
			views.titleView = (TextView) convertView.findViewById(android.R.id.text1);
			views.subtitleView = (TextView) convertView.findViewById(android.R.id.text2);
			convertView.setTag(views);
		} else {
			views = (ListItemViews) convertView.getTag();
		}
		AudioItem item = (AudioItem) getItem(position);
		// Each of the three views is optional in the layout, and a missing one is simply skipped.
		if (views.titleView != null) {
			views.titleView.setText(item != null ? item.getTitle() : "");
		}
		if (views.subtitleView != null) {
			views.subtitleView.setText(item != null ? item.getDescription() : "");
		}
		if (views.iconView != null) {
			// Every row sets its icon state, because a recycled row may still show the icon left
			// over from the earlier current track.
			if (playlist != null && playlist.isCurrentIndex(position)) {
				views.iconView.setImageResource(playlist.getPlaybackState() == PlaybackState.Paused
						? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
				views.iconView.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the icon's space, so the text lines up on every
				// row.
				views.iconView.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}
}
