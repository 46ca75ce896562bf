package yc.video.player;

import android.media.MediaPlayer;
import app.audio.MusicManager;
import game.entity.Game;

// 当视频播播放完成时的事件
final class CompletionListener implements MediaPlayer.OnCompletionListener 
{

    // 初始化当前的监听事件
    CompletionListener(VideoPlayerView view) 
    {
        videoView = view;
    }

    // 当视频播放的时间完成时
    public final void onCompletion(MediaPlayer mp) 
    {
        // 如果存在媒体控制，则隐藏进度条
        if(videoView.mediaController != null) 
        {
            videoView.mediaController.hide();
        }
        // 如果有面向底层时间的处理监听，则进行处理
        if(videoView.onCompletionListener != null)
            videoView.onCompletionListener.onCompletion(videoView.mediaPlayer);
        // Runs after the view's own listener. It closes the video activity, clears the game's
        // playing flag and resumes menu music. It also runs after an error, because ErrorListener
        // returns false.
        VideoSurfaceDemo.instance.finish();
        Game.videoPlaying = false;
        MusicManager.playMenu();
        
    }

    // 所属视频视图的引用
    final VideoPlayerView videoView;
}
