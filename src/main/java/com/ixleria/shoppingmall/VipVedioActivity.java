/*
 * Plays the video named by the launching Intent's data URI full screen. When playback ends, fails
 * or the user presses back, it tells the Unity object "cinema" to reset and closes the activity.
 * onCreate builds a MediaPlayer with this activity registered for all seven MediaPlayer callbacks
 * it implements, sets the data source and attaches a MediaController. Preparation waits until the
 * surface exists in surfaceCreated. onPrepared then sizes the surface, hides the progress bar,
 * enables the controller and starts playback. The shared mIsPrepared flag gates most calls into
 * the player; with no URI, the handler closes the activity at once.
 */
package com.ixleria.shoppingmall;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.ProgressBar;

import com.ixleria.test.R;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

/**
 * Serves as its own MediaController.MediaPlayerControl, so the controller's play, pause and seek
 * actions go through the guarded methods below rather than straight to the MediaPlayer.
 */
@SuppressLint("HandlerLeak")
public class VipVedioActivity extends Activity implements MediaController.MediaPlayerControl,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnVideoSizeChangedListener, SurfaceHolder.Callback  {

    private ImageButton backbtn;
    private ProgressBar _progressBar;
    private SurfaceView surfaceView;
    private SurfaceHolder holder;
    private MediaPlayer player;

    private int vWidth;
    private int vHeight;

    private MediaController controller;
    /**
     * False while a data source is waiting to be prepared, true after onPrepared; onCreate also
     * sets it to true when no URI is given, so that surfaceCreated skips prepareAsync.
     */
    private boolean mIsPrepared;
    /**
     * Last percentage reported by onBufferingUpdate, reset to 0 before preparing;
     * getBufferPercentage passes it to the controller.
     */
    private int mCurrentBufferPercentage;
    
    private static int level;
	private static int unit;
	private static int step;
    
    public static final int MSG_FINISH_SELF = 1;
    public static final int MSG_START_NEXT = 2;
    
