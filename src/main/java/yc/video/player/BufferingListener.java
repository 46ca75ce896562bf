package yc.video.player;

import android.media.MediaPlayer;

// 视频播放的一些缓冲设置
final class BufferingListener implements MediaPlayer.OnBufferingUpdateListener 
{

	BufferingListener(VideoPlayerView view) 
	{
		this.videoView = view;
	}

	// 记录缓冲百分比
	public final void onBufferingUpdate(MediaPlayer mp, int percent) 
	{
		// Keeps only the latest percentage reported by the player, from 0 to 100.
		videoView.bufferPercent = percent;
	}

	final VideoPlayerView videoView;
}
