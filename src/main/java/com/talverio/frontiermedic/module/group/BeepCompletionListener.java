/*
 * When a MediaPlayer finishes, seeks it back to position zero so it can be started again without
 * being prepared anew.
 */
package com.talverio.frontiermedic.module.group;

import android.media.MediaPlayer;

/** Rewinds the beep once it has played, ready for the next scan. */
class BeepCompletionListener implements MediaPlayer.OnCompletionListener {
	BeepCompletionListener(DocsAddQRActivity activity) {
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		mediaPlayer.seekTo(0);
	}
}