    Handler handler = new Handler(){
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what){
            case MSG_START_NEXT:
                // MSG_START_NEXT queues another finish request one second later, then falls
                // through and also finishes immediately.
                sendEmptyMessageDelayed(MSG_FINISH_SELF, 1000 );
                // falls through
            case MSG_FINISH_SELF:
                finish();
                break;
            default:
                break;
            }
        }
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);   
        
        setContentView(R.layout.vip_video_surface);
        
        _progressBar = (ProgressBar) findViewById(R.id.secondBar);
        surfaceView = (SurfaceView) this.findViewById(R.id.video_surface);
        holder = surfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); 
        
        player = new MediaPlayer();         
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        player.setOnInfoListener(this);
        player.setOnPreparedListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnVideoSizeChangedListener(this);     
        player.setScreenOnWhilePlaying(true);
        player.setOnBufferingUpdateListener(this);
        
        Log.v("Begin:::", "surfaceDestroyed called");
        
        backbtn = (ImageButton) findViewById(R.id.vip_video_back);
        backbtn.setOnClickListener(new View.OnClickListener(){            
            @Override
            public void onClick(View v) {
            	UnityPlayer.UnitySendMessage("cinema", "ResetDefault", "1");
                player.stop();
                finish();
            }
            
        });              
       
        /** 创建媒体控制对象 **/
        controller = new MediaController(this);
        
        /** 接收跳转Video的Intent对象 **/
        Intent intent = getIntent();
        
        /** 获取Uri对象 **/
        Uri movieUri = intent.getData(); 
        String uri = movieUri != null ? movieUri.toString() : null;
        
        if(null != uri && uri.length() > 0)
        {
            // A failed setDataSource is treated as a playback error: Unity is told and the
            // activity closes.
            try {                                                       
                player.setDataSource(this, Uri.parse(uri)); 
                Log.v("Next:::", "surfaceDestroyed called");
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                onCompletion(player);
            } catch (IllegalStateException e) {
                e.printStackTrace();
                onCompletion(player);
            } catch (IOException e) {
                e.printStackTrace();
                onCompletion(player);
            }
            
            // Preparation is deferred: surfaceCreated sees this false flag and calls prepareAsync
            // once the surface exists.
            mIsPrepared = false;
            mCurrentBufferPercentage = 0;
        
            // The controller starts disabled because mIsPrepared is still false here; onPrepared
            // enables it.
            attachMediaController();
        }
        else
        {
            // Marking the player as prepared keeps surfaceCreated from calling prepareAsync on a
            // player with no data source, and MSG_START_NEXT then closes the activity.
            mIsPrepared = true;
            handler.sendEmptyMessage(MSG_START_NEXT);
        }      
    }
            
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // The field is nulled after release, so the MediaPlayerControl methods return their
        // defaults (0, -1, false) instead of touching a released player.
        player.stop();
        player.release();
        player = null;
    }
    
    private void attachMediaController() {
        if (player != null && controller != null) {
            controller.setMediaPlayer(this);
            controller.setAnchorView(surfaceView);
            controller.setEnabled(mIsPrepared);
        }
    }
    
    @Override
    public void onCompletion(MediaPlayer player) {
        // Reached at the normal end of playback, from onError returning false, from a failed
        // setDataSource and from the back key; each path sends "ResetDefault" to Unity and closes.
        UnityPlayer.UnitySendMessage("cinema", "ResetDefault", "1");
    	finish();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {        
        // The display has to be attached before frames render, which is why preparation is tied to
        // this callback rather than to onCreate.
        player.setDisplay(holder);
        
        try {
            // Prevents a second prepare when the surface is recreated, for example on returning to
            // the foreground, and prevents any prepare when no URI was given.
            if(false == mIsPrepared)
            {
                player.prepareAsync();  
            }                        
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
		
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.v("Surface Destory:::", "surfaceDestroyed called");
    }
    
    @Override
    public void onVideoSizeChanged(MediaPlayer player, int width, int height ) {
        Log.v("Video Size Change", "onVideoSizeChanged called");
    }
    
    @Override
    public void onSeekComplete(MediaPlayer player ) {
        Log.v("Seek Completion", "onSeekComplete called");
    }

	@Override
	public void onPrepared(MediaPlayer player)
	{
		mIsPrepared  = true;
		vWidth = player.getVideoWidth();
		vHeight = player.getVideoHeight();
		
		// Sizes the surface buffer to the video's own pixel size; for example, a 1280x720 video
		// gets a 1280x720 buffer, which is then scaled into the view.
		holder.setFixedSize( vWidth, vHeight);

		if (controller != null) {
			_progressBar.setVisibility(View.GONE);
		    controller.setEnabled(true);
		}
        // Playback starts as soon as preparation finishes, with no user action.
        player.start(); 
	}
	
	
	@Override
	public boolean onInfo(MediaPlayer player, int whatInfo, int extra) {
	    // Every case is a no-op, and returning false reports the info as not handled.
	    switch (whatInfo) {
	        case MediaPlayer.MEDIA_INFO_BAD_INTERLEAVING:
	            break;
	        case MediaPlayer.MEDIA_INFO_NOT_SEEKABLE:
	            break;
	        case MediaPlayer.MEDIA_INFO_VIDEO_TRACK_LAGGING:
	            break;
	        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
	            break;
	        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
	            break;
	
	        case MediaPlayer.MEDIA_INFO_METADATA_UPDATE:
	            break;
	
	        case MediaPlayer.MEDIA_INFO_UNKNOWN:
	            break;
	        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
	            break;
	    }
	
	    return false;
	}
	
	@Override
	public boolean onError(MediaPlayer player, int whatError, int extra) {
	    Log.v("Play Error:::", "onError called");
	    switch (whatError) {
	        case MediaPlayer.MEDIA_ERROR_SERVER_DIED:
	            Log.v("Play Error:::", "MEDIA_ERROR_SERVER_DIED");
	            break;
	        case MediaPlayer.MEDIA_ERROR_UNKNOWN:
	            Log.v("Play Error:::", "MEDIA_ERROR_UNKNOWN");
	            break;
	        default:
	            break;
	    }
	    // Returning false makes MediaPlayer call onCompletion, so any error notifies Unity and
	    // closes the activity.
	    return false;
	}
	
	@Override
	public boolean canPause() {
	    return true;
	}
	
	@Override
	public boolean canSeekBackward() {
	    return true;
	}
	
	@Override
	public boolean canSeekForward() {
	    return true;
	}
	
	@Override
	public int getBufferPercentage() {
	    // Reports the last buffering value even before preparation, unlike the getters below,
	    // which also require mIsPrepared.
	    if (player != null) {
	        return mCurrentBufferPercentage;
	    }
	    return 0;
	}
	
	@Override
	public int getCurrentPosition() {
	    if (player != null && mIsPrepared) {
	        return player.getCurrentPosition();
	    }
	    return 0;
	}
	
	@Override
	public int getDuration() {
	    if (player != null && mIsPrepared) {
	        return player.getDuration();
	    }
	    // -1 tells the MediaController that the duration is not known yet.
	    return -1;
	}
	
	@Override
	public boolean isPlaying() {
	    if (player != null && mIsPrepared) {
	        return player.isPlaying();
	    }
	    return false;
	}
	
	@Override
	public void pause() {
	    // The isPlaying check means pause is only sent to a player that is actually playing.
	    if (player != null && mIsPrepared && player.isPlaying()) {
	        player.pause();
	    }
	}
	
	@Override
	public void seekTo(int msec) {
	    if (player != null && mIsPrepared) {
	        player.seekTo(msec);
	    }
	}
	
	@Override
	public void start() {
	    if (player != null && mIsPrepared) {
	        player.start();
	    }
	}
	
	@Override
	public int getAudioSessionId() {
	    // 0 is returned whatever session the player really uses.
	    return 0;
	}
	
	public void closeAppDialog(){
    }
	
	void doExit(){
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Back, volume, menu and call keys are excluded so they keep their system behavior through
      // super.onKeyDown; once playback is prepared, any other key toggles the controls.
      if (mIsPrepared  && 
              keyCode != KeyEvent.KEYCODE_BACK &&
              keyCode != KeyEvent.KEYCODE_VOLUME_UP && 
              keyCode != KeyEvent.KEYCODE_VOLUME_DOWN &&
              keyCode != KeyEvent.KEYCODE_MENU &&
              keyCode != KeyEvent.KEYCODE_CALL && 
              keyCode != KeyEvent.KEYCODE_ENDCALL && 
              player != null && 
              controller != null) {
          // The headset button switches between play and pause and consumes the event; the
          // controller is shown while paused and hidden while playing.
          if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
              if (player.isPlaying()) {
                  pause();
                  controller.show();
              } else {
                  start();
                  controller.hide();
              }
              return true;
          } else {
              toggleMediaControlsVisiblity();
          }
      }
      
      // Back ends the video as a completion would: Unity is told to reset and the activity
      // finishes, and super then also handles the key.
      if(keyCode == KeyEvent.KEYCODE_BACK)
      {
          onCompletion(player);
      }
 
      return super.onKeyDown(keyCode, event);
    }
	    
    @Override
    protected void onPause() {
        // pause() and start() are the guarded control methods, so before preparation these
        // lifecycle calls do nothing.
        pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        start();
        super.onResume();
    }

    /**
     * The back button is shown and enabled only while the controller is visible, so the two appear
     * and disappear together.
     */
    private void toggleMediaControlsVisiblity() {
        if (controller.isShowing()) {
            controller.hide();
            backbtn.setEnabled(false);
            backbtn.setVisibility(View.GONE);
        } else {
            controller.show();
            backbtn.setEnabled(true);
            backbtn.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        mCurrentBufferPercentage = percent;
    }
    
    @Override
    public boolean onTrackballEvent(final MotionEvent ev) {
        if (mIsPrepared && player != null && controller != null) {
            toggleMediaControlsVisiblity();
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Only ACTION_UP toggles, so one tap switches the controls once instead of on every move
        // event.
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            if (mIsPrepared && player != null && controller != null) {
                toggleMediaControlsVisiblity();
            }
        }
        return false;
    }
}
