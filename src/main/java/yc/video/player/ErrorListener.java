package yc.video.player;

import android.media.MediaPlayer;
import android.util.Log;

// 错误监听
final class ErrorListener implements MediaPlayer.OnErrorListener 
{

	// 初始化错误发生时的处理
	ErrorListener(VideoPlayerView view) 
	{
		videoView = view;
	}

	// 当错误发生时
	public final boolean onError(MediaPlayer mp, int what, int extra) 
	{
		// The error codes are logged first, so they are recorded even when an outer listener
		// handles the error.
		Log.d(videoView.logTag, (new StringBuilder()).append("Error: ")
				.append(what).append(",").append(extra).toString());
		// 如果存在媒体控制器，则隐藏起来
		if (videoView.mediaController != null) 
		{
			videoView.mediaController.hide();
		}
		// 底层发生的错误处理
		if (((videoView.onErrorListener == null) || !videoView.onErrorListener
				.onError(videoView.mediaPlayer, what, extra))
				&& videoView.getWindowToken() != null) 
		{
			videoView.context.getResources();
		}
		// 返回 false：播放器接着调用播放完成的处理，游戏不会停在视频上
		return false;
	}

	final VideoPlayerView videoView;
}
